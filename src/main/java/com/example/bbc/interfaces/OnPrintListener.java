/*
 * Print callback: success, or an error with its message.
 */
package com.example.bbc.interfaces;

public interface OnPrintListener {
    void onSuccess();

    void onError(String message);
}
