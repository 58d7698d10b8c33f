package com.nordaren.core.model;

/**
 * Event of a file or cloud playback.
 */
public class XmFileReadEvent {
    private int mEventType;
    private String mNotExitFileName;
    private String mNextExitFileName;
    private String mLastFileName;
    private long curMs;
    private long totalMs;

    public int getmEventType() {
        return mEventType;
    }

    public void setmEventType(int mEventType) {
        this.mEventType = mEventType;
    }

    public String getmNotExitFileName() {
        return mNotExitFileName;
    }

    public void setmNotExitFileName(String mNotExitFileName) {
        this.mNotExitFileName = mNotExitFileName;
    }

    public String getmNextExitFileName() {
        return mNextExitFileName;
    }

    public void setmNextExitFileName(String mNextExitFileName) {
        this.mNextExitFileName = mNextExitFileName;
    }

    public String getmLastFileName() {
        return mLastFileName;
    }

    public void setmLastFileName(String mLastFileName) {
        this.mLastFileName = mLastFileName;
    }

    public long getCurMs() {
        return curMs;
    }

    public void setCurMs(long curMs) {
        this.curMs = curMs;
    }

    public long getTotalMs() {
        return totalMs;
    }

    public void setTotalMs(long totalMs) {
        this.totalMs = totalMs;
    }
}
