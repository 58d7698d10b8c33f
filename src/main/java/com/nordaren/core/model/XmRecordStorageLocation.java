package com.nordaren.core.model;

/**
 * Where a camera stores recordings: mode 0 TF card, 1 cloud, 3 both (TF card with a cloud
 * index).
 */
public class XmRecordStorageLocation {
    public static final int MODE_TF_CLOUD_BOTH = 3;

    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isTfCloudIndexBoth() {
        return mode == MODE_TF_CLOUD_BOTH;
    }
}
