package com.pelrelio.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo or video in the phone's media store, as the album shows it. transTime is the day key
 * the album groups by; selected is the album's edit-mode mark.
 */
public class MdMediaInfo implements Parcelable {

    private long id;
    public Uri uri;
    private String mimeType;
    private String path;
    private long time;
    private String transTime;
    private boolean selected;

    public MdMediaInfo() {
    }

    protected MdMediaInfo(Parcel in) {
        id = in.readLong();
        uri = in.readParcelable(Uri.class.getClassLoader());
        mimeType = in.readString();
        path = in.readString();
        time = in.readLong();
        transTime = in.readString();
        selected = in.readByte() != 0;
    }

    public static final Creator<MdMediaInfo> CREATOR = new Creator<MdMediaInfo>() {
        @Override
        public MdMediaInfo createFromParcel(Parcel in) {
            return new MdMediaInfo(in);
        }

        @Override
        public MdMediaInfo[] newArray(int size) {
            return new MdMediaInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeParcelable(uri, flags);
        dest.writeString(mimeType);
        dest.writeString(path);
        dest.writeLong(time);
        dest.writeString(transTime);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public boolean isImage() {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
