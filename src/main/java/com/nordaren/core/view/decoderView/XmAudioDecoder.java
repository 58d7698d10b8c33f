package com.nordaren.core.view.decoderView;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.view.decoderView.data.DecodeState;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays the audio of a stream: G711 A-law frames (stream type 2) are expanded to 16-bit PCM,
 * PCM frames (stream type 3) are taken as they are, 8000 Hz mono. Decoded frames wait in a
 * bounded queue that a player thread writes to an AudioTrack, so the stream callback never blocks;
 * isReady() is false while the queue is full. With the audio switch off, frames are dropped.
 * State moves NoInit to Init to Start or pause, then Stop, like the video decoders.
 */
public class XmAudioDecoder implements AudioDecoder {

    private static final int SAMPLE_RATE = 8000;
    /**
     * About two seconds of 40 ms frames.
     */
    private static final int QUEUE_FRAMES = 50;

    private final BlockingQueue<short[]> pcmQueue = new ArrayBlockingQueue<>(QUEUE_FRAMES);
    private DecodeState state = DecodeState.State_NoInit;
    private volatile boolean audioOn = false;
    private AudioTrack track;
    private Thread playerThread;
    private volatile boolean playerRunning;

    @Override
    public synchronized boolean init() {
        if (state.stateCode >= DecodeState.State_Init.stateCode) {
            return true;
        }
        int minBuf = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBuf <= 0) {
            minBuf = SAMPLE_RATE * 2 / 5;
        }
        try {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBuf * 2, AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            e.printStackTrace();
            track = null;
            return false;
        }
        state = DecodeState.State_Init;
        return true;
    }

    @Override
    public synchronized boolean start() {
        if (state.stateCode < DecodeState.State_Init.stateCode) {
            return false;
        }
        if (state.stateCode >= DecodeState.State_Start.stateCode) {
            return true;
        }
        pcmQueue.clear();
        try {
            track.play();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        playerRunning = true;
        playerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                playLoop();
            }
        }, "XmAudioDecoder");
        playerThread.start();
        state = DecodeState.State_Start;
        return true;
    }

    @Override
    public synchronized boolean setPaused(boolean paused) {
        if (state.stateCode < DecodeState.State_Start.stateCode) {
            return false;
        }
        try {
            if (paused) {
                track.pause();
                pcmQueue.clear();
                state = DecodeState.State_pause;
            } else {
                track.play();
                state = DecodeState.State_Start;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean decodeFrame(XmSysDataDef.XmPlayStreamInfo info) {
        if (state != DecodeState.State_Start || !audioOn) {
            return true;
        }
        if (info.buff == null || info.buffersize <= 0) {
            return true;
        }
        int len = Math.min(info.buffersize, info.buff.length);
        short[] pcm;
        if (info.streamType == 2) {
            pcm = new short[len];
            for (int i = 0; i < len; i++) {
                pcm[i] = alawToLinear(info.buff[i]);
            }
        } else if (info.streamType == 3) {
            pcm = new short[len / 2];
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (short) ((info.buff[2 * i] & 0xff) | (info.buff[2 * i + 1] << 8));
            }
        } else {
            return false;
        }
        // A full queue drops the frame rather than holding up the stream.
        return pcmQueue.offer(pcm);
    }

    @Override
    public boolean isReady() {
        return pcmQueue.remainingCapacity() > 0;
    }

    @Override
    public boolean isAudioSwitched() {
        return audioOn;
    }

    @Override
    public void setAudioSwitch(boolean isAudioOn) {
        audioOn = isAudioOn;
        if (!isAudioOn) {
            pcmQueue.clear();
        }
    }

    @Override
    public boolean stopDecode() {
        Thread thread;
        synchronized (this) {
            if (state == DecodeState.State_Stop) {
                return true;
            }
            if (state.stateCode < DecodeState.State_Start.stateCode) {
                return false;
            }
            playerRunning = false;
            thread = playerThread;
            playerThread = null;
            state = DecodeState.State_Stop;
        }
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        synchronized (this) {
            try {
                track.stop();
                track.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pcmQueue.clear();
        }
        return true;
    }

    @Override
    public boolean release2() {
        synchronized (this) {
            if (state == DecodeState.State_NoInit) {
                return true;
            }
        }
        stopDecode();
        synchronized (this) {
            if (track != null) {
                track.release();
                track = null;
            }
            state = DecodeState.State_NoInit;
        }
        return true;
    }

    private void playLoop() {
        while (playerRunning) {
            short[] pcm;
            try {
                pcm = pcmQueue.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            AudioTrack t = track;
            if (pcm != null && t != null && playerRunning) {
                t.write(pcm, 0, pcm.length);
            }
        }
    }

    /**
     * G.711 A-law to 16-bit linear PCM.
     */
    static short alawToLinear(byte alaw) {
        int a = (alaw ^ 0x55) & 0xff;
        int t = (a & 0x0f) << 4;
        int seg = (a & 0x70) >> 4;
        if (seg == 0) {
            t += 8;
        } else {
            t += 0x108;
            t <<= seg - 1;
        }
        return (short) ((a & 0x80) != 0 ? t : -t);
    }
}
