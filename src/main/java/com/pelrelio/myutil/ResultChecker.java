package com.pelrelio.myutil;

import com.nordaren.core.model.XmVersionFeature;

import feature.CloudFeatureUtils;

/**
 * Tells whether a camera's firmware lacks a feature. Kinds: 0 stream password, 1 PTZ tracking,
 * 2 TF card format and microphone.
 */
public class ResultChecker {
    private static final XmVersionFeature[] FEATURES = {
            XmVersionFeature.Version_V31270,
            XmVersionFeature.Version_PTZGuardAndAp,
            XmVersionFeature.Version_NetTfIndexFile};

    /** True when version is older than the feature of this kind needs (or is unreadable). */
    public static boolean check(int kind, String version) {
        return !CloudFeatureUtils.isValidFeature(FEATURES[kind].value, version);
    }
}
