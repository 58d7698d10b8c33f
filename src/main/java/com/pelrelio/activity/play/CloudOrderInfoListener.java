package com.pelrelio.activity.play;

import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import logging.Logger;

/**
 * Cloud order info callback for {@link RecordStorageModeListener}.
 *
 * <p>On success, stores the cloud order info when a cloud provider is set. Without a
 * provider, an owner type 0 device with no order start time is switched to TF mode.
 * The fragment's semaphore is released in every case.
 */
class CloudOrderInfoListener implements OnXmListener<XmCloudeOrderInfo> {

    final RecordStorageModeListener storageListener;

    CloudOrderInfoListener(RecordStorageModeListener storageListener) {
        this.storageListener = storageListener;
    }

    @Override
    public void onSuc(XmCloudeOrderInfo orderInfo) {
        orderInfo.getCloud_provider_id();
        Logger.info("AAAAAEEEEEE", "TESTcloud XmCloudeOrderInfo:" + orderInfo.getCloud_provider_id() + "," + orderInfo.getOrder_start_time() + "," + orderInfo.getOrder_end_time());

        // A nonzero provider id means a cloud order exists. Only then is cloudOrderInfo replaced;
        // otherwise the earlier value is kept.
        if (orderInfo.getCloud_provider_id() != 0) {
            // cloud order exists
            storageListener.versionListener.fragment.cloudOrderInfo = orderInfo;
        } else {
            XmDevice device = storageListener.versionListener.fragment.xmSystem.xmFindDevice(
                    storageListener.versionListener.fragment.cameraId);
            // All three conditions must hold. If the device is not found, or the start time is not
            // -1, the mode chosen by the storage-mode step stays.
            if (device != null && device.getmOwnerType() == 0 && orderInfo.getOrder_start_time() == -1L) {
                // no cloud order: force TF mode
                storageListener.versionListener.fragment.tfMode = true;
                storageListener.versionListener.fragment.cloudMode = false;
                storageListener.versionListener.fragment.mainHandler2.post(new TimeLineNestedBlueSignRunnable(this));
            }
        }

        // Released after both branches. Together with onErr, the chain ends with exactly one
        // release either way.
        storageListener.versionListener.fragment.firstTickLock.release();
    }

    @Override
    public void onErr(XmErrInfo info) {
        long err = info.errCode;
        // Errors are not retried here. The mode set by the storage-mode step stands.
        storageListener.versionListener.fragment.firstTickLock.release();
    }
}
