/*
 * Copies a byte array into a new direct ByteBuffer in native byte order, rewound to position 0,
 * and declares native allocate and free hooks.
 */
package com.nordaren.core.view.decoderView.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BufferUtil {
    static native ByteBuffer native_allocBuffer(int size);
    static native void native_freeBuffer(ByteBuffer Direct_buffer);


    public static ByteBuffer toDirectBuffer(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(data.length);
        //下面两句是使得接下来存入buffer的binary data保持与原始的byte[]中的顺序一致
        byteBuffer.order(ByteOrder.nativeOrder());
        byteBuffer.put(data);
        byteBuffer.position(0);
        return byteBuffer;
    }

}
