package com.nordaren.core.model;

/**
 * A packet of a TF index file sent over the net.
 */
public class XmNetTfIndexFileInfo {
    private int device_id;
    private int user_id;
    private int dayTime;
    private int currentPacketNum;
    private int totalPacketNum;
    private String fileIndexPath;

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getDayTime() {
        return dayTime;
    }

    public void setDayTime(int dayTime) {
        this.dayTime = dayTime;
    }

    public int getCurrentPacketNum() {
        return currentPacketNum;
    }

    public void setCurrentPacketNum(int currentPacketNum) {
        this.currentPacketNum = currentPacketNum;
    }

    public int getTotalPacketNum() {
        return totalPacketNum;
    }

    public void setTotalPacketNum(int totalPacketNum) {
        this.totalPacketNum = totalPacketNum;
    }

    public String getFileIndexPath() {
        return fileIndexPath;
    }

    public void setFileIndexPath(String fileIndexPath) {
        this.fileIndexPath = fileIndexPath;
    }
}
