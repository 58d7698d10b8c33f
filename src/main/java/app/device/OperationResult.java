/*
 * Wraps an int status code, an optional extra int and an optional Bundle. The predicates read
 * codes 0, 7, 1, 8 and 9 as success, timeout, pending, cancelled and failed.
 */
package app.device;

import android.os.Bundle;

public class OperationResult {

    private int code;
    private Bundle bundle;
    private int extra;

    public OperationResult(int code) {
        this.code = code;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public int getCode() {
        return code;
    }

    public int getExtra() {
        return extra;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isTimeout() {
        return code == 7;
    }

    public boolean isPending() {
        return code == 1;
    }

    public boolean isCancelled() {
        return code == 8;
    }

    public boolean isFailed() {
        return code == 9;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Only this constructor sets extra. The other leaves it 0, and the bundle stays null until
     * setBundle.
     */
    public OperationResult(int code, int extra) {
        this.code = code;
        this.extra = extra;
    }
}
