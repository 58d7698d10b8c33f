/*
 * Runs on the UI thread after the encryption update fails. It hides the loading indicator and
 * shows the set-failed toast, reaching the fragment three parents up.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.R;

import util.ToastUtil;

class ResetFailureRunnable implements Runnable {
    final EncryptionResultListener parent;

    ResetFailureRunnable(EncryptionResultListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.parent.parent.fragment.hideLoading();
        ToastUtil.showErrorToast(this.parent.parent.parent.fragment.activity, R.string.set_fail);
    }
}
