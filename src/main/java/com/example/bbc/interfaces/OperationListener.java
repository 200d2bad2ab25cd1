package com.example.bbc.interfaces;

/**
 * Work for ThreadHelper.runInBackground: executedOperation runs on a background thread, onFinish on
 * the main thread with the thrown exception, or null on success.
 */
public interface OperationListener {
    /**
     * An exception thrown here reaches onFinish instead of ending the thread.
     */
    void executedOperation() throws Exception;

    void onFinish(Exception exception);
}
