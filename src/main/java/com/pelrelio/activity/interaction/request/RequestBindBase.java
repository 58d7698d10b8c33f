/*
 * Holds the parameters of a device binding request (camera id, device type, bind way, whether
 * another page follows, the way that failed last, and reserve fields for subclasses) and packs
 * them into a Bundle through toBundle and loadFromBundle or into a Parcel. Both forms use fixed
 * keys or a fixed field order. The Parcel form also carries extraIntReserve, which the Bundle form
 * does not.
 */
package com.pelrelio.activity.interaction.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import navigation.BundleProvider;

public class RequestBindBase implements BundleProvider, Parcelable {

    public int cameraId;

    public int deviceType;

    public int bindWay;

    /**
     * True for objects built by the constructors; loadFromBundle overwrites it and reads false
     * when the key is absent.
     */
    public boolean needNext = true;//是否还需要下个页面流程
    public String failedWayAtLast = "";//上次绑定失败选择的更多方式

    public int commonIntReserve;//子类通用int保留字段
    public String commonStrReserve = "";//子类通用String保留字段

    /**
     * Neither written by toBundle nor read by loadFromBundle, so only a Parcel round trip keeps
     * it.
     */
    public int extraIntReserve;

    public RequestBindBase() {
    }

    public RequestBindBase(Bundle bundle) {
        loadFromBundle(bundle);
    }

    public RequestBindBase(int deviceType) {
        this.deviceType = deviceType;
    }

    public RequestBindBase(int deviceType, int bindWay) {
        this.deviceType = deviceType;
        this.bindWay = bindWay;
    }


    public RequestBindBase(int deviceType, int bindWay, int cameraId) {
        this.deviceType = deviceType;
        this.bindWay = bindWay;
        this.cameraId = cameraId;
    }

    /**
     * Every key is read without a fallback, so absent int keys become 0, an absent needNext
     * becomes false and absent strings become null, replacing the field defaults.
     */
    public void loadFromBundle(Bundle bundle) {
        cameraId = bundle.getInt("cameraId");
        deviceType = bundle.getInt("deviceType");
        bindWay = bundle.getInt("bindWay");
        needNext = bundle.getBoolean("needNext");
        failedWayAtLast = bundle.getString("failedWayAtLast");
        commonIntReserve = bundle.getInt("commonIntReserve");
        commonStrReserve = bundle.getString("commonStrReserve");
    }

    public int getCommonIntReserve() {
        return commonIntReserve;
    }

    public void setCommonIntReserve(int commonIntReserve) {
        this.commonIntReserve = commonIntReserve;
    }

    public void setCommonStrReserve(String commonStrReserve) {
        this.commonStrReserve = commonStrReserve;
    }

    public void setFailedWayAtLast(String failedWayAtLast) {
        this.failedWayAtLast = failedWayAtLast;
    }

    public void setNeedNext(boolean needNext) {
        this.needNext = needNext;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("cameraId", cameraId);
        bundle.putInt("deviceType", deviceType);
        bundle.putInt("bindWay", bindWay);
        bundle.putBoolean("needNext", needNext);
        bundle.putString("failedWayAtLast", failedWayAtLast);
        bundle.putInt("commonIntReserve", commonIntReserve);
        bundle.putString("commonStrReserve", commonStrReserve);
        return bundle;
    }

    @Override
    public String toString() {
        // Gson serializes the object's fields to JSON, giving a readable dump of the request.
        return new Gson().toJson(this);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly, since a Parcel is read back by
     * position; the boolean is written as byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.cameraId);
        dest.writeInt(this.deviceType);
        dest.writeInt(this.bindWay);
        dest.writeByte(this.needNext ? (byte) 1 : (byte) 0);
        dest.writeString(this.failedWayAtLast);
        dest.writeInt(this.commonIntReserve);
        dest.writeString(this.commonStrReserve);
        dest.writeInt(this.extraIntReserve);
    }

    /**
     * Reads fields in the order writeToParcel wrote them; any byte other than 0 makes needNext
     * true.
     */
    protected RequestBindBase(Parcel in) {
        this.cameraId = in.readInt();
        this.deviceType = in.readInt();
        this.bindWay = in.readInt();
        this.needNext = in.readByte() != 0;
        this.failedWayAtLast = in.readString();
        this.commonIntReserve = in.readInt();
        this.commonStrReserve = in.readString();
        this.extraIntReserve = in.readInt();
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays of this class from a Parcel.
     */
    public static final Creator<RequestBindBase> CREATOR = new Creator<RequestBindBase>() {
        @Override
        public RequestBindBase createFromParcel(Parcel source) {
            return new RequestBindBase(source);
        }

        @Override
        public RequestBindBase[] newArray(int size) {
            return new RequestBindBase[size];
        }
    };
}
