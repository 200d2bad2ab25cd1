package com.example.bbc.printers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.interfaces.OnPrintListener;
import com.example.bbc.interfaces.Printer;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Receipt printer at a target "TCP:host[:port]" (or "BT:mac", which is not reachable over TCP). Same
 * line protocol as EpsonFiscalPrinter: "STATUS" and "PRINT_TEXT "json string"".
 */
public class EpsonNonFiscalPrinter implements Printer {

    private static final String TAG = "EpsonNonFiscalPrinter";

    private final String target;
    public String firmwareVersion;

    /**
     * context and series are not kept.
     */
    public EpsonNonFiscalPrinter(Context context, String target, Integer series) {
        this.target = target;
    }

    /** Blocking; the connection runs on a helper thread so the UI thread may call it. */
    public boolean testConnection() {
        try {
            EpsonFiscalPrinter.blocking(() -> EpsonFiscalPrinter.status(tcpTarget()));
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Connection test failed", e);
            return false;
        }
    }

    public void printSelfOrderTicket(Activity activity, String tableName, List<ShoppingCartItem> items, OnPrintListener listener) {
        printText(ticketText(tableName, items), listener);
    }

    /** A non-fiscal printer keeps no fiscal memory, so there is no fiscal serial number to read. */
    @Override
    public void getFiscalPrinterSerialNumber(Context context) {
    }

    @Override
    public void getPrinterFirmwareVersion(Context context) {
        new Thread(() -> {
            try {
                firmwareVersion = EpsonFiscalPrinter.text(EpsonFiscalPrinter.status(tcpTarget()), "firmware");
            } catch (Exception e) {
                Log.w(TAG, "Firmware query failed", e);
            }
        }).start();
    }

    /** A plain-text (non-fiscal) receipt of the cart. */
    @Override
    public void printShoppingCartReceipt(Activity activity, ShoppingCart cart, OnPrintListener listener) {
        // One date line, then "quantity x name  amount" per item, then the TOTAL line.
        StringBuilder b = new StringBuilder(now()).append('\n');
        for (ShoppingCartItem item : cart.cartItems)
            b.append(row(item)).append("  ").append(money(item.netRowValue)).append('\n');
        b.append("TOTAL ").append(money(cart.netValue)).append('\n');
        printText(b.toString(), listener);
    }

    private void printText(String text, OnPrintListener listener) {
        try {
            // Gson turns the text into one JSON string with its newlines escaped, so the request
            // stays on one line.
            EpsonFiscalPrinter.print(tcpTarget(), "PRINT_TEXT " + new Gson().toJson(text), listener, null);
        } catch (Exception e) {
            // A rejected target is reported on the main thread like a network error. Its message
            // names the target.
            EpsonFiscalPrinter.onMain(() -> listener.onError(e.getMessage()));
        }
    }

    private String tcpTarget() throws Exception {
        // A null or "BT:" target is rejected before any thread starts.
        if (target == null || !target.startsWith("TCP:"))
            throw new Exception("Unsupported printer target: " + target);
        // The prefix is kept; EpsonFiscalPrinter.send strips it.
        return target;
    }

    /** Order ticket: table, time, then one line per item with its note. */
    static String ticketText(String tableName, List<ShoppingCartItem> items) {
        StringBuilder b = new StringBuilder("ORDER ").append(tableName == null ? "" : tableName).append('\n')
                .append(now()).append('\n');
        for (ShoppingCartItem item : items) {
            b.append(row(item)).append('\n');
            if (item.Notes != null && !item.Notes.isEmpty())
                b.append("   ").append(item.Notes).append('\n');
        }
        return b.toString();
    }

    private static String now() {
        // In the device's time zone.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date());
    }

    /** "quantity x name" */
    private static String row(ShoppingCartItem item) {
        // Trailing zeros are dropped and the plain form is kept. 10 strips to 1E+1, and
        // toPlainString turns it back into "10". A null quantity prints "0".
        return (item.quantity == null ? "0" : BigDecimal.valueOf(item.quantity).stripTrailingZeros().toPlainString()) + " x " + (item.barcodeInfo == null ? "" : item.barcodeInfo.Name);
    }

    private static String money(Double v) {
        // Null prints as 0.00. Locale.US keeps the dot as the decimal separator.
        return String.format(Locale.US, "%.2f", v == null ? 0.0 : v);
    }
}
