package com.example.bbc.printers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.bbc.dataModels.Payment;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.interfaces.OnPrintListener;
import com.example.bbc.interfaces.Printer;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

/**
 * Fiscal printer at Settings.printerAddress ("host[:port]"). Each request is one text line over TCP
 * ("STATUS", "PRINT_FISCAL {json}", "PRINT_TEXT "json string""), answered by one line "OK [json]" or
 * "ERR message".
 */
public class EpsonFiscalPrinter implements Printer {

    private static final String TAG = "EpsonFiscalPrinter";
    /**
     * Used when the address has no ":port".
     */
    static final int DEFAULT_PORT = 9100;
    /**
     * Milliseconds allowed for the TCP connect.
     */
    static final int CONNECT_TIMEOUT = 3000;
    /**
     * Milliseconds to wait for the answer line.
     */
    static final int READ_TIMEOUT = 30000;

    /**
     * Read once, at construction. A later change to Settings.printerAddress does not reach this
     * instance.
     */
    private final String address;
    public String firmwareVersion;

    public EpsonFiscalPrinter() {
        address = Settings.Instance.printerAddress;
    }

    /** Blocking; a readable summary of the printer's status answer. */
    public static String queryStatus(String address) throws Exception {
        JsonObject s = status(address);
        return "Serial number: " + text(s, "serialNumber") + "\nFirmware: " + text(s, "firmware")
                + "\nNext receipt: " + text(s, "nextReceiptNumber") + "\nZ report: " + text(s, "zReportNumber");
    }

    /** Blocking STATUS request; the printer's answer as JSON. */
    public static JsonObject status(String address) throws IOException {
        return JsonParser.parseString(send(address, "STATUS")).getAsJsonObject();
    }

    @Override
    public void getFiscalPrinterSerialNumber(Context context) {
        // The socket call blocks, so it runs on its own thread. A failure is only logged and
        // fiscalPrinterSN keeps its old value.
        new Thread(() -> {
            try {
                String sn = text(status(address), "serialNumber");
                onMain(() -> State.Instance.fiscalPrinterSN = sn);
            } catch (Exception e) {
                Log.w(TAG, "Serial number query failed", e);
            }
        }).start();
    }

    @Override
    public void getPrinterFirmwareVersion(Context context) {
        new Thread(() -> {
            try {
                // Written from the helper thread. It stays null until an answer arrives or if the
                // query fails.
                firmwareVersion = text(status(address), "firmware");
            } catch (Exception e) {
                Log.w(TAG, "Firmware query failed", e);
            }
        }).start();
    }

    /**
     * Fiscal receipt of the cart's rows, payments and total. With State.contactEmail set the printer
     * also e-mails the receipt; with enableEreceiptDigitalOnly it prints no paper copy.
     */
    @Override
    public void printShoppingCartReceipt(Activity activity, ShoppingCart cart, OnPrintListener listener) {
        JsonObject job = new JsonObject();
        JsonArray rows = new JsonArray();
        for (ShoppingCartItem item : cart.cartItems) {
            JsonObject row = new JsonObject();
            // An item without barcodeInfo gets an empty description.
            row.addProperty("description", item.barcodeInfo == null ? "" : item.barcodeInfo.Name);
            row.addProperty("quantity", item.quantity);
            row.addProperty("amount", item.netRowValue);
            rows.add(row);
        }
        job.add("rows", rows);
        JsonArray payments = new JsonArray();
        // Null payments are sent as an empty array.
        if (cart.payments != null)
            for (Payment p : cart.payments) {
                JsonObject payment = new JsonObject();
                payment.addProperty("name", p.Name);
                payment.addProperty("amount", p.Amount);
                payments.add(payment);
            }
        job.add("payments", payments);
        job.addProperty("total", cart.netValue);
        String email = State.Instance.contactEmail;
        boolean hasEmail = email != null && !email.isEmpty();
        if (hasEmail)
            job.addProperty("email", email);
        // paper is false only when both an e-mail address is set and digital-only is on. Without
        // an address a paper copy is always requested.
        job.addProperty("paper", !(hasEmail && State.Instance.enableEreceiptDigitalOnly));

        // The answer must carry receiptNumber and zReportNumber as numbers. They are stored on the
        // main thread before listener.onSuccess runs.
        print(address, "PRINT_FISCAL " + job, listener, answer -> {
            State.Instance.receiptFiscalNumber = answer.get("receiptNumber").getAsInt();
            State.Instance.zReportNumber = answer.get("zReportNumber").getAsInt();
            State.Instance.fiscalPrinterSN = text(answer, "serialNumber");
        });
    }

