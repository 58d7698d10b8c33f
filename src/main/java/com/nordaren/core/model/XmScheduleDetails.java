package com.nordaren.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One period of a low power camera's schedule: the week days it repeats on (1 on, 0 off) and its
 * start and end as minutes of the day.
 */
public class XmScheduleDetails implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private int sunday;
    private int monday;
    private int tuesday;
    private int wednesday;
    private int thursday;
    private int friday;
    private int saturday;
    private int occupied;
    private int active;
    private int extern;
    private int startMinute;
    private int endMinute;
    private int ext;

    public XmScheduleDetails() {
    }

    public XmScheduleDetails(int sunday, int monday, int tuesday, int wednesday, int thursday,
                             int friday, int saturday, int occupied, int active, int extern,
                             int startMinute, int endMinute, int ext) {
        this.sunday = sunday;
        this.monday = monday;
        this.tuesday = tuesday;
        this.wednesday = wednesday;
        this.thursday = thursday;
        this.friday = friday;
        this.saturday = saturday;
        this.occupied = occupied;
        this.active = active;
        this.extern = extern;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
        this.ext = ext;
    }

    protected XmScheduleDetails(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                in.readInt());
    }

    public static final Creator<XmScheduleDetails> CREATOR = new Creator<XmScheduleDetails>() {
        @Override
        public XmScheduleDetails createFromParcel(Parcel in) {
            return new XmScheduleDetails(in);
        }

        @Override
        public XmScheduleDetails[] newArray(int size) {
            return new XmScheduleDetails[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sunday);
        dest.writeInt(monday);
        dest.writeInt(tuesday);
        dest.writeInt(wednesday);
        dest.writeInt(thursday);
        dest.writeInt(friday);
        dest.writeInt(saturday);
        dest.writeInt(occupied);
        dest.writeInt(active);
        dest.writeInt(extern);
        dest.writeInt(startMinute);
        dest.writeInt(endMinute);
        dest.writeInt(ext);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getSunday() {
        return sunday;
    }

    public void setSunday(int sunday) {
        this.sunday = sunday;
    }

    public int getMonday() {
        return monday;
    }

    public void setMonday(int monday) {
        this.monday = monday;
    }

    public int getTuesday() {
        return tuesday;
    }

    public void setTuesday(int tuesday) {
        this.tuesday = tuesday;
    }

    public int getWednesday() {
        return wednesday;
    }

    public void setWednesday(int wednesday) {
        this.wednesday = wednesday;
    }

    public int getThursday() {
        return thursday;
    }

    public void setThursday(int thursday) {
        this.thursday = thursday;
    }

    public int getFriday() {
        return friday;
    }

    public void setFriday(int friday) {
        this.friday = friday;
    }

    public int getSaturday() {
        return saturday;
    }

    public void setSaturday(int saturday) {
        this.saturday = saturday;
    }

    public int getOccupied() {
        return occupied;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getExtern() {
        return extern;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public int getExt() {
        return ext;
    }

    @Override
    public String toString() {
        return "XmScheduleDetails{days=" + sunday + monday + tuesday + wednesday + thursday + friday + saturday
                + ", occupied=" + occupied + ", active=" + active + ", start=" + startMinute
                + ", end=" + endMinute + "}";
    }
}
