/*
 * Confirm handler that shows loading and asks the camera's info manager to apply encryption
 * settings, with EncryptionSetListener receiving the outcome.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.nordaren.core.model.XmEncryption;

class EncryptionConfirm implements DialogConfirmListener {
    final int cameraId;
    final DeviceListListener listener;

    EncryptionConfirm(DeviceListListener listener, int cameraId) {
        this.listener = listener;
        this.cameraId = cameraId;
    }

    @Override
    public void onConfirm() {
        listener.fragment.activity.showLoading();
        // RetryEncryptionConfirm sends the same level, type and empty-string arguments; only the
        // result listener differs.
        XmEncryption xmenc = new XmEncryption();
        xmenc.setLevel(1);
        xmenc.setType(0);
        listener.fragment.xmSystem.xmGetInfoManager(cameraId).xmSetEncryptionInfo(
                xmenc, "", "", new EncryptionSetListener(this));
    }
}
