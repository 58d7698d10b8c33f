/*
 * Receives the recorded-file list fetched for the alarm's padded time window. After closing the
 * loading dialog it posts one of three outcomes to the activity's handler: a realtime-play dialog
 * when nothing was found, a go-to-playback dialog when files exist, or the play button after a
 * failure.
 */
package com.pelrelio.activity.alarm;

import com.pelrelio.R;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;

import util.ToastUtil;

class RemoteFileListener implements OnXmListener<List<XmRemoteFile>> {
    final RemoteSearchVersionListener listener;

    RemoteFileListener(RemoteSearchVersionListener listener) {
        this.listener = listener;
    }

    public void onSuc(List<XmRemoteFile> remoteFiles) {
        listener.activity.closeLoading();
        // An empty list means no recording covers the window, so live view is offered instead of
        // playback.
        if (remoteFiles.size() == 0) {
            listener.activity.handler.post(new ShowRealtimeDialogRunnable(this));
            return;
        }
        listener.activity.handler.post(new ShowSearchResultRunnable(this, remoteFiles));
    }

    public void onErr(XmErrInfo xmErrInfo) {
        listener.activity.closeLoading();
        ToastUtil.showToast(listener.activity, R.string.record_searching_fail);
        listener.activity.handler.post(new ShowPlayButtonOnRemoteErrorRunnable(this));
    }
}
