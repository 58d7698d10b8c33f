package com.nordaren.core.model;

/**
 * Time zone of a camera. The zone type is an index into TimeZoneArrays.
 */
public class XmTimezone {

    /**
     * UTC offsets by zone type, west to east, in the form java.util.TimeZone takes
     * ("GMT+05:30").
     */
    public static final String[] TimeZoneArrays = {
            "GMT-12:00", "GMT-11:00", "GMT-10:00", "GMT-09:30", "GMT-09:00", "GMT-08:00",
            "GMT-07:00", "GMT-06:00", "GMT-05:00", "GMT-04:00", "GMT-03:30", "GMT-03:00",
            "GMT-02:00", "GMT-01:00", "GMT+00:00", "GMT+01:00", "GMT+02:00", "GMT+03:00",
            "GMT+03:30", "GMT+04:00", "GMT+04:30", "GMT+05:00", "GMT+05:30", "GMT+05:45",
            "GMT+06:00", "GMT+06:30", "GMT+07:00", "GMT+08:00", "GMT+08:45", "GMT+09:00",
            "GMT+09:30", "GMT+10:00", "GMT+10:30", "GMT+11:00", "GMT+12:00", "GMT+12:45",
            "GMT+13:00", "GMT+14:00"
    };

    private int zoneType;

    public XmTimezone() {
    }

    public XmTimezone(int zoneType) {
        this.zoneType = zoneType;
    }

    public int getZoneType() {
        return zoneType;
    }

    public void setZoneType(int zoneType) {
        this.zoneType = zoneType;
    }
}
