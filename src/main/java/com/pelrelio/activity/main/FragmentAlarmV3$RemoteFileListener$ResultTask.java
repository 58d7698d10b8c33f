package com.pelrelio.activity.main;

import java.util.List;

/**
 * files must be non-null. An empty list falls back to the cloud query for that camera; otherwise
 * the alarm files are shown.
 */
class FragmentAlarmV3$RemoteFileListener$ResultTask implements Runnable {
    final FragmentAlarmV3$RemoteFileListener fileListener;
    final List files;

    FragmentAlarmV3$RemoteFileListener$ResultTask(FragmentAlarmV3$RemoteFileListener filelistener, List list) {
        fileListener = filelistener;
        files = list;
    }

    @Override
    public void run() {
        fileListener.fragment.activity.closeLoading();
        if (files.size() == 0)
            fileListener.fragment.fallbackToCloud(fileListener.alarmFile.getCameraId());
        else
            fileListener.fragment.showAlarmFiles(fileListener.alarmFile);
    }
}
