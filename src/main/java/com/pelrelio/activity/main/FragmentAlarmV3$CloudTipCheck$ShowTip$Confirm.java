package com.pelrelio.activity.main;

import com.pelrelio.widget.dialog.DialogConfirmListener;

/**
 * Confirm opens cloud purchase for the camera whose name appeared in the message.
 */
class FragmentAlarmV3$CloudTipCheck$ShowTip$Confirm implements DialogConfirmListener {
    final FragmentAlarmV3$CloudTipCheck$ShowTip showTip;

    FragmentAlarmV3$CloudTipCheck$ShowTip$Confirm(FragmentAlarmV3$CloudTipCheck$ShowTip showtip) {
        showTip = showtip;
    }

    @Override
    public void onConfirm()
    {
        showTip.tipCheck.fragment.goToCloudPurchase(showTip.cameraId);
    }
}
