package com.pelrelio.activity.play;

import android.text.format.Time;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.ArrayList;

import logging.Logger;

/**
 * onErr/onSuc callback for {@link CameraVersionListener}'s netTfIndex path.
 *
 * <p>Stops the progress after {@code xmSearchRemoteIndexFile} completes; on errCode 40002
 * it also clears the time rects and stops the timeline.
 *
 * @see CameraVersionListener
 */
class RemoteIndexSearchListener implements OnXmSimpleListener {

    final CameraVersionListener cameraVersionListener;

    RemoteIndexSearchListener(CameraVersionListener cameraVersionListener) {
        this.cameraVersionListener = cameraVersionListener;
    }

    @Override
    public void onErr(XmErrInfo info) {
        long err = info.errCode;
        info.toString();
        // Every error code dismisses the progress. Only 40002 also clears the rects and stops the
        // timeline.
        if (info.errCode == 500001L) {
            cameraVersionListener.fragment.activity.closeLoading();
        } else if (info.errCode == 40002L) {
            // no record
            Time now = new Time();
            now.setToNow();
            Logger.debug("TFandCloudDebugA", "addTimeRect2:null");
            // An empty rect list with null and the current time clears the timeline, the same as
            // the 40002 path of RemoteFileListListener.
            cameraVersionListener.fragment.timeline.appendTimeRects(new ArrayList(), null, now);
            cameraVersionListener.fragment.stopTimeLine();
            cameraVersionListener.fragment.activity.closeLoading();
        } else {
            cameraVersionListener.fragment.activity.closeLoading();
        }
    }

    @Override
    public void onSuc() {
        // Success only dismisses the progress; this listener adds no rects.
        cameraVersionListener.fragment.activity.closeLoading();
    }
}
