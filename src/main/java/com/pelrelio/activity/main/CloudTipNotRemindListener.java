package com.pelrelio.activity.main;

import com.pelrelio.widget.dialog.DialogCancelListener;
import prefs.AlarmTipPrefs;

/**
 * Sets the not-remind preference with no camera argument, so the tip stops for every device.
 */
class CloudTipNotRemindListener implements DialogCancelListener {
    final CloudTipShowTask showTip;

    CloudTipNotRemindListener(CloudTipShowTask showtip) {
        showTip = showtip;
    }

    @Override
    public void onCancel()
    {
        AlarmTipPrefs.setNotRemind(showTip.tipCheck.fragment.activity, true);
    }
}
