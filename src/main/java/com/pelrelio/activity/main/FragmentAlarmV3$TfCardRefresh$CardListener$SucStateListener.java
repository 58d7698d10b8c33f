package com.pelrelio.activity.main;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * Cloud-support check issued after the TF-card query succeeded. onErr does nothing, so the row
 * keeps its old cloud flag and no refresh is posted.
 */
class FragmentAlarmV3$TfCardRefresh$CardListener$SucStateListener implements OnXmListener<Boolean> {
    final FragmentAlarmV3$TfCardRefresh$CardListener cardListener;

    FragmentAlarmV3$TfCardRefresh$CardListener$SucStateListener(FragmentAlarmV3$TfCardRefresh$CardListener cardlistener) {
        cardListener = cardlistener;
    }

    @Override
    public void onErr(XmErrInfo xmerrinfo) {
    }

    @Override
    public void onSuc(Boolean boolean1) {
        FragmentAlarmV3.ListItemData listitemdata = cardListener.refreshTask.fragment.deviceData.items.get(cardListener.index);
        listitemdata.setSupportsCloud(boolean1);
        cardListener.refreshTask.fragment.activity.runOnUiThread(new FragmentAlarmV3$TfCardRefresh$CardListener$SucStateListener$Notify(this));
    }
}
