/*
 * Stand-in for the native methods of com.nordaren.core.view.decoderView.XmFFmpegDecoder, the
 * software decoder of the SDK's native library (pwnativenetsdk): it takes the frames the
 * cameras of the SdkHost model send (see StreamFeed) and reports a picture for each.
 */
package com.nordaren.stub;

import com.nordaren.core.view.decoderView.XmFFmpegDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = XmFFmpegDecoder.class, isInAndroidSdk = false)
public class ShadowXmFFmpegDecoder {

    private boolean open;
    private long decodedFrames;

    @Implementation
    protected boolean native_open() {
        open = true;
        return true;
    }

    /** 1: a picture, -1: not open or a malformed frame. */
    @Implementation
    protected int native_decode(byte[] frame, int size, int width, int height) {
        if (!open || frame == null || size <= 0 || size > frame.length || width <= 0 || height <= 0) {
            return -1;
        }
        decodedFrames++;
        return 1;
    }

    @Implementation
    protected void native_close() {
        open = false;
    }
}
