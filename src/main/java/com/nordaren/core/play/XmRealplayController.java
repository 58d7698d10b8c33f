package com.nordaren.core.play;

import android.text.TextUtils;

import app.module.ModuleManager;
import app.module.ModuleType;
import app.module.StringPair;
import app.task.FetchTask;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.sys.NetTypeUtils;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnStreamModeChangeListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.VedioDecodeManager;

import security.SecurityHelper;

import common.CacheUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Controller for the live stream of one camera; the native layer creates the single instance.
 * It works like XmPlaybackController: mPlaySem holds at most one permit, so start and stop run
 * one at a time. A start takes the permit on the caller's thread, and its pooled task releases
 * it when done. Each successful start hands out a new stream id that xmStop must be given.
 */
public class XmRealplayController extends XmBaseRecordController implements IXmRealplayCameraCtrl {

    /**
     * Static, so stream ids are counted across all instances; the first start gets id 0. After
     * Integer.MAX_VALUE the counter starts again at 0.
     */
    private static int GStreamIndex = -1;

    boolean mIsPlaying = false;
    boolean mIsPlayProcessing = false;
    int mCameraId;
    /**
     * -1 until the first start. xmStop only acts on the id given out by the latest start.
     */
    int mCurStreamId = -1;
    Semaphore mPlaySem = new Semaphore(1);
    FetchTask.ChainedFuture mStartTask = null;
    private FetchTask.ChainedFuture mSwitchTask = null;
    private FetchTask.ChainedFuture mThumbnailTask = null;

    private volatile XmStreamMode mStreamMode = XmStreamMode.ModeAdapter;
    private final List<OnStreamModeChangeListener> mModeListeners = new CopyOnWriteArrayList<>();
    private OnSecurityListener mSecurityLis = null;

    private XmRealplayController() {
    }

    protected native boolean native_xmLockCamera(int cameraId);

    protected native boolean native_xmUnlockCamera();

    /**
     * Starts the live stream of the locked camera. bindIpType selects the address the camera is
     * reached at, netType the network path (see NetTypeUtils).
     */
    protected native boolean native_xmStartRealplay(int cameraId, int bindIpType, int netType);

    protected native boolean native_xmStopRealplay();

    /**
     * The stream mode (the XmStreamMode ordinal) the camera is sending.
     */
    private native int native_xmGetStreamMode();

    private native boolean native_xmSwitchStream(int streamMode);

    private native boolean native_xmSetSecurity(String oldPsw, String newPsw, boolean isDefault);

    private native void native_setSecurityListener(OnSecurityListener listener);

    private native boolean native_setRecordListener(OnXmRecordEventListener listener);

    private native boolean native_capture(String path, boolean isfullPic, boolean autoNameFix);

    private native boolean native_startMP4Record(String path, boolean recordHd);

    private native long native_stopMP4Record();

