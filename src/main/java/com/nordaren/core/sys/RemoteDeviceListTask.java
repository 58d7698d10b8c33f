/*
 * Starts the camera version query for one device on whatever thread runs it, with
 * CameraVersionListener doing the remote file lookup afterwards from this task's final fields.
 */
package com.nordaren.core.sys;

import android.text.format.Time;

import com.nordaren.core.sysInterface.OnXmListener;

import trace.TraceLog;

class RemoteDeviceListTask implements Runnable {
    final Time   startTime;
    final Time   endTime;
    final int    deviceId;
    final SdkRegistry xmSystem;
    final OnXmListener   xmAddDevListener;

    RemoteDeviceListTask( SdkRegistry xmSystem, int i, Time time, Time time2, OnXmListener onXmListener) {
        this.xmSystem = xmSystem;
        this.deviceId = i;
        this.startTime = time;
        this.endTime = time2;
        this.xmAddDevListener = onXmListener;
    }

    @Override
    public void run() {
        TraceLog.trace("xmGetRemoteDeviceListFromNet thread");
        this.xmSystem.xmGetInfoManager(this.deviceId).xmGetCameraVersion( new CameraVersionListener(this));
        // Clears the registry's pending task reference as soon as xmGetCameraVersion returns,
        // possibly before files are delivered.
        xmSystem.remoteFileTask = null;
    }
}
