package app.puwell.voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays a symbol string from DataEncoder as a row of sine tones through the speaker: each symbol
 * sounds for TONE_MS at the frequency the table from setFreqs gives for its index in
 * DataEncoder.SYMBOLS. play() returns at once and plays on a thread of its own; a play asked for
 * while one is running is ignored. stop() ends the running play after the current tone.
 */
public class VoicePlayer {

    private static final int SAMPLE_RATE = 44100;
    private static final int TONE_MS = 60;
    /**
     * Fade in and out of each tone, to keep the edges from clicking.
     */
    private static final int FADE_SAMPLES = SAMPLE_RATE * 5 / 1000;

    private VoicePlayerListener listener;
    private int[] freqs = new int[0];
    private boolean busy = false;
    private volatile boolean stopRequested = false;

    public void setListener(VoicePlayerListener listener) {
        this.listener = listener;
    }

    public synchronized void setFreqs(int[] freqs) {
        this.freqs = freqs.clone();
    }

    public void play(final String symbols) {
        final int[] table;
        synchronized (this) {
            if (busy || symbols == null) {
                return;
            }
            busy = true;
            stopRequested = false;
            table = freqs;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                playTones(symbols, table);
            }
        }, "VoicePlayer").start();
    }

    public void stop() {
        stopRequested = true;
    }

    private void playTones(String symbols, int[] table) {
        VoicePlayerListener l = listener;
        if (l != null) {
            l.onPlayStart(this);
        }
        int toneSamples = SAMPLE_RATE * TONE_MS / 1000;
        AudioTrack track = null;
        try {
            int minBuf = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            int bufferBytes = Math.max(minBuf, toneSamples * 2);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferBytes, AudioTrack.MODE_STREAM);
            track.play();
            short[] tone = new short[toneSamples];
            for (int i = 0; i < symbols.length() && !stopRequested; i++) {
                int index = DataEncoder.SYMBOLS.indexOf(symbols.charAt(i));
                if (index < 0 || index >= table.length) {
                    continue;
                }
                fillTone(tone, table[index]);
                track.write(tone, 0, tone.length);
            }
            track.stop();
            // In stream mode stop() still plays what the buffer holds; release() would cut that
            // off, so the buffer's length (2 bytes a sample) is waited out first.
            Thread.sleep(bufferBytes / 2 * 1000L / SAMPLE_RATE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (track != null) {
                track.release();
            }
        }
        synchronized (this) {
            busy = false;
        }
        if (l != null) {
            l.onPlayEnd(this);
        }
    }

    private static void fillTone(short[] out, int freq) {
        double step = 2 * Math.PI * freq / SAMPLE_RATE;
        for (int i = 0; i < out.length; i++) {
            double gain = 1.0;
            if (i < FADE_SAMPLES) {
                gain = (double) i / FADE_SAMPLES;
            } else if (i >= out.length - FADE_SAMPLES) {
                gain = (double) (out.length - 1 - i) / FADE_SAMPLES;
            }
            out[i] = (short) (Math.sin(step * i) * gain * Short.MAX_VALUE * 0.8);
        }
    }
}
