package errorcode;

import com.pelrelio.base.BaseActivity;

import listener.ErrorCodeListener;

/**
 * Shared handler of a screen's error chain: a request refused because the same task is already
 * running needs no message, since the running task reports its own result.
 */
public class ThirdErrorHandler implements ErrorCodeListener {
    /** The SDK's task-already-running code (ERR_NO_TASK_ALREADY_RUNNING). */
    public static final int CODE = 500001;

    /** Takes the screen like the other shared handlers; this one shows nothing on it. */
    public ThirdErrorHandler(BaseActivity activity) {
    }

    @Override
    public boolean onErrorCode(int errId, int errCode) {
        return errCode == CODE;
    }
}
