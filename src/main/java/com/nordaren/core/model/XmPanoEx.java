package com.nordaren.core.model;

/**
 * Panorama lens parameters of one device type, handed to native code at init.
 */
public class XmPanoEx {
    private long mPanoTypeEx;
    private String mSensor;
    private String mLens;
    private byte[] mData;

    public XmPanoEx(long panoTypeEx, String sensor, String lens, byte[] data) {
        this.mPanoTypeEx = panoTypeEx;
        this.mSensor = sensor;
        this.mLens = lens;
        this.mData = data;
    }

    public long getmPanoTypeEx() {
        return mPanoTypeEx;
    }
}
