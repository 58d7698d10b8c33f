/*
 * Repeats a failed cloud index upload with the credential and arguments held by the UploadCallback
 * that scheduled it.
 */
package com.pelrelio.activity.main;

class UploadRetryTask implements Runnable {
    final UploadCallback callback;

    UploadRetryTask(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.uploadCloudIndex(callback.cloudInfo,
                callback.dateDir, callback.filePath,
                callback.dirPath, callback.startTime,
                callback.endTime, callback.cameraId);

    }
}
