package com.nordaren.core.model;

/**
 * Request and reply for a day's TF index file of one camera.
 */
public class XmAllNetTfIndexFile {
    private int device_id;
    private int user_id;
    private int dayTime;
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

    public String getFileIndexPath() {
        return fileIndexPath;
    }

    public void setFileIndexPath(String fileIndexPath) {
        this.fileIndexPath = fileIndexPath;
    }
}
