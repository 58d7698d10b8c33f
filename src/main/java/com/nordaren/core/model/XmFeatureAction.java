package com.nordaren.core.model;

/**
 * Hardware features a camera may have.
 */
public enum XmFeatureAction {
    FEATURE_4G_Camera,
    FEATURE_Lens_Rotate_Camera,
    FEATURE_Zoom_Camera,
    FEATURE_LAMP_AUTO_MODE,
    Feature_PIR,
    Feature_PIR_V,
    Feature_FireSmart,
    Feature_Vertical_Screen_H,
    Feature_Brightness_A,
    Feature_brightness,
    Feature_360union,
    Feature_Lamp_D,
    Feature_PTZGuard,
    Feature_PTZTrack,
    Feature_perspectLookup,
    Feature_perspectOverlooking,
    Feature_perspectSidelook
}
