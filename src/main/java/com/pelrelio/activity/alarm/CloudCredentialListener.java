/*
 * Receives the cloud credentials needed to download one day's index file and forwards them, with
 * the saved query arguments, to downloadCloudFile using an empty session string. On error it
 * retries once, a second later, through RetryCloudCredentialTask, guarded by the owner's
 * cloudCredentialRetried flag. A second error closes loading and posts the no-record dialog.
 */
package com.pelrelio.activity.alarm;

import android.text.format.Time;

import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

class CloudCredentialListener implements OnXmListener<XmCloudCredentialInfo> {
    final V2AlarmDeviceListActivity owner;
    /**
     * The fields hold the arguments of fetchCloudCredential unchanged, so a retry can repeat
     * exactly the same request.
     */
    final String dateString;
    final String filePath;
    final String dirPath;
    final Time beginTime;
    final Time endTime;
    final Time queryTime;

    CloudCredentialListener(V2AlarmDeviceListActivity owner, String dateString, String filePath, String dirPath, Time beginTime, Time endTime, Time queryTime) {
        this.owner = owner;
        this.dateString = dateString;
        this.filePath = filePath;
        this.dirPath = dirPath;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.queryTime = queryTime;
    }

    @Override
    public void onSuc(XmCloudCredentialInfo credentialInfo) {
        // The first download attempt always passes an empty session; only RetryCloudIndexTask
        // supplies a DNS value.
        owner.downloadCloudFile(credentialInfo, dateString, filePath, dirPath, beginTime, endTime, queryTime,
                "");
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // The flag lives on the owner and is reset only by a row tap, so there is one retry per
        // tap, not one per listener instance.
        if (!owner.cloudCredentialRetried) {

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("AAAAA  V2AlarmDeviceListActivity getCloudCredentialInfo onErr1:");
            stringBuilder.append(xmErrInfo.errCode);
            owner.cloudCredentialRetried = true;
            // The retry runs on the owner's main handler after 1000 ms and creates a fresh
            // listener, which then sees the flag set.
            owner.mainHandler.postDelayed(new RetryCloudCredentialTask(this), 1000);
        } else {
            owner.closeLoading();

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("AAAAA  V2AlarmDeviceListActivity getCloudCredentialInfo onErr2:");
            stringBuilder.append(xmErrInfo.errCode);

            // Loading is closed before the dialog is posted, so the spinner never sits on top of
            // it.
            owner.mainHandler.post(new ShowNoRecordTask(this));
        }
    }
}
