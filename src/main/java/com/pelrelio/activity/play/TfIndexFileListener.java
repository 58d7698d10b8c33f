/*
 * Handles the result of parsing a net TF index file for the day of the fragment's lastCenterTime,
 * which CameraVersionListener sets just before the index search. On success it resets loadCounter,
 * closes loading and handles the search and jump flags. It then adds file and alarm rects bounded
 * to that whole day. When there are files, it either queues a delayed seek (message 103) for v2
 * device play and returns, or plays a pending playback and then a stored pending range. On error
 * it parses the same file once more through TfIndexRetryRunnable.
 */
package com.pelrelio.activity.play;

import android.os.Message;
import android.text.format.Time;

import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;

import logging.Logger;
import trace.TraceLog;

/**
 * onSuc/onErr callback for {@link XmTimeLineFragment#parseTfIndex}.
 *
 * <p>On success, converts the received XmAlarmFile list to remote-file records,
 * adds timeline rects, and optionally schedules a delayed seek.
 * On error, retries once, then just stops the progress.
 *
 * @see XmTimeLineFragment#parseTfIndex
 */
class TfIndexFileListener implements OnXmListener<List<XmAlarmFile>> {

    final XmTimeLineFragment fragment;
    final XmAllNetTfIndexFile indexFile;

    TfIndexFileListener(XmTimeLineFragment fragment, XmAllNetTfIndexFile indexFile) {
        this.fragment = fragment;
        this.indexFile = indexFile;
    }

    @Override
    public void onSuc(List<XmAlarmFile> alarmFiles) {
        TraceLog.log("TimeLineFragment parseTfIndexFile onSuc");
        fragment.loadCounter = 0;
        fragment.activity.closeLoading();

        // When searchFlag is set, it is only cleared. Only when it is clear and a jump is in
        // progress does this send message 100 after 1000 ms and clear jumpInProgress.
        if (!fragment.searchFlag) {
            if (fragment.jumpInProgress) {
                fragment.jumpInProgress = false;
                TraceLog.log("TimeLineFragment parseTfIndexFile onSuc send Handler_on_search_time.");
                fragment.uiHandler.sendEmptyMessageDelayed(100, 1000L);
            }
        } else {
            TraceLog.log("TimeLineFragment parseTfIndexFile onSuc searchFlag = true");
            fragment.searchFlag = false;
        }

        Time dayStart = new Time();
        Time dayEnd = new Time();
        // Time.set takes second, minute, hour first. A center of 14:30 on day 5 therefore gives
        // bounds of 00:00:00 to 23:59:59 of day 5.
        dayStart.set(0, 0, 0, fragment.lastCenterTime.monthDay, fragment.lastCenterTime.month, fragment.lastCenterTime.year);
        dayEnd.set(59, 59, 23, fragment.lastCenterTime.monthDay, fragment.lastCenterTime.month, fragment.lastCenterTime.year);

        if (alarmFiles != null) {
            List<XmRemoteFile> remoteFiles = fragment.convertAlarmFiles(alarmFiles);
            Logger.print("parseTfIndexFile addTimeRect FROM ParseTfIndexFile");
            fragment.addTimeRects(dayStart, dayEnd, remoteFiles);
            fragment.addAlarmIndexRects(dayStart, dayEnd, alarmFiles);

            // Returning here skips the pending-playback and pending-range steps for this load.
            // seekPushed is not set in this method.
            if (fragment.v2DevicePlay && !remoteFiles.isEmpty() && !fragment.seekPushed) {
                // schedule a seek to the last alarm file's start time after 1 second delay
                Message msg = fragment.uiHandler.obtainMessage();
                Time lastTime = new Time();
                // The start time is in seconds and becomes milliseconds. A start of 1000 s gives
                // 1,000,000 ms. The last alarm file in list order is used.
                lastTime.set(alarmFiles.get(alarmFiles.size() - 1).getStartTime() * 1000L);
                msg.what = 103;
                msg.obj = lastTime;
                fragment.uiHandler.sendMessageDelayed(msg, 1000L);
                return;
            }

            // The flag is cleared before playing, so a later load does not seek to remoteBeginTime
            // again.
            if (fragment.playbackPending) {
                fragment.playbackPending = false;
                Time seekTime = new Time();
                seekTime.set(fragment.remoteBeginTime);
                Logger.warn("PwLog", "ScrollToCenterTime: 2");
                fragment.timeline.scrollToTime(seekTime);
                fragment.playFromFiles(remoteFiles, seekTime);
            }

            // This range was stored by a failed file-list load in RemoteFileListListener. It is
            // played now and cleared, so it plays only once.
            if (fragment.pendingStart != null && fragment.pendingEnd != null) {
                fragment.playRangeNow(fragment.pendingStart, fragment.pendingEnd);
                fragment.pendingStart = null;
                fragment.pendingEnd = null;
            }
            return;
        }

        // null list: empty timeline
        fragment.addTimeRects(dayStart, dayEnd, null);
        fragment.addAlarmIndexRects(dayStart, dayEnd, null);
    }

    @Override
    public void onErr(XmErrInfo info) {
        TraceLog.logWithTag("PwLog", "TimeLineFragment parseTfIndexFile onErr=" + info + ", loadCounter=" + fragment.loadCounter);
        // One retry only. loadCounter 0 retries after 1000 ms; the next failure resets it to 0 and
        // stops.
        if (fragment.loadCounter < 1) {
            fragment.loadCounter++;
            fragment.uiHandler.postDelayed(new TfIndexRetryRunnable(this), 1000L);
        } else {
            fragment.loadCounter = 0;
        }
        // Loading is closed on both branches, even before a scheduled retry runs.
        fragment.activity.closeLoading();
    }
}
