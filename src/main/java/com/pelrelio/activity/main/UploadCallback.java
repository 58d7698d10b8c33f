/*
 * Handles the result of uploading a cloud index file for one camera and date. Success advances the
 * fragment to the next pending camera. Failure repeats the upload after one second through
 * UploadRetryTask, at most twice as counted by the fragment's uploadRetryCount, and then advances
 * anyway, so a failing camera does not stop the loop.
 */
package com.pelrelio.activity.main;

import android.text.format.Time;

import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class UploadCallback implements OnXmSimpleListener {
    final V2AlarmFragmentLutec fragment;
    final XmCloudCredentialInfo cloudInfo;
    final String dateDir;
    final String filePath;
    final String dirPath;
    final Time startTime;
    final Time endTime;
    final int cameraId;

    UploadCallback(V2AlarmFragmentLutec fragment,
                   XmCloudCredentialInfo cloudInfo,
                   final String dateDir,
                   final String filePath,
                   final String dirPath,
                   final Time startTime,
                   final Time endTime,
                   final int cameraId) {
        this.fragment = fragment;
        this.cloudInfo = cloudInfo;

        this.dateDir = dateDir;
        this.filePath = filePath;
        this.dirPath = dirPath;
        this.startTime = startTime;
        this.endTime = endTime;
        this.cameraId = cameraId;
    }

    @Override
    public void onErr(XmErrInfo arg0) {
        // CredentialCallback.onSuc sets this to 0 before the first upload, so a camera gets one
        // upload attempt plus two retries.
        if (fragment.uploadRetryCount < 2) {
            ++fragment.uploadRetryCount;
            fragment.uiHandler.postDelayed(new UploadRetryTask(this), 1000L);
        } else {
            fragment.advanceSearchPosition();
        }

    }

    @Override
    public void onSuc() {


        fragment.advanceSearchPosition();
    }
}
