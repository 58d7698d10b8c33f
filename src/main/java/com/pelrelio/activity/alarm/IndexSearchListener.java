/*
 * Handles the reply to the TF-card index file search started by RemoteSearchVersionListener. A
 * failure ends the wait with a toast and brings back the play button. A success schedules a
 * timeout check on the activity's uiHandler.
 */
package com.pelrelio.activity.alarm;

import com.pelrelio.R;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import util.ToastUtil;

class IndexSearchListener implements OnXmSimpleListener {
    final RemoteSearchVersionListener listener;

    IndexSearchListener(RemoteSearchVersionListener listener) {
        this.listener = listener;
    }

    public void onErr(XmErrInfo xmErrInfo) {
        listener.activity.closeLoading();
        ToastUtil.showToast(listener.activity, R.string.record_searching_fail);
        listener.activity.handler.post(new ShowPlayButtonOnIndexErrorRunnable(this));
    }

    public void onSuc() {
        // Five seconds gives the index packets time to arrive and be parsed by the activity before
        // the check runs.
        listener.activity.uiHandler.postDelayed(new SearchTimeoutCheckRunnable(this),
                5000L);
    }
}
