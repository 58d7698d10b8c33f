/*
 * Posted on mainHandler2 by CloudOrderInfoListener when an owner type 0 device has no cloud
 * provider and an order start time of -1. It sets the sign to the same ARGB color
 * TimeLineBlueSignRunnable uses.
 */
package com.pelrelio.activity.play;

import android.graphics.Color;

/**
 * Sets the TF-card blue sign color for {@link CloudOrderInfoListener}.
 *
 * @see CloudOrderInfoListener#onSuc(com.nordaren.core.model.XmCloudeOrderInfo)
 */
class TimeLineNestedBlueSignRunnable implements Runnable {

    final CloudOrderInfoListener orderListener;

    TimeLineNestedBlueSignRunnable(CloudOrderInfoListener orderListener) {
        this.orderListener = orderListener;
    }

    @Override
    public void run() {
        orderListener.storageListener.versionListener.fragment.timeline.setSignColor(Color.argb(153, 99, 184, 255));
    }
}
