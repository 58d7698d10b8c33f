/*
 * Runnable, posted with a one-second delay, that repeats fetchCloudCredential with the failed
 * listener's saved arguments; the new listener it creates sees cloudCredentialRetried already set,
 * so it will not retry again.
 */
package com.pelrelio.activity.alarm;

class RetryCloudCredentialTask implements Runnable {
    final CloudCredentialListener listener;

    RetryCloudCredentialTask(CloudCredentialListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.owner.fetchCloudCredential(listener.dateString, listener.filePath,
                listener.dirPath, listener.beginTime, listener.endTime, listener.queryTime);
    }
}
