package com.nordaren.core.model;

/**
 * An audio frame handed to a stream intercept; type 1 PCM, 3 G711.
 */
public class XmAudioStream {
    private final int type;
    private final byte[] buffer;
    private final int offset;
    private final int length;

    public XmAudioStream(int type, byte[] buffer, int offset, int length) {
        this.type = type;
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
    }

    public int getType() {
        return type;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }
}
