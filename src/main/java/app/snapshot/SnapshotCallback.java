package app.snapshot;

import android.graphics.Bitmap;

/**
 * On success both the bitmap and the saved image path are delivered.
 */
public interface SnapshotCallback {
    /**
     * the method will called if capture successfully.
     */
    void onCaptured(Bitmap seletedBitmap, String imagePath);
    /**
     * the method will called if capture failed
     */
    void onCaptureFailed();
}
