/*
 * Receives the stages of one fetch: onPrepare first, then onSuccess or onError.
 */
package app.task;

import app.task.NetResult.NetError;
import app.task.NetResult.NetSuccess;

public interface NetCallback {

    void onPrepare();

    void onSuccess(NetSuccess res);

    void onError(NetError err);
}
