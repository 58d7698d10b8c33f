/*
 * Receives the encryption-set result and forwards each outcome to the UI thread as a runnable that
 * holds this listener. That runnable reaches the fragment and camera id through the confirm
 * handler.
 */
package com.pelrelio.activity.main.device;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class EncryptionSetListener implements OnXmSimpleListener {
    final EncryptionConfirm confirm;

    EncryptionSetListener(EncryptionConfirm confirm) {
        this.confirm = confirm;
    }

    @Override
    public void onErr(XmErrInfo info) {
        confirm.listener.fragment.activity.runOnUiThread(new EncryptionFailRunnable(this));
    }

    @Override
    public void onSuc() {
        confirm.listener.fragment.activity.runOnUiThread(new EncryptionSuccessRunnable(this));
    }
}
