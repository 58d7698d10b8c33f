/*
 * Continues the alarm-deletion chain once a cloud credential arrives. It downloads the start day's
 * index file with that credential and hands the username and credential to IndexDownloadCallback
 * for the upload. IndexUploadCallback later reads the stored Time to pick the local day folder.
 */
package cloudstore;

import android.text.format.Time;

import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.sys.SdkRegistry;

class CloudCredentialCallback implements CredentialCallback {
    final CloudSetTimeCheck setTimeCheck;
    final Time time;

    CloudCredentialCallback(CloudSetTimeCheck setTimeCheck, Time time) {
        this.setTimeCheck = setTimeCheck;
        this.time = time;
    }

    @Override
    public void onCredential(XmCloudCredentialInfo xmCloudCredentialInfo) {
        final String username = SdkRegistry.getInstance().xmGetCurAccount().getmUsername();
        BizCloudStoreUtil.downloadCloudFile(setTimeCheck.context, username,
                setTimeCheck.cameraId, xmCloudCredentialInfo, setTimeCheck.startCalendar,
                new IndexDownloadCallback(this, username, xmCloudCredentialInfo));
    }
}
