package com.example.bbc.utility;

import android.os.Handler;
import android.os.Looper;

import com.example.bbc.interfaces.OperationListener;

public class ThreadHelper {

    /** Runs executedOperation on a new thread, then onFinish on the main thread (null = success). */
    public static void runInBackground(final OperationListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Only Exception is caught. An Error thrown by executedOperation ends the thread, and
            // onFinish never runs.
            Exception error = null;
            try {
                listener.executedOperation();
            } catch (Exception e) {
                error = e;
            }
            // The lambda needs an effectively final copy of the result.
            final Exception result = error;
            mainHandler.post(() -> listener.onFinish(result));
        }).start();
    }
}
