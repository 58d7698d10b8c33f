package com.nordaren.core.view.decoderView;

import app.puwell.util.log.LogUtil;

import com.nordaren.core.sysInterface.OnStreamCountListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import timer.CountdownTimer;

/**
 * Process-wide one-second counter. Frame callbacks add bytes and counts, and each tick reports
 * them in KB, then starts a new window. Example: 51200 video bytes in one second is reported as
 * 50.
 */
public class StreamRateTimer extends CountdownTimer {

    private List<OnStreamRateListener> rateListeners = new ArrayList<OnStreamRateListener>();

    private OnStreamCountListener countListener;

    private volatile long videoBytes = 0;
    private volatile long audioBytes = 0;

    private volatile int videoCount = 0;
    private volatile int audioCount = 0;

    private static StreamRateTimer instance;

    private StreamRateTimer() {
        super(true, "XmStreamRateTimer");
    }

    /**
     * The next getInstance creates a fresh timer with no listeners.
     */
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
        LogUtil.i("[XmStreamRateTimer]onPlaybackPos mVedioStreamByte: " + videoBytes + ", mAudioStreamByte: "
                        + audioBytes);
        for (int i = 0; i < rateListeners.size(); i++) {
            // Integer division: under 1024 bytes in a window reports 0.
            rateListeners.get(i).onStreamRate(videoBytes / 1024, audioBytes / 1024);
        }
        if (countListener != null) {
            countListener.onStreamCount(videoCount, audioCount);
        }
        Logger.log("[XmStreamRateTimer]mVedioStreamCount:" + videoCount + ", mAudioStreamCount:" + audioCount);

        videoBytes = 0;
        audioBytes = 0;
        videoCount = 0;
        audioCount = 0;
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

    public void onAudioFrame(long audioByte) {

        this.audioBytes += audioByte;
        this.audioCount++;
    }

    public void onVideoFrame(long videoByte) {
        this.videoBytes += videoByte;
        this.videoCount++;
    }

    public void addRateListener(OnStreamRateListener listener) {
        this.rateListeners.add(listener);
    }

    public void setCountListener(OnStreamCountListener countListener) {
        this.countListener = countListener;
    }
}
