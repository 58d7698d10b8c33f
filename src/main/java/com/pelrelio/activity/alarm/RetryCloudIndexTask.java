/*
 * Runnable, posted one second after a failed index download, that repeats downloadCloudFile with
 * the saved credentials and arguments. Instead of the empty session of the first attempt, it
 * passes the DNS value CloudAuthHelper gives for the user's login country.
 */
package com.pelrelio.activity.alarm;

import com.pelrelio.myutil.CloudAuthHelper;

class RetryCloudIndexTask implements Runnable {
    final CloudIndexListener listener;

    RetryCloudIndexTask(CloudIndexListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.owner.downloadCloudFile(listener.info, listener.dateString, listener.filePath, listener.dirPath, listener.beginTime, listener.endTime, listener.queryTime,
                CloudAuthHelper.getDns(listener.owner.getBaseContext(),
                        listener.owner.deviceManager.xmGetUserLoginCountry()));
    }
}
