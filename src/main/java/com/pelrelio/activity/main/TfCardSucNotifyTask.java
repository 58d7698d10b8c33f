package com.pelrelio.activity.main;

/**
 * The same main-thread refresh as the error path, run after the cloud-support flag is stored.
 */
class TfCardSucNotifyTask implements Runnable {
    final TfCardSucCloudListener stateListener;

    TfCardSucNotifyTask(TfCardSucCloudListener statelistener) {
        stateListener = statelistener;
    }

    @Override
    public void run() {
        stateListener.cardListener.refreshTask.fragment.adapter.notifyDataSetChanged();
    }
}
