/*
 * Composes a watermark onto a picture by drawing both into a new ARGB_8888 bitmap that has the
 * size of the source.
 */
package com.pritevex.tpzh.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Bitmap composition.
 */
public class BitMapUtils {

    /**
     * Returns a copy of src with watermark drawn over it, its top-left corner at left/top.
     */
    public static Bitmap createWaterMaskBitmap(Bitmap src, Bitmap watermark, int left, int top) {
        if (src == null) {
            return null;
        }
        // The result keeps src's size, so any part of the watermark that falls outside it is
        // clipped. src itself is not changed, and a null watermark gives a plain copy.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        if (watermark != null) {
            canvas.drawBitmap(watermark, left, top, null);
        }
        return result;
    }
}
