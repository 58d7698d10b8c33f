package com.pelrelio.activity.play;

import android.text.format.Time;

import com.google.gson.Gson;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.OnXmListener;

import logging.Logger;
import app.files.StoragePaths;

/**
 * Camera version callback for loading the remote device file list.
 *
 * <p>Searches the net TF index file when the firmware supports
 * {@code Version_NetTfIndexFile}; otherwise asks for the remote file list of the range.
 */
class CameraVersionListener implements OnXmListener<String> {

    final XmTimeLineFragment fragment;
    final Time beginTime;
    /**
     * Used only on the file-list path; the index search works from the picked center time.
     */
    final Time endTime;

    CameraVersionListener(XmTimeLineFragment fragment, Time beginTime, Time endTime) {
        this.fragment = fragment;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    @Override
    public void onSuc(String version) {
        Logger.debug("PwLog", "getRemoteDeviceFileListTask xmGetCameraVersion onSuc version:" + version);
        boolean netTfIndex = fragment.xmSystem.xmGetInfoManager(fragment.cameraId)
                .xmIsValidVersionFeature(XmVersionFeature.Version_NetTfIndexFile, version);

        if (netTfIndex) {
            // search the netTfIndexFile centered on the picked time
            XmShmTime centerTime = new XmShmTime();
            // lastCenterTime is overwritten here. TfIndexFileListener later builds its day bounds from
            // it.
            fragment.lastCenterTime = fragment.timeline.getCenterTime();
            centerTime.setnYear(fragment.lastCenterTime.year);
            // Time.month counts from 0 and the request counts from 1, so March goes from 2 to 3.
            centerTime.setnMonth(fragment.lastCenterTime.month + 1);
            centerTime.setnDay(fragment.lastCenterTime.monthDay);
            centerTime.setnHour(fragment.lastCenterTime.hour);
            centerTime.setnMinute(fragment.lastCenterTime.minute);
            centerTime.setnSecond(fragment.lastCenterTime.second);

            String indexPath = StoragePaths.getTfcardIndexPath(fragment.cameraId);
            fragment.xmSystem.xmSearchRemoteIndexFile(fragment.cameraId, centerTime, indexPath,
                    new RemoteIndexSearchListener(this));
        } else {
            // file-list API: whole day on the first load, else the given range
            Time start = new Time();
            Time end = new Time();
            boolean first = fragment.firstRangeLoad;
            // The flag is cleared before the request, so even a failed first load is not repeated
            // as a whole day.
            if (fragment.firstRangeLoad) {
                fragment.firstRangeLoad = false;
                // Only beginTime's date is used and endTime is ignored. A begin of 10:15 gives
                // 00:00:00 to 23:59:59 of that day.
                start.set(0, 0, 0, beginTime.monthDay, beginTime.month, beginTime.year);
                end.set(59, 59, 23, beginTime.monthDay, beginTime.month, beginTime.year);
            } else {
                // Copied through millis into new objects, so the request bounds do not share the
                // caller's Time instances.
                start.set(beginTime.toMillis(false));
                end.set(endTime.toMillis(false));
            }
            Logger.debug("AAAAATF", "mStart:" + start + ",   mEnd:" + end);
            fragment.xmSystem.xmGetRemoteDeviceListFromNet(fragment.cameraId, start, end,
                    new RemoteFileListListener(this, start, end));
        }
    }

    @Override
    public void onErr(XmErrInfo info) {
        new Gson().toJson(info);
        // A version error is not retried. The progress is dismissed and the timeline stop is
        // posted.
        fragment.activity.closeLoading();
        fragment.uiHandler.post(new TimeLineRefreshRunnable(this));
    }
}
