package com.pelrelio.activity.play;

import android.text.format.Time;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import timeutil.TimeFormatter;

/**
 * onErr/onSuc callback for {@link CameraVersionListener}'s remote file-list path.
 *
 * <p>On success, converts the file list into time rects.
 * On errCode 40002, clears the time rects and stops the timeline.
 *
 * @see CameraVersionListener
 */
class RemoteFileListListener implements OnXmListener<List<XmRemoteFile>> {

    final CameraVersionListener cameraVersionListener;
    final Time beginTime;
    /**
     * These are the bounds actually requested: the whole day on the first load, otherwise the
     * caller's range.
     */
    final Time endTime;

    RemoteFileListListener(CameraVersionListener cameraVersionListener, Time beginTime, Time endTime) {
        this.cameraVersionListener = cameraVersionListener;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    @Override
    public void onSuc(List<XmRemoteFile> files) {
        XmTimeLineFragment f = cameraVersionListener.fragment;
        Logger.debug("AAAAATF", "xmGetRemoteDeviceListFromNet onSuc:" + files.size());
        f.activity.closeLoading();
        Logger.debug("TFandCloudDebugA", "addTimeRect FROM getRemoteDeviceFileListTask");
        // Copies each file's Time bounds into millis before the rects are added. The list is
        // changed in place.
        for (int i = 0; i < files.size(); i++) {
            files.get(i).setStartTimeLong(files.get(i).getStartTime().toMillis(false));
            files.get(i).setEndTimeLong(files.get(i).getEndTime().toMillis(false));
        }
        f.addTimeRects(beginTime, endTime, files);
        f.addAlarmIndexRects(beginTime, endTime, null);

        if (!f.searchFlag) {
            if (f.jumpInProgress) {
                f.jumpInProgress = false;
                // Any queued message 100 is removed first, so repeated loads leave only one
                // pending.
                f.uiHandler.removeMessages(100);
                f.uiHandler.sendEmptyMessageDelayed(100, 1000L);
            }
        } else {
            f.searchFlag = false;
        }

        // Replays a range stored by an earlier 500001 error, then clears it so it runs once.
        if (f.pendingStart != null && f.pendingEnd != null) {
            f.playRangeNow(f.pendingStart, f.pendingEnd);
            f.pendingStart = null;
            f.pendingEnd = null;
        }
    }

    @Override
    public void onErr(XmErrInfo info) {
        XmTimeLineFragment f = cameraVersionListener.fragment;
        Logger.debug("AAAAATF", "xmGetRemoteDeviceListFromNet onErr:" + info.errCode
                + ",beginTime =" + TimeFormatter.format(beginTime)
                + ",endTime = " + TimeFormatter.format(endTime));
        long err = info.errCode;
        if (err == 40002L) {
            // no records
            f.activity.closeLoading();
            Time now = new Time();
            now.setToNow();
            Logger.debug("TFandCloudDebugA", "addTimeRect3:null");
            f.timeline.appendTimeRects(new ArrayList(), null, now);
            f.stopTimeLine();
            return;
        }
        f.activity.closeLoading();
        // Any other error, 500001 among them: on the first, firstAttempt is cleared and the range is
        // retried after 6000 ms. Later ones only store the range, which the next successful load plays.
        if (f.firstAttempt) {
            f.firstAttempt = false;
            f.playRangeLater(beginTime, endTime, 6000L);
            return;
        }
        f.pendingStart = beginTime;
        f.pendingEnd = endTime;
    }
}
