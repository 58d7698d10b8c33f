package com.nordaren.core.model;

/**
 * Progress of a firmware upgrade.
 */
public class XmInviteUpgradeAck {
    private int mCmd;
    private int mCameraId;
    private int mDownpos;
    private int mErrcode;

    public int getmCmd() {
        return mCmd;
    }

    public void setmCmd(int mCmd) {
        this.mCmd = mCmd;
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    public int getmDownpos() {
        return mDownpos;
    }

    public void setmDownpos(int mDownpos) {
        this.mDownpos = mDownpos;
    }

    public int getmErrcode() {
        return mErrcode;
    }

    public void setmErrcode(int mErrcode) {
        this.mErrcode = mErrcode;
    }
}
