package com.pelrelio.activity.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * Camera version callback for {@link XmTimeLineFragment#checkCameraVersion}.
 *
 * <p>If the firmware supports {@code Version_MinCloudIPCVersion6}, asks for the record
 * storage location mode. Otherwise it falls back to TF mode and releases the fragment's
 * semaphore.
 */
class CloudVersionListener implements OnXmListener<String> {

    final XmTimeLineFragment fragment;
    /**
     * Compared with 2 in onErr. Below 2, another version check is scheduled; from 2 on, the chain
     * gives up in TF mode.
     */
    final int attempt;

    CloudVersionListener(XmTimeLineFragment fragment, int attempt) {
        this.fragment = fragment;
        this.attempt = attempt;
    }

    @Override
    public void onSuc(String version) {
        boolean isCloud = fragment.xmSystem.xmGetInfoManager(fragment.cameraId)
                .xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, version);
        if (isCloud) {
            // newer firmware: also fetch store location mode to decide cloud vs TF
            fragment.xmSystem.xmGetInfoManager(fragment.cameraId)
                    .xmGetRecordStorageLocationMode(new RecordStorageModeListener(this));
        } else {
            // older firmware: TF only
            fragment.tfMode = true;
            fragment.cloudMode = false;
            // Every path that ends the chain here releases firstTickLock once. The cloud branch
            // leaves the release to the callbacks further down.
            fragment.firstTickLock.release();
        }
    }

    @Override
    public void onErr(XmErrInfo info) {
        long err = info.errCode;
        // With attempt 0 or 1, retry after 1000 ms. From 2 on, reset retryCount, set TF flags and
        // release the semaphore so nothing stays blocked.
        if (attempt < 2) {
            // TimeLineRetryRunnable reads this incremented value when it starts the next check.
            fragment.retryCount++;
            fragment.uiHandler.postDelayed(new TimeLineRetryRunnable(this), 1000L);
        } else {
            fragment.retryCount = 0;
            fragment.tfMode = true;
            fragment.cloudMode = false;
            fragment.firstTickLock.release();
        }
    }
}
