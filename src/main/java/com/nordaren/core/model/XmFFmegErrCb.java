package com.nordaren.core.model;

/**
 * Frame size a software decode failed on.
 */
public class XmFFmegErrCb {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
