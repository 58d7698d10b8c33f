package com.pelrelio.activity.main;

/**
 * Posted through runOnUiThread so the list adapter is refreshed on the main thread after the
 * cloud-support flag changes.
 */
class TfCardErrNotifyTask implements Runnable {
    final TfCardErrCloudListener stateListener;

    TfCardErrNotifyTask(TfCardErrCloudListener statelistener) {
        stateListener = statelistener;
    }

    @Override
    public void run() {
        stateListener.cardListener.refreshTask.fragment.adapter.notifyDataSetChanged();
    }
}
