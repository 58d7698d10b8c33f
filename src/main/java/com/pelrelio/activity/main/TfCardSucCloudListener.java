package com.pelrelio.activity.main;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * Cloud-support check issued after the TF-card query succeeded. onErr does nothing, so the row
 * keeps its old cloud flag and no refresh is posted.
 */
class TfCardSucCloudListener implements OnXmListener<Boolean> {
    final TfCardListener cardListener;

    TfCardSucCloudListener(TfCardListener cardlistener) {
        cardListener = cardlistener;
    }

    @Override
    public void onErr(XmErrInfo xmerrinfo) {
    }

    @Override
    public void onSuc(Boolean boolean1) {
        FragmentAlarmV3.DeviceItem listitemdata = cardListener.refreshTask.fragment.alarmDataList.items.get(cardListener.index);
        listitemdata.setCloudHint(boolean1);
        cardListener.refreshTask.fragment.activity.runOnUiThread(new TfCardSucNotifyTask(this));
    }
}
