/*
 * Describes one ad slot that Gson parses from JSON using the keys in the SerializedName
 * annotations, with its H5AdInfo entries under "data". It also acts as a list item, reporting
 * TYPE_H5_AD as its view type, and can travel through a Parcel. findH5AdInfo picks a single entry
 * out of a config. Writing to and reading from the Parcel must use the same field order.
 */
package com.pelrelio.entity.web;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import com.blankj.utilcode.util.CollectionUtils;

public class H5AdConfig implements Parcelable, MultiItemEntity {
    /**
     * Returned by getItemType so that a multi-type list can tell this item apart from other kinds.
     */
    public static final int TYPE_H5_AD = 10;

    /**
     * Strings, to match the String type of adPosition, which is compared against these codes.
     */
    public static final String AD_POSITION_TOP = "1";       //顶部轮播广告
    public static final String AD_POSITION_DIALOG = "2";    //弹窗广告
    public static final String AD_POSITION_TICKET_DIALOG = "3";    //门票弹窗广告
    public static final String AD_POSITION_IMAGE_DIALOG = "4";    //图片弹窗广告
    public static final String AD_POSITION_NO_DEVICE = "5";    //无设备广告窗


    @SerializedName("id")
    private String id;
    @SerializedName("ad_position")
    private String adPosition;     //广告位置, 是一个code, 见 AD_POSITION_*
    @SerializedName("rotation_time")
    private String rotationTime;    //轮播时间
    @SerializedName("close_option")
    private String closeOption;     //弹窗广告关闭选项
    @SerializedName("data")
    private List<H5AdInfo> data;

    public H5AdConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAdPosition() {
        return adPosition;
    }

    public String getCloseOption() {
        return closeOption;
    }

    public List<H5AdInfo> getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    @Override
    public int getItemType() {
        return TYPE_H5_AD;
    }

    public String getRotationTime() {
        return rotationTime;
    }

    public void setAdPosition(String adPosition) {
        this.adPosition = adPosition;
    }

    public void setCloseOption(String closeOption) {
        this.closeOption = closeOption;
    }

    public void setData(List<H5AdInfo> data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRotationTime(String rotationTime) {
        this.rotationTime = rotationTime;
    }

    @Override
    @NonNull
    public String toString() {
        return "H5AdConfig{" +
                "id='" + id + '\'' +
                ", adPosition='" + adPosition + '\'' +
                ", rotationTime='" + rotationTime + '\'' +
                ", closeOption='" + closeOption + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * 查找H5配置当中的内层数据。
     * 这里的逻辑，实际上只取了第一个非空的 H5 数据实例。
     */
    public static H5AdInfo findH5AdInfo(H5AdConfig h5AdConfig) {
        // Stays null when the config is null, when data is null or empty, or when every entry is
        // null. For example, data [null, a, b] gives a, and [null, null] gives null.
        H5AdInfo result = null;
        if (h5AdConfig == null) {
            return result;
        }
        List<H5AdInfo> data = h5AdConfig.getData();
        // CollectionUtils.isEmpty covers both a null list and an empty one, so the loop below
        // never iterates a null list.
        if (CollectionUtils.isEmpty(data)) {
            return result;
        }
        for (H5AdInfo h5AdInfo : data) {
            if (h5AdInfo == null) {
                continue;
            }
            result = h5AdInfo;
            break;
        }
        return result;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Writes the four string fields in a fixed order. The Parcel constructor reads them back
        // in the same order, so any field added or moved here must be changed there as well.
        dest.writeString(this.id);
        dest.writeString(this.adPosition);
        dest.writeString(this.rotationTime);
        dest.writeString(this.closeOption);
    }

    /**
     * Parcelable requires this static CREATOR, which rebuilds instances through the protected
     * Parcel constructor.
     */
    public static final Creator<H5AdConfig> CREATOR = new Creator<H5AdConfig>() {
        @Override
        public H5AdConfig createFromParcel(Parcel source) {
            return new H5AdConfig(source);
        }

        @Override
        public H5AdConfig[] newArray(int size) {
            return new H5AdConfig[size];
        }
    };

    protected H5AdConfig(Parcel in) {
        this.id = in.readString();
        this.adPosition = in.readString();
        this.rotationTime = in.readString();
        this.closeOption = in.readString();
    }
}
