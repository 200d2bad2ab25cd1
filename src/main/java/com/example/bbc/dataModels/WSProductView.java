package com.example.bbc.dataModels;

import android.graphics.Bitmap;

import com.example.bbc.utility.BitmapUtils;

/** One product of the catalogue grid. ImageIcon is Base64 PNG/JPEG text. */
public class WSProductView {
    public String ProductId;
    public Integer StyleId;
    public String Code;
    public String Barcode;
    public String Name;
    public String Description;
    public String CompositionExtended;
    public Double SalePrice;
    public Integer VatId;
    public Double VatRate;
    public Integer DecimalPlaces;
    public Double AvailableStockQuantity;
    public String ImageIcon;

    /**
     * Transient, so Gson neither writes nor reads it, and copies made via JSON drop it.
     */
    private transient Bitmap imageIconBitmap;

    /** ImageIcon decoded once and kept; null without a (valid) image. */
    public Bitmap getImageIcon() {
        // A decode that returns null is tried again on the next call.
        if (imageIconBitmap == null && ImageIcon != null)
            imageIconBitmap = BitmapUtils.getImageIconAsBitmap(ImageIcon);
        return imageIconBitmap;
    }
}
