package com.pelrelio.model;

import com.pelrelio.db.model.DbXmAlarm;

import java.io.Serializable;

/**
 * A row of the alarm list: the stored alarm and whether its downloaded picture is encrypted.
 */
public class MdXmAlarm implements Serializable {

    private DbXmAlarm mAlarm;
    private boolean security;

    public DbXmAlarm getmAlarm() {
        return mAlarm;
    }

    public void setmAlarm(DbXmAlarm mAlarm) {
        this.mAlarm = mAlarm;
    }

    public boolean isSecurity() {
        return security;
    }

    public void setSecurity(boolean security) {
        this.security = security;
    }
}
