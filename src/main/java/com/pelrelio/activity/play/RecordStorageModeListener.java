package com.pelrelio.activity.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import storage.StorageModeResolver;

/**
 * Record storage location mode callback for {@link CloudVersionListener}.
 *
 * <p>Reads the store-to-cloud-or-TF mode, adjusts the sign color, then kicks off
 * the cloud order info fetch.
 */
class RecordStorageModeListener implements OnXmListener<Integer> {

    final CloudVersionListener versionListener;

    RecordStorageModeListener(CloudVersionListener versionListener) {
        this.versionListener = versionListener;
    }

    @Override
    public void onSuc(Integer storageMode) {
        XmTimeLineFragment f = versionListener.fragment;
        // A successful answer resets the shared counter, so later failures count from zero again.
        f.retryCount = 0;

        int mode = storageMode;
        // mode 3: use the locally resolved mode, if any, unless a playback is pending
        if (mode == 3 && !f.playbackPending) {
            int local = StorageModeResolver.resolve(f.activity, f.cameraId);
            // A negative result means no local mode. Mode stays 3 and takes the last branch: TF
            // flags, sign color unchanged.
            if (local >= 0) {
                mode = local;
            }
        }

        if (mode == 0) {
            // TF-card mode
            f.tfMode = true;
            f.cloudMode = false;
            // The color change is posted to mainHandler2 rather than set from this callback.
            f.mainHandler2.post(new TimeLineBlueSignRunnable(this));
        } else if (mode == 1) {
            // cloud mode
            f.tfMode = false;
            f.cloudMode = true;
            f.mainHandler2.post(new TimeLineGreenSignRunnable(this));
        } else {
            // other modes: TF flags, sign color unchanged
            f.tfMode = true;
            f.cloudMode = false;
        }

        // This runs for every mode. The semaphore is released by CloudOrderInfoListener, not here.
        f.xmSystem.xmGetInfoManager(f.cameraId)
                .xmUpdateCloudInfoFromServer(new CloudOrderInfoListener(this));
    }

    @Override
    public void onErr(XmErrInfo info) {
        // Retry is decided by the version check's attempt. The retry restarts from the version
        // check, not from this query.
        if (versionListener.attempt < 2) {
            versionListener.fragment.retryCount++;
            versionListener.fragment.uiHandler.postDelayed(new TimeLineNestedRetryRunnable(this), 1000L);
        } else {
            long err = info.errCode;
            versionListener.fragment.retryCount = 0;
            versionListener.fragment.tfMode = true;
            versionListener.fragment.cloudMode = false;
            versionListener.fragment.firstTickLock.release();
        }
    }
}
