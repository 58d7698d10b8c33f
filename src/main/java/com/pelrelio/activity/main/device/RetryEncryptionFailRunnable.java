/*
 * Runs on the UI thread when the retried encryption request fails. It hides loading and shows the
 * set-failed toast, the same as the first attempt's failure does.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;

import util.ToastUtil;

class RetryEncryptionFailRunnable implements Runnable {
    final RetryEncryptionSetListener setListener;

    RetryEncryptionFailRunnable(RetryEncryptionSetListener setListener) {
        this.setListener = setListener;
    }

    @Override
    public void run() {
        setListener.confirm.listener.fragment.hideLoading();
        ToastUtil.show(setListener.confirm.listener.fragment.activity, R.string.set_fail);
    }
}
