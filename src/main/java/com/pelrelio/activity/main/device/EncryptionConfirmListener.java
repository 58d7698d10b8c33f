/*
 * On dialog confirm, shows loading and sends the parent's camera an encryption setting of level 1
 * and type 0 with two empty strings. The outcome goes to EncryptionResultListener, which reaches
 * the fragment and camera id through this object's parent.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogConfirmListener;

import com.nordaren.core.model.XmEncryption;

class EncryptionConfirmListener implements DialogConfirmListener {
    final ResetConfirmListener parent;

    EncryptionConfirmListener(ResetConfirmListener parent) {
        this.parent = parent;
    }

    @Override
    public void onConfirm() {
        this.parent.fragment.activity.showLoading();
        XmEncryption encryption = new XmEncryption();
        encryption.setLevel(1);
        encryption.setType(0);
        this.parent.fragment.xmSystem.xmGetInfoManager(this.parent.cameraId).xmSetEncryptionInfo(encryption, "", "", new EncryptionResultListener(this));
    }
}
