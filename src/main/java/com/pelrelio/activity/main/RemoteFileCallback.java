/*
 * Receives the result of the remote recording search for one alarm and posts it to the fragment's
 * uiHandler. A list, which may be empty, goes to SearchSucceededTask, and any error goes to
 * SearchFailedTask. Both tasks close the loading indicator that the search opened.
 */
package com.pelrelio.activity.main;

import com.pelrelio.model.XmIndexAlarmFile;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;

class RemoteFileCallback implements OnXmListener<List<XmRemoteFile>> {

    final V2AlarmFragmentLutec fragment;
    final XmIndexAlarmFile file;

    RemoteFileCallback(V2AlarmFragmentLutec fragment,
                       XmIndexAlarmFile file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void onSuc(List<XmRemoteFile> remoteFiles) {
        fragment.uiHandler.post(new SearchSucceededTask(this,remoteFiles));

    }

    @Override
    public void onErr(final XmErrInfo info) {
        fragment.uiHandler.post(new SearchFailedTask(this));
    }
}
