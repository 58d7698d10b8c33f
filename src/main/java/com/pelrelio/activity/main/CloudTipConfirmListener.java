package com.pelrelio.activity.main;

import com.pelrelio.widget.dialog.DialogConfirmListener;

/**
 * Confirm opens cloud purchase for the camera whose name appeared in the message.
 */
class CloudTipConfirmListener implements DialogConfirmListener {
    final CloudTipShowTask showTip;

    CloudTipConfirmListener(CloudTipShowTask showtip) {
        showTip = showtip;
    }

    @Override
    public void onConfirm()
    {
        showTip.tipCheck.fragment.checkCloudSupport(showTip.cameraId);
    }
}
