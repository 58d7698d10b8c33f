/*
 * Stand-in for the native methods of com.nordaren.core.view.decoderView.data.BufferUtil, which
 * the SDK's native library (pwnativenetsdk) implements: direct buffers it allocates and frees.
 */
package com.nordaren.stub;

import com.nordaren.core.view.decoderView.data.BufferUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Implements(value = BufferUtil.class, isInAndroidSdk = false)
public class ShadowBufferUtil {

    @Implementation
    protected static ByteBuffer native_allocBuffer(int size) {
        if (size < 0) {
            return null;
        }
        return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    }

    /** The JVM frees a direct buffer once it is unreachable; freeing empties it. */
    @Implementation
    protected static void native_freeBuffer(ByteBuffer directBuffer) {
        if (directBuffer != null) {
            directBuffer.clear();
            directBuffer.limit(0);
        }
    }
}
