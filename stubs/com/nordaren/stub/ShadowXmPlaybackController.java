/*
 * Stand-in for the native methods of com.nordaren.core.play.XmPlaybackController, which the SDK's
 * native library (pwnativenetsdk) implements: playing back a TF-card recording of a camera of the
 * SdkHost model, with its frames going to the stream callback.
 */
package com.nordaren.stub;

import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.play.XmPlaybackController;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = XmPlaybackController.class, isInAndroidSdk = false)
public class ShadowXmPlaybackController {

    private final PlaySession session = new PlaySession();

    /** Where the recording now playing was started, in seconds since 1970; 0 when none plays. */
    public long playingFrom() {
        return session.playingFrom();
    }

    @Implementation
    protected boolean native_continuePlayback(XmRemoteFile file, int startTime) {
        return session.startPlayback(file, startTime, true);
    }

    @Implementation
    protected boolean native_xmStartPlayback(XmRemoteFile file, int startTime, int netType) {
        return session.startPlayback(file, startTime, true);
    }

    @Implementation
    protected boolean native_xmUnlockCamera() {
        return session.unlock();
    }

    @Implementation
    protected boolean native_xmLockCamera(int cameraId) {
        return session.lock(cameraId);
    }

    @Implementation
    protected boolean native_xmStopPlayback() {
        return session.stopFeed();
    }

    /** Stops the stream but keeps the camera locked. */
    @Implementation
    protected boolean native_justStopPlayback() {
        session.stopFeed();
        return true;
    }

    @Implementation
    protected boolean native_setRecordListener(OnXmRecordEventListener listener) {
        session.recordListener = listener;
        return true;
    }

    @Implementation
    protected void native_xmSetPlaybackPosCallback(XmSysDataDef.XmPlaybackPosCallback listener) {
        session.posCallback = listener;
    }

    @Implementation
    protected boolean native_xmSetSecurity(String oldPsw, String newPsw, boolean isDefault) {
        return session.setSecurity(oldPsw, newPsw, isDefault);
    }

    @Implementation
    protected void native_setSecurityListener(OnSecurityListener listener) {
        session.securityListener = listener;
    }

    @Implementation
    protected boolean native_capture(String path, boolean isfullPic, boolean autoNameFix) {
        return session.capture(path);
    }

    @Implementation
    protected boolean native_startMP4Record(String path, boolean recordHd) {
        return session.startRecord(path);
    }

    @Implementation
    protected long native_stopMP4Record() {
        return session.stopRecord();
    }

    @Implementation
    protected boolean native_startRecord(String path) {
        return session.startRecord(path);
    }

    @Implementation
    protected long native_stopRecord() {
        return session.stopRecord();
    }
}
