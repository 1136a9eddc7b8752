/*
 * Scales a bitmap's width and height by one factor, truncating each to whole pixels, with
 * filtering.
 */
package com.valviria.bx.prasadiklib;

import android.graphics.Bitmap;

public class Utils {
    public static Bitmap ScaleBitmap(Bitmap theSrcBitamp, float scaleFactor) {
        int height = (int) (theSrcBitamp.getHeight() * scaleFactor);
        int width = (int) (theSrcBitamp.getWidth() * scaleFactor);

        return Bitmap.createScaledBitmap(theSrcBitamp, width, height,true);
    }
}
