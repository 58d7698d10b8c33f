/*
 * Runs the asynchronous body of xmStartPlaybackEx: it locks the camera on a LockCameraExThread and
 * waits for it, starts native playback of the file at the given position, applies the security
 * passwords, then updates the controller's shared state. Every branch clears
 * owner.mIsPlayProcessing, releases owner.mPlaySem, reports to the listener and nulls
 * owner.mStartTask. This is needed because xmStartPlaybackEx takes the single permit and leaves it
 * held for this task to give back.
 */
package com.nordaren.core.play;

import android.text.TextUtils;

import app.module.ModuleManager;
import app.module.ModuleType;
import app.module.StringPair;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sys.NetTypeUtils;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmListener;

import security.SecurityHelper;

import logging.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

class StartPlaybackExTask implements Runnable {
    final XmPlaybackController owner;
    final XmRemoteFile file;
    final int cameraId;
    final int position;
    final OnXmListener listener;

    StartPlaybackExTask(XmPlaybackController owner, int cameraId, XmRemoteFile file, int pos,
            OnXmListener listener) {
        this.owner = owner;
        this.cameraId = cameraId;
        this.file = file;
        this.position = pos;
        this.listener = listener;
    }

    @Override
    public void run() {
        owner.mLogger.log("@xmStartPlayback　task exec===");

        owner.checkPanoEx();

        // lock the camera on a separate thread and wait for the result
        boolean lockedOK;
        {
            // res starts false, so if join is interrupted before the lock thread has stored its
            // outcome, the lock reads as failed.
            AtomicBoolean res = new AtomicBoolean(false);
            final LockCameraExThread thread = new LockCameraExThread(this, res);
            thread.start();
            try {
                thread.join();
            } catch (Exception e) {
            }
            lockedOK = res.get();
        }
        owner.mLogger.log("@xmStartPlayback　native_xmLockCamera exec===");
        if (lockedOK) {
            ModuleManager.runAction(ModuleType.Playback, new StringPair("log", "#native_xmLockCamera suc"));

            Logger.traceTagged("XmTimeLineFragmentTAG2", "===playTFFileBackAtPositionTime===,file:"
                    + file.getStartTime() + "," + file.getEndTime() + ",,,pos:" + position);

            int type = NetTypeUtils.getNetType(cameraId);
            if (owner.native_xmStartPlayback(file, position, type)) {
                // mCameraId is set only after native start succeeds; the password derivation,
                // setSecurity and the ErrorTextTable lookup below all key on it.
                owner.mCameraId = cameraId;

                String defaultSecurityPsw = SecurityHelper.buildDefaultPassword(owner.mSys.xmGetCurAccount().getmUsername(), owner.mSys.xmFindDevice(owner.mCameraId));
                String newPfwPsw = SecurityHelper.buildPassword(owner.mSys.xmGetCurAccount().getmUsername(), owner.mSys.xmFindDevice(owner.mCameraId));

                // Applies the default key with the account-derived password; setSecurity also
                // stores the default key through ErrorTextTable.putCode for this camera.
                owner.setSecurity(defaultSecurityPsw, newPfwPsw, true);


                    // A non-empty description stored for this camera by an earlier non-default
                    // setSecurity call is applied again as the non-default password.
                    String ed = ErrorTextTable.getDescription(owner.mCameraId);
                    if (!TextUtils.isEmpty(ed)) {
                        owner.setSecurity(ed, "", false);
                    }


                owner.mLogger.log("@xmStartPlayback ==DefaultSecurityPsw ***"
                        + " mCustomPsw:***");

                ModuleManager.runAction(ModuleType.Playback, new StringPair("log", "#native_xmStartPlayback suc"));
                owner.mLogger.logArg("@xmStartPlayback suc---{}", cameraId);

                owner.mIsPlaying = true;
                owner.mIsPlayProcessing = false;
                // The permit is released before onSuc so a listener that calls xmStop from the
                // callback can take it without waiting.
                owner.mPlaySem.release();

                listener.onSuc(owner.mCurPlayId);

                owner.mLogger.log("@xmStartPlayback start over suc== ");
            } else {
                XmErrInfo tmp = SdkRegistry.getInstance().xmGetErrInfo();

                owner.mLogger.log("@xmStartPlayback native_xmStart fai== " + tmp.toString());
                owner.mIsPlaying = false;
                // The camera was locked above, so it is unlocked here; the lock-failure branch
                // below has nothing to unlock.
                owner.native_xmUnlockCamera();
                owner.detachDisplayView();
                owner.mIsPlayProcessing = false;
                owner.mPlaySem.release();

                listener.onErr(tmp);

                owner.mLogger.log("@xmStartPlayback start over fai== " + tmp.toString());
            }

            // Clearing mStartTask lets the next start request pass the already-running check.
            owner.mStartTask = null;
        } else {
            owner.mIsPlaying = false;
            owner.detachDisplayView();
            owner.mIsPlayProcessing = false;
            owner.mPlaySem.release();

            listener.onErr(SdkRegistry.getInstance().xmGetErrInfo());

            owner.mStartTask = null;

            owner.mLogger.log("@xmStartPlayback lock camera error== ");
        }

    }
}
