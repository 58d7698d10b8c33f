/*
 * Ends a failed recording search by hiding the loading indicator and showing a toast that
 * searching failed.
 */
package com.pelrelio.activity.main;

import com.pelrelio.R;

import util.ToastUtil;

class SearchFailedTask implements Runnable {
    final RemoteFileCallback callback;

    SearchFailedTask(RemoteFileCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.activity.dismissLoading();
        ToastUtil.show(callback.fragment.activity,R.string.record_searching_fail);

    }
}
