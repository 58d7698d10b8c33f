/*
 * Runs after the start day's index file has been downloaded to the temp path. It checks that the
 * file holds records between the start and end times, rewrites those records with an expiry time,
 * and uploads the edited file. If no record matches, it deletes the temp file and reports
 * RESULT_ERR_NO_RECORD_FOUND; download failures go to the original callback.
 */
package cloudstore;

import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.sys.SdkRegistry;

import java.io.File;
import java.util.List;

import app.files.StoragePaths;
import common.CacheUtil;
import timeutil.CloudTimeUtil;

class IndexDownloadCallback implements CloudCallback {
    final CloudCredentialCallback credentialCallback;
    final String username;
    final XmCloudCredentialInfo credentialInfo;

    IndexDownloadCallback(CloudCredentialCallback credentialCallback, String username, XmCloudCredentialInfo credentialInfo) {
        this.credentialCallback = credentialCallback;
        this.username = username;
        this.credentialInfo = credentialInfo;
    }

    @Override
    public void onSuccess() {
        final String localTempIndexPath = StoragePaths.getCloudTempFilePath(credentialCallback.setTimeCheck.startCalendar);

        long[] expiredTime = new long[2];
        // getExpiredTime fills the two-element array from the start calendar; only element 0 is
        // passed on below.
        CloudTimeUtil.getExpiredTime(credentialCallback.setTimeCheck.startCalendar, expiredTime);
        long startTime = credentialCallback.setTimeCheck.startCalendar.getTimeInMillis() / 1000;
        long endTime = credentialCallback.setTimeCheck.endCalendar.getTimeInMillis() / 1000;

        // Parses the whole temp directory for records between startTime and endTime, both in epoch
        // seconds.
        List<XmCloudInfo> alarmInfos = SdkRegistry
                .getInstance().parseCloudFileByIndex(StoragePaths.getCloudTempDir() + File.separator, startTime, endTime);

        if (alarmInfos == null || alarmInfos.isEmpty()) {
            CacheUtil.deleteFile(localTempIndexPath);
            credentialCallback.setTimeCheck.callback.onFailure(CloudResultCode.RESULT_ERR_NO_RECORD_FOUND);
            return;
        }

        // Edits the temp file in place before the upload, so IndexUploadCallback can later copy
        // the same path into the local cloud folder.
        SdkRegistry.getInstance().xmModifyCloudIndexFile(startTime, endTime,
                localTempIndexPath, expiredTime[0]);

        BizCloudStoreUtil.uploadCloudIndexFile(credentialCallback.setTimeCheck.context, credentialCallback.setTimeCheck.cameraId, username,
                credentialCallback.setTimeCheck.startCalendar, credentialInfo, new IndexUploadCallback(this, localTempIndexPath));

    }

    @Override
    public void onFailure(CloudResultCode resultCode) {
        logging.Logger.debug("DeleteCloudFile", "downloadIndexFileForDelete err");
        credentialCallback.setTimeCheck.callback.onFailure(resultCode);
    }
}
