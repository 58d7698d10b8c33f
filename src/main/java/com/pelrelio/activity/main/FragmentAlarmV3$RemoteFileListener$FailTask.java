package com.pelrelio.activity.main;

import com.pelrelio.R;

import toast.ToastUtil;

/**
 * Closes the loading indicator before the failure toast, in the same order as ResultTask.
 */
class FragmentAlarmV3$RemoteFileListener$FailTask implements Runnable {
    final FragmentAlarmV3$RemoteFileListener fileListener;

    FragmentAlarmV3$RemoteFileListener$FailTask(FragmentAlarmV3$RemoteFileListener filelistener) {
        fileListener = filelistener;
    }

    @Override
    public void run() {
        fileListener.fragment.activity.closeLoading();
        ToastUtil.showToast(fileListener.fragment.activity, R.string.record_searching_fail);
    }
}
