package com.pelrelio.activity.main;

import com.pelrelio.myutil.CameraUtils;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;

import logging.Logger;

/**
 * Receives one camera's TF-card list. index is that camera's row in alarmDataList.items.
 */
class TfCardListener implements OnXmListener<List<XmTFCard>> {
    final CheckStorageTask refreshTask;
    final int cameraId;
    final int index;

    TfCardListener(CheckStorageTask refreshtask, int i, int j) {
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
        refreshTask.fragment.alarmDataList.items.get(index).setFilterType(0);
        CameraUtils.runOnCamera(cameraId, new TfCardErrCloudListener(this));
    }

    @Override
    public void onSuc(List<XmTFCard> list)
    {
        boolean flag = false;

        // A null list and an empty list both count as no card.
        if(list != null && list.size() > 0)
            flag = true;
        Logger.logDebug("FragmentAlarmV3TAG", cameraId + " refreshIsHaveTFCard onSuc:" + flag);
        refreshTask.fragment.alarmDataList.items.get(index).setFilterType(flag ? 1 : 0);
        CameraUtils.runOnCamera(cameraId, new TfCardSucCloudListener(this));
    }
}
