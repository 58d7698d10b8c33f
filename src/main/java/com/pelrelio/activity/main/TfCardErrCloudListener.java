package com.pelrelio.activity.main;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * Cloud-support check issued after the TF-card query failed. Only a successful answer updates the
 * row and refreshes the list.
 */
class TfCardErrCloudListener implements OnXmListener<Boolean> {
    final TfCardListener cardListener;

    TfCardErrCloudListener(TfCardListener cardlistener) {
        cardListener = cardlistener;
    }

    @Override
    public void onErr(XmErrInfo xmerrinfo) {
    }

    @Override
    public void onSuc(Boolean boolean1) {
        // index is the row position taken when the query started, so the items list must still
        // hold that row.
        FragmentAlarmV3.DeviceItem listitemdata = cardListener.refreshTask.fragment.alarmDataList.items.get(cardListener.index);
        listitemdata.setCloudHint(boolean1);
        cardListener.refreshTask.fragment.activity.runOnUiThread(new TfCardErrNotifyTask(this));
    }
}
