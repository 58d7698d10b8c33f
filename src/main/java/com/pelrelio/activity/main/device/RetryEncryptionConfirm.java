/*
 * Confirm handler for a retried encryption request. It shows loading and sends the same settings
 * as EncryptionConfirm, but routes the outcome to RetryEncryptionSetListener.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.nordaren.core.model.XmEncryption;

class RetryEncryptionConfirm implements DialogConfirmListener {
    final int cameraId;
    final DeviceListListener listener;

    RetryEncryptionConfirm(DeviceListListener listener, int cameraId) {
        this.listener = listener;
        this.cameraId = cameraId;
    }

    @Override
    public void onConfirm() {
        listener.fragment.activity.showLoading();
        XmEncryption xmenc = new XmEncryption();
        xmenc.setLevel(1);
        xmenc.setType(0);
        // The level, type and two empty strings are the same values EncryptionConfirm passes.
        listener.fragment.xmSystem.xmGetInfoManager(cameraId).xmSetEncryptionInfo(xmenc, "", "", new RetryEncryptionSetListener(this));
    }
}
