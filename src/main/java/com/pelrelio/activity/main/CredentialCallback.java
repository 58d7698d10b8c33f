/*
 * Carries the arguments of one cloud-credential request so its result can continue the fragment's
 * per-camera index loop. Success uploads the cloud index with the same date folder, paths and time
 * range. Failure repeats the request through CredentialRetryTask, one second apart and at most
 * twice, and then moves the fragment on to the next pending camera.
 */
package com.pelrelio.activity.main;

import android.text.format.Time;

import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

class CredentialCallback implements OnXmListener<XmCloudCredentialInfo> {
    final V2AlarmFragmentLutec fragment;
    final String dateDir;
    final String filePath;
    final String dirPath;
    final Time startTime;
    final Time endTime;
    /**
     * Passed back only as the operate time of a repeated credential request; the upload does not
     * use it.
     */
    final Time currentTime;
    final int cameraId;

    CredentialCallback(V2AlarmFragmentLutec fragment,
                       final String dateDir,
                       final String filePath,
                       final String dirPath,
                       final Time startTime,
                       final Time endTime,
                       final Time currentTime,
                       final int cameraId) {
        this.fragment = fragment;

        this.dateDir = dateDir;
        this.filePath = filePath;
        this.dirPath = dirPath;
        this.startTime = startTime;
        this.endTime = endTime;
        this.currentTime = currentTime;
        this.cameraId = cameraId;
    }

    @Override
    public void onSuc(XmCloudCredentialInfo info) {
        // Gives the coming upload its own two retries; UploadCallback increments this counter.
        fragment.uploadRetryCount = 0;
        fragment.uploadCloudIndex(info, dateDir, filePath,
                dirPath, startTime,
                endTime, cameraId);

    }

    @Override
    public void onErr(XmErrInfo info) {

        // queryCameraAlarms resets this shared counter to 0 per camera, so each camera gets at
        // most three credential attempts before being skipped.
        if (fragment.sendRetryCount < 2) {
            ++fragment.sendRetryCount;

            fragment.uiHandler.postDelayed(new CredentialRetryTask(this), 1000L);
        } else {

            fragment.advanceSearchPosition();
        }

    }
}
