package com.nordaren.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Work schedule of a low power camera. With onlyGet 1 a request only reads the schedule.
 */
public class XmSchedule implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private int cameraId;
    private int userId;
    private int ver;
    private int onlyGet;
    private int extern;
    private int ext;
    private List<XmScheduleDetails> items;

    public XmSchedule() {
    }

    public XmSchedule(int cameraId, int userId, int ver, int onlyGet, int extern, int ext,
                      List<XmScheduleDetails> items) {
        this.cameraId = cameraId;
        this.userId = userId;
        this.ver = ver;
        this.onlyGet = onlyGet;
        this.extern = extern;
        this.ext = ext;
        this.items = items;
    }

    protected XmSchedule(Parcel in) {
        cameraId = in.readInt();
        userId = in.readInt();
        ver = in.readInt();
        onlyGet = in.readInt();
        extern = in.readInt();
        ext = in.readInt();
        items = new ArrayList<>();
        in.readTypedList(items, XmScheduleDetails.CREATOR);
    }

    public static final Creator<XmSchedule> CREATOR = new Creator<XmSchedule>() {
        @Override
        public XmSchedule createFromParcel(Parcel in) {
            return new XmSchedule(in);
        }

        @Override
        public XmSchedule[] newArray(int size) {
            return new XmSchedule[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cameraId);
        dest.writeInt(userId);
        dest.writeInt(ver);
        dest.writeInt(onlyGet);
        dest.writeInt(extern);
        dest.writeInt(ext);
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getUserId() {
        return userId;
    }

    public int getVer() {
        return ver;
    }

    public int getOnlyGet() {
        return onlyGet;
    }

    public void setOnlyGet(int onlyGet) {
        this.onlyGet = onlyGet;
    }

    public int getExtern() {
        return extern;
    }

    public int getExt() {
        return ext;
    }

    public List<XmScheduleDetails> getItems() {
        return items;
    }

    public void setItems(List<XmScheduleDetails> items) {
        this.items = items;
    }
}
