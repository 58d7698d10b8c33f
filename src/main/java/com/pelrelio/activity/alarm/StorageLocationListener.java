/*
 * Receives where the camera stores its records, as the last step before a cloud search. Mode 1
 * hands the tapped position to playAlarmAt and leaves loading shown. Any other mode, or an error,
 * closes loading and opens the picture view with isLocalFile false.
 */
package com.pelrelio.activity.alarm;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.sysInterface.OnXmListener;

class StorageLocationListener implements OnXmListener<XmRecordStorageLocation> {
    final CameraVersionListener versionListener;

    StorageLocationListener(CameraVersionListener versionListener) {
        this.versionListener = versionListener;
    }

    @Override
    public void onSuc(XmRecordStorageLocation xmRecordStorageLocation) {
        if (xmRecordStorageLocation.getMode() == 1) {
            // Loading stays up here; a later step closes it, whether in queryDayRecords,
            // playCloudIndex or the credential and index listeners.
            versionListener.itemListener.owner.playAlarmAt(versionListener.position);
        } else {
            versionListener.itemListener.owner.closeLoading();
            versionListener.itemListener.owner.isLocalFile = false;
            versionListener.itemListener.owner.openPictureView(versionListener.position);
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        versionListener.itemListener.owner.isLocalFile = false;
        versionListener.itemListener.owner.closeLoading();
        versionListener.itemListener.owner.openPictureView(versionListener.position);
    }
}
