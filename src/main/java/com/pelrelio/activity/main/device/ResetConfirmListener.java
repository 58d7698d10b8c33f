/*
 * On dialog confirm, checks whether the camera requires a password. If it does, a second password
 * dialog backed by EncryptionConfirmListener opens; otherwise cloud info is refreshed at once. Its
 * fragment and cameraId fields are read by every listener and runnable built from it.
 */
package com.pelrelio.activity.main.device;

import com.pelrelio.widget.dialog.DialogConfirmListener;

import security.CameraPasswordUtil;

class ResetConfirmListener implements DialogConfirmListener {
    final FragmentDeviceListV3 fragment;
    final int cameraId;

    ResetConfirmListener(FragmentDeviceListV3 fragment, int cameraId) {
        this.fragment = fragment;
        this.cameraId = cameraId;
    }

    @Override
    public void onConfirm() {
        if (CameraPasswordUtil.isPasswordRequired(this.fragment.activity, this.cameraId)) {
            EncryptionConfirmListener confirmListener = new EncryptionConfirmListener(this);
            this.fragment.showPwInfoDialog(confirmListener);
        } else {
            this.fragment.refreshCloudInfo(this.cameraId, true, true);
        }

    }
}
