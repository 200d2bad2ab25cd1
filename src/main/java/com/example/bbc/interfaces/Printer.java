/*
 * Printer operations: read the fiscal serial number and firmware version, and print a cart receipt
 * that reports back through OnPrintListener.
 */
package com.example.bbc.interfaces;

import android.app.Activity;
import android.content.Context;

import com.example.bbc.dataModels.ShoppingCart;

public interface Printer {

    void getFiscalPrinterSerialNumber(Context context);

    void getPrinterFirmwareVersion(Context context);

    void printShoppingCartReceipt(Activity activity, ShoppingCart cart, OnPrintListener listener);
}
