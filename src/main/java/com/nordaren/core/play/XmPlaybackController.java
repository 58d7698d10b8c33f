/*
 * Controls playback of recorded camera files through native methods, covering start, continue,
 * stop, capture, MP4 recording and security passwords. Start and continue requests are validated
 * on the caller's thread, take the single permit of mPlaySem within 3000 ms and then submit a task
 * through FetchTask.submitWithTimeout. The submitted task releases the permit when it finishes, so
 * a held permit marks a native operation in progress. xmStop waits up to 10000 ms for the same
 * permit before stopping and unlocking the camera. mCurPlayId ties a started session to later
 * continue and stop calls, and setSecurity records passwords per camera in ErrorTextTable so they
 * can be reapplied when playback starts again.
 */
package com.nordaren.core.play;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.module.ModuleManager;
import app.module.ModuleType;
import app.module.StringPair;
import app.task.FetchTask;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.VedioDecodeManager;

import security.SecurityHelper;

import logging.Logger;

import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class XmPlaybackController extends XmBaseRecordController implements IXmPlaybackCameraCtrl {

    /**
     * Shared by all instances and pre-incremented on each start, so the first session gets id 0.
     */
    private static int GPlayIndex = -1;

    /**
     * Set true by a start task on success and false on failure or after a successful xmStop; a
     * start request is refused while it is true.
     */
    boolean mIsPlaying = false;

    /**
     * Camera of the current session; set by the start task after native start succeeds and reset
     * to 0 by a successful xmStop.
     */
    int mCameraId;
    /**
     * True from a start request's acceptance until its task finishes or the timeout listener
     * fires.
     */
    boolean mIsPlayProcessing = false;

    /**
     * One permit, taken by start, continue and stop; for start and continue it is given back by
     * the submitted task rather than by the caller.
     */
    Semaphore mPlaySem = new Semaphore(1);
    /**
     * Id handed to onSuc; xmContinewPlayback and xmStop act only when their playId equals it.
     */
    int mCurPlayId = -1;

    private XmPlaybackController() {
    }

    private native boolean native_continuePlayback(XmRemoteFile file, int startTime);

    /**
     * Future of the pending continue task; the task sets it to null on completion so the next
     * call's running check passes.
     */
    private FetchTask.ChainedFuture mContinueStartTask = null;

    /**
     * Switches the current session to another file and start time without relocking the camera:
     * the task stops the stream with native_justStopPlayback and resumes with
     * native_continuePlayback. Permission and device checks use mCameraId, the camera of the
     * running session, since no camera is passed in. Returns true once the task is submitted; the
     * outcome arrives on the listener.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean xmContinewPlayback(final int playId, final XmRemoteFile file, final int startTime,
            final OnXmListener<Integer> listener) {


        if (mContinueStartTask != null && !mContinueStartTask.isDone()) {
            mLogger.log("==@xmContinewPlayback　ERR_NO_TASK_ALREADY_RUNNING===");
            if (listener != null) {
                listener.onErr(
                        new XmErrInfo(109L, 500001L, "task already running")
                );
            }
            return false;
        }

        // A stale id is refused, for example id 0 after a newer start has set mCurPlayId to 1.
        if (playId != mCurPlayId) {
            mLogger.log("==@xmContinewPlayback　playid!=mCurPlayId===");
            listener.onErr(new XmErrInfo(109L, 40004L, ""));
            return false;
        }

        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, mCameraId)) {
            mLogger.log("==@xmContinewPlayback　ERR_NO_PERMISSION_DENIED===");
            listener.onErr(new XmErrInfo(109L, 40002L, ""));

            return false;
        }

        if (mSys.xmGetCurAccount() == null) {
            mLogger.log("==@xmContinewPlayback　have not login===");
            listener.onErr(new XmErrInfo(109L, 5000010L, "you must login first!!"));
            return false;
        }

        if (!mSys.xmGetCurAccount().isLocal() && mSys.xmFindDevice(mCameraId) == null) {
            mLogger.log("==@xmContinewPlayback　ERR_NO_DEVICE_NOT_EXIST===");
            listener.onErr(new XmErrInfo(109L, 50001L, ""));
            return false;
        }


        // Waits up to 3000 ms for the permit; an interrupt leaves ret false and is reported like a
        // busy camera.
        boolean ret = false;
        try {
            ret = mPlaySem.tryAcquire(3000, TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (ret == false) {
            mLogger.log("==@xmContinewPlayback　ERR_NO_ILLEGAL_STATE===");
            if (listener != null) {
                listener.onErr(
                        new XmErrInfo(109L, 500000L, "camera already playbacking")
                );
            }

            return false;
        }

        // From here the permit belongs to the task, which releases it on every branch before
        // calling the listener.
        mContinueStartTask = FetchTask.submitWithTimeout(
                new Runnable() {
                    @Override
                    public void run() {
                        mLogger.log("@xmContinewPlayback　task exec===");

                        // If the stop fails, continue is not attempted and the error info from
                        // SdkRegistry goes to the listener.
                        if (native_justStopPlayback()) {
                            if (native_continuePlayback(file, startTime)) {


                                mPlaySem.release();

                                listener.onSuc(mCurPlayId);

                                mLogger.log("@xmContinewPlayback start over suc== ");
                            } else {
                                XmErrInfo tmp = SdkRegistry.getInstance().xmGetErrInfo();


                                mLogger.log("@xmContinewPlayback native_xmStart fai== " + tmp.toString());
                                mPlaySem.release();
                                listener.onErr(tmp);

                                mLogger.log("@xmContinewPlayback start over fai== " + tmp.toString());
                            }

                            mContinueStartTask = null;
                        } else {
                            mPlaySem.release();

                            listener.onErr(SdkRegistry.getInstance().xmGetErrInfo());

                            mContinueStartTask = null;

                            mLogger.log("@xmContinewPlayback lock camera error== ");
                        }
                    }
                },
                new FetchTask.TimeoutListener() {
                    @Override
                    public void onTimeout(FetchTask.ChainedFuture future) {
                        if (listener != null) {
                            listener.onErr(new XmErrInfo(107L, 15000L, ""));
                            mLogger.log("######your pool put in too many task,xmContinewPlayback" +
                                    " task timeout,limit:" + 15 + " second!!");
                        }
                    }
                },
                15 * 1);


        return true;
    }


    protected native boolean native_xmStartPlayback(XmRemoteFile file, int startTime, int netType);

    /**
     * Called by xmStop after a successful native stop, and by the start tasks when native start
     * fails after a successful lock.
     */
    protected native boolean native_xmUnlockCamera();

    /**
     * Returns whether the camera was locked; the start tasks call it on a separate
     * LockCameraThread or LockCameraExThread.
     */
    protected native boolean native_xmLockCamera(int cameraId);

    protected native boolean native_xmStopPlayback();

    /**
     * Called only by the continue task, which follows it with native_continuePlayback instead of
     * unlocking the camera.
     */
    private native boolean native_justStopPlayback();

    private native boolean native_setRecordListener(OnXmRecordEventListener listener);

    protected native void native_xmSetPlaybackPosCallback(XmSysDataDef.XmPlaybackPosCallback listener);


    @Override
    public void xmSetPlaybackCachePosListener(XmSysDataDef.XmPlaybackPosCallback listener) {
        native_xmSetPlaybackPosCallback(listener);
    }

    @Override
    protected boolean setRecordListener(OnXmRecordEventListener listener) {
        return native_setRecordListener(listener);
    }

    /**
     * Future of the pending start task; StartPlaybackTask and StartPlaybackExTask set it back to
     * null when they finish.
     */
    FetchTask.ChainedFuture mStartTask = null;

    @Override
    public boolean isPlayProcessing() {
        return mIsPlayProcessing;
    }

    @Override
    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * Validates the request, takes the playback permit, assigns a new play id, attaches the
     * display view and submits a StartPlaybackTask, returning true once submitted; the result
     * reaches the listener. The task holds the permit until it finishes and detaches the view on
     * failure, which is why the view is attached before submission.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean xmStartPlayback(IXmGlView glview,
                                   final int cameraId,
                                   final XmRemoteFile file,
                                   final int startTime,
                                   final OnXmListener<Integer> listener
    ) {
        mLogger.log("==@xmStartPlayback　in=== " + Logger.getCallInfo());
        // Checked first, so a second request during a pending start is refused without waiting on
        // the semaphore.
        if (mStartTask != null && !mStartTask.isDone()) {
            mLogger.log("==@xmStartPlayback　ERR_NO_TASK_ALREADY_RUNNING===");
            if (listener != null) {
                listener.onErr(
                        new XmErrInfo(109L, 500001L, "task already running")
                );
            }
            return false;
        }



        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
            mLogger.log("==@xmStartPlayback　ERR_NO_PERMISSION_DENIED===");
            listener.onErr(new XmErrInfo(109L, 40002L, ""));

            return false;
        }

        if (mSys.xmGetCurAccount() == null) {
            mLogger.log("==@xmStart　have not login===");
            listener.onErr(new XmErrInfo(109L, 5000010L, "you must login first!!"));
            return false;
        }

        // Local accounts skip the device lookup; other accounts need the camera to be a known
        // device.
        if (!mSys.xmGetCurAccount().isLocal() && mSys.xmFindDevice(cameraId) == null) {
            mLogger.log("==@xmStartPlayback　ERR_NO_DEVICE_NOT_EXIST===");
            listener.onErr(new XmErrInfo(109L, 50001L, ""));
            return false;
        }


        boolean ret = false;
        try {
            ret = mPlaySem.tryAcquire(3000, TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (ret == false) {
            mLogger.log("==@xmStartPlayback　ERR_NO_ILLEGAL_STATE===");
            if (listener != null) {
                listener.onErr(
                        new XmErrInfo(109L, 500000L, "camera already playbacking")
                );
            }

            return false;
        }

        // The permit is free again once a start task finishes, so this refuses a start while a
        // session is still playing; the permit just taken is released before returning.
        if (mIsPlaying || mIsPlayProcessing) {
            mLogger.log("==@xmStartPlayback　camera already playbacking");
            if (listener != null) {
                listener.onErr(
                        new XmErrInfo(109L, 500001L, "camera already playbacking")
                );
            }
            mPlaySem.release();

            return false;
        }

        // When GPlayIndex reaches Integer.MAX_VALUE, that value becomes mCurPlayId and the counter
        // resets to 0, so the next start gets id 1.
        ++GPlayIndex;
        mCurPlayId = GPlayIndex;
        if (GPlayIndex == Integer.MAX_VALUE) {
            GPlayIndex = 0;
        }

        // Set before submission so isPlayProcessing reports true while the task is queued or
        // running; the task or the timeout listener clears it.
        mIsPlayProcessing = true;

        mLogger.logThreeArgs("@xmStartPlayback===cameraId:{} filename:{} mCurPlayId:{}",
                cameraId, file.getFileName(), mCurPlayId);
        // The executor is read only to log the pool's state before submission.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        mLogger.log("@xmStartPlayback===   pool.execute ---" +
                " pool isShutdown:" + pool.isShutdown() +
                " pool poolsize:" + pool.getCorePoolSize() +
                " pool activeCount:" + pool.getActiveCount() +
                " pool maxPoolsize:" + pool.getMaximumPoolSize() +
                " pool largestPoolsize:" + pool.getLargestPoolSize() +
                " cpu count:" + Runtime.getRuntime().availableProcessors()
        );

        attachDisplayView(glview, VedioDecodeManager.DecoderType.VedioAndAudioDecoder, cameraId);
        mStartTask = FetchTask.submitWithTimeout(new StartPlaybackTask(this, cameraId, file, startTime, listener),
                new FetchTask.TimeoutListener() {
                    @Override
                    public void onTimeout(FetchTask.ChainedFuture future) {
                        // A timeout clears the processing flag so isPlayProcessing stops reporting
                        // the pending start.
                        mIsPlayProcessing = false;
                        if (listener != null) {
                            listener.onErr(new XmErrInfo(107L, 15000L, ""));
                            mLogger.log("######your pool put in too many task,playback" +
                                    " task timeout,limit:" + 15 + " second!!");
                        }
                    }
                },
                15 * 1);

        return true;
    }

    /**
     * Runs the same checks, play-id assignment and permit handling as xmStartPlayback; the one
     * difference is that the submitted task is a StartPlaybackExTask, which locks the camera
     * through LockCameraExThread.
     */
    public boolean xmStartPlaybackEx(IXmGlView glview,
                                   final int cameraId,
                                   final XmRemoteFile file,
                                   final int startTime,
                                   final OnXmListener<Integer> listener
    ) {
        mLogger.log("==@xmStartPlayback　in=== " + Logger.getCallInfo());
        if (mStartTask != null && !mStartTask.isDone()) {
            mLogger.log("==@xmStartPlayback　ERR_NO_TASK_ALREADY_RUNNING===");
            if (listener != null) {
                listener.onErr(
                        new XmErrInfo(109L, 500001L, "task already running")
                );
            }
            return false;
        }



        if (!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
            mLogger.log("==@xmStartPlayback　ERR_NO_PERMISSION_DENIED===");
            listener.onErr(new XmErrInfo(109L, 40002L, ""));

            return false;
        }

        if (mSys.xmGetCurAccount() == null) {
            mLogger.log("==@xmStart　have not login===");
            listener.onErr(new XmErrInfo(109L, 5000010L, "you must login first!!"));
            return false;
        }

        if (!mSys.xmGetCurAccount().isLocal() && mSys.xmFindDevice(cameraId) == null) {
            mLogger.log("==@xmStartPlayback　ERR_NO_DEVICE_NOT_EXIST===");
            listener.onErr(new XmErrInfo(109L, 50001L, ""));
            return false;
        }


        boolean ret = false;
        try {
            ret = mPlaySem.tryAcquire(3000, TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (ret == false) {
            mLogger.log("==@xmStartPlayback　ERR_NO_ILLEGAL_STATE===");
            if (listener != null) {
                listener.onErr(
                        new XmErrInfo(109L, 500000L, "camera already playbacking")
                );
            }

            return false;
        }

        if (mIsPlaying || mIsPlayProcessing) {
            mLogger.log("==@xmStartPlayback　camera already playbacking");
            if (listener != null) {
                listener.onErr(
                        new XmErrInfo(109L, 500001L, "camera already playbacking")
                );
            }
            mPlaySem.release();

            return false;
        }

        ++GPlayIndex;
        mCurPlayId = GPlayIndex;
        if (GPlayIndex == Integer.MAX_VALUE) {
            GPlayIndex = 0;
        }

        mIsPlayProcessing = true;

        mLogger.logThreeArgs("@xmStartPlayback===cameraId:{} filename:{} mCurPlayId:{}",
                cameraId, file.getFileName(), mCurPlayId);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        mLogger.log("@xmStartPlayback===   pool.execute ---" +
                " pool isShutdown:" + pool.isShutdown() +
                " pool poolsize:" + pool.getCorePoolSize() +
                " pool activeCount:" + pool.getActiveCount() +
                " pool maxPoolsize:" + pool.getMaximumPoolSize() +
                " pool largestPoolsize:" + pool.getLargestPoolSize() +
                " cpu count:" + Runtime.getRuntime().availableProcessors()
        );

        attachDisplayView(glview, VedioDecodeManager.DecoderType.VedioAndAudioDecoder, cameraId);
        mStartTask = FetchTask.submitWithTimeout(new StartPlaybackExTask(this, cameraId, file, startTime, listener),
                new FetchTask.TimeoutListener() {
                    @Override
                    public void onTimeout(FetchTask.ChainedFuture future) {
                        mIsPlayProcessing = false;
                        if (listener != null) {
                            listener.onErr(new XmErrInfo(107L, 15000L, ""));
                            mLogger.log("######your pool put in too many task,playback" +
                                    " task timeout,limit:" + 15 + " second!!");
                        }
                    }
                },
                15 * 1);

        return true;
    }

    /**
     * Records the password for the current camera in ErrorTextTable before passing it to native
     * code: a non-default one goes in as the description, which the start tasks reapply after the
     * next start, and a default one goes in as the code. Event type 4 in the security listener
     * clears the stored description.
     */
    @Override
    protected boolean setSecurity(String oldSecurity, String newSecurity, boolean bIsDefaultPsw) {
        Logger.logTagged("SetSecurity","=pbctrl===setSecurity ***, newpsw:***, " + bIsDefaultPsw);

        if (!bIsDefaultPsw) {
            ErrorTextTable.putDescription(mCameraId, oldSecurity);
        } else {
            ErrorTextTable.putCode(mCameraId, oldSecurity);
        }

        mLogger.logArgs("@setSecurity playback securitypsw:{} isdefault:{}", "***", bIsDefaultPsw);

        return native_xmSetSecurity(oldSecurity, newSecurity, bIsDefaultPsw);
    }

    /**
     * Stops the session identified by playid after waiting up to 10000 ms for the permit, so a
     * pending start task finishes first; it then stops native playback, unlocks the camera and
     * clears the non-default password. A mismatched id returns false, and failing to get the
     * permit returns true with nothing stopped. If stop or unlock fails, the GL view is re-enabled
     * and mIsPlaying is left unchanged.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean xmStop(int playid) {
        

        ModuleManager.runAction(ModuleType.Playback, new StringPair("playstop", ""));
        mLogger.logArgs("＠xmStop　playback playid:{} mCurPlayId:{}", playid, mCurPlayId);
        if (mCurPlayId != playid) {
            return false;
        }
        boolean ret = false;
        try {
            ret = mPlaySem.tryAcquire(10000, TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mLogger.logArg("＠xmStop　playback tryAcquire ret:{}", ret);
        if (ret == false) {
            return true;
        }

        //停止
        setGlViewEnable(false);

        ret = native_xmStopPlayback();
        mLogger.logArg("＠xmStop　native_xmStopPlayback bres:{}", ret);

        if (ret) {


            ModuleManager.runAction(ModuleType.Playback, new StringPair("log", "#native_xmStop suc"));
            // Unlock and the password reset run only after a successful stop; ret then carries the
            // unlock result.
            ret = native_xmUnlockCamera();
            native_xmSetSecurity("","",false);
        }

        mLogger.logArg("＠xmStop　native_xmUnlockCamera bres:{}", ret);
        if (ret) {
            // The type 2 security event handler reads mDefaultSetedPsw in place of the username,
            // so it is cleared with the session.
            mDefaultSetedPsw = "";
            ModuleManager.runAction(ModuleType.Playback, new StringPair("log", "#native_xmUnlockCamera suc"));
            ModuleManager.runAction(ModuleType.Playback, new StringPair("stopsuc", ""));
            detachDisplayView();
            mLogger.logArg("---XmPlaybackController native_xmStopPlayback---{}", mCameraId);
            mIsPlaying = false;
            mCameraId = 0;
        } else {
            setGlViewEnable(true);

        }

        // Released on both outcomes so later start, continue and stop calls can proceed.
        mPlaySem.release();

        return ret;
    }

    /**
     * Clears both the default and the non-default password in native code; the ErrorTextTable
     * entries are left in place.
     */
    @Override
    public void clearSecurityPsw() {
        native_xmSetSecurity("", "", true);
        native_xmSetSecurity("", "", false);
    }

    private native boolean native_xmSetSecurity(String oldPsw, String newPsw, boolean isDefault);

    private native void native_setSecurityListener(OnSecurityListener listener);


    private native boolean native_capture(String path, boolean isfullPic, boolean autoNameFix);

    /**
     * Recording goes through the MP4 natives: stopRecord returns native_stopMP4Record's long
     * result, and startRecord passes the path and HD flag through unchanged.
     */
    @Override
    protected long stopRecord() {
        return native_stopMP4Record();
    }

    @Override
    protected boolean startRecord(String path, boolean bhd) {
        return native_startMP4Record(path, bhd);
    }


    /**
     * Keeps one caller listener and hands native code a wrapper that handles some events before
     * forwarding them. Type 1 rebuilds the default key from the event's security version and the
     * current username, and is not forwarded. Type 4 clears the stored description so the next
     * start does not reapply it. Type 2 with version 0 derives the key from mDefaultSetedPsw when
     * it is non-empty, else from the username. Each call passes a new wrapper to
     * native_setSecurityListener and replaces mSecurityLis.
     */
    @Override
    public boolean xmAddSecurityListener(OnSecurityListener listener) {
        mSecurityLis = listener;

        native_setSecurityListener(new OnSecurityListener() {

            @Override
            public void onSecurityNotify(XmSecurityEvent ev) {
                if (ev.getmEventType() == 1) {
                    String securityPsw = SecurityHelper.buildKey(ev.getmSecurityVersion(), mSys.xmGetCurAccount().getmUsername(), mSys.xmFindDevice(mCameraId));
                    String newPsw = SecurityHelper.buildPassword(mSys.xmGetCurAccount().getmUsername(), mSys.xmFindDevice(mCameraId));

                    setSecurity(securityPsw, newPsw, true);
                    // this event is not passed on to the registered listener
                    return;

                } else if (ev.getmEventType() == 4) {
                    ErrorTextTable.putDescription(mCameraId, "");
                } else {
                    if (ev.getmEventType() == 2) {
                        if (ev.getmSecurityVersion() == 0) {
                            String username;
                            if (TextUtils.isEmpty(mDefaultSetedPsw)) {
                                username = mSys.xmGetCurAccount().getmUsername();
                            } else {
                                username = mDefaultSetedPsw;
                            }

                            String securityPsw = SecurityHelper.buildKey(ev.getmSecurityVersion(), username, mSys.xmFindDevice(mCameraId));
                            String newPsw = SecurityHelper.buildPassword(username, mSys.xmFindDevice(mCameraId));

                            setSecurity(securityPsw, newPsw, true);
                        }
                    }
                }

                if (mSecurityLis != null) {
                    mSecurityLis.onSecurityNotify(ev);
                }
            }
        });

        return true;
    }

    /**
     * Clears the stored listener only when the same instance is passed, and returns true in every
     * case; no native call is made here, but the wrapper checks mSecurityLis for null before
     * forwarding.
     */
    @Override
    public boolean xmRemoveSecurityListener(OnSecurityListener listener) {

        if (listener == mSecurityLis) {
            mSecurityLis = null;
        }

        return true;
    }

    private OnSecurityListener mSecurityLis = null;

    private OnXmRecordEventListener mRecordLis;

    /**
     * Passes the path, full-picture flag and auto-name flag to native_capture unchanged and
     * returns its result.
     */
    @Override
    protected boolean xmCapture(final String path, final boolean bIsFullPic, boolean autoNameFix) {
        mLogger.logArg("---XmPlaybackController xmCapture---pathname:{}", path);

           return native_capture(path, bIsFullPic, autoNameFix);
    }
 private native boolean native_startMP4Record(String path, boolean recordHd);

    private native long native_stopMP4Record();
    private native boolean native_startRecord(String path);

    private native long native_stopRecord();





}
