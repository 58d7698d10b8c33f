package com.pelrelio.activity.main;

/**
 * Posted through runOnUiThread so the list adapter is refreshed on the main thread after the
 * cloud-support flag changes.
 */
class FragmentAlarmV3$TfCardRefresh$CardListener$ErrStateListener$Notify implements Runnable {
    final FragmentAlarmV3$TfCardRefresh$CardListener$ErrStateListener stateListener;

    FragmentAlarmV3$TfCardRefresh$CardListener$ErrStateListener$Notify(FragmentAlarmV3$TfCardRefresh$CardListener$ErrStateListener statelistener) {
        stateListener = statelistener;
    }

    @Override
    public void run() {
        stateListener.cardListener.refreshTask.fragment.adapter.notifyDataSetChanged();
    }
}
