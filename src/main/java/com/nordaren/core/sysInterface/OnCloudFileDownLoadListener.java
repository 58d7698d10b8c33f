package com.nordaren.core.sysInterface;

/**
 * Progress of the download of the next cloud file while cloud files play.
 */
public interface OnCloudFileDownLoadListener {

    void onNextFileDownloading();

    void onNextFileDownLoadSuc();
}
