/*
 * Callback that ignores both the success and the error result of an SDK operation.
 */
package com.pelrelio.activity.device;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class ShareSimpleCallback implements OnXmSimpleListener {

    @Override
    public void onSuc() {
    }

    @Override
    public void onErr(XmErrInfo errInfo) {
    }
}
