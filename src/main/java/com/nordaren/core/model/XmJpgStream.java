package com.nordaren.core.model;

/**
 * A picture handed to a stream intercept: type 1 carries the bytes, type 2 only the file name.
 */
public class XmJpgStream {
    private final int type;
    private final String fileName;
    private final byte[] buffer;
    private final int offset;
    private final int length;

    public XmJpgStream(int type, String fileName, byte[] buffer, int offset, int length) {
        this.type = type;
        this.fileName = fileName;
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
    }

    public int getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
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
