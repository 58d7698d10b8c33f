/*
 * Receives the result of a cloud download and, on either outcome, posts a runnable to the
 * activity's UI thread. That runnable shows a dialog for the stored device key, cloud result and
 * list position.
 */
package com.pelrelio.activity.main.device;

import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import logging.Logger;

class CloudDownloadListener implements OnXmListener<Boolean> {
    final String deviceKey;
    final FragmentDeviceListV3 fragment;
    final XmCloudResult cloudResult;
    final int position;

    CloudDownloadListener(FragmentDeviceListV3 fragment, XmCloudResult cloudResult, int position, String devKey) {
        this.fragment = fragment;
        this.cloudResult = cloudResult;
        this.position = position;
        this.deviceKey = devKey;
    }


    @Override
    public void onSuc(Boolean result) {
        Logger.info("PwLog: ", "showCloudDialog downLoad onSuc: ");
        // Dialogs must be built on the main thread, so both callbacks hop there with runOnUiThread
        // rather than assuming which thread delivers the result.
        fragment.activity.runOnUiThread(new DownloadSuccessRunnable(this));
    }

    @Override
    public void onErr(XmErrInfo info) {
        fragment.activity.runOnUiThread(new DownloadFailRunnable(this));
    }
}
