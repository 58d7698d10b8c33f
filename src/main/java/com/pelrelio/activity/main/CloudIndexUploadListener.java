package com.pelrelio.activity.main;

import android.text.format.Time;

import com.pelrelio.myutil.CloudAuthHelper;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * Result of the cloud index query. Success and exhausted retries both end in queryNextDevice.
 */
class CloudIndexUploadListener implements OnXmSimpleListener {
    final FragmentAlarmV3 fragment;
    final XmCloudCredentialInfo credentialInfo;
    final String userId;
    final String username;
    final String deviceUuid;
    final Time startTime;
    final Time endTime;
    final int cameraId;

    CloudIndexUploadListener(FragmentAlarmV3 fragmentalarmv3, XmCloudCredentialInfo xmcloudcredentialinfo, String s, String s1, String s2, Time time, Time time1, int i) {
        fragment = fragmentalarmv3;
        credentialInfo = xmcloudcredentialinfo;
        userId = s;
        username = s1;
        deviceUuid = s2;
        startTime = time;
        endTime = time1;
        cameraId = i;
    }

    @Override
    public void onErr(final XmErrInfo xmerrinfo) {
        long errCode;
        // Same pattern as the credential query: at most two retries, 1000 ms apart, counted in
        // retryCount.
        if (fragment.retryCount < 2) {
            errCode = xmerrinfo.errCode;
            // Error codes 6 and 7 clear the stored token for the login country before the retry
            // asks for one again.
            if (errCode == 6L || errCode == 7L) {
                CloudAuthHelper.clearAuthToken(fragment.activity, fragment.xmSystem.xmGetUserLoginCountry());
            }
            fragment.retryCount = 1 + fragment.retryCount;
            fragment.mainHandler.postDelayed(new CloudIndexRetryTask(this), 1000L);
        } else {
            fragment.queryNextDevice();
        }
    }

    @Override
    public void onSuc() {
        fragment.queryNextDevice();
    }
}
