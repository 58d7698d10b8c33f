package com.nordaren.core.model;

/**
 * Cloud notices of one device, parsed from the server's JSON.
 */
public class XmCloudResult {
    private XmCloudInformation cloud;
    private XmCloudInformation update;

    public XmCloudInformation getCloud() {
        return cloud;
    }

    public XmCloudInformation getUpdate() {
        return update;
    }
}
