package com.pelrelio.activity.main;

/**
 * Repeats the credential query with the original arguments. onErr has already raised
 * credentialRetryCount before posting this.
 */
class FragmentAlarmV3$CredentialListener$RetryTask implements Runnable {
    final FragmentAlarmV3$CredentialListener credentialListener;

    FragmentAlarmV3$CredentialListener$RetryTask(FragmentAlarmV3$CredentialListener credentiallistener) {
        credentialListener = credentiallistener;
    }

    @Override
    public void run()
    {
        FragmentAlarmV3$CredentialListener listener = credentialListener;
        listener.fragment.queryCloudCredential(listener.userId, listener.username, listener.deviceUuid, listener.startTime, listener.endTime, listener.dayTime, listener.cameraId);
    }
}
