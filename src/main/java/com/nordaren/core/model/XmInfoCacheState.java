package com.nordaren.core.model;

/**
 * Cached setting groups of a camera whose cache can be saved, restored, reset or watched; ALL
 * stands for every group.
 */
public enum XmInfoCacheState {
    ALL,
    AlarmSwitch,
    CloudOrder,
    Encryption,
    InstallState,
    Language,
    LedBright,
    MotionParam,
    TfCardInfo,
    Timezone,
    WifiInfo,
    VolumSwitchs,
    VolumValues,
    ExtraSwitchs
}
