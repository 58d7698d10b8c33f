package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmVolume;

import java.util.HashMap;

/**
 * Result of reading a camera's tip sound switches and volume values.
 */
public interface OnXmVolumeSwitchListener {

    void onSuc(HashMap<XmVolume.TipVolumeType, Boolean> tipVolumeStateMap, HashMap<XmVolume.VolumeValueType, Integer> volumeValueTypeBundle);

    void onErr(XmErrInfo errInfo);
}
