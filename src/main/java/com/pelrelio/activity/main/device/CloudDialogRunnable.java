/*
 * Shows the cloud image dialog for one device when run, and wires its confirm and cancel buttons
 * to listeners that refresh this runnable's list position.
 */
package com.pelrelio.activity.main.device;

import com.nordaren.core.model.XmCloudResult;

class CloudDialogRunnable implements Runnable {
    final String deviceKey;
    final XmCloudResult cloudResult;
    final FragmentDeviceListV3 fragment;
    final int position;

    CloudDialogRunnable(FragmentDeviceListV3 fragment, String deviceKey, XmCloudResult cloudResult, int position) {
        this.fragment = fragment;
        this.deviceKey = deviceKey;
        this.cloudResult = cloudResult;
        this.position = position;
    }

    @Override
    public void run() {
        // The confirm and cancel listeners keep a reference to this runnable and read the fragment
        // and position from it when a button is pressed.
        fragment.showCloudImageDialog(deviceKey, cloudResult.getCloud(), new CloudDialogConfirm(this), new CloudDialogCancel(this));
    }
}
