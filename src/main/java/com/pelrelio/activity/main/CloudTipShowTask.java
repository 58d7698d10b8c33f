package com.pelrelio.activity.main;

import com.pelrelio.R;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmDevice;

import java.util.Locale;

/**
 * Builds the cloud-purchase tip for one device on the UI thread.
 */
class CloudTipShowTask implements Runnable {
    final LoadCloudTask tipCheck;
    final XmDevice device;
    final int cameraId;

    CloudTipShowTask(LoadCloudTask tipcheck, XmDevice xmdevice, int i) {
        tipCheck = tipcheck;
        device = xmdevice;
        cameraId = i;
    }

    @Override
    public void run()
    {
        FragmentAlarmV3 fragment = tipCheck.fragment;
        // A dialog that is already visible is kept, so repeated checks never stack a second tip.
        if(fragment.pwInfoDialog != null && fragment.pwInfoDialog.isShowing())
            return;
        fragment.pwInfoDialog = new PwInfoDialog(fragment.activity);
        // The device name fills the format string under the default locale.
        String s = String.format(Locale.getDefault(), fragment.activity.getString(R.string.str_cant_record_buy_cloud), new Object[] {
            device.getmName()
        });
        fragment.pwInfoDialog.setMessage(s);
        PwInfoDialog pwinfodialog = fragment.pwInfoDialog;
        CloudTipNotRemindListener notRemindListener = new CloudTipNotRemindListener(this);
        pwinfodialog.setCancelButton(R.string.not_remind_again, notRemindListener);
        PwInfoDialog pwinfodialog2 = fragment.pwInfoDialog;
        CloudTipConfirmListener confirmListener = new CloudTipConfirmListener(this);
        pwinfodialog2.setConfirmButton(R.string.confirm, confirmListener);
        // Marked non-cancelable, so the not-remind and confirm buttons are the exits wired here.
        fragment.pwInfoDialog.setCancelable(false);
        fragment.pwInfoDialog.show();
    }
}
