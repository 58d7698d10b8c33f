package com.pelrelio.myutil;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for camera thumbnails.
 */
public class BitmapUtil {

    /**
     * A new bitmap cut from the middle of src in the 16:9 shape of the thumbnails; src is left as
     * it is and may be recycled afterwards (the result is never src itself). A null src gives
     * null.
     */
    public static Bitmap crop(Bitmap src) {
        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        int cropWidth = width;
        int cropHeight = width * 9 / 16;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * 16 / 9;
        }
        int x = (width - cropWidth) / 2;
        int y = (height - cropHeight) / 2;
        if (x == 0 && y == 0 && cropWidth == width && cropHeight == height) {
            Bitmap.Config config = src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888;
            return src.copy(config, false);
        }
        return Bitmap.createBitmap(src, x, y, Math.max(1, cropWidth), Math.max(1, cropHeight));
    }
}
