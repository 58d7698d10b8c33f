/*
 * Receives the camera's version string after a row tap and picks the next step. If the version
 * fails the Version_MinCloudIPCVersion6 check, or the query fails, loading ends and the picture
 * view opens for the tapped row with isLocalFile false. If it passes, the record storage location
 * is queried through StorageLocationListener, which reaches the owner and the position through
 * this listener.
 */
package com.pelrelio.activity.alarm;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.OnXmListener;

class CameraVersionListener implements OnXmListener<String> {
    final AlarmItemClickListener itemListener;
    /**
     * Index of the tapped row in the owner's alarms list, later handed to openPictureView or
     * playAlarmAt.
     */
    final int position;

    CameraVersionListener(AlarmItemClickListener itemClickListener, int position) {
        this.itemListener = itemClickListener;
        this.position = position;
    }

    @Override
    public void onSuc(String s) {
        if (!itemListener.owner.deviceManager
                .xmGetInfoManager(itemListener.owner.cameraId)
                .xmIsValidVersionFeature(
                        XmVersionFeature.Version_MinCloudIPCVersion6, s)) {
            itemListener.owner.isLocalFile = false;
            itemListener.owner.closeLoading();
            itemListener.owner.openPictureView(position);
        } else {

            itemListener.owner.deviceManager
                    .xmGetInfoManager(itemListener.owner.cameraId)
                    .xmGetRecordStorageLocation(new StorageLocationListener(this));
        }
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // An error takes the same path as a failed version check, so the user still sees the alarm
        // picture.
        itemListener.owner.isLocalFile = false;
        itemListener.owner.closeLoading();
        itemListener.owner.openPictureView(position);
    }
}
