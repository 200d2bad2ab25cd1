/*
 * Shared UI and number helpers: toasts, AppCompat alert dialogs, a one-line input dialog, currency
 * symbols, lenient parsing, half-up rounding, and price and date formatting. Dialogs need an
 * Activity and are shown at once. The parse helpers return null instead of throwing on null or bad
 * text.
 */
package com.example.bbc.utility;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class Util {

    private static final String TAG = "IPOS";

    /** Text entered in requestInputFromUser, on OK. */
    public interface OnInputListener {
        void onInput(String input);
    }

    /** requestInputFromUser closed with Cancel. */
    public interface OnCancelListener {
        void onCancel();
    }

    public static void showToastMessage(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /** Symbol of an ISO 4217 code, e.g. "EUR" -> "€"; the code itself when it is unknown. */
    public static String getCurrencySymbol(String currencyId) {
        try {
            // Currency.getInstance throws IllegalArgumentException for an unknown code and
            // NullPointerException for null; both return the input as given. The symbol follows
            // the device's default locale.
            return Currency.getInstance(currencyId).getSymbol();
        } catch (IllegalArgumentException | NullPointerException e) {
            return currencyId;
        }
    }

    public static void showSimpleAlert(Activity activity, String title, String message) {
        // With a null listener the OK button only dismisses the dialog.
        showSimpleAlert(activity, title, message, null);
    }

    public static void showSimpleAlert(Activity activity, String title, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.GeneralOk, onOk)
                .show();
    }

    public static void showCustomAlert(Activity activity, String title, String message,
                                       String positiveText, DialogInterface.OnClickListener onPositive,
                                       String negativeText, DialogInterface.OnClickListener onNegative) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, onPositive)
                .setNegativeButton(negativeText, onNegative)
                .show();
    }

    /** Not cancelable: the user picks Retry or Cancel. */
    public static void showRetryActionAlert(Activity activity, String title, String message,
                                            DialogInterface.OnClickListener onRetry,
                                            DialogInterface.OnClickListener onCancel) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.GeneralRetry, onRetry)
                .setNegativeButton(R.string.GeneralCancel, onCancel)
                .show();
    }

    /**
     * Asks for one line of text. hideFlags go to InputMethodManager.hideSoftInputFromWindow when the
     * dialog closes.
     */
    public static void requestInputFromUser(Activity activity, String title, int inputType, int hideFlags,
                                            String defaultText, OnInputListener onInput, OnCancelListener onCancel) {
        final EditText input = new EditText(activity);
        input.setInputType(inputType);
        input.setSingleLine(true);
        input.setText(defaultText);
        // defaultText must not be null, since its length places the cursor at the end of the text.
        input.setSelection(defaultText.length());
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(R.string.GeneralOk, (d, which) -> {
                    // The keyboard is hidden before the text is handed on; onInput is called
                    // without a null check, unlike onCancel.
                    imm.hideSoftInputFromWindow(input.getWindowToken(), hideFlags);
                    onInput.onInput(input.getText().toString());
                })
                .setNegativeButton(R.string.GeneralCancel, (d, which) -> {
                    imm.hideSoftInputFromWindow(input.getWindowToken(), hideFlags);
                    if (onCancel != null)
                        onCancel.onCancel();
                })
                .create();
        dialog.show();
        // Focus is requested after show so the field is active in the visible dialog.
        input.requestFocus();
    }

    public static String doubleToStringWithTwoDecimalPlaces(Double value) {
        // Null gives an empty string; Locale.US keeps a dot separator, so 3.456 gives "3.46".
        return value == null ? "" : String.format(Locale.US, "%.2f", value);
    }

    /** The number rounded to the given decimals, or null when the text is no number ("," counts as "."). */
    public static Double tryParseDouble(String text, int decimals) {
        try {
            // " 12,345 " with 2 decimals becomes 12.345, then 12.35. Thousands separators fail:
            // "1,234.5" becomes "1.234.5", which is not a number, so null is returned. "NaN"
            // parses, but roundToDecimals then throws NumberFormatException, so it also gives
            // null.
            return roundToDecimals(Double.parseDouble(text.trim().replace(',', '.')), decimals);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    public static Integer tryParseInteger(String text) {
        try {
            // Text outside the int range throws NumberFormatException and gives null.
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    public static boolean isValidPort(String text) {
        Integer port = tryParseInteger(text);
        // Accepts 1 to 65535; 0 and 65536 are rejected.
        return port != null && port > 0 && port <= 65535;
    }

    /** "12.50 €" with the store's currency symbol, or just "12.50" before it is known. */
    public static String getPriceString(double value) {
        String amount = doubleToStringWithTwoDecimalPlaces(value);
        String symbol = State.Instance.defaultCurrencySymbol;
        // For example, 12.5 with "€" gives "12.50 €".
        return symbol == null || symbol.isEmpty() ? amount : amount + " " + symbol;
    }

    public static void logException(Exception exception) {
        // String.valueOf logs the text "null" when the exception has no message.
        Log.e(TAG, String.valueOf(exception.getMessage()), exception);
    }

    public static double formatDoubleToTwoDecimalPlaces(double value) {
        return roundToDecimals(value, 2);
    }

    /** Half-up rounding on the decimal value, so 2.675 gives 2.68. */
    public static double roundToDecimals(double value, int decimals) {
        // Double.toString gives the shortest decimal form, so rounding works on "2.675" rather
        // than on the slightly smaller binary value. HALF_UP rounds away from zero, so -2.675
        // gives -2.68. NaN or infinity throws NumberFormatException.
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /** Local date and time as "yyyy-MM-dd'T'HH:mm:ss.SSS". */
    public static String dateToLongDateString(Date date) {
        // A new formatter each call, since SimpleDateFormat is not thread-safe. The result has no
        // zone suffix and uses the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(date);
    }
}
