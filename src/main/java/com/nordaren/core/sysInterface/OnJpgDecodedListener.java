package com.nordaren.core.sysInterface;

import android.graphics.Bitmap;

/**
 * Receives each decoded picture.
 */
public interface OnJpgDecodedListener {

    void onJpgDecoded(Bitmap bitmap);
}
