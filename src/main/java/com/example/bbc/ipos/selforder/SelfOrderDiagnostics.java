/*
 * Builds a text report when the self-order flow hits a fatal error, writes it to the Android error
 * log and keeps the latest copy in private SharedPreferences so it can be read back later. Both
 * public logging entry points share buildFatalReport. They differ only in where the state snapshot
 * comes from: a passed session object, or the app-wide State.Instance table and cart. Every
 * free-text value goes through safe(), so each report field stays on its own key=value line. Each
 * new report replaces the one stored before it.
 */
package com.example.bbc.ipos.selforder;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.modules.State;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SelfOrderDiagnostics {

    private static final String TAG = "SelfOrderDiagnostics";
    private static final String PREFS_NAME = "self_order_diagnostics";
    /**
     * Only one report is kept under this key, and each persist overwrites the previous one.
     */
    private static final String KEY_LAST_FATAL_REPORT = "last_fatal_report";

    private SelfOrderDiagnostics() {
    }

    /**
     * A null session still produces a report, with snapshot session=null. A null context logs the
     * report but stores nothing.
     */
    public static void logFatal(Context context, String stage, String userMessage, String detailMessage, SelfOrderSession session) {
        String report = buildFatalReport(stage, userMessage, detailMessage, buildSessionSnapshot(session));
        Log.e(TAG, report);
        persistLastFatalReport(context, report);
    }

    /**
     * For callers without a session, table and cart are read from the shared State singleton at
     * the moment of the call, and orderType is supplied separately.
     */
    public static void logFatalFromGlobalState(Context context, String stage, String userMessage, String detailMessage, String orderType) {
        String report = buildFatalReport(stage, userMessage, detailMessage, buildGlobalSnapshot(orderType));
        Log.e(TAG, report);
        persistLastFatalReport(context, report);
    }

    /**
     * Returns null when context is null or when no report has been stored yet.
     */
    public static String getLastFatalReport(Context context) {
        if (context == null) {
            return null;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_LAST_FATAL_REPORT, null);
    }

    private static void persistLastFatalReport(Context context, String report) {
        if (context == null) {
            return;
        }

        // Blank reports are skipped, so they never replace a stored report that has content.
        if (report == null || report.trim().isEmpty()) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but the in-memory value is visible to
        // getLastFatalReport right away.
        prefs.edit().putString(KEY_LAST_FATAL_REPORT, report).apply();
    }

    private static String buildFatalReport(String stage, String userMessage, String detailMessage, String stateSnapshot) {
        // Formatted in the device's default time zone; Locale.US keeps the digits ASCII.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());

        // stateSnapshot is not passed through safe(), because the snapshot builders already
        // sanitise each string they include.
        return "timestamp=" + timestamp
            + "\nstage=" + safe(stage)
            + "\nuserMessage=" + safe(userMessage)
            + "\ndetail=" + safe(detailMessage)
            + "\nsnapshot={" + stateSnapshot + "}";
    }

    private static String buildSessionSnapshot(SelfOrderSession session) {
        if (session == null) {
            return "session=null";
        }

        return "orderType=" + safe(session.orderType)
            + ", table=" + formatTable(session.table)
            + ", cart=" + formatCart(session.cart);
    }

    private static String buildGlobalSnapshot(String orderType) {
        return "orderType=" + safe(orderType)
            + ", table=" + formatTable(State.Instance.currentDiningTable)
            + ", cart=" + formatCart(State.Instance.shoppingCart);
    }

    private static String formatTable(DiningTable table) {
        if (table == null) {
            return "null";
        }

        return String.format(Locale.US,
            "{id=%d,name=%s,locationId=%d,occupied=%s,fictional=%s,total=%.2f,notes=%s}",
            table.DiningTableId,
            safe(table.Name),
            table.DiningTableLocationId,
            table.IsOccupied,
            table.IsFictional,
            table.TotalPrice,
            safe(table.Notes));
    }

    private static String formatCart(ShoppingCart cart) {
        if (cart == null) {
            return "null";
        }

        // A missing item list counts as zero items.
        int itemCount = cart.cartItems == null ? 0 : cart.cartItems.size();
        int productQty = 0;

        if (cart.cartItems != null) {
            for (ShoppingCartItem item : cart.cartItems) {
                // Null items and null quantities are skipped and add nothing to productQty.
                if (item == null || item.quantity == null) {
                    continue;
                }

                // Each quantity is rounded before summing. For example, two lines of 0.4 give 0 +
                // 0 = 0, whereas the raw total of 0.8 would round to 1.
                productQty += (int) Math.round(item.quantity);
            }
        }

        int paymentCount = cart.payments == null ? 0 : cart.payments.size();
        String firstItem = "none";

        if (cart.cartItems != null && !cart.cartItems.isEmpty()) {
            // Only the first cart line is described in detail; the other lines appear only in the
            // counts.
            firstItem = describeItem(cart.cartItems.get(0));
        }

        return String.format(Locale.US,
            "{diningTableId=%s,items=%d,productQty=%d,payments=%d,net=%.2f,gross=%.2f,discount=%.2f,firstItem=%s}",
            cart.diningTableId == null ? "null" : String.valueOf(cart.diningTableId),
            itemCount,
            productQty,
            paymentCount,
            safeDouble(cart.netValue),
            safeDouble(cart.grossValue),
            safeDouble(cart.discountValue),
            firstItem);
    }

    private static String describeItem(ShoppingCartItem item) {
        if (item == null) {
            return "null";
        }

        String styleId = item.barcodeInfo == null ? null : String.valueOf(item.barcodeInfo.StyleId);
        String name = item.barcodeInfo == null ? null : item.barcodeInfo.Name;

        return "{styleId=" + safe(styleId)
            + ",name=" + safe(name)
            + ",qty=" + safeDouble(item.quantity)
            + ",rowNet=" + safeDouble(item.netRowValue)
            + "}";
    }

    private static double safeDouble(Double value) {
        // Null amounts print as 0.00, so a zero in the report may also mean the value was missing.
        return value == null ? 0.0 : value;
    }

    private static String safe(String value) {
        if (value == null) {
            return "null";
        }

        // Line breaks become spaces and the ends are trimmed, e.g. " a\nb " becomes "a b", keeping
        // the field on one report line.
        return value.replace('\n', ' ').replace('\r', ' ').trim();
    }
}
