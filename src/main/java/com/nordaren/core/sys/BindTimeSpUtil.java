/*
 * Removes one stored cloud-bind timestamp from the app's private SharedPreferences file; a null
 * context does nothing.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.content.SharedPreferences;

import logging.Logger;

public class BindTimeSpUtil {

    /**
     * 删除指定账号下，网络云绑定设备的时间
     */
    public static void deleteBindDeviceTime(Context context, int accountId, int developerID) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        // Each account and developer pair has its own entry: ids 7 and 3 give a key ending in
        // _7_3.
        String key = "sp_key_bind_device_time_" + accountId + "_" + developerID;
        Logger.log("[showGuideDialog] XmCloudGuideSPUtil.deleteBindDeviceTime() key = " + key);
        sp.edit().remove(key).apply();
    }
}
