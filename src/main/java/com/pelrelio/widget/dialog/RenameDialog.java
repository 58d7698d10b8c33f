package com.pelrelio.widget.dialog;

import android.content.Context;

import com.pelrelio.R;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.SdkRegistry;

/**
 * Asks for a device name: the info dialog with its input line, filled with the name given. For a
 * known camera (cameraId not 0) the device's current name is the hint, so an empty input shows
 * what is kept. Names are at most 24 characters; the special characters the other
 * rename dialogs refuse are refused here too.
 */
public class RenameDialog extends PwInfoDialog {

    public RenameDialog(Context context, String name) {
        this(context, name, 0);
    }

    public RenameDialog(Context context, String name, int cameraId) {
        super(context);
        String hint = null;
        if (cameraId != 0) {
            XmDevice device = SdkRegistry.getInstance().xmFindDevice(cameraId);
            if (device != null) {
                hint = device.getmName();
            }
        }
        setTitle(R.string.name_your_camera);
        setInput(true, context.getString(R.string.do_not_support_the_special_characters), 24, hint,
                "[~`!@#$%\\^&*\\(\\)_+=-\\?<>,.;:'\"\n\t\\|\\\\/\\[\\]\\{\\}]");
        setInputText(name);
    }
}
