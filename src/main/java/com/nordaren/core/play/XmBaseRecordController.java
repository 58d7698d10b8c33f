/*
 * Adds recording to the capture controller. xmRecord starts the subclass recorder on a temporary
 * file beside the target. xmStopRecord stops it on a background task, then copies the temporary
 * file to the requested name and deletes the temporary file. mIsRecording, mLastRecordPath and
 * mRecordFilename carry state from start to stop, so a stop succeeds only after a successful
 * xmRecord, and mStopTask blocks a second stop while one is pending.
 */
package com.nordaren.core.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.INordaRenRecordCtrl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;

import java.io.File;

import common.CacheUtil;
import trace.TraceLog;

import config.AppConfig;
import logging.Logger;

import app.task.FetchTask;

abstract public class XmBaseRecordController extends XmBaseCaptureController implements INordaRenRecordCtrl {
    private String mRecordFilename;
    private OnXmRecordEventListener mRecordLis;
    private String mLastRecordPath;
    /**
     * Volatile because the stop task clears it on a worker thread while isRecording can be read
     * from other threads.
     */
    private volatile boolean mIsRecording = false;
    private FetchTask.ChainedFuture mStopTask = null;
    protected abstract boolean startRecord(String cahceFile,boolean disablePlayback);
    protected  abstract  long stopRecord();
    protected  abstract boolean setRecordListener(OnXmRecordEventListener lis);
    @Override
    public boolean isRecording() {
        return mIsRecording;
    }

    @Override
    public boolean reigsterOnXmRecordEventListener(OnXmRecordEventListener lis) {
        // Only one record listener is held, and a new registration replaces the previous one.
        mRecordLis = lis;
        return setRecordListener(lis);
    }
    @Override
    public boolean unregisterOnXmRecordEventListener(OnXmRecordEventListener lis) {
        // Unregistering succeeds only for the listener currently held, compared by identity.
        if (mRecordLis==lis) {
            mRecordLis = null;
            return setRecordListener(null);
        }else {
            return false;
        }

    }

    @Override
    public boolean xmRecord(String path, String filename,boolean disablePlayback) {
        if (CacheUtil.hasFreeSpace(path, 30) && CacheUtil.checkPath(path, false)) {
            // ".mp4" is appended unless present, so "clip" and "clip.mp4" name the same final
            // file.
            if (!filename.endsWith(".mp4")) {
                filename = filename + ".mp4";
            }
            mRecordFilename = path + File.separator + filename;

            mLastRecordPath = AppConfig.getContext().getCacheDir()+File.separator+"cacherecord.mp4";
            // The recorder writes to "aa" plus the filename in the same directory, e.g. path
            // "/data/rec" and name "clip" give temporary "/data/rec/aaclip.mp4" and final
            // "/data/rec/clip.mp4".
            mLastRecordPath = path + File.separator + "aa"+ filename;
            boolean res =  startRecord(mLastRecordPath,disablePlayback);
            // The flag is set only when startRecord succeeds, and xmStopRecord checks it before
            // doing any work.
            if (res) {
                mIsRecording = true;
            }
            return res;
        } else {
            mApi.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
            return false;
        }

    }

    @Override
    public void xmStopRecord(final OnXmListener<String> listener) {

        if (mStopTask!=null && !mStopTask.isDone()){
            if (listener!=null) {
                listener.onErr(new XmErrInfo(112, 500001, "task already running"));
            }
            return;
        }

        // A stop without an active recording fails at once and caches error 500000 in the native
        // layer.
        if (!mIsRecording) {
            if (listener!=null) {
                listener.onErr(new XmErrInfo(0, 500000, "illegal state!!"));
            }
            mApi.native_cacheErrData(0, 500000, "illegal state!!");
            return;
        }
        //xmStopRecord不在主线程调用
        mStopTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                TraceLog.trace("xmStopRecord thread");
                final long res = stopRecord();
                Logger.d("RecordStop","------------stopRecord "+res);
                mLogger.logf("@xmStopRecord  res:{}",res);
                File fFrom = new File(mLastRecordPath);
                // The flag is cleared before the result is checked, so a new recording may start
                // even after a failed stop.
                mIsRecording = false;
                // stopRecord's result picks the outcome: 0 or less, or 1 to 39, deletes the
                // temporary file and reports 600012, while 40 or more copies it to the final name;
                // e.g. 120 is kept and 25 is discarded.
                if (res > 0) {
                    if (res < 40) {
                        fFrom.delete();
                        if (listener!=null) listener.onErr(new XmErrInfo(0, 600012, ""));
                    } else {
                        // The temporary file is deleted whether or not the copy succeeds.
                        boolean copyres = CacheUtil.copyFile(mLastRecordPath, mRecordFilename);
                        fFrom.delete();
                        if (listener==null) {
                            // no listener to report to
                        } else if (!copyres) {
                            listener.onErr(new XmErrInfo(0, 600010, "have no enough memory in your phone or error path!!"));
                        } else {
                            listener.onSuc(mRecordFilename);
                        }
                    }
                } else {
                    fFrom.delete();
                    if (listener!=null) listener.onErr(new XmErrInfo(0, 600012, ""));
                }
                // Cleared so that a later stop request is not refused as already running.
                mStopTask = null;
            }
        });

    }

}
