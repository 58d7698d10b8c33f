/*
 * Receives the result of the encryption update and moves it onto the UI thread: an error runs
 * ResetFailureRunnable and success runs ResetSuccessRunnable. Both reach the fragment through the
 * parent chain back to ResetConfirmListener.
 */
package com.pelrelio.activity.main.device;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class EncryptionResultListener implements OnXmSimpleListener {
    final EncryptionConfirmListener parent;

    EncryptionResultListener(EncryptionConfirmListener parent) {
        this.parent = parent;
    }

    @Override
    public void onErr(XmErrInfo info) {
        this.parent.parent.fragment.activity.runOnUiThread(new ResetFailureRunnable(this));
    }

    @Override
    public void onSuc() {
        this.parent.parent.fragment.activity.runOnUiThread(new ResetSuccessRunnable(this));
    }
}
