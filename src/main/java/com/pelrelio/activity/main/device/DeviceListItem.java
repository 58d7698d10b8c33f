/*
 * Wraps one device as a device-list row and carries its per-row state: cloud result, item and
 * preload states, LED control mode and two sets of 4G parameters. is4GEnabled compares the 4G SIM
 * identity the SDK reports locally with the identity stored for the device. When either lookup
 * comes back empty, it falls back to the parameters set on this item.
 */
package com.pelrelio.activity.main.device;

import android.content.Context;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.XmPreloadingActivation;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.SdkRegistry;

import logging.Logger;

import cloudstore.BizCloudStoreUtil;

public class DeviceListItem implements MultiItemEntity {
    public XmCloudResult cloudResult;
    public int itemState = 0;
    /**
     * Stays -1 until a LED mode reply stores the lamp control value here.
     */
    public int ledCtrlMode = -1;
    public MdXmDevice device;
    public Xm4GDeviceParam fourGParam;
    public Xm4GDeviceParam fourGParamDefault;
    private final String logTag = "PwLog";

    public DeviceListItem(MdXmDevice device) {
        this.device = device;
    }

    /**
     * Returns false when no account is logged in, or when the IMSI or CGSN differs between the two
     * sets. Otherwise it returns true. Example: the SDK reports IMSI A and the stored record holds
     * IMSI B, so the result is false.
     */
    public boolean is4GEnabled(Context context) {
        XmAccount account = SdkRegistry.getInstance().xmGetCurAccount();
        if (account == null) {
            return false;
        }
        XmDevice xmDevice = device.getDevInfo();
        int mCameraId = xmDevice.getmCameraId();
        int mUserId = account.getmUserId();
        Xm4GDeviceParam xm4GDeviceParam = SdkRegistry.getInstance().xmGetInfoManager(mCameraId).XmGet4gDeviceParamsLocal(mUserId);
        if (xm4GDeviceParam == null) {
            xm4GDeviceParam = fourGParamDefault;
        }
        Xm4GDeviceParam xm4GDeviceParamInDb = BizCloudStoreUtil.get4GDeviceParam(context, xmDevice.getmUuid());
        if (xm4GDeviceParamInDb == null) {
            xm4GDeviceParamInDb = fourGParam;
        }
        // Missing data on either side counts as enabled, not as a mismatch.
        if (xm4GDeviceParamInDb == null || xm4GDeviceParam == null) {
            return true;
        }
        if ((!xm4GDeviceParamInDb.getImsi().equals(xm4GDeviceParam.getImsi())) || (!xm4GDeviceParamInDb.getCgsn().equals(xm4GDeviceParam.getCgsn()))) {
            Logger.print("TAG", "is4GEnable 3");
            return false;
        }
        return true;
    }

    public void setCloudResult(XmCloudResult cloudResult) {
        this.cloudResult = cloudResult;
    }

    public void setFourGParamDefault(Xm4GDeviceParam xm4GDeviceParam) {
        this.fourGParamDefault = xm4GDeviceParam;
    }

    /**
     * setItemState resets preloadState to 0 and setPreloadActivation sets it to 1, so the later
     * call decides which state the row shows.
     */
    public void setItemState(int itemState) {
        this.preloadState = 0;
        this.itemState = itemState;
    }

    /**
     * The activation must be non-null, since its style is read at once.
     */
    public void setPreloadActivation(XmPreloadingActivation preloadActivation) {
        this.preloadState = 1;
        this.preloadActivation = preloadActivation;
        this.preloadStyle = preloadActivation.getStyle();
    }

    @Override
    public int getItemType() {
        // Any non-null device gives row type 0; a null device gives -1.
        if (device == null)
            return -1;
        else {
            device.getDevInfo().getmUuid();
            return 0;
        }
    }

    public void setFourGParam(Xm4GDeviceParam xm4GDeviceParam) {
        this.fourGParam = xm4GDeviceParam;
    }

    public XmPreloadingActivation preloadActivation;
    public int preloadState = 0;
    public int preloadStyle = -1;
}
