package com.pelrelio.activity.main;

import com.pelrelio.myutil.CloudAuthHelper;

/**
 * Retries with the credential from the first success. The token is read when this runs, so it
 * reflects any clearing done in onErr.
 */
class FragmentAlarmV3$CloudIndexListener$RetryTask implements Runnable {
    final FragmentAlarmV3$CloudIndexListener indexListener;


    FragmentAlarmV3$CloudIndexListener$RetryTask(FragmentAlarmV3$CloudIndexListener indexlistener) {
        indexListener = indexlistener;
    }

    @Override
    public void run()
    {
        FragmentAlarmV3 fragmentalarmv3 = indexListener.fragment;
        String s = CloudAuthHelper.getAuthToken(fragmentalarmv3.activity, indexListener.fragment.xmSystem.xmGetUserLoginCountry());
        fragmentalarmv3.queryCloudIndex(indexListener.credentialInfo, indexListener.userId, indexListener.username, indexListener.deviceUuid, indexListener.startTime, indexListener.endTime, indexListener.cameraId, s);
    }
}
