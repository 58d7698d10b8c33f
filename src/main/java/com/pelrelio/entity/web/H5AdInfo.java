/*
 * Holds one entry of an ad config: image, redirect, cid and interval_minutes, all read by Gson as
 * strings. getIntervalMinutesInt turns the interval into a number and falls back to 0. The class
 * can be written to a Parcel and rebuilt from one, using a fixed field order.
 */
package com.pelrelio.entity.web;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.puwell.util.log.LogUtil;

import com.google.gson.annotations.SerializedName;

/**
 * H5内层数据 (内层也可能是非H5 的 广告对象。)
 */
public class H5AdInfo implements Parcelable {
    private static final String TAG = "H5AdInfo";

    @SerializedName("image")
    private String image;
    @SerializedName("redirect")
    private String redirect;
    @SerializedName("cid")
    private String cid;
    @SerializedName("interval_minutes")
    private String intervalMinutes;

    public H5AdInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCid() {
        return cid;
    }

    public String getImage() {
        return image;
    }

    public String getIntervalMinutes() {
        return intervalMinutes;
    }

    public int getIntervalMinutesInt() {
        // Starts at 0, which is also the result for a null or unparsable value. For example, "15"
        // gives 15, while "abc", "1.5" or " 15" (parseInt does not trim) log an error and return
        // 0.
        int result = 0;
        if (intervalMinutes != null) {
            try {
                result = Integer.parseInt(intervalMinutes);
            } catch (Exception e) {
                LogUtil.e("[H5AdInfo]getIntervalMinutesInt: parse int fail. e=" + e, e);
            }
        }
        return result;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIntervalMinutes(String intervalMinutes) {
        this.intervalMinutes = intervalMinutes;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    @Override
    @NonNull
    public String toString() {
        return "H5AdInfo{" +
                "image='" + image + '\'' +
                ", redirect='" + redirect + '\'' +
                ", cid='" + cid + '\'' +
                ", intervalMinutes='" + intervalMinutes + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The order must match the Parcel constructor below: image, redirect, cid,
        // intervalMinutes.
        dest.writeString(this.image);
        dest.writeString(this.redirect);
        dest.writeString(this.cid);
        dest.writeString(this.intervalMinutes);
    }

    /**
     * Required by Parcelable. createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<H5AdInfo> CREATOR = new Creator<H5AdInfo>() {
        @Override
        public H5AdInfo createFromParcel(Parcel source) {
            return new H5AdInfo(source);
        }

        @Override
        public H5AdInfo[] newArray(int size) {
            return new H5AdInfo[size];
        }
    };

    protected H5AdInfo(Parcel in) {
        this.image = in.readString();
        this.redirect = in.readString();
        this.cid = in.readString();
        this.intervalMinutes = in.readString();
    }
}
