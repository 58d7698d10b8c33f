package com.nordaren.core.model;

/**
 * One partition of a camera's TF card; sizes in MB.
 */
public class XmTFCard {
    private int partNum;
    private int status;
    private int totalSpace;
    private int remainSpace;

    public int getPartNum() {
        return partNum;
    }

    public void setPartNum(int partNum) {
        this.partNum = partNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(int totalSpace) {
        this.totalSpace = totalSpace;
    }

    public int getRemainSpace() {
        return remainSpace;
    }

    public void setRemainSpace(int remainSpace) {
        this.remainSpace = remainSpace;
    }
}
