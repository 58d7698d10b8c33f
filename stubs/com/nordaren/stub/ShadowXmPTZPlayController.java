/*
 * Stand-in for the native methods of com.nordaren.core.play.XmPTZPlayController, which the SDK's
 * native library (pwnativenetsdk) implements: a camera of the SdkHost model turns step by step,
 * takes a sub picture at each step and the pictures are joined into one panorama.
 */
package com.nordaren.stub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordaren.core.model.XmPtzMode;
import com.nordaren.core.play.XmPTZPlayController;
import com.nordaren.core.sysInterface.OnPTZProcessListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@Implements(value = XmPTZPlayController.class, isInAndroidSdk = false)
public class ShadowXmPTZPlayController {

    private final PlaySession session = new PlaySession();
    private volatile OnPTZProcessListener listener;
    private volatile String subPicPath;
    private Thread sweep;
    private volatile boolean stopped;
    /** The step the sweep goes on from. */
    private volatile int nextStep;
    private int steps;
    private String unionPath;
    private SdkHost.Camera camera;

    @Implementation
    protected synchronized boolean native_startPTZ(int cameraId, String path, int mode, boolean wdr) {
        if (sweep != null && sweep.isAlive()) {
            return SdkHost.get().fail(cameraId, SdkHost.ERR_DEVICE_BUSY, "panorama running");
        }
        if (mode < 0 || mode >= XmPtzMode.values().length || path == null) {
            return SdkHost.get().fail(cameraId, SdkHost.ERR_BAD_ARGUMENT, "no such sweep or no path");
        }
        if (!session.lock(cameraId)) {
            return false;
        }
        camera = SdkHost.get().camera(cameraId);
        // Small, middle and large sweeps take 4, 6 and 8 pictures.
        steps = 4 + 2 * mode;
        unionPath = path;
        nextStep = 0;
        startSweep();
        return true;
    }

    private void startSweep() {
        stopped = false;
        sweep = new Thread(this::runSweep, "stub-ptz-" + camera.id);
        sweep.setDaemon(true);
        sweep.start();
    }

    private void runSweep() {
        while (!stopped && nextStep < steps) {
            int step = nextStep;
            OnPTZProcessListener l = listener;
            if (l != null) {
                l.onGetPTZPos(step);
            }
            String dir = subPicPath;
            if (dir != null) {
                String file = dir + File.separator + "ptz_" + step + ".jpg";
                if (StreamFeed.writePicture(camera, file) && l != null) {
                    try {
                        byte[] bytes = Files.readAllBytes(new File(file).toPath());
                        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        l.onGetPTZSubPicture(bmp, bytes);
                    } catch (IOException e) {
                        l.onPTZError(SdkHost.get().lastError());
                        return;
                    }
                }
            }
            nextStep = step + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (stopped) {
            return;
        }
        OnPTZProcessListener l = listener;
        if (l != null) {
            l.onPictureFetchOver();
        }
        if (!StreamFeed.writePicture(camera, unionPath)) {
            SdkHost.get().fail(camera.id, SdkHost.ERR_FILE, "cannot write " + unionPath);
            if (l != null) {
                l.onPTZError(SdkHost.get().lastError());
            }
            return;
        }
        if (l != null) {
            l.onUnionOver(unionPath);
        }
    }

    @Implementation
    protected synchronized boolean native_stopPTZ() {
        stopped = true;
        if (sweep != null) {
            sweep.interrupt();
            sweep = null;
        }
        session.unlock();
        return true;
    }

    /** Goes on from the step the sweep stopped at. */
    @Implementation
    protected synchronized boolean native_continuePTZ() {
        if (camera == null || session.camera() == 0) {
            return SdkHost.get().fail(0, SdkHost.ERR_OPERATE, "no panorama started");
        }
        if (sweep != null && sweep.isAlive()) {
            return true;
        }
        startSweep();
        return true;
    }

    @Implementation
    protected void native_setPtzSubPicSavePath(String path) {
        subPicPath = path;
    }

    @Implementation
    protected void native_setPTZProcessListener(OnPTZProcessListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected boolean native_xmSetSecurity(String oldPsw, String newPsw, boolean isDefault) {
        return session.setSecurity(oldPsw, newPsw, isDefault);
    }
}
