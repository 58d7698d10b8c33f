package com.nordaren.core.model;

/**
 * Error of an SDK call: the id of the call that failed, the error code and its description.
 */
public class XmErrInfo {
    public long errId;
    public long errCode;
    public String discribe;
    private Object object;

    public XmErrInfo() {
    }

    public XmErrInfo(long errId, long errCode, String discribe) {
        this.errId = errId;
        this.errCode = errCode;
        this.discribe = discribe;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "XmErrInfo{errId=" + errId + ", errCode=" + errCode + ", discribe='" + discribe + "'}";
    }
}
