package com.pelrelio.activity.main;

import alarm.AlarmIndexManager;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.SdkRegistry;

import java.util.Calendar;

/**
 * For each device this syncs the online flag, expands the row, then starts the alarm index load.
 * Every device must already have a row, or getItem fails here.
 */
class LoadAlarmTask implements Runnable {
    final FragmentAlarmV3 fragment;
    final boolean collapseFirst;

    LoadAlarmTask(FragmentAlarmV3 fragmentalarmv3, boolean flag) {
        fragment = fragmentalarmv3;
        collapseFirst = flag;
    }

    @Override
    public void run() {
        for (MdXmDevice device : fragment.devices) {
            int cameraId = device.getDevInfo().getmCameraId();
            fragment.alarmDataList.get(cameraId).getDevice().setOnline(device.isOnline());
            // The callback gets its own calendar copy, so later changes to fragment.calendar do
            // not reach the copy it holds.
            FragmentAlarmV3.AlarmResultCallback alarmresultcallback = fragment.new AlarmResultCallback(cameraId, (Calendar) fragment.calendar.clone());
            fragment.activity.runOnUiThread(new AlarmExpandTask(this, cameraId));
            XmAccount xmaccount = SdkRegistry.getInstance().xmGetCurAccount();
            new AlarmIndexManager(fragment.activity, xmaccount.getmUserId(), xmaccount.getmUsername(), device, fragment.calendar, alarmresultcallback).startGetAlarm();
        }
    }
}
