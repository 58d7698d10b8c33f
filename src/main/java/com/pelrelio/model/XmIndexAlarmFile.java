package com.pelrelio.model;

import android.text.TextUtils;
import android.text.format.Time;

import com.nordaren.core.model.XmRemoteFile;
import com.pelrelio.R;
import com.pelrelio.db.model.DbXmAlarm;

import java.io.File;
import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * One entry of the alarm list, built from a TF card index (indexType 0, or 3 when it overlaps a
 * cloud piece), from the cloud index (1), or from a stored alarm record (dbAlarm set). Times are
 * seconds: index times are epoch seconds, record times are local wall-clock seconds (epoch seconds
 * shifted by the zone offset), which getCorrectStartTime undoes.
 */
public class XmIndexAlarmFile implements Serializable {

    /** Motion: 3 (record) / 101 (index). */
    public static final int TYPE_MOTION_DB = 3;
    public static final int TYPE_MOTION = 101;
    /** PIR: 41 (record) / 102 (index). */
    public static final int TYPE_PIR_DB = 41;
    public static final int TYPE_PIR = 102;
    /** Doorbell call: 40 (record) / 104 (index). */
    public static final int TYPE_CALL_DB = 40;
    public static final int TYPE_CALL = 104;

    private int cameraId;
    private int alarmType;
    private int startTime;
    private int endTime;
    private int indexType;
    private String indexPath;
    /** Not carried when the entry is passed to another screen; that screen gets the list apart. */
    private transient List<XmRemoteFile> remoteFiles;
    private DbXmAlarm dbAlarm;

    /** Whether an index entry of this type is an alarm the list shows. */
    public static boolean isIndexValidAlarmType(int alarmType) {
        return getAlarmTypeDescribe(alarmType) != -1;
    }

    /** The string naming an alarm type, or -1 for a type the app does not name. */
    public static int getAlarmTypeDescribe(int alarmType) {
        switch (alarmType) {
            case TYPE_MOTION_DB:
            case TYPE_MOTION:
                return R.string.alarm_type_normal;
            case TYPE_PIR_DB:
            case TYPE_PIR:
                return R.string.alarm_type_pir;
            case TYPE_CALL_DB:
            case TYPE_CALL:
                return R.string.alarm_type_call;
            default:
                return -1;
        }
    }

    /** The stored record's type for a record entry, else the index type. */
    public int getAlarmTypeWithDb() {
        return dbAlarm != null ? dbAlarm.getAlarmType() : alarmType;
    }

    /** Start as epoch milliseconds, a record's wall-clock time shifted by the current zone offset. */
    public long getCorrectStartTime() {
        Calendar calendar = Calendar.getInstance();
        return getCorrectStartTime(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
    }

    /** Start as epoch milliseconds, a record's wall-clock time shifted by timezoneGapMillis. */
    public long getCorrectStartTime(int timezoneGapMillis) {
        if (dbAlarm != null) {
            return startTime * 1000L - timezoneGapMillis;
        }
        return startTime * 1000L;
    }

    /** End as epoch milliseconds, like getCorrectStartTime. */
    public long getCorrectEndTime() {
        Calendar calendar = Calendar.getInstance();
        int gap = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return dbAlarm != null ? endTime * 1000L - gap : endTime * 1000L;
    }

    /**
     * Whether the entry may be deleted: 1 when it is no cloud entry (only cloud alarms are deleted),
     * 2 when it is a cloud entry starting inside todayRange {begin, end} (today's cloud alarms
     * stay), 0 when it may go.
     */
    public int canBeDeleteWithReason(long[] todayRange) {
        if (indexType != 1) {
            return 1;
        }
        if (startTime >= todayRange[0] && startTime <= todayRange[1]) {
            return 2;
        }
        return 0;
    }

    /** The entry itself as one playable piece (index file path, start and end). */
    public XmRemoteFile toRemoteFile() {
        XmRemoteFile file = new XmRemoteFile();
        Time start = new Time();
        start.set(startTime * 1000L);
        Time end = new Time();
        end.set(endTime * 1000L);
        file.setStartTime(start);
        file.setEndTime(end);
        if (!TextUtils.isEmpty(indexPath)) {
            file.setFilePath(indexPath);
            file.setFileName(new File(indexPath).getName());
        }
        return file;
    }

    public DbXmAlarm getDbAlarm() {
        return dbAlarm;
    }

    /** Makes this the entry of a stored record: camera, type and times come from it. */
    public void setDbAlarm(DbXmAlarm dbAlarm) {
        this.dbAlarm = dbAlarm;
        if (dbAlarm != null) {
            cameraId = dbAlarm.getCameraId();
            alarmType = dbAlarm.getAlarmType();
            startTime = dbAlarm.getBeginTime();
            endTime = dbAlarm.getEndTime();
        }
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getIndexType() {
        return indexType;
    }

    public void setIndexType(int indexType) {
        this.indexType = indexType;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public List<XmRemoteFile> getRemoteFiles() {
        return remoteFiles;
    }

    public void setRemoteFiles(List<XmRemoteFile> remoteFiles) {
        this.remoteFiles = remoteFiles;
    }
}
