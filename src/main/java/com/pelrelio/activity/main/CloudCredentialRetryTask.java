package com.pelrelio.activity.main;

/**
 * Repeats the credential query with the original arguments. onErr has already raised
 * retryCount before posting this.
 */
class CloudCredentialRetryTask implements Runnable {
    final CloudCredentialListener credentialListener;

    CloudCredentialRetryTask(CloudCredentialListener credentiallistener) {
        credentialListener = credentiallistener;
    }

    @Override
    public void run()
    {
        CloudCredentialListener listener = credentialListener;
        listener.fragment.requestCloudCredential(listener.userId, listener.username, listener.deviceUuid, listener.startTime, listener.endTime, listener.dayTime, listener.cameraId);
    }
}
