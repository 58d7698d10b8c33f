package imageloader;

import android.graphics.Bitmap;

/**
 * Makes a bitmap from the given parameters (e.g. a file path); called off the main thread.
 */
public interface BitmapLoader {
    Bitmap createBitmap(Object... params);
}
