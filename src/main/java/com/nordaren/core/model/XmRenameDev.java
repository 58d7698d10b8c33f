package com.nordaren.core.model;

/**
 * A device renamed.
 */
public class XmRenameDev {
    private int cameraId;
    private String newName;

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }
}
