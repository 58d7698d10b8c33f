package com.nordaren.core.model;

/**
 * Result of a cloud transfer: the SDK's code and the transport's code.
 */
public class XmCloudResultCode {
    private int retCode;
    private int curlCode;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getCurlCode() {
        return curlCode;
    }

    public void setCurlCode(int curlCode) {
        this.curlCode = curlCode;
    }
}
