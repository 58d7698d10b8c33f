/*
 * Stand-in for the native methods of com.nordaren.core.play.XmFilePlayController, which the SDK's
 * native library (pwnativenetsdk) implements: playing pictures and downloaded cloud recordings
 * from local files (as the cloud storage of the SdkHost model writes them), with their frames
 * going to the stream callback, and checking or copying such files.
 */
package com.nordaren.stub;

import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.play.XmFilePlayController;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@Implements(value = XmFilePlayController.class, isInAndroidSdk = false)
public class ShadowXmFilePlayController {

    /** File read events the controller acts on: the next file is missing / is there. */
    static final int EVENT_NEXT_FILE_MISSING = 11;
    static final int EVENT_NEXT_FILE_EXISTS = 13;
    /** Frame size of the recordings StreamFeed writes. */
    private static final int FRAME = 24;

    private volatile OnXmFileReadListener fileReadListener;
    private volatile OnXmRecordEventListener recordListener;
    private String securityKey = "";
    private String securityFile = "";
    private volatile String playingJpg;
    private volatile Thread cloudPlay;
    private volatile boolean cloudPaused;
    private volatile boolean jumpNext;
    private volatile byte[] lastFrame;
    private volatile FileOutputStream recordOut;
    private volatile long recordedFrames;

    private static SdkHost host() {
        return SdkHost.get();
    }

