/*
 * Repeats a failed cloud-credential request with the exact arguments stored in the
 * CredentialCallback that scheduled it; the new request gets a fresh callback.
 */
package com.pelrelio.activity.main;

class CredentialRetryTask implements Runnable {
    final CredentialCallback callback;

    CredentialRetryTask(CredentialCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.requestCloudCredential(callback.dateDir, callback.filePath,
                callback.dirPath, callback.startTime, callback.endTime,callback.currentTime, callback.cameraId);
    }
}
