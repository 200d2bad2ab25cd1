package com.example.bbc.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/** Images travel as Base64 text of PNG or JPEG bytes. */
public class BitmapUtils {

    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value does not change the bytes. NO_WRAP puts no line
        // breaks in the text.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** null when the text is empty or not a Base64 image. */
    public static Bitmap getImageIconAsBitmap(String imageIcon) {
        if (imageIcon == null || imageIcon.isEmpty())
            return null;
        try {
            // DEFAULT accepts line breaks. Bad Base64 throws IllegalArgumentException, and bytes
            // that form no image give null from decodeByteArray.
            byte[] bytes = Base64.decode(imageIcon, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
