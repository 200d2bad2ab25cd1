/*
 * Queues show and dismiss requests for a progress spinner on the main looper, and each request
 * cancels the opposite one still pending. Because the runnables always run on the main thread,
 * callers may request from any thread.
 */
package com.example.bbc.customViews;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Spinner dialog with a message. delayedShow/delayedDismiss wait DELAY_MS, so a quick operation
 * shows nothing; a dismiss cancels a show still pending.
 */
public class CustomProgressDialog extends ProgressDialog {

    private static final long DELAY_MS = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showRunnable = () -> {
        Activity owner = getOwnerActivity();
        // The show is skipped when the owner activity is finishing or destroyed, since the dialog
        // could not attach to that window. Without an owner it always shows.
        if (owner == null || !(owner.isFinishing() || owner.isDestroyed()))
            show();
    };
    private final Runnable dismissRunnable = this::dismiss;

    public CustomProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setIndeterminate(true);
    }

    public void delayedShow() {
        // Cancelling a pending dismiss means that a dismiss followed quickly by a show leaves the
        // dialog up.
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(showRunnable, DELAY_MS);
    }

    public void delayedDismiss() {
        handler.removeCallbacks(showRunnable);
        handler.postDelayed(dismissRunnable, DELAY_MS);
    }
}
