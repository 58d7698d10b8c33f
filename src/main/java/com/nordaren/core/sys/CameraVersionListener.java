package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;
import java.util.Objects;

// Fetches the remote files once the camera version query has finished, whatever its result.
class CameraVersionListener implements OnXmListener<String> {
    final /* synthetic */ RemoteDeviceListTask this$1;

    @Override // com.nordaren.core.sysInterface.OnXmListener
    public void onErr(XmErrInfo xmErrInfo) {
        // The files are fetched even when the version query failed, and that query's error is
        // dropped.
        List<XmRemoteFile> native_xmGetRemoteFiles = this.this$1.xmSystem.sysApi.native_xmGetRemoteFiles(this.this$1.deviceId, this.this$1.startTime, this.this$1.endTime, false);
        // Without a listener the fetch still runs and its result is discarded.
        if (this.this$1.xmAddDevListener == null) {
            return;
        }
        // A null list means the native fetch failed. The error comes from xmGetErrInfo, read right
        // after the fetch.
        if (native_xmGetRemoteFiles == null) {
            this.this$1.xmAddDevListener.onErr(this.this$1.xmSystem.xmGetErrInfo());
        } else {
            this.this$1.xmAddDevListener.onSuc(native_xmGetRemoteFiles);
        }
    }

    @Override // com.nordaren.core.sysInterface.OnXmListener
    public void onSuc(String str) {
        int i = this.this$1.deviceId;
        Objects.toString(this.this$1.startTime);
        Objects.toString(this.this$1.endTime);
        // This is the same fetch as in onErr. The version string is not used.
        List<XmRemoteFile> native_xmGetRemoteFiles = this.this$1.xmSystem.sysApi.native_xmGetRemoteFiles(this.this$1.deviceId, this.this$1.startTime, this.this$1.endTime, false);
        if (native_xmGetRemoteFiles != null) {
            native_xmGetRemoteFiles.size();
        }
        if (this.this$1.xmAddDevListener == null) {
            return;
        }
        if (native_xmGetRemoteFiles == null) {
            this.this$1.xmAddDevListener.onErr(this.this$1.xmSystem.xmGetErrInfo());
        } else {
            this.this$1.xmAddDevListener.onSuc(native_xmGetRemoteFiles);
        }
    }

    CameraVersionListener(RemoteDeviceListTask remoteDeviceListTask) {
        this.this$1 = remoteDeviceListTask;
    }
}
