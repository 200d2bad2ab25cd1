/*
 * Callback receiving a product and the quantity to add.
 */
package com.example.bbc.interfaces;

import com.example.bbc.dataModels.WSBarcodeInfo;

public interface OnProductAddedListener {
    void onProductAdded(WSBarcodeInfo barcodeInfo, double quantity);
}
