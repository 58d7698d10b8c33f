package com.nordaren.core.model;

import java.util.List;

/**
 * Cloud files to play and the credential to fetch them with.
 */
public class XmCloudFileInfo {
    private int cameraId;
    private List<XmRemoteFile> xmRemoteFiles;
    private String indexPath;
    private boolean justPlayOneFile;
    private XmCloudCredentialInfo mCredentialInfo;

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public List<XmRemoteFile> getXmRemoteFiles() {
        return xmRemoteFiles;
    }

    public void setXmRemoteFiles(List<XmRemoteFile> xmRemoteFiles) {
        this.xmRemoteFiles = xmRemoteFiles;
    }

    public String getIndexPath() {
        return indexPath;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public boolean isJustPlayOneFile() {
        return justPlayOneFile;
    }

    public void setJustPlayOneFile(boolean justPlayOneFile) {
        this.justPlayOneFile = justPlayOneFile;
    }

    public XmCloudCredentialInfo getmCredentialInfo() {
        return mCredentialInfo;
    }

    public void setmCredentialInfo(XmCloudCredentialInfo mCredentialInfo) {
        this.mCredentialInfo = mCredentialInfo;
    }
}
