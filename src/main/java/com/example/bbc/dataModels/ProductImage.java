package com.example.bbc.dataModels;

import android.graphics.Bitmap;

/**
 * Image is the Base64 PNG/JPEG text sent by the backend; ProductImage is the decoded bitmap the
 * image pager shows (transient, so Gson skips it).
 */
public class ProductImage {
    public String Image;
    /**
     * Null after parsing from JSON until someone decodes Image into it.
     */
    public transient Bitmap ProductImage;
}
