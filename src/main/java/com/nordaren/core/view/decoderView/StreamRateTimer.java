/*
 * A singleton timer that measures stream throughput. Decoding code adds each frame's byte size
 * through onVideoFrame and onAudioFrame, and each tick snapshots and zeroes the counters under
 * counterLock. It then reports kilobytes to every rate listener and frame counts to the single
 * count listener. release stops and drops the instance, so the next getInstance builds a fresh
 * timer.
 */
package com.nordaren.core.view.decoderView;

import app.puwell.util.log.LogUtil;

import com.nordaren.core.sysInterface.OnStreamCountListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import logging.Logger;
import timer.CountdownTimer;

public class StreamRateTimer extends CountdownTimer {

    /**
     * A copy-on-write list lets listeners be added while onTick is iterating over it.
     */
    private List<OnStreamRateListener> rateListeners = new CopyOnWriteArrayList<OnStreamRateListener>();

    private OnStreamCountListener countListener;

    /**
     * The counters are volatile, but every update goes through counterLock, because += and ++ are
     * not atomic.
     */
    private volatile long videoBytes = 0;
    private volatile long audioBytes = 0;

    private volatile int videoCount = 0;
    private volatile int audioCount = 0;

    private final Object counterLock = new Object();

    /**
     * Volatile so that double-checked locking in getInstance and release never exposes a
     * half-built instance.
     */
    private static volatile StreamRateTimer instance;

    private StreamRateTimer() {
        super(true, "XmStreamRateTimer");
    }

    public static void release() {
        if (instance != null) {
            synchronized (StreamRateTimer.class) {
                if (instance != null) {
                    instance.stop();
                    instance = null;
                }
            }
        }
    }

    public static StreamRateTimer getInstance() {

        if (instance == null) {
            synchronized (StreamRateTimer.class) {
                if (instance == null) {
                    instance = new StreamRateTimer();
                }
            }
        }
        return instance;
    }


    /**
     * Counters are zeroed here and again in the start overload it calls, so each run measures from
     * zero.
     */
    public void start() {
        videoBytes = 0;
        audioBytes = 0;
        videoCount = 0;
        audioCount = 0;
        LogUtil.d("[XmStreamRateTimer]XmTimer start.");
        start(1*1000, true);
    }


    @Override
    public void onTick() {
        Thread.currentThread().setName("StreamRate");
        long video;
        long audio;
        int vCount;
        int aCount;
        // Reading and zeroing happen in one locked block, so a frame added at the same moment
        // falls wholly into this tick or the next, never lost or counted twice.
        synchronized (counterLock) {
            video = videoBytes;
            audio = audioBytes;
            vCount = videoCount;
            aCount = audioCount;
            videoBytes = 0;
            audioBytes = 0;
            videoCount = 0;
            audioCount = 0;
        }
        LogUtil.i("[XmStreamRateTimer]onPlaybackPos mVedioStreamByte: " + video + ", mAudioStreamByte: "
                        + audio);
        // Listeners run outside the lock so slow ones do not block frame threads. Integer division
        // truncates: 307200 video bytes report as 300, and 1023 bytes report as 0.
        for (int i = 0; i < rateListeners.size(); i++) {
            rateListeners.get(i).onStreamRate(video / 1024, audio / 1024);
        }
        // Counts are raw frames per tick, not bytes.
        if (countListener != null) {
            countListener.onStreamCount(vCount, aCount);
        }
        Logger.log("[XmStreamRateTimer]mVedioStreamCount:" + vCount + ", mAudioStreamCount:" + aCount);
    }

    @Override
    @Deprecated
    public synchronized void startAt(long timeInMillis) {
        videoBytes = 0;
        audioBytes = 0;
        videoCount = 0;
        audioCount = 0;
        super.startAt(timeInMillis);
    }

    @Override
    @Deprecated
    public synchronized void start(long delayInMills, boolean ordered) {
        videoBytes = 0;
        audioBytes = 0;
        videoCount = 0;
        audioCount = 0;
        super.start(delayInMills, ordered);
    }

    /**
     * Adds the frame's size and counts one frame; a tick reports and resets both totals.
     */
    public void onAudioFrame(long audioByte) {

        synchronized (counterLock) {
            this.audioBytes += audioByte;
            this.audioCount++;
        }
    }

    public void onVideoFrame(long videoByte) {
        synchronized (counterLock) {
            this.videoBytes += videoByte;
            this.videoCount++;
        }
    }

    public void addRateListener(OnStreamRateListener listener) {
        this.rateListeners.add(listener);
    }

    public void setCountListener(OnStreamCountListener countListener) {
        this.countListener = countListener;
    }
}
