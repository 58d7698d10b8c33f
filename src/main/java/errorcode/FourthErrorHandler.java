package errorcode;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

import listener.ErrorCodeListener;
import util.ToastUtil;

/**
 * Shared handler of a screen's error chain: an account signed in on another device shows that message.
 */
public class FourthErrorHandler implements ErrorCodeListener {
    /** The SDK's repeated-login code (ERR_NO_USER_LOGINREPEAT). */
    public static final int CODE = 1201;

    private final BaseActivity activity;

    public FourthErrorHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onErrorCode(int errId, int errCode) {
        if (errCode != CODE) {
            return false;
        }
        ToastUtil.show(activity, R.string.this_account_has_been_logged_on_another_device);
        return true;
    }
}
