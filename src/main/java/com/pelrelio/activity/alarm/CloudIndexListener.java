/*
 * Receives the result of downloading one day's cloud index file. On success, it passes the local
 * index path, cloud directory and day bounds to playCloudIndex, which looks for recording at the
 * alarm time. On the first error, it sets the owner's cloudIndexRetried flag, asks for a DNS
 * refresh when the error code is 6 or 7, and retries after one second through RetryCloudIndexTask.
 * On a second error, it closes loading and shows the no-record dialog.
 */
package com.pelrelio.activity.alarm;

import android.text.format.Time;

import com.pelrelio.myutil.CloudAuthHelper;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class CloudIndexListener implements OnXmSimpleListener {
    final V2AlarmDeviceListActivity owner;
    /**
     * The credentials are kept so the retry can download again without fetching new credentials.
     */
    final XmCloudCredentialInfo info;
    final String dateString;
    final String filePath;
    final String dirPath;
    final Time beginTime;
    final Time endTime;
    final Time queryTime;

    CloudIndexListener(V2AlarmDeviceListActivity owner, XmCloudCredentialInfo info, String dateString, String filePath, String dirPath, Time beginTime, Time endTime, Time queryTime) {
        this.owner = owner;
        this.info = info;
        this.dateString = dateString;
        this.filePath = filePath;
        this.dirPath = dirPath;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.queryTime = queryTime;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        if (!owner.cloudIndexRetried) {

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("AAAAA  V2AlarmDeviceListActivity downloadCloudIndex onErr1:");
            stringBuilder.append(xmErrInfo.errCode);
            owner.cloudIndexRetried = true;
            // The refresh is requested before the retry is scheduled; one second later the retry
            // reads getDns for the same login country.
            if (xmErrInfo.errCode == 6 || xmErrInfo.errCode == 7) {
                CloudAuthHelper.refreshDns(owner.getBaseContext(),
                        owner.deviceManager.xmGetUserLoginCountry());
            }
            owner.mainHandler.postDelayed(new RetryCloudIndexTask(this), 1000);
        } else {
            owner.closeLoading();

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("AAAAA  V2AlarmDeviceListActivity downloadCloudIndex onErr2:");
            stringBuilder.append(xmErrInfo.errCode);

            owner.mainHandler.post(new ShowNoRecordFromIndexTask(this));
        }
    }

    @Override
    public void onSuc() {
        // The saved queryTime is not used here; playCloudIndex checks the owner's remotePlayBegin
        // instead.
        owner.playCloudIndex(filePath, dirPath, beginTime, endTime);
    }
}
