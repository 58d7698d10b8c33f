package com.pelrelio.activity.main;

import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.CameraUtils;
import com.nordaren.core.model.XmDevice;
import prefs.AlarmTipPrefs;

/**
 * Looks for the first online device with camera status 105 while the not-remind preference is
 * unset, and shows one tip for it.
 */
class LoadCloudTask implements Runnable {
    final FragmentAlarmV3 fragment;


    LoadCloudTask(FragmentAlarmV3 fragmentalarmv3) {
        fragment = fragmentalarmv3;
    }

    @Override
    public void run()
    {
        for(int i = 0; i < fragment.devices.size(); i++)
        {
            MdXmDevice mdxmdevice = (MdXmDevice)fragment.devices.get(i);
            mdxmdevice.isOnline();
            if(mdxmdevice.isOnline())
            {
                XmDevice xmdevice = mdxmdevice.getDevInfo();
                final int cameraId = xmdevice.getmCameraId();
                int status = CameraUtils.getCameraStatus(cameraId);
                xmdevice.getmUuid();
                AlarmTipPrefs.isNotRemind(fragment.activity);
                xmdevice.getmUuid();
                AlarmTipPrefs.isNotRemind(fragment.activity);
                if(status == 105 && !AlarmTipPrefs.isNotRemind(fragment.activity))
                {
                    // The loop stops at the first match whether or not the activity can still show
                    // the dialog, so at most one tip is posted per run.
                    if(fragment.activity == null || fragment.activity.isFinishing())
                        break;
                    fragment.activity.runOnUiThread(new CloudTipShowTask(this, xmdevice, cameraId));
                    break;
                }
            }
        }
    }
}
