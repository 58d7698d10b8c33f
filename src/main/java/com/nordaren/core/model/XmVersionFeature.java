package com.nordaren.core.model;

/**
 * Features that need a minimum camera firmware; value is that firmware version.
 */
public enum XmVersionFeature {
    Version_PTZGuardAndAp("3.10.0"),
    Version_V31270("3.12.70"),
    Version_FireSmart("3.13.0"),
    Version_NetTfIndexFile("3.14.0"),
    Version_MinCloudIPCVersion6("6.0.0");

    public final String value;

    XmVersionFeature(String value) {
        this.value = value;
    }
}
