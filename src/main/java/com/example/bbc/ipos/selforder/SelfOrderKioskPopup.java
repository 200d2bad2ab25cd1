/*
 * Builds full-screen kiosk dialogs from two layouts: a popup with a title, a message and up to two
 * buttons, and a non-cancelable loading screen. The public entry points differ only in the flags
 * they pass down a chain of show overloads. Confirm, info and retry close on an outside tap and
 * are cancelable, while showInfoBlocking allows neither. showInfoBlockingTapAnywhere also hides
 * the buttons, so a tap on the overlay or the card runs the callback. Nothing is shown, and the
 * Dialog-returning methods give null, when the activity is null or finishing.
 */
package com.example.bbc.ipos.selforder;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bbc.ipos.R;

public final class SelfOrderKioskPopup {
    private SelfOrderKioskPopup() {
    }



    public static void showConfirm(
        Activity activity,
        String title,
        String message,
        String positiveText,
        Runnable onPositive,
        String negativeText,
        Runnable onNegative
    ) {
        // Cancelling with the back key or an outside tap runs onNegative, the same as pressing the
        // negative button.
        show(activity, title, message, positiveText, onPositive, negativeText, onNegative, true);
    }

    public static void showInfo(
        Activity activity,
        String title,
        String message,
        String okText,
        Runnable onOk
    ) {
        show(activity, title, message, okText, onOk, null, null, true);
    }

    public static Dialog showInfoBlocking(
        Activity activity,
        String title,
        String message,
        String okText,
        Runnable onOk
    ) {
        return show(activity, title, message, okText, onOk, null, null, false, false);
    }

    public static Dialog showInfoBlockingTapAnywhere(
        Activity activity,
        String title,
        String message,
        Runnable onTap
    ) {
        // The returned Dialog lets the caller dismiss the popup without onTap ever running.
        return show(activity, title, message, null, onTap, null, null, false, false, true);
    }

    public static void showRetry(
        Activity activity,
        String title,
        String message,
        String retryText,
        Runnable onRetry,
        String cancelText,
        Runnable onCancel
    ) {
        show(activity, title, message, retryText, onRetry, cancelText, onCancel, true);
    }

    /**
     * The caller owns the returned dialog and has to dismiss it, since setCancelable(false) blocks
     * the back key.
     */
    public static Dialog showLoading(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_self_order_loading);
        dialog.setCancelable(false);

        TextView tvMessage = dialog.findViewById(R.id.tvLoadingMessage);
        if (tvMessage != null) {
            tvMessage.setText(message == null ? "" : message);
        }

        Window window = dialog.getWindow();
        if (window != null) {
            // Stretched to full screen so the layout covers the whole display.
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            );
        }

        dialog.show();
        return dialog;
    }

    private static void show(
        Activity activity,
        String title,
        String message,
        String positiveText,
        Runnable onPositive,
        String negativeText,
        Runnable onNegative,
        boolean closeOnOutsideTap
    ) {
        // Defaults cancelable to true.
        show(activity, title, message, positiveText, onPositive, negativeText, onNegative, closeOnOutsideTap, true);
    }

    private static Dialog show(
        Activity activity,
        String title,
        String message,
        String positiveText,
        Runnable onPositive,
        String negativeText,
        Runnable onNegative,
        boolean closeOnOutsideTap,
        boolean cancelable
    ) {
        // Defaults tapAnywhereOnly to false.
        return show(activity, title, message, positiveText, onPositive, negativeText, onNegative, closeOnOutsideTap, cancelable, false);
    }

    private static Dialog show(
        Activity activity,
        String title,
        String message,
        String positiveText,
        Runnable onPositive,
        String negativeText,
        Runnable onNegative,
        boolean closeOnOutsideTap,
        boolean cancelable,
        boolean tapAnywhereOnly
    ) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_self_order_popup);
        dialog.setCancelable(cancelable);

        View overlay = dialog.findViewById(R.id.popupOverlay);
        View card = dialog.findViewById(R.id.popupCard);

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);

        Button btPositive = dialog.findViewById(R.id.btPositive);
        Button btNegative = dialog.findViewById(R.id.btNegative);
        View buttonsRow = dialog.findViewById(R.id.buttonsRow);

        // tvTitle and tvMessage are used without null checks, as are both buttons outside
        // tap-anywhere mode, so the layout must define them; overlay, card and buttonsRow are
        // optional.
        tvTitle.setText(title == null ? "" : title);
        tvMessage.setText(message == null ? "" : message);

        // Shared by the positive button and, in tap-anywhere mode, by the overlay and the card.
        // dismiss() does not fire the cancel listener, so onNegative is not also run.
        Runnable executePositive = () -> {
            dialog.dismiss();
            if (onPositive != null) {
                onPositive.run();
            }
        };

        if (tapAnywhereOnly) {
            if (buttonsRow != null) {
                buttonsRow.setVisibility(View.GONE);
            }
        } else {
            btPositive.setText(positiveText != null ? positiveText : "");
            btPositive.setOnClickListener(v -> executePositive.run());

            // A null, blank or whitespace-only negative text hides the second button.
            if (negativeText != null && !negativeText.trim().isEmpty()) {
                btNegative.setVisibility(View.VISIBLE);
                btNegative.setText(negativeText);
                btNegative.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (onNegative != null) {
                        onNegative.run();
                    }
                });
            } else {
                btNegative.setVisibility(View.GONE);

                // With only one button, the positive button is widened to the full row: weight 0
                // with MATCH_PARENT stops it sharing space, and its start margin is removed.
                if (btPositive.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) btPositive.getLayoutParams();
                    p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    p.weight = 0;
                    p.setMarginStart(0);
                    btPositive.setLayoutParams(p);
                }
            }
        }

        if (tapAnywhereOnly) {
            View.OnClickListener dismissAndRun = v -> executePositive.run();

            if (overlay != null) {
                overlay.setOnClickListener(dismissAndRun);
            }

            if (card != null) {
                // In tap-anywhere mode the card also triggers the callback, so a tap anywhere on
                // the popup confirms.
                card.setOnClickListener(dismissAndRun);
                card.setClickable(true);
                card.setFocusable(true);
            }
        } else if (overlay != null && closeOnOutsideTap) {
            // cancel(), unlike dismiss(), runs the cancel listener set below, so an outside tap
            // counts as the negative choice.
            overlay.setOnClickListener(v -> dialog.cancel());

            if (card != null) {
                card.setClickable(true);
                card.setFocusable(true);
                // The empty listener makes a tap on the card itself do nothing, so it does not
                // close the popup.
                card.setOnClickListener(v -> {
                });
            }
        } else if (card != null) {
            // Here the overlay gets no listener, so taps outside the card do nothing and only the
            // buttons close the popup.
            card.setClickable(true);
            card.setFocusable(true);
            card.setOnClickListener(v -> {
            });
        }

        // Runs on a back-key cancel when cancelable, and on an overlay cancel; button clicks use
        // dismiss and never reach it.
        dialog.setOnCancelListener(d -> {
            if (onNegative != null) {
                onNegative.run();
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            );

            // The window resizes when the soft keyboard appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        dialog.show();
        return dialog;
    }
}
