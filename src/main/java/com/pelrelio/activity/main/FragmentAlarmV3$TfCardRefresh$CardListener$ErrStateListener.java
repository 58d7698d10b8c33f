package com.pelrelio.activity.main;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * Cloud-support check issued after the TF-card query failed. Only a successful answer updates the
 * row and refreshes the list.
 */
class FragmentAlarmV3$TfCardRefresh$CardListener$ErrStateListener implements OnXmListener<Boolean> {
    final FragmentAlarmV3$TfCardRefresh$CardListener cardListener;

    FragmentAlarmV3$TfCardRefresh$CardListener$ErrStateListener(FragmentAlarmV3$TfCardRefresh$CardListener cardlistener) {
        cardListener = cardlistener;
    }

    @Override
    public void onErr(XmErrInfo xmerrinfo) {
    }

    @Override
    public void onSuc(Boolean boolean1) {
        // index is the row position taken when the query started, so the items list must still
        // hold that row.
        FragmentAlarmV3.ListItemData listitemdata = cardListener.refreshTask.fragment.deviceData.items.get(cardListener.index);
        listitemdata.setSupportsCloud(boolean1);
        cardListener.refreshTask.fragment.activity.runOnUiThread(new FragmentAlarmV3$TfCardRefresh$CardListener$ErrStateListener$Notify(this));
    }
}
