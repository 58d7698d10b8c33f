/*
 * Ends a successful recording search. With no recordings found it offers the no-record dialog for
 * the alarm's camera; otherwise it opens playback of the alarm item.
 */
package com.pelrelio.activity.main;

import java.util.List;

class SearchSucceededTask implements Runnable {
    final RemoteFileCallback callback;
    final List remoteFiles;

    SearchSucceededTask(RemoteFileCallback callback,List remoteFiles) {
        this.callback = callback;
        this.remoteFiles=remoteFiles;
    }

    @Override
    public void run() {
        callback.fragment.activity.dismissLoading();
        int size =remoteFiles.size();
        if(size == 0){
            callback.fragment.showNoRecordDialog(callback.file.getCameraId());
        }else{
            callback.fragment.openPlayback(callback.file);
        }
    }
}
