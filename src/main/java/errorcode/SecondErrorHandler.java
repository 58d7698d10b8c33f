package errorcode;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

import listener.ErrorCodeListener;
import util.ToastUtil;

/**
 * Shared handler of a screen's error chain: a camera that does not answer shows the camera-offline message.
 */
public class SecondErrorHandler implements ErrorCodeListener {
    /** The SDK's device-offline code (ERR_NO_DEVICE_OFFLINE). */
    public static final int CODE = 12005;

    private final BaseActivity activity;

    public SecondErrorHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onErrorCode(int errId, int errCode) {
        if (errCode != CODE) {
            return false;
        }
        ToastUtil.show(activity, R.string.camera_is_not_online);
        return true;
    }
}
