package com.example.bbc.utility;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.example.bbc.ipos.R;

public class AlertUtils {

    public static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.GeneralOk, null)
                .show();
    }
}
