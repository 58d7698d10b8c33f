/*
 * Runs a decode thread that keeps draining decoded frames from a MediaCodecDecoder, reports each
 * to a DecodeListener, and paces itself to a frame interval. While no decoder is set, the thread
 * blocks on a condition. Both setDecoder with a non-null decoder and stop signal that condition
 * under the same lock. Call run on its own thread, then call stop to end the loop.
 */
package com.nordaren.core.view.decoderView;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class DecodeLoop implements Runnable {
    private DecodeListener callback;
    private MediaCodecDecoder decoder;
    private ReentrantLock lock = new ReentrantLock();
    private Condition decoderAvailable;
    private volatile boolean stopped = false;
    /**
     * Target length of one loop iteration in milliseconds, 50 until setFrameRate is called.
     */
    private int frameIntervalMs = 50;

    public DecodeLoop(DecodeListener decodeListener) {
        this.decoderAvailable = this.lock.newCondition();
        this.callback = decodeListener;
    }

    public void stop() {
        this.lock.lock();
        this.stopped = true;
        try {
            this.decoderAvailable.signalAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.lock.unlock();
    }

    public void setDecoder(MediaCodecDecoder decoder2) {
        this.decoder = decoder2;
        if (decoder2 != null) {
            this.lock.lock();
            try {
                this.decoderAvailable.signalAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.lock.unlock();
        }
    }

    public synchronized void setFrameRate(int fps) {
        if (fps == 0) {
            fps = 20;
        }
        // Integer division happens before the 0.95 factor: 30 fps gives 1000/30 = 33, then 31.35,
        // truncated to 31 ms. An fps of 0 falls back to 20, giving 47 ms.
        this.frameIntervalMs = (int) (0.95f * (1000 / fps));
    }

    @Override
    public void run() {
        while (!this.stopped) {
            if (this.decoder != null) {
                long couldProcessByFrameInterval = System.currentTimeMillis();
                try {
                    // Only a non-negative result counts as a frame and only -4, an exception
                    // inside the decoder, as an error. Lock timeouts, try-again and buffer or
                    // format changes simply loop again.
                    int reason = this.decoder.dequeueOutput(true, null);
                    if (reason >= 0) {
                        this.callback.onFrameDecoded();
                    }
                    if (reason == -4) {
                        this.callback.onDecodeError();
                    }
                } catch (Exception e) {
                    this.callback.onDecodeError();
                }
                long couldProcessByFrameInterval2 = System.currentTimeMillis() - couldProcessByFrameInterval;
                // Sleeps only for what is left of the interval: with 31 ms and a 12 ms dequeue it
                // sleeps 19 ms, and slower dequeues skip the sleep.
                long n = ((long) this.frameIntervalMs) - couldProcessByFrameInterval2;
                if (n > 0) {
                    try {
                        Thread.sleep(n);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } else {
                this.lock.lock();
                // stopped and decoder are rechecked under the same lock stop() and setDecoder()
                // signal with, so a stop or decoder set before the await is not missed.
                if (!this.stopped && this.decoder == null) {
                    try {
                        this.decoderAvailable.await();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
                this.lock.unlock();
            }
        }
    }
}
