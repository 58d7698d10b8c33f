package com.pelrelio.activity.main.device;

import app.config.DevParaParser;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.sys.SdkRegistry;

/**
 * Handles the confirm button of the server prompt for one camera. It moves the fragment to that
 * camera's server, then closes the dialog.
 */
class PwDialogConfirmListener implements DialogConfirmListener {
    final DeviceListListener listener;
    final int cameraId;
    final PwInfoDialog dialog;

    PwDialogConfirmListener(DeviceListListener listener,
                            int cameraId,
                            PwInfoDialog dialog) {
        this.listener = listener;
        this.cameraId = cameraId;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        // The device for cameraId must still be registered with SdkRegistry when confirmed. Its
        // server code is mapped to a host name.
        String host = DevParaParser.getInstance().getServerHost(SdkRegistry.getInstance().xmFindDevice(cameraId).getmServerCode());
        listener.fragment.relocateServer(host);
        dialog.dismiss();
    }
}
