/*
 * Receives the result of one xmStartPlayback attempt and owns the playback permit until that
 * attempt ends. Success stores the handle and unlocks the timeline. Errors either end the attempt,
 * leave the screen, or schedule RetryStartTask on the worker handler.
 */
package com.pelrelio.activity.play;

import com.pelrelio.R;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sysInterface.OnXmListener;

import app.module.ModuleManager;
import app.module.ModuleType;
import app.module.StringPair;
import util.ToastUtil;

/**
 * start play callback object.
 */
class StartPlaybackCallback implements OnXmListener<Integer> {
    final CloudPlayBackActivity activity;
    final XmRemoteFile file;
    final int index;
    final long startTime;

    StartPlaybackCallback(CloudPlayBackActivity pActivity, XmRemoteFile pFile, int pIndex, long pStartTime) {
        this.activity = pActivity;
        this.file = pFile;
        this.index = pIndex;
        this.startTime = pStartTime;
    }

    @Override
    public void onSuc(Integer pT) {
        // A start that succeeds after the screen began stopping is stopped at once by its handle.
        if (activity.destroyed || activity.stopping) {
            activity.playbackCtrl.xmStop(pT);
            activity.playSemaphore.release();
            return;
        }
        // 播放成功
        ModuleManager.runAction(ModuleType.Playback, new StringPair("playsuc", ""));
        activity.resetStreamRate();
        activity.closeLoadingDialogFor(activity.loadingDialogListener);
        activity.timeLineFragment.setTimelineTouchable(true);
        activity.timeLineFragment.setCenterTimeUpdate(true);
        activity.timeLineFragment.setTipRes(R.string.playback);
        activity.uiHandler.sendEmptyMessage(CloudPlayBackActivity.MSG_STREAM_OK);
        // Saved so that stopPlayback and playNextFile address this stream.
        activity.playHandle = pT;
        // 确保streamRate控件可见
        activity.uiHandler.post(new ShowStreamBarTask(this));
        activity.playSemaphore.release();
    }

    @Override
    public void onErr(XmErrInfo pXmErrInfo) {
        ModuleManager.runAction(ModuleType.Playback, new StringPair("errcode", "" + pXmErrInfo.errCode));
        // A user cancel or a lost manager connection leaves the screen, with a communication toast
        // when the connection is lost.
        if (activity.userStopped || !activity.xmSystem.isXmMgrConnected()) {
            if (!activity.xmSystem.isXmMgrConnected()) {
                ToastUtil.show(activity.getContext(), R.string.communication_failed);
            }
            activity.closeLoadingDialogFor(activity.loadingDialogListener);
            activity.exitPlayback();
            ModuleManager.finishOutOfTime(ModuleType.Playback, true, new StringPair("log", "#mbCalcelStartCamera：" + activity.userStopped + "isMgrConnected:" + activity.xmSystem.isXmMgrConnected()
                    + " end play"));
            activity.playSemaphore.release();
        } else if (pXmErrInfo.errCode == 500001L) {
            activity.closeLoadingDialogFor(activity.loadingDialogListener);
            ModuleManager.finishOutOfTime(ModuleType.Playback, true, new StringPair("log", "XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING!! end play"));
            activity.playSemaphore.release();
        } else {
            // 12005 is counted. With retryCount already above 3, the camera_is_not_online toast is
            // shown and the screen is left, so the fifth such failure within one playFile call
            // ends it. Other codes retry without counting.
            if (pXmErrInfo.errCode == 12005L) {
                if (activity.retryCount > 3) {
                    ToastUtil.show(activity.getContext(), R.string.camera_is_not_online);
                    activity.closeLoadingDialogFor(activity.loadingDialogListener);
                    activity.exitPlayback();
                    ModuleManager.finishOutOfTime(ModuleType.Playback, true, new StringPair("log", "XmErrInfo.ERR_NO_DEVICE_OFFLINE!! end play"));
                    activity.playSemaphore.release();
                    return;
                }
                activity.retryCount++;
            }
            Runnable run = new RetryStartTask(this);
            long now = System.currentTimeMillis();

            // Retries wait until at least one second after this attempt began. An error after 300
            // ms waits 700 ms, and later errors retry after 100 ms.
            if (now - startTime < 1000) {
                activity.workerHandler.postDelayed(run, 1000 - (now - startTime));
            } else {
                activity.workerHandler.postDelayed(run, 100);
            }
        }
    }
}
