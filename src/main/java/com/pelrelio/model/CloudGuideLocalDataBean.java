package com.pelrelio.model;

/**
 * Per-user record of the cloud storage guide popup: how often it was shown and how it was
 * answered. lastPopupTime is in seconds; isLastPopupSuccess is stored as the text "true".
 */
public class CloudGuideLocalDataBean {

    private int popupCount;
    private long lastPopupTime;
    private String isLastPopupSuccess;
    private int clickCheckCloudBtnCount;
    private int clickCloseDialogBtnCount;
    private int loadImageFailedCount;

    public int getPopupCount() {
        return popupCount;
    }

    public void setPopupCount(int popupCount) {
        this.popupCount = popupCount;
    }

    public void setLastPopupTime(long lastPopupTime) {
        this.lastPopupTime = lastPopupTime;
    }

    public void setIsLastPopupSuccess(String isLastPopupSuccess) {
        this.isLastPopupSuccess = isLastPopupSuccess;
    }

    public int getClickCheckCloudBtnCount() {
        return clickCheckCloudBtnCount;
    }

    public void setClickCheckCloudBtnCount(int clickCheckCloudBtnCount) {
        this.clickCheckCloudBtnCount = clickCheckCloudBtnCount;
    }

    public int getClickCloseDialogBtnCount() {
        return clickCloseDialogBtnCount;
    }

    public void setClickCloseDialogBtnCount(int clickCloseDialogBtnCount) {
        this.clickCloseDialogBtnCount = clickCloseDialogBtnCount;
    }

    public int getLoadImageFailedCount() {
        return loadImageFailedCount;
    }

    public void setLoadImageFailedCount(int loadImageFailedCount) {
        this.loadImageFailedCount = loadImageFailedCount;
    }

    @Override
    public String toString() {
        return "CloudGuideLocalDataBean{popupCount=" + popupCount + ", lastPopupTime=" + lastPopupTime
                + ", isLastPopupSuccess=" + isLastPopupSuccess + ", clickCheckCloudBtnCount="
                + clickCheckCloudBtnCount + ", clickCloseDialogBtnCount=" + clickCloseDialogBtnCount
                + ", loadImageFailedCount=" + loadImageFailedCount + "}";
    }
}
