package com.pelrelio.activity.main;

import com.pelrelio.myutil.CameraUtils;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;

import logging.Logger;

/**
 * Receives one camera's TF-card list. index is that camera's row in deviceData.items.
 */
class FragmentAlarmV3$TfCardRefresh$CardListener implements OnXmListener<List<XmTFCard>> {
    final FragmentAlarmV3$TfCardRefresh refreshTask;
    final int cameraId;
    final int index;

    FragmentAlarmV3$TfCardRefresh$CardListener(FragmentAlarmV3$TfCardRefresh refreshtask, int i, int j) {
        refreshTask = refreshtask;
        cameraId = i;
        index = j;
    }

    /**
     * The card flag is written here without a refresh. It appears once the follow-up cloud-support
     * check posts its notify.
     */
    @Override
    public void onErr(XmErrInfo xmerrinfo) {
        Logger.logDebug("FragmentAlarmV3TAG", cameraId + " refreshIsHaveTFCard onErr:" + xmerrinfo.errCode);
        refreshTask.fragment.deviceData.items.get(index).setHasTfCard(false);
        CameraUtils.runOnCamera(cameraId, new FragmentAlarmV3$TfCardRefresh$CardListener$ErrStateListener(this));
    }

    @Override
    public void onSuc(List<XmTFCard> list)
    {
        boolean flag = false;

        // A null list and an empty list both count as no card.
        if(list != null && list.size() > 0)
            flag = true;
        Logger.logDebug("FragmentAlarmV3TAG", cameraId + " refreshIsHaveTFCard onSuc:" + flag);
        refreshTask.fragment.deviceData.items.get(index).setHasTfCard(flag);
        CameraUtils.runOnCamera(cameraId, new FragmentAlarmV3$TfCardRefresh$CardListener$SucStateListener(this));
    }
}