    private static boolean isJpeg(File f) {
        if (!f.isFile() || f.length() < 2) {
            return false;
        }
        try {
            byte[] head = new byte[2];
            try (java.io.FileInputStream in = new java.io.FileInputStream(f)) {
                if (in.read(head) != 2) {
                    return false;
                }
            }
            return (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8;
        } catch (IOException e) {
            return false;
        }
    }

    /** The camera whose frame or picture was shown last. */
    private SdkHost.Camera currentCamera() {
        byte[] f = lastFrame;
        return f == null || f.length < 4 ? null : host().camera(ByteBuffer.wrap(f).getInt());
    }

    /** The time the cloud frame shown last shows, in seconds since 1970; 0 before the first. */
    public long shownTime() {
        byte[] f = lastFrame;
        return f == null ? 0 : ByteBuffer.wrap(f).getLong(12);
    }

    @Implementation
    protected boolean native_startRecord(String filename) {
        if (cloudPlay == null || !cloudPlay.isAlive()) {
            return host().fail(0, SdkHost.ERR_OPERATE, "nothing playing");
        }
        if (!PlaySession.writable(filename)) {
            return host().fail(0, SdkHost.ERR_FILE, "cannot write " + filename);
        }
        try {
            recordOut = new FileOutputStream(filename);
            recordedFrames = 0;
            return true;
        } catch (IOException e) {
            return host().fail(0, SdkHost.ERR_FILE, e.getMessage());
        }
    }

    @Implementation
    protected long native_stopRecord() {
        FileOutputStream out = recordOut;
        recordOut = null;
        if (out == null) {
            return 0;
        }
        try {
            out.close();
        } catch (IOException e) {
            return 0;
        }
        return recordedFrames * 1000 / StreamFeed.FPS;
    }

    @Implementation
    protected boolean native_capture(String filename, boolean isblock) {
        SdkHost.Camera c = currentCamera();
        if (c == null) {
            return host().fail(0, SdkHost.ERR_OPERATE, "nothing playing");
        }
        return StreamFeed.writePicture(c, filename) || host().fail(c.id, SdkHost.ERR_FILE, "cannot write " + filename);
    }

    @Implementation
    protected boolean native_setSecurity(String securityfile, String securitypath, boolean isdefault) {
        securityKey = securityfile == null ? "" : securityfile;
        securityFile = securitypath == null ? "" : securitypath;
        return true;
    }

    /** The files written here are not encrypted: a JPEG passes with security version 0. */
    @Implementation
    protected XmJpgCheckAck native_checkJpg(String filename) {
        XmJpgCheckAck ack = new XmJpgCheckAck();
        boolean ok = filename != null && isJpeg(new File(filename));
        ack.setCheckRet(ok);
        if (!ok) {
            host().fail(0, SdkHost.ERR_FILE, "no picture " + filename);
            ack.setDecriptErrCode(SdkHost.ERR_FILE);
        }
        return ack;
    }

    @Implementation
    protected boolean native_checkFile(String filename) {
        return filename != null && new File(filename).isFile() || host().fail(0, SdkHost.ERR_FILE, "no file " + filename);
    }

    /** 0 for a plain file, below 0 when there is no such file. */
    @Implementation
    protected int native_getSecurityType(String filename, int fileMode) {
        if (filename == null || !new File(filename).isFile()) {
            host().fail(0, SdkHost.ERR_FILE, "no file " + filename);
            return -1;
        }
        return 0;
    }

    @Implementation
    protected boolean native_clearSecurity() {
        securityKey = "";
        securityFile = "";
        return true;
    }

    /** Shows the picture: one picture frame to the stream callback. */
    @Implementation
    protected boolean native_playJpg(String path) {
        File f = path == null ? null : new File(path);
        if (f == null || !isJpeg(f)) {
            return host().fail(0, SdkHost.ERR_FILE, "no picture " + path);
        }
        byte[] data;
        try {
            data = Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            return host().fail(0, SdkHost.ERR_FILE, e.getMessage());
        }
        playingJpg = path;
        XmSysDataDef.XmPlayStreamCallback cb = host().streamCallback;
        if (cb != null && cb.isReadyToCallback(8)) {
            XmSysDataDef.XmPlayStreamInfo info = new XmSysDataDef.XmPlayStreamInfo();
            info.streamType = 8;
            info.buff = data;
            info.buffersize = data.length;
            info.jpgFilename = path;
            if (cb.isNeedStreamCallback(info)) {
                cb.onPlayStreamCallback(info);
            }
        }
        return true;
    }

    @Implementation
    protected boolean native_resumePlay() {
        return native_resumeCloudFile();
    }

    @Implementation
    protected boolean native_pausePlay() {
        return native_pauseCloudFile();
    }

    @Implementation
    protected boolean native_setRecordListener(OnXmRecordEventListener onXmRecordEventListener) {
        recordListener = onXmRecordEventListener;
        return true;
    }

    @Implementation
    protected boolean native_startMP4Record(String filename, boolean isblock) {
        return native_startRecord(filename);
    }

    @Implementation
    protected long native_stopMP4Record() {
        return native_stopRecord();
    }

    @Implementation
    protected boolean native_stop_playfile() {
        return native_stopCloudFile();
    }

    @Implementation
    protected boolean native_cloud_capture(String filename, boolean isblock, boolean isfisheye) {
        return native_capture(filename, isblock);
    }

    @Implementation
    protected boolean native_stopJpg() {
        playingJpg = null;
        return true;
    }

    /** The files written here are plain, so decrypting is a copy. */
    private static boolean copy(String from, String to) {
        if (from == null || to == null || !new File(from).isFile()) {
            return host().fail(0, SdkHost.ERR_FILE, "no file " + from);
        }
        try {
            File target = new File(to);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            Files.copy(new File(from).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return host().fail(0, SdkHost.ERR_FILE, e.getMessage());
        }
    }

    @Implementation
    protected boolean native_decryptionJpg(String filename, String toFileName) {
        return copy(filename, toFileName);
    }

    @Implementation
    protected boolean native_pauseCloudFile() {
        if (cloudPlay == null || !cloudPlay.isAlive()) {
            return host().fail(0, SdkHost.ERR_OPERATE, "nothing playing");
        }
        cloudPaused = true;
        return true;
    }

    /**
     * Plays the cloud recordings from from_time to to_time (seconds since 1970) that the index
     * files in the folder m3u8file list, in time order, each from its segment file in that folder;
     * one not there yet is reported missing (event 11) for the caller to download, and playing
     * going on into the next one reports it (event 13).
     */
    @Implementation
    protected synchronized boolean native_playCloudFile(String m3u8file, long from_time, long to_time) {
        if (cloudPlay != null && cloudPlay.isAlive()) {
            return host().fail(0, SdkHost.ERR_DEVICE_BUSY, "already playing");
        }
        if (m3u8file == null || !new File(m3u8file).isDirectory()) {
            return host().fail(0, SdkHost.ERR_FILE, "no folder " + m3u8file);
        }
        List<XmCloudInfo> recordings = ShadowXmSysApi.parseCloudIndex(m3u8file, from_time, to_time);
        if (recordings.isEmpty()) {
            return host().fail(0, SdkHost.ERR_FILE, "no recording in " + m3u8file);
        }
        recordings.sort(Comparator.comparingInt(XmCloudInfo::getBegintime));
        final List<String> segments = new ArrayList<>();
        for (XmCloudInfo r : recordings) {
            segments.add(r.getCloudFilePath());
        }
        cloudPaused = false;
        jumpNext = false;
        cloudPlay = new Thread(() -> playSegments(segments, from_time, to_time), "stub-fileplay");
        cloudPlay.setDaemon(true);
        cloudPlay.start();
        return true;
    }

    private void fileEvent(int type, String missing, String next, long curMs, long totalMs) {
        OnXmFileReadListener l = fileReadListener;
        if (l == null) {
            return;
        }
        XmFileReadEvent e = new XmFileReadEvent();
        e.setmEventType(type);
        e.setmNotExitFileName(missing);
        e.setmNextExitFileName(next);
        e.setCurMs(curMs);
        e.setTotalMs(totalMs);
        l.onFileReadEvent(e);
    }

    /** Whether the calling play thread was stopped (it is no longer the one playing). */
    private boolean stopped() {
        return cloudPlay != Thread.currentThread();
    }

    private void playSegments(List<String> segments, long from, long to) {
        for (int i = 0; i < segments.size() && !stopped(); i++) {
            String seg = segments.get(i);
            File f = new File(seg);
            if (!f.isFile()) {
                fileEvent(EVENT_NEXT_FILE_MISSING, seg, null, 0, 0);
                // Waits until the file is there and playing goes on (resume), or until the
                // caller skips it (jump: one that could not be downloaded is not read below).
                while (!stopped() && !jumpNext && !(f.isFile() && !cloudPaused)) {
                    sleep();
                }
                jumpNext = false;
                cloudPaused = false;
                if (stopped()) {
                    break;
                }
            }
            if (i > 0) {
                fileEvent(EVENT_NEXT_FILE_EXISTS, null, seg, 0, 0);
            }
            byte[] data;
            try {
                data = Files.readAllBytes(f.toPath());
            } catch (IOException e) {
                host().fail(0, SdkHost.ERR_FILE, e.getMessage());
                continue;
            }
            for (int off = 0; off + FRAME <= data.length && !stopped(); ) {
                if (cloudPaused) {
                    sleep();
                    continue;
                }
                byte[] frame = new byte[FRAME];
                System.arraycopy(data, off, frame, 0, FRAME);
                off += FRAME;
                long t = ByteBuffer.wrap(frame).getLong(12);
                if ((from > 0 && t < from) || (to > 0 && t > to)) {
                    continue;
                }
                lastFrame = frame;
                StreamFeed.deliver(Arrays.copyOf(frame, StreamFeed.HD_FRAME_BYTES), true);
                FileOutputStream out = recordOut;
                if (out != null) {
                    try {
                        out.write(frame);
                        recordedFrames++;
                    } catch (IOException e) {
                        recordOut = null;
                    }
                }
                sleep();
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(1000 / StreamFeed.FPS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Implementation
    protected boolean native_resumeCloudFile() {
        if (cloudPlay == null || !cloudPlay.isAlive()) {
            return host().fail(0, SdkHost.ERR_OPERATE, "nothing playing");
        }
        cloudPaused = false;
        return true;
    }

    @Implementation
    protected synchronized boolean native_stopCloudFile() {
        Thread play = cloudPlay;
        cloudPlay = null;
        if (play != null && play != Thread.currentThread()) {
            play.interrupt();
            try {
                play.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        native_stopRecord();
        return true;
    }

    @Implementation
    protected boolean native_jumptoNextCfile() {
        if (cloudPlay == null || !cloudPlay.isAlive()) {
            return host().fail(0, SdkHost.ERR_OPERATE, "nothing playing");
        }
        jumpNext = true;
        return true;
    }

    @Implementation
    protected boolean native_setFileReadLisener(OnXmFileReadListener xmFileReadListener) {
        fileReadListener = xmFileReadListener;
        return true;
    }

    @Implementation
    protected boolean native_decryptionfile(String filename, String toFileName) {
        return copy(filename, toFileName);
    }

    @Implementation
    protected boolean native_finishdecryptionfile() {
        return true;
    }
}
