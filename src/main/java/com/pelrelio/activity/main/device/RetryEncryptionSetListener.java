/*
 * Receives the retried encryption result and hands each outcome to the UI thread as a runnable.
 * That runnable reaches the fragment and camera id through this listener's confirm handler.
 */
package com.pelrelio.activity.main.device;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class RetryEncryptionSetListener implements OnXmSimpleListener {
    final RetryEncryptionConfirm confirm;

    RetryEncryptionSetListener(RetryEncryptionConfirm confirm) {
        this.confirm = confirm;
    }

    @Override
    public void onErr(XmErrInfo info) {
        confirm.listener.fragment.activity.runOnUiThread(new RetryEncryptionFailRunnable(this));
    }

    @Override
    public void onSuc() {
        confirm.listener.fragment.activity.runOnUiThread(new RetryEncryptionSuccessRunnable(this));
    }
}
