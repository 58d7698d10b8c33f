/*
 * Runs on the UI thread when setting encryption fails. It hides the loading indicator through the
 * fragment and shows the set-failed toast.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;

import util.ToastUtil;

class EncryptionFailRunnable implements Runnable {
    final EncryptionSetListener setListener;

    EncryptionFailRunnable(EncryptionSetListener setListener) {
        this.setListener = setListener;
    }

    @Override
    public void run() {
        setListener.confirm.listener.fragment.hideLoading();
        ToastUtil.show(setListener.confirm.listener.fragment.activity, R.string.set_fail);
    }
}
