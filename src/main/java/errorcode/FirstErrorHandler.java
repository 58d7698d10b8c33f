package errorcode;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

import listener.ErrorCodeListener;
import util.ToastUtil;

/**
 * Shared handler of a screen's error chain: a request that timed out shows the connection timeout message.
 */
public class FirstErrorHandler implements ErrorCodeListener {
    /** The SDK's timeout code (ERR_ON_TIMEOUT). */
    public static final int CODE = 15000;

    private final BaseActivity activity;

    public FirstErrorHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onErrorCode(int errId, int errCode) {
        if (errCode != CODE) {
            return false;
        }
        ToastUtil.show(activity, R.string.connect_timeout);
        return true;
    }
}
