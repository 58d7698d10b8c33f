/*
 * Finishes the alarm-deletion chain after the edited index is uploaded. It copies the temp file
 * into the local cloud folder for the account, camera and day, deletes the temp file, and then
 * reports success. On failure it deletes the temp file and passes the code on.
 */
package cloudstore;

import com.pelrelio.myutil.CloudIndexUtil;
import com.pelrelio.myutil.TimezoneUtils;

import java.io.File;

import app.files.StoragePaths;
import common.CacheUtil;

class IndexUploadCallback implements CloudCallback {
    final IndexDownloadCallback downloadCallback;
    final String tempPath;

    IndexUploadCallback(IndexDownloadCallback downloadCallback, String tempPath) {
        this.downloadCallback = downloadCallback;
        this.tempPath = tempPath;
    }

    @Override
    public void onSuccess() {
        logging.Logger.debug("DeleteCloudFile", "uploadIndexFileForDelete succ");
        // The day comes from the Time kept by CloudCredentialCallback, built from the same start
        // calendar as the temp path; toMillis(false) uses that Time's own daylight-saving flag.
        String day = TimezoneUtils.formatDay(downloadCallback.credentialCallback.time.toMillis(false));
        String fileName = CloudIndexUtil.getIndexFileName(day);
        String cloudFilePath = StoragePaths.getCloudFilePath(downloadCallback.credentialCallback.setTimeCheck.system
                .xmGetCurAccount().getmUsername(), downloadCallback.credentialCallback.setTimeCheck.cameraId, day) + File.separator;
        String indexPath = cloudFilePath + fileName;

        // Copy must come before delete, since the temp file is the only source of the edited
        // index.
        CacheUtil.copyFile(tempPath, indexPath);
        CacheUtil.deleteFile(tempPath);

        downloadCallback.credentialCallback.setTimeCheck.callback.onSuccess();
    }

    @Override
    public void onFailure(CloudResultCode resultCode) {
        logging.Logger.debug("DeleteCloudFile", "uploadIndexFileForDelete err");
        CacheUtil.deleteFile(tempPath);
        downloadCallback.credentialCallback.setTimeCheck.callback.onFailure(resultCode);
    }
}
