package com.pelrelio.activity.main;

import android.text.format.Time;

import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * dayTime is only passed back into a retried credential query; the index query never receives it.
 */
class CloudCredentialListener implements OnXmListener<XmCloudCredentialInfo> {
    final FragmentAlarmV3 fragment;
    final String userId;
    final String username;
    final String deviceUuid;
    final Time startTime;
    final Time endTime;
    final Time dayTime;
    final int cameraId;

    CloudCredentialListener(FragmentAlarmV3 fragmentalarmv3, String userid, String s, String s1, Time time, Time time1, Time time2, int i) {
        fragment = fragmentalarmv3;
        userId = userid;
        username = s;
        deviceUuid = s1;
        startTime = time;
        endTime = time1;
        dayTime = time2;
        cameraId = i;
    }

    /**
     * retryCount 0 and 1 each post a retry after 1000 ms, and at 2 the cloud query is
     * finished, so a query gets at most two retries.
     */
    @Override
    public void onErr(XmErrInfo xmerrinfo)
    {
        if(fragment.retryCount < 2)
        {
            FragmentAlarmV3 fragmentalarmv3 = fragment;
            fragmentalarmv3.retryCount = 1 + fragmentalarmv3.retryCount;
            fragment.mainHandler.postDelayed(new CloudCredentialRetryTask(this), 1000L);
        } else
        {
            fragment.queryNextDevice();
        }
    }

    @Override
    public void onSuc(XmCloudCredentialInfo xmcloudcredentialinfo)
    {
        // Resets the index retry counter so the index query gets its own two retries. The first
        // index call sends an empty token.
        fragment.retryCount = 0;
        fragment.uploadCloudIndexFile(xmcloudcredentialinfo, userId, username, deviceUuid, startTime, endTime, cameraId, "");
    }
}