    @Override
    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * Checks run in this order: pending start task, login, device (remote accounts only), then
     * the permit and the playing flags. Every early return after the permit is taken releases it.
     * A true return only means the start task was queued; the result arrives through the
     * listener.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean xmStart(IXmGlView glview, final int cameraId, final int bindIpType,
                           final OnXmStartResultListener listener) {
        mLogger.log("==@xmStart realplay in=== cameraId:" + cameraId);
        if (mStartTask != null && !mStartTask.isDone()) {
            listener.onStartErr(new XmErrInfo(0, 500001L, "task already running"));
            return false;
        }

        if (mSys.xmGetCurAccount() == null) {
            listener.onStartErr(new XmErrInfo(0, 5000010L, "you must login first!!"));
            return false;
        }

        if (!mSys.xmGetCurAccount().isLocal() && mSys.xmFindDevice(cameraId) == null) {
            listener.onStartErr(new XmErrInfo(0, 50001L, ""));
            return false;
        }

        boolean ret = false;
        try {
            ret = mPlaySem.tryAcquire(3000, TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!ret) {
            listener.onStartErr(new XmErrInfo(0, 500000L, "camera already playing"));
            return false;
        }

        if (mIsPlaying || mIsPlayProcessing) {
            mPlaySem.release();
            listener.onStartErr(new XmErrInfo(0, 500001L, "camera already playing"));
            return false;
        }

        ++GStreamIndex;
        mCurStreamId = GStreamIndex;
        if (GStreamIndex == Integer.MAX_VALUE) {
            GStreamIndex = 0;
        }
        mIsPlayProcessing = true;

        // The view is attached before the task runs so decoded frames have a target. The task
        // detaches it if locking or starting fails.
        attachDisplayView(glview, VedioDecodeManager.DecoderType.VedioAndAudioDecoder, cameraId);
        final int streamId = mCurStreamId;
        mStartTask = FetchTask.submitWithTimeout(new Runnable() {
                    @Override
                    public void run() {
                        runStart(cameraId, bindIpType, streamId, listener);
                    }
                },
                new FetchTask.TimeoutListener() {
                    @Override
                    public void onTimeout(FetchTask.ChainedFuture future) {
                        mIsPlayProcessing = false;
                        listener.onStartErr(new XmErrInfo(107L, 15000L, ""));
                        mLogger.log("######realplay start task timeout,limit:15 second!!");
                    }
                },
                15);
        return true;
    }

    /**
     * Runs on the FetchTask pool. Every path clears mIsPlayProcessing and mStartTask, releases
     * the permit and reports to the listener once.
     */
    private void runStart(int cameraId, int bindIpType, int streamId, OnXmStartResultListener listener) {
        checkPanoEx();
        if (!native_xmLockCamera(cameraId)) {
            mIsPlaying = false;
            detachDisplayView();
            mIsPlayProcessing = false;
            mStartTask = null;
            mPlaySem.release();
            listener.onStartErr(SdkRegistry.getInstance().xmGetErrInfo());
            mLogger.log("@xmStart realplay lock camera error==");
            return;
        }
        int netType = NetTypeUtils.getNetType(cameraId);
        if (native_xmStartRealplay(cameraId, bindIpType, netType)) {
            mCameraId = cameraId;
            String defaultSecurityPsw = SecurityHelper.buildDefaultPassword(mSys.xmGetCurAccount().getmUsername(), mSys.xmFindDevice(cameraId));
            String newPsw = SecurityHelper.buildPassword(mSys.xmGetCurAccount().getmUsername(), mSys.xmFindDevice(cameraId));
            setSecurity(defaultSecurityPsw, newPsw, true);
            // A custom password saved for this camera by an earlier non-default setSecurity is
            // applied again.
            String ed = ErrorTextTable.getDescription(cameraId);
            if (!TextUtils.isEmpty(ed)) {
                setSecurity(ed, "", false);
            }
            updateStreamMode(native_xmGetStreamMode());
            ModuleManager.runAction(ModuleType.Realplay, new StringPair("log", "#native_xmStartRealplay suc"));
            mIsPlaying = true;
            mIsPlayProcessing = false;
            mStartTask = null;
            mPlaySem.release();
            listener.onStartSuc(isPlayAudioOpen(), bindIpType, streamId);
        } else {
            XmErrInfo err = SdkRegistry.getInstance().xmGetErrInfo();
            mLogger.log("@xmStart realplay native start fai== " + err);
            mIsPlaying = false;
            native_xmUnlockCamera();
            detachDisplayView();
            mIsPlayProcessing = false;
            mStartTask = null;
            mPlaySem.release();
            listener.onStartErr(err);
        }
    }

    /**
     * Stops only the stream whose id is current. If the permit cannot be had within 10 s it
     * returns true without stopping anything. Local state is cleared only when both the stop and
     * the unlock succeed.
     */
    @Override
    public boolean xmStop(int streamId) {
        ModuleManager.runAction(ModuleType.Realplay, new StringPair("playstop", ""));
        if (mCurStreamId != streamId) {
            return false;
        }
        boolean ret = false;
        try {
            ret = mPlaySem.tryAcquire(10000, TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!ret) {
            return true;
        }

        setGlViewEnable(false);
        ret = native_xmStopRealplay();
        if (ret) {
            ret = native_xmUnlockCamera();
            native_xmSetSecurity("", "", false);
        }
        if (ret) {
            mDefaultSetedPsw = "";
            detachDisplayView();
            mIsPlaying = false;
            mCameraId = 0;
        } else {
            // The stream still runs natively, so drawing is turned back on.
            setGlViewEnable(true);
        }
        mPlaySem.release();
        return ret;
    }

    /**
     * Captures the current picture as filename in dirPath. The picture is written to tmpFilename
     * first and copied over filename only when complete, so an earlier thumbnail stays until the
     * new one is good. The listener gets the path of the thumbnail.
     */
    @Override
    public boolean xmThumbnail(final String dirPath, final String tmpFilename, final String filename,
                               final boolean hd, final OnXmListener<String> listener) {
        if (mThumbnailTask != null && !mThumbnailTask.isDone()) {
            listener.onErr(new XmErrInfo(0, 500001L, "task already running"));
            return false;
        }
        if (!mIsPlaying) {
            listener.onErr(new XmErrInfo(0, 500000L, "illegal state!!"));
            return false;
        }
        final String tmpPath = buildJpgFilePathname(dirPath, tmpFilename);
        final String finalPath = buildJpgFilePathname(dirPath, filename);
        if (tmpPath == null || finalPath == null) {
            listener.onErr(new XmErrInfo(0, 12L, ""));
            return false;
        }
        mThumbnailTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                File tmp = new File(tmpPath);
                if (xmCapture(tmpPath, hd, true) && tmp.length() >= 2 * 1024) {
                    boolean copied = CacheUtil.copyFile(tmpPath, finalPath);
                    tmp.delete();
                    if (copied) {
                        listener.onSuc(finalPath);
                    } else {
                        listener.onErr(new XmErrInfo(0, 600010L, "have no enough memory in your phone or error path!!"));
                    }
                } else {
                    tmp.delete();
                    listener.onErr(SdkRegistry.getInstance().xmGetErrInfo());
                }
                mThumbnailTask = null;
            }
        });
        return true;
    }

    /**
     * Only while a stream runs. The listeners registered for stream mode changes hear of the new
     * mode before the caller's listener.
     */
    @Override
    public boolean xmSwitchStream(final XmStreamMode mode, final OnXmSimpleListener listener) {
        if (mSwitchTask != null && !mSwitchTask.isDone()) {
            listener.onErr(new XmErrInfo(0, 500001L, "task already running"));
            return false;
        }
        if (!mIsPlaying) {
            listener.onErr(new XmErrInfo(0, 500000L, "illegal state!!"));
            return false;
        }
        mSwitchTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                if (native_xmSwitchStream(mode.ordinal())) {
                    updateStreamMode(mode.ordinal());
                    listener.onSuc();
                } else {
                    listener.onErr(SdkRegistry.getInstance().xmGetErrInfo());
                }
                mSwitchTask = null;
            }
        });
        return true;
    }

    @Override
    public XmStreamMode getStreamMode() {
        return mStreamMode;
    }

    /**
     * A listener registered twice is kept once.
     */
    @Override
    public void registerOnStreamModeChangeListener(OnStreamModeChangeListener listener) {
        if (listener != null && !mModeListeners.contains(listener)) {
            mModeListeners.add(listener);
        }
    }

    @Override
    public void unregisterOnStreamModeChangeListener(OnStreamModeChangeListener listener) {
        mModeListeners.remove(listener);
    }

    /**
     * A value outside XmStreamMode leaves the mode as it is. Listeners are told only of a change.
     */
    private void updateStreamMode(int modeValue) {
        XmStreamMode[] modes = XmStreamMode.values();
        if (modeValue < 0 || modeValue >= modes.length) {
            return;
        }
        XmStreamMode mode = modes[modeValue];
        if (mode == mStreamMode) {
            return;
        }
        mStreamMode = mode;
        for (OnStreamModeChangeListener l : mModeListeners) {
            l.onStreamModeChange(mode);
        }
    }

    /**
     * Stores oldSecurity for mCameraId before passing it to native code, as the playback
     * controller does: a custom value goes to the description slot, which later starts read back
     * and reapply; a default value goes to the code slot.
     */
    @Override
    protected boolean setSecurity(String oldSecurity, String newSecurity, boolean bIsDefaultPsw) {
        if (!bIsDefaultPsw) {
            ErrorTextTable.putDescription(mCameraId, oldSecurity);
        } else {
            ErrorTextTable.putCode(mCameraId, oldSecurity);
        }
        return native_xmSetSecurity(oldSecurity, newSecurity, bIsDefaultPsw);
    }

    @Override
    public void clearSecurityPsw() {
        native_xmSetSecurity("", "", true);
        native_xmSetSecurity("", "", false);
    }

    /**
     * Keeps one forwarding listener, and a new call replaces the old one. Type 1 is answered here
     * with a key built from the event version and is not forwarded. Type 4 empties the stored
     * description. Type 2 with version 0 re-applies the default password. Every event except
     * type 1 is forwarded.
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
                    return;
                } else if (ev.getmEventType() == 4) {
                    ErrorTextTable.putDescription(mCameraId, "");
                } else if (ev.getmEventType() == 2 && ev.getmSecurityVersion() == 0) {
                    // A non-empty mDefaultSetedPsw stands in for the account username.
                    String username = TextUtils.isEmpty(mDefaultSetedPsw)
                            ? mSys.xmGetCurAccount().getmUsername() : mDefaultSetedPsw;
                    String securityPsw = SecurityHelper.buildKey(ev.getmSecurityVersion(), username, mSys.xmFindDevice(mCameraId));
                    String newPsw = SecurityHelper.buildPassword(username, mSys.xmFindDevice(mCameraId));
                    setSecurity(securityPsw, newPsw, true);
                }
                OnSecurityListener lis = mSecurityLis;
                if (lis != null) {
                    lis.onSecurityNotify(ev);
                }
            }
        });
        return true;
    }

    /**
     * Only the listener currently registered is removed; any other argument is ignored.
     */
    @Override
    public boolean xmRemoveSecurityListener(OnSecurityListener listener) {
        if (listener == mSecurityLis) {
            mSecurityLis = null;
        }
        return true;
    }

    @Override
    protected boolean xmCapture(String path, boolean bIsFullPic, boolean autoNameFix) {
        return native_capture(path, bIsFullPic, autoNameFix);
    }

    @Override
    protected boolean startRecord(String path, boolean bhd) {
        return native_startMP4Record(path, bhd);
    }

    @Override
    protected long stopRecord() {
        return native_stopMP4Record();
    }

    @Override
    protected boolean setRecordListener(OnXmRecordEventListener listener) {
        return native_setRecordListener(listener);
    }
}
