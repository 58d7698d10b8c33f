/*
 * Stand-in for the per-controller play state the SDK's native library (pwnativenetsdk) keeps
 * behind XmRealplayController, XmPlaybackController and XmPTZPlayController: the locked camera,
 * the running stream, the stream keys and the listeners handed in.
 */
package com.nordaren.stub;

import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;

import java.io.File;

/**
 * One controller's connection to one camera.
 */
final class PlaySession {

    private int lockedCamera;
    private StreamFeed feed;
    /** Keys the stream is decrypted with, as last set (empty: none). */
    String oldSecurity = "";
    String newSecurity = "";
    boolean defaultSecurity;
    /** The password was asked for and the stream is still locked. */
    private boolean securityAsked;
    volatile OnSecurityListener securityListener;
    volatile OnXmRecordEventListener recordListener;
    volatile XmSysDataDef.XmPlaybackPosCallback posCallback;

    private static SdkHost host() {
        return SdkHost.get();
    }

    synchronized boolean lock(int camId) {
        if (host().online(camId) == null) {
            return false;
        }
        if (lockedCamera != 0 && lockedCamera != camId) {
            return host().fail(camId, SdkHost.ERR_DEVICE_BUSY, "another camera is locked");
        }
        lockedCamera = camId;
        return true;
    }

    synchronized boolean unlock() {
        stopFeed();
        lockedCamera = 0;
        return true;
    }

    synchronized int camera() {
        return lockedCamera;
    }

    synchronized boolean setSecurity(String oldPsw, String newPsw, boolean isDefault) {
        oldSecurity = oldPsw == null ? "" : oldPsw;
        newSecurity = newPsw == null ? "" : newPsw;
        defaultSecurity = isDefault;
        if (feed != null) {
            checkSecurity(feed.camera, !isDefault);
        }
        return true;
    }

    /**
     * A camera with a stream password sends frames the phone cannot decrypt until one of the keys
     * set is that password: the first time the library asks for it (event 3), a wrong one given by
     * the user is refused (event 4), the right one unlocks the stream (event 0).
     */
    private void checkSecurity(SdkHost.Camera c, boolean userGiven) {
        String psw;
        synchronized (host()) {
            psw = c.securityPsw;
        }
        int event;
        if (psw.isEmpty() || psw.equals(oldSecurity) || psw.equals(newSecurity)) {
            if (!securityAsked) {
                return;
            }
            securityAsked = false;
            event = 0;
        } else if (!securityAsked) {
            securityAsked = true;
            event = 3;
        } else if (userGiven) {
            event = 4;
        } else {
            return;
        }
        OnSecurityListener l = securityListener;
        if (l != null) {
            XmSecurityEvent ev = new XmSecurityEvent();
            ev.setmEventType(event);
            ev.setmSecurityVersion(1);
            l.onSecurityNotify(ev);
        }
    }

    /** Live view of the locked camera (which must be camId). */
    synchronized boolean startLive(int camId, boolean hd) {
        if (lockedCamera != camId) {
            return host().fail(camId, SdkHost.ERR_OPERATE, "camera not locked");
        }
        SdkHost.Camera c = host().online(camId);
        if (c == null) {
            return false;
        }
        stopFeed();
        feed = new StreamFeed(c, hd, System.currentTimeMillis() / 1000, 0, new StreamFeed.Listener() {
            @Override
            public void onPosition(int seconds) {
            }

            @Override
            public void onComplete() {
            }
        });
        feed.start();
        checkSecurity(c, false);
        return true;
    }

    /**
     * Plays a recording of the locked camera from startTime, a percent (0..100) of the file, as
     * the timeline computes it.
     */
    synchronized boolean startPlayback(XmRemoteFile file, int startTime, boolean hd) {
        final int camId = lockedCamera;
        SdkHost.Camera c = camId == 0 ? null : host().online(camId);
        if (c == null) {
            return camId != 0 || host().fail(0, SdkHost.ERR_OPERATE, "camera not locked");
        }
        if (file == null || file.getStartTime() == null || file.getEndTime() == null) {
            return host().fail(camId, SdkHost.ERR_BAD_ARGUMENT, "no file");
        }
        long start = file.getStartTime().toMillis(false) / 1000;
        long end = file.getEndTime().toMillis(false) / 1000;
        boolean exists = false;
        for (SdkHost.Recording r : host().recordings(c, false, (int) start, (int) end)) {
            if (r.start <= start && r.end >= end) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            return host().fail(camId, SdkHost.ERR_FILE, "no such recording");
        }
        long from = start + (end - start) * Math.max(0, startTime) / 100;
        if (from >= end) {
            return host().fail(camId, SdkHost.ERR_BAD_ARGUMENT, "start after the end of the file");
        }
        stopFeed();
        feed = new StreamFeed(c, hd, from, end, new StreamFeed.Listener() {
            @Override
            public void onPosition(int seconds) {
                XmSysDataDef.XmPlaybackPosCallback cb = posCallback;
                if (cb != null) {
                    cb.onPlaybackPos(seconds);
                }
            }

            @Override
            public void onComplete() {
                XmRemotePlayOver over = new XmRemotePlayOver();
                over.setmCameraId(camId);
                host().post(SdkHost.EV_PLAYBACK_COMPLETE, over);
            }
        });
        feed.start();
        return true;
    }

    synchronized boolean stopFeed() {
        if (feed == null) {
            return host().fail(lockedCamera, SdkHost.ERR_OPERATE, "nothing playing");
        }
        feed.stop();
        feed = null;
        securityAsked = false;
        return true;
    }

    /** Where the stream now sent begins, in seconds since 1970; 0 when none is sent. */
    synchronized long playingFrom() {
        return feed == null ? 0 : feed.startSec;
    }

    synchronized boolean isPlaying() {
        return feed != null && feed.isRunning();
    }

    synchronized void setHd(boolean hd) {
        if (feed != null) {
            feed.hd = hd;
        }
    }

    synchronized boolean pause(boolean paused) {
        if (feed == null) {
            return host().fail(lockedCamera, SdkHost.ERR_OPERATE, "nothing playing");
        }
        feed.setPaused(paused);
        return true;
    }

    /** A picture of what is playing, written to path. */
    synchronized boolean capture(String path) {
        if (feed == null) {
            return host().fail(lockedCamera, SdkHost.ERR_OPERATE, "nothing playing");
        }
        if (path == null) {
            return host().fail(lockedCamera, SdkHost.ERR_BAD_ARGUMENT, "no path");
        }
        return StreamFeed.writePicture(feed.camera, path) || host().fail(lockedCamera, SdkHost.ERR_FILE, "cannot write " + path);
    }

    synchronized boolean startRecord(String path) {
        if (feed == null) {
            return host().fail(lockedCamera, SdkHost.ERR_OPERATE, "nothing playing");
        }
        if (path == null || !feed.startRecording(path)) {
            return host().fail(lockedCamera, SdkHost.ERR_FILE, "cannot write " + path);
        }
        return true;
    }

    /** Length of the recording in milliseconds; 0 when none ran. */
    synchronized long stopRecord() {
        return feed == null ? 0 : feed.stopRecording();
    }

    static boolean writable(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path).getParentFile();
        return dir == null || dir.isDirectory() || dir.mkdirs();
    }
}
