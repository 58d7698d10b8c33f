package com.pelrelio.activity.main;

import com.pelrelio.R;

import util.ToastUtil;

/**
 * Closes the loading indicator before the failure toast, in the same order as ResultTask.
 */
class RemoteListFailTask implements Runnable {
    final RemoteListCallback fileListener;

    RemoteListFailTask(RemoteListCallback filelistener) {
        fileListener = filelistener;
    }

    @Override
    public void run() {
        fileListener.fragment.activity.closeLoading();
        ToastUtil.showToast(fileListener.fragment.activity, R.string.record_searching_fail);
    }
}
