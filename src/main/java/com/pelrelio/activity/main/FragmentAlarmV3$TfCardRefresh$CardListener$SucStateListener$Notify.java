package com.pelrelio.activity.main;

/**
 * The same main-thread refresh as the error path, run after the cloud-support flag is stored.
 */
class FragmentAlarmV3$TfCardRefresh$CardListener$SucStateListener$Notify implements Runnable {
    final FragmentAlarmV3$TfCardRefresh$CardListener$SucStateListener stateListener;

    FragmentAlarmV3$TfCardRefresh$CardListener$SucStateListener$Notify(FragmentAlarmV3$TfCardRefresh$CardListener$SucStateListener statelistener) {
        stateListener = statelistener;
    }

    @Override
    public void run() {
        stateListener.cardListener.refreshTask.fragment.adapter.notifyDataSetChanged();
    }
}
