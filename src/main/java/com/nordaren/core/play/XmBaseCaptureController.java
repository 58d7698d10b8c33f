/*
 * Takes a JPEG snapshot on a background task. The five-argument xmCapture rejects a request while
 * a capture is pending, checks free space and the path, builds the .jpg pathname, and submits a
 * FetchTask that calls the subclass's three-argument xmCapture. mCaptureTask holds the pending
 * task and blocks overlapping captures. Results reach the listener from the worker thread.
 */
package com.nordaren.core.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.INordaRenCaptureCtrl;
import com.nordaren.core.sysInterface.OnXmListener;

import java.io.File;

import common.CacheUtil;
import trace.TraceLog;

import app.task.FetchTask;

public abstract class XmBaseCaptureController extends BasePlayController implements INordaRenCaptureCtrl {
    FetchTask.ChainedFuture mCaptureTask;
    @Override
    public boolean xmCapture(final String path, final String filename, final boolean hd, final OnXmListener<String> listener, final boolean quiet) {
        // A request made while a capture is pending fails at once; the listener is called without
        // a null check on every path, so it must be non-null.
        if ((mCaptureTask!=null)&&!mCaptureTask.isDone() ){
            listener.onErr(new XmErrInfo(153, 500001,"task already running"));
            return false;
        }

        // If the space check or the path check fails, the native layer caches error 600010 and the
        // listener receives it through xmGetErrInfo.
        if (CacheUtil.hasFreeSpace(path, 1) && CacheUtil.checkPath(path, false)) {
            final String filePath = buildJpgFilePathname(path,filename);
            if (filePath==null) {
                mLogger.log("@xmCapture buildJpgFilePathname err， pathname null.");
                listener.onErr(new XmErrInfo(0,12,""));
                return false;
            }
            mCaptureTask = FetchTask.submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    TraceLog.trace("xmCapture thread");
                                                    if (xmCapture(filePath,hd,quiet)) {
                                                        File f = new File(filePath);
                                                        // A capture that reports success but leaves a file
                                                        // under 2048 bytes is deleted and reported as an
                                                        // error, e.g. a 1500-byte file fails and a 3000-byte
                                                        // file succeeds.
                                                        if (f.length() < 2 * 1024) {
                                                            mLogger.log("@xmCapture file.length err "+f.length());

                                                            f.delete();
                                                            listener.onErr(SdkRegistry.getInstance().xmGetErrInfo());
                                                        } else {
                                                            listener.onSuc(filePath);
                                                        }

                                                    } else {
                                                        mLogger.log("@xmCapture capture err "+SdkRegistry.getInstance().xmGetErrInfo().errCode);
                                                        listener.onErr(SdkRegistry.getInstance().xmGetErrInfo());

                                                    }
                                                    // Cleared at the end of the task so that the next
                                                    // request is accepted.
                                                    mCaptureTask = null;
                                                }
                                            }
            );
        }else{
            mApi.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
            listener.onErr(SdkRegistry.getInstance().xmGetErrInfo());
            mLogger.log("@xmCapture XmErrInfo.ERR_NO_HAVE_NO_MEMERY");
            return false;
        }
        return true;
    }

    /**
     * Returns null only when the directory is missing and mkdirs fails; ".jpg" is appended unless
     * already present, and a separator is inserted only if the path lacks one, e.g. ("/data/pics",
     * "shot") gives "/data/pics/shot.jpg".
     */
    protected String buildJpgFilePathname(String path,  String filename){
        File f = new File(path);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                return null;
            }
        }

        String filePath = filename;
        if (!filePath.endsWith(".jpg")) {
            filePath = filePath + ".jpg";
        }
        String sp=File.separator;
        if (!path.endsWith(sp)) {
            filePath = path+sp+filePath;
        } else {
            filePath = path+filePath;
        }
        return filePath;
    }
    protected   abstract boolean xmCapture(String pathfile,boolean quiet, boolean islow);
}
