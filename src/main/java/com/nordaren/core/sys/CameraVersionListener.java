/*
 * Bridges the camera version query to the remote file lookup for one device: either callback
 * fetches the files for the owning task's device and time range through the native API, then
 * forwards the list or an error to the task's listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;
import java.util.Objects;

// Fetches the remote files once the camera version query has finished, whatever its result.
class CameraVersionListener implements OnXmListener<String> {
    final RemoteDeviceListTask task;

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // The version error itself is discarded; the lookup runs with the same arguments as in
        // onSuc.
        List<XmRemoteFile> remoteFiles = this.task.xmSystem.sysApi.native_xmGetRemoteFiles(this.task.deviceId, this.task.startTime, this.task.endTime, false);
        if (this.task.xmAddDevListener == null) {
            return;
        }
        // Null means failure and the system's last error info goes to the caller; an empty list
        // still counts as success.
        if (remoteFiles == null) {
            this.task.xmAddDevListener.onErr(this.task.xmSystem.xmGetErrInfo());
        } else {
            this.task.xmAddDevListener.onSuc(remoteFiles);
        }
    }

    @Override
    public void onSuc(String str) {
        int i = this.task.deviceId;
        Objects.toString(this.task.startTime);
        Objects.toString(this.task.endTime);
        List<XmRemoteFile> remoteFiles = this.task.xmSystem.sysApi.native_xmGetRemoteFiles(this.task.deviceId, this.task.startTime, this.task.endTime, false);
        if (remoteFiles != null) {
            remoteFiles.size();
        }
        if (this.task.xmAddDevListener == null) {
            return;
        }
        if (remoteFiles == null) {
            this.task.xmAddDevListener.onErr(this.task.xmSystem.xmGetErrInfo());
        } else {
            this.task.xmAddDevListener.onSuc(remoteFiles);
        }
    }

    CameraVersionListener(RemoteDeviceListTask remoteDeviceListTask) {
        this.task = remoteDeviceListTask;
    }
}
