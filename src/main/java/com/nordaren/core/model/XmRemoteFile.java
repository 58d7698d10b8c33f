package com.nordaren.core.model;

import android.text.format.Time;

/**
 * A recording on a camera's card or in the cloud. The Long times hold the millis of the file's
 * start and end as the timeline draws them; a copy may start its Time later in the file.
 */
public class XmRemoteFile {
    private String fileName;
    private String filePath;
    private Time startTime;
    private Time endTime;
    private long startTimeLong;
    private long endTimeLong;
    private int fileSize;

    public XmRemoteFile() {
    }

    public XmRemoteFile(String fileName, String filePath, Time startTime, Time endTime,
                        long startTimeLong, long endTimeLong, int fileSize) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startTimeLong = startTimeLong;
        this.endTimeLong = endTimeLong;
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Time getStartTime() {
        return startTime;
    }

    public void setStartTime(Time startTime) {
        this.startTime = startTime;
    }

    public Time getEndTime() {
        return endTime;
    }

    public void setEndTime(Time endTime) {
        this.endTime = endTime;
    }

    public long getStartTimeLong() {
        return startTimeLong;
    }

    public void setStartTimeLong(long startTimeLong) {
        this.startTimeLong = startTimeLong;
    }

    public long getEndTimeLong() {
        return endTimeLong;
    }

    public void setEndTimeLong(long endTimeLong) {
        this.endTimeLong = endTimeLong;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
