package com.nordaren.core.model;

/**
 * A video frame handed to a stream intercept: type 1 main stream (with sps and pps), 2 sub
 * stream, with the fisheye center, radius and tilt.
 */
public class XmVedioStream {
    private final int type;
    private final byte[] buffer;
    private final int offset;
    private final int length;
    private int mCenterX;
    private int mCenterY;
    private int mRadius;
    private int mTilt;
    private byte[] mSPSBuffer;
    private byte[] mPPSBuffer;

    public XmVedioStream(int type, byte[] buffer, int offset, int length) {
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

    public int getmCenterX() {
        return mCenterX;
    }

    public void setmCenterX(int mCenterX) {
        this.mCenterX = mCenterX;
    }

    public int getmCenterY() {
        return mCenterY;
    }

    public void setmCenterY(int mCenterY) {
        this.mCenterY = mCenterY;
    }

    public int getmRadius() {
        return mRadius;
    }

    public void setmRadius(int mRadius) {
        this.mRadius = mRadius;
    }

    public int getmTilt() {
        return mTilt;
    }

    public void setmTilt(int mTilt) {
        this.mTilt = mTilt;
    }

    public byte[] getmSPSBuffer() {
        return mSPSBuffer;
    }

    public void setmSPSBuffer(byte[] mSPSBuffer) {
        this.mSPSBuffer = mSPSBuffer;
    }

    public byte[] getmPPSBuffer() {
        return mPPSBuffer;
    }

    public void setmPPSBuffer(byte[] mPPSBuffer) {
        this.mPPSBuffer = mPPSBuffer;
    }
}
