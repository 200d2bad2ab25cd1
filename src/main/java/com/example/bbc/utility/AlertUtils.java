/*
 * Shows a message in an untitled alert with one OK button.
 */
package com.example.bbc.utility;

import android.app.Activity;

public class AlertUtils {

    public static void showAlert(Activity activity, String message) {
        Util.showSimpleAlert(activity, null, message);
    }
}
