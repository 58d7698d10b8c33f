package com.pelrelio.activity.main;

import com.pelrelio.myutil.CloudAuthHelper;

/**
 * Retries with the credential from the first success. The token is read when this runs, so it
 * reflects any clearing done in onErr.
 */
class CloudIndexRetryTask implements Runnable {
    final CloudIndexUploadListener indexListener;


    CloudIndexRetryTask(CloudIndexUploadListener indexlistener) {
        indexListener = indexlistener;
    }

    @Override
    public void run()
    {
        FragmentAlarmV3 fragmentalarmv3 = indexListener.fragment;
        String s = CloudAuthHelper.getAuthToken(fragmentalarmv3.activity, indexListener.fragment.xmSystem.xmGetUserLoginCountry());
        fragmentalarmv3.uploadCloudIndexFile(indexListener.credentialInfo, indexListener.userId, indexListener.username, indexListener.deviceUuid, indexListener.startTime, indexListener.endTime, indexListener.cameraId, s);
    }
}
