/*
 * Stand-in for the native methods of com.nordaren.core.play.XmRealplayController, which the SDK's
 * native library (pwnativenetsdk) implements: the live view of a camera of the SdkHost model,
 * whose frames go to the stream callback.
 */
package com.nordaren.stub;

import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.play.XmRealplayController;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = XmRealplayController.class, isInAndroidSdk = false)
public class ShadowXmRealplayController {

    private final PlaySession session = new PlaySession();

    /** Streams below high definition come from the camera's sub stream. */
    private static boolean isHd(int mode) {
        return mode != XmStreamMode.ModeFluency.ordinal() && mode != XmStreamMode.ModeFluency_DR.ordinal();
    }

    @Implementation
    protected boolean native_xmLockCamera(int cameraId) {
        return session.lock(cameraId);
    }

    @Implementation
    protected boolean native_xmUnlockCamera() {
        return session.unlock();
    }

    @Implementation
    protected boolean native_xmStartRealplay(int cameraId, int bindIpType, int netType) {
        SdkHost.Camera c = SdkHost.get().online(cameraId);
        if (c == null) {
            return false;
        }
        Object mode = c.getSetting("streamMode");
        return session.startLive(cameraId, mode == null || isHd((Integer) mode));
    }

    @Implementation
    protected boolean native_xmStopRealplay() {
        return session.stopFeed();
    }

    @Implementation
    protected int native_xmGetStreamMode() {
        SdkHost.Camera c = SdkHost.get().camera(session.camera());
        Object mode = c == null ? null : c.getSetting("streamMode");
        return mode == null ? XmStreamMode.ModeAdapter.ordinal() : (Integer) mode;
    }

    @Implementation
    protected boolean native_xmSwitchStream(int streamMode) {
        SdkHost.Camera c = SdkHost.get().online(session.camera());
        if (c == null) {
            return false;
        }
        if (streamMode < 0 || streamMode >= XmStreamMode.values().length) {
            return SdkHost.get().fail(c.id, SdkHost.ERR_BAD_ARGUMENT, "no such stream mode");
        }
        c.put("streamMode", streamMode);
        session.setHd(isHd(streamMode));
        return true;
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
    protected boolean native_setRecordListener(OnXmRecordEventListener listener) {
        session.recordListener = listener;
        return true;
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
}