    /** The self-order ticket as a non-fiscal document. */
    public void printSelfOrderNonFiscalTicket(Activity activity, String tableName, List<ShoppingCartItem> items, OnPrintListener listener) {
        // Gson quotes the text and escapes its newlines, so the whole ticket stays on one request
        // line.
        print(address, "PRINT_TEXT " + new Gson().toJson(EpsonNonFiscalPrinter.ticketText(tableName, items)), listener, null);
    }

    /** Blocking: asks the printer whether it can e-mail receipts. */
    public boolean isAllowEReceipt() throws Exception {
        // The non-fiscal type never e-mails receipts and makes no network call. The null check
        // comes before unboxing printerType.
        if (Settings.Instance.printerType != null && Settings.Instance.printerType == 1)
            return false;
        // Run through blocking so a caller on the UI thread does not do network work on the main
        // thread itself.
        JsonObject s = blocking(() -> status(address));
        // A missing "eReceipt" counts as false.
        return s.has("eReceipt") && s.get("eReceipt").getAsBoolean();
    }

    /**
     * Null for a missing key and for a JSON null. A number is returned as its text.
     */
    public static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs a network call on a helper thread and waits for it (for callers on the UI thread). */
    static <T> T blocking(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // Waits with no limit of its own; the socket timeouts bound the wait. An exception from
        // the call arrives wrapped in ExecutionException.
        return task.get();
    }

    /** Sends a job off the main thread; the answer and the listener run on the main thread. */
    static void print(String address, String line, OnPrintListener listener, Consumer<JsonObject> onAnswer) {
        new Thread(() -> {
            try {
                String answer = send(address, line);
                // An answer of bare "OK" gives an empty object, so onAnswer must allow missing
                // fields.
                JsonObject o = answer.isEmpty() ? new JsonObject() : JsonParser.parseString(answer).getAsJsonObject();
                onMain(() -> {
                    if (onAnswer != null)
                        onAnswer.accept(o);
                    // onAnswer runs first, so State is already updated when the listener sees
                    // success.
                    listener.onSuccess();
                });
            } catch (Exception e) {
                Log.w(TAG, "Print failed", e);
                // An exception without a message is reported by its toString.
                onMain(() -> listener.onError(e.getMessage() != null ? e.getMessage() : e.toString()));
            }
        }).start();
    }

    /** One request line to "[TCP:]host[:port]"; returns what follows "OK" in the answer. */
    static String send(String address, String line) throws IOException {
        String a = address.startsWith("TCP:") ? address.substring(4) : address;
        int colon = a.lastIndexOf(':');
        return send(colon < 0 ? a : a.substring(0, colon), colon < 0 ? DEFAULT_PORT : Integer.parseInt(a.substring(colon + 1)), READ_TIMEOUT, line);
    }

    /** One request line to host:port (also the payment terminal's protocol); returns what follows "OK" in the answer. */
    public static String send(String host, int port, int readTimeout, String line) throws IOException {
        // One connection per request, closed on every path.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            socket.setSoTimeout(readTimeout);
            OutputStream out = socket.getOutputStream();
            // The newline ends the request; the peer reads up to it.
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            // Only the first answer line is read. If none arrives within readTimeout,
            // SocketTimeoutException (an IOException) is thrown.
            String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (answer == null)
                throw new IOException("No answer from " + host + ":" + port);
            // Any line not starting with "OK" is an error. "ERR paper out" becomes the message
            // "paper out".
            if (!answer.startsWith("OK"))
                throw new IOException(answer.startsWith("ERR ") ? answer.substring(4) : answer);
            // "OK {..}" gives "{..}"; a bare "OK" gives "".
            return answer.substring(2).trim();
        }
    }
}
