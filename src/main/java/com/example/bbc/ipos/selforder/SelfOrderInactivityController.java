/*
 * Watches a kiosk screen for inactivity. After 20 seconds without reported interaction it shows a
 * blocking "still here" popup. If that popup is not tapped within another 20 seconds, it dismisses
 * the popup and calls onTimeout; tapping it calls onConfirmed and restarts the full cycle. All
 * timers are Runnables posted to one main-looper Handler, and the runnables and the dialog are
 * kept in fields so cancelAll can withdraw every pending step. The host calls start, forwards
 * touches through notifyUserInteraction, and calls stop when leaving. An optional EnabledChecker
 * is consulted both when scheduling and when each timer fires.
 */
package com.example.bbc.ipos.selforder;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.example.bbc.ipos.R;

public final class SelfOrderInactivityController {
    private static final long WARN_AFTER_MS = 20_000L;
    private static final long RESET_AFTER_WARN_MS = 20_000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;

    private Runnable warnRunnable;
    private Runnable timeoutRunnable;
    private Dialog stillHereDialog;

    private EnabledChecker enabledChecker;
    private Callback onTimeout;
    private Callback onConfirmed;

    /**
     * True from the moment the popup is shown until it is tapped, times out or everything is
     * cancelled; while it is set, interactions do not reset any timer.
     */
    private boolean waitingForConfirmation;

    public SelfOrderInactivityController(Activity activity) {
        this.activity = activity;
    }

    public void setEnabledChecker(EnabledChecker enabledChecker) {
        this.enabledChecker = enabledChecker;
    }

    public void setOnTimeout(Callback onTimeout) {
        this.onTimeout = onTimeout;
    }

    public void setOnConfirmed(Callback onConfirmed) {
        this.onConfirmed = onConfirmed;
    }

    public void start() {
        scheduleWarn();
    }

    public void stop() {
        cancelAll();
    }

    public void notifyUserInteraction() {
        if (!isEnabled()) {
            return;
        }

        // While the popup waits, only tapping it counts as confirmation; other touches leave the
        // 20-second timeout running.
        if (waitingForConfirmation) {
            return;
        }

        // Each interaction pushes the warning 20 seconds into the future by replacing only the
        // warn timer.
        rescheduleWarnFromNow();
    }

    private boolean isEnabled() {
        // With no checker set, the controller counts as always enabled.
        return enabledChecker == null || enabledChecker.isEnabled();
    }

    private void scheduleWarn() {
        // Clears pending timers, the waiting flag and any visible popup before starting a fresh
        // 20-second countdown.
        cancelAll();

        if (!isEnabled()) {
            return;
        }

        warnRunnable = () -> {
            // Checked again when the timer fires, because the checker may have turned false since
            // scheduling.
            if (!isEnabled()) {
                return;
            }

            showStillHerePopup();
        };

        handler.postDelayed(warnRunnable, WARN_AFTER_MS);
    }

    private void rescheduleWarnFromNow() {
        cancelWarnOnly();

        if (!isEnabled()) {
            return;
        }

        warnRunnable = () -> {
            if (!isEnabled()) {
                return;
            }

            showStillHerePopup();
        };

        handler.postDelayed(warnRunnable, WARN_AFTER_MS);
    }

    private void showStillHerePopup() {
        waitingForConfirmation = true;

        // A popup already on screen is kept, and only its timeout restarts.
        if (stillHereDialog != null && stillHereDialog.isShowing()) {
            scheduleTimeout();
            return;
        }

        stillHereDialog = SelfOrderKioskPopup.showInfoBlockingTapAnywhere(
            activity,
            activity.getString(R.string.SelfOrderStillHereTitle),
            activity.getString(R.string.SelfOrderStillHereMessage),
            () -> {
                waitingForConfirmation = false;
                dismissStillHereDialog();

                if (onConfirmed != null) {
                    onConfirmed.run();
                }

                // Confirmation restarts the full cycle from a clean state.
                scheduleWarn();
            });

        scheduleTimeout();
    }

    private void scheduleTimeout() {
        cancelTimeoutOnly();

        timeoutRunnable = () -> {
            waitingForConfirmation = false;
            dismissStillHereDialog();

            // No new warn timer is scheduled after a timeout, so the controller stays idle until
            // start is called again.
            if (onTimeout != null) {
                onTimeout.run();
            }
        };

        handler.postDelayed(timeoutRunnable, RESET_AFTER_WARN_MS);
    }

    private void dismissStillHereDialog() {
        try {
            if (stillHereDialog != null && stillHereDialog.isShowing()) {
                stillHereDialog.dismiss();
            }
        } catch (Exception ignored) {
        } finally {
            stillHereDialog = null;
        }
    }

    private void cancelWarnOnly() {
        if (warnRunnable != null) {
            handler.removeCallbacks(warnRunnable);
            warnRunnable = null;
        }
    }

    private void cancelTimeoutOnly() {
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }

    private void cancelAll() {
        cancelWarnOnly();
        cancelTimeoutOnly();
        waitingForConfirmation = false;
        dismissStillHereDialog();
    }

    public interface EnabledChecker {
        boolean isEnabled();
    }

    public interface Callback {
        void run();
    }
}
