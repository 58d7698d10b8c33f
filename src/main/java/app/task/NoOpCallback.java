/*
 * Implements NetCallback with empty methods, for callers that need a callback object but ignore
 * every stage of the fetch.
 */
package app.task;

import app.task.NetResult.NetError;
import app.task.NetResult.NetSuccess;

public class NoOpCallback implements NetCallback {
    @Override
    public void onPrepare() {

    }

    @Override
    public void onSuccess(NetSuccess res) {

    }

    @Override
    public void onError(NetError err) {

    }
}
