package com.pelrelio.activity.main;

import com.pelrelio.widget.dialog.DialogCancelListener;
import prefs.AlarmTipPrefs;

/**
 * Sets the not-remind preference with no camera argument, so the tip stops for every device.
 */
class FragmentAlarmV3$CloudTipCheck$ShowTip$NotRemind implements DialogCancelListener {
    final FragmentAlarmV3$CloudTipCheck$ShowTip showTip;

    FragmentAlarmV3$CloudTipCheck$ShowTip$NotRemind(FragmentAlarmV3$CloudTipCheck$ShowTip showtip) {
        showTip = showtip;
    }

    @Override
    public void onNotRemind()
    {
        AlarmTipPrefs.setNotRemind(showTip.tipCheck.fragment.activity, true);
    }
}
