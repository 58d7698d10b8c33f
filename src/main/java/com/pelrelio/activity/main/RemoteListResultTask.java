package com.pelrelio.activity.main;

import java.util.List;

/**
 * files must be non-null. An empty list falls back to the cloud query for that camera; otherwise
 * the alarm files are shown.
 */
class RemoteListResultTask implements Runnable {
    final RemoteListCallback fileListener;
    final List files;

    RemoteListResultTask(RemoteListCallback filelistener, List list) {
        fileListener = filelistener;
        files = list;
    }

    @Override
    public void run() {
        fileListener.fragment.activity.closeLoading();
        if (files.size() == 0)
            fileListener.fragment.showRealTimeDialog(fileListener.alarmFile.getCameraId());
        else
            fileListener.fragment.openPlayback(fileListener.alarmFile);
    }
}
