/*
 * Stand-in for the stream a camera sends through the SDK's native library (pwnativenetsdk): a
 * thread that hands the camera's frames to the stream callback set with native_xmSetStreamCb,
 * as the native library does for a live view or a recording played back.
 */
package com.nordaren.stub;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.nordaren.core.model.XmSysDataDef;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Frames of one camera, from a start time on, at a fixed rate until stopped or until the end
 * time (0: open-ended, a live view).
 */
final class StreamFeed implements Runnable {

    static final int FPS = 15;
    /** A live frame as sent over the network: the main stream about 8 KB, the sub stream 2 KB. */
    static final int HD_FRAME_BYTES = 8192;
    static final int SD_FRAME_BYTES = 2048;

    interface Listener {
        /** Seconds played since the start. */
        void onPosition(int seconds);

        /** The end time was reached. */
        void onComplete();
    }

    final SdkHost.Camera camera;
    /** Main (high definition) stream, else the sub stream. */
    volatile boolean hd;
    final long startSec;
    final long endSec;
    private final Listener listener;
    private volatile boolean stopped;
    private volatile boolean paused;
    private Thread thread;
    /** The frame last sent, kept for captures and recordings. */
    volatile byte[] lastFrame;
    /** While set, every frame sent is appended here (a recording in progress). */
    volatile FileOutputStream recordOut;
    volatile long recordedFrames;

    StreamFeed(SdkHost.Camera camera, boolean hd, long startSec, long endSec, Listener listener) {
        this.camera = camera;
        this.hd = hd;
        this.startSec = startSec;
        this.endSec = endSec;
        this.listener = listener;
    }

    void start() {
        thread = new Thread(this, "stub-stream-" + camera.id);
        thread.setDaemon(true);
        thread.start();
    }

    void stop() {
        stopped = true;
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        stopRecording();
    }

    void setPaused(boolean paused) {
        this.paused = paused;
    }

    boolean isPaused() {
        return paused;
    }

    boolean isRunning() {
        return !stopped;
    }

    boolean startRecording(String path) {
        File f = new File(path);
        File dir = f.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try {
            recordOut = new FileOutputStream(f);
            recordedFrames = 0;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Ends a recording; its length in milliseconds, or 0 when none was running. */
    long stopRecording() {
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
        return recordedFrames * 1000 / FPS;
    }

    @Override
    public void run() {
        long frame = 0;
        int lastPos = -1;
        while (!stopped) {
            if (!paused) {
                long t = startSec + frame / FPS;
                if (endSec > 0 && t >= endSec) {
                    stopped = true;
                    listener.onComplete();
                    break;
                }
                byte[] data = frameBytes(camera, frame, t);
                lastFrame = data;
                deliver(Arrays.copyOf(data, hd ? HD_FRAME_BYTES : SD_FRAME_BYTES), hd);
                FileOutputStream out = recordOut;
                if (out != null) {
                    try {
                        out.write(data);
                        recordedFrames++;
                    } catch (IOException e) {
                        recordOut = null;
                    }
                }
                int pos = (int) (frame / FPS);
                if (pos != lastPos) {
                    lastPos = pos;
                    listener.onPosition(pos);
                }
                frame++;
            }
            try {
                Thread.sleep(1000 / FPS);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /** Hands one video frame to the stream callback, as the library does for each frame. */
    static void deliver(byte[] data, boolean hd) {
        XmSysDataDef.XmPlayStreamCallback cb = SdkHost.get().streamCallback;
        if (cb == null || !cb.isReadyToCallback(0)) {
            return;
        }
        XmSysDataDef.XmPlayStreamInfo info = new XmSysDataDef.XmPlayStreamInfo();
        info.streamType = 0;
        info.buff = data;
        info.buffersize = data.length;
        info.width = hd ? 1920 : 640;
        info.height = hd ? 1080 : 360;
        info.fps = FPS;
        if (cb.isNeedStreamCallback(info)) {
            cb.onPlayStreamCallback(info);
        }
    }

    /** One frame: camera id, frame number and time it shows, as the camera encodes them. */
    static byte[] frameBytes(SdkHost.Camera camera, long frame, long timeSec) {
        ByteBuffer b = ByteBuffer.allocate(24);
        b.putInt(camera.id);
        b.putLong(frame);
        b.putLong(timeSec);
        b.putInt(0);
        return b.array();
    }

    /** Writes a picture of what the camera sees (a JPEG) to path. */
    static boolean writePicture(SdkHost.Camera camera, String path) {
        File f = new File(path);
        File dir = f.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // The scene at the sub stream's size, tinted per camera.
        int width = 640;
        int height = 360;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = Color.rgb((x + camera.id * 53) & 0xff, (y + camera.id * 97) & 0xff,
                        (x ^ y) & 0xff);
            }
        }
        Bitmap bmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            return bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            bmp.recycle();
        }
    }
}
