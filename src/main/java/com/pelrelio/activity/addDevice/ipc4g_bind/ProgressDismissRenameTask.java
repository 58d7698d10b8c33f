/*
 * Posted after the version request keeps failing. Because that path never closed the loading
 * indicator, it closes it here and then shows the rename dialog with encryption requested.
 */
package com.pelrelio.activity.addDevice.ipc4g_bind;

class ProgressDismissRenameTask implements Runnable{
    final CameraVersionCallback callback;

    ProgressDismissRenameTask(CameraVersionCallback v){
        callback = v;
    }

    @Override
    public void run(){
        callback.activity.activityInstance.closeLoading();
        callback.activity.showRenameDialog(callback.device.getmCameraId(), callback.is360Union, true);
    }
}
