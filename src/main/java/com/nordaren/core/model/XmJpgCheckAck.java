package com.nordaren.core.model;

/**
 * Result of checking an encrypted picture.
 */
public class XmJpgCheckAck {
    private boolean checkRet;
    private int securityVersion;
    private int securityType;
    private int decriptErrCode;

    public boolean isCheckRet() {
        return checkRet;
    }

    public void setCheckRet(boolean checkRet) {
        this.checkRet = checkRet;
    }

    public int getSecurityVersion() {
        return securityVersion;
    }

    public void setSecurityVersion(int securityVersion) {
        this.securityVersion = securityVersion;
    }

    public int getSecurityType() {
        return securityType;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    public int getDecriptErrCode() {
        return decriptErrCode;
    }

    public void setDecriptErrCode(int decriptErrCode) {
        this.decriptErrCode = decriptErrCode;
    }
}
