package audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records the phone microphone for a talk session: 8000 Hz mono 16-bit PCM. readData() does not
 * block; it returns what was recorded since the last call, and getVolume() the level of that
 * data. getRecordState() is -2 when recording could not start, which on Android means the
 * RECORD_AUDIO permission is missing.
 */
public class TalkAudioRecorder {

    private static final int STATE_IDLE = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_NO_PERMISSION = -2;

    private static final int SAMPLE_RATE = 8000;
    /**
     * Largest chunk readData returns: 80 ms of audio.
     */
    private static final int MAX_READ_BYTES = SAMPLE_RATE * 2 * 80 / 1000;

    private AudioRecord record;
    private int recordState = STATE_IDLE;
    private volatile int volume = 0;

    public synchronized void startRecord() {
        if (recordState == STATE_RECORDING) {
            return;
        }
        int minBuf = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBuf <= 0) {
            minBuf = MAX_READ_BYTES;
        }
        try {
            if (record == null) {
                record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(minBuf, MAX_READ_BYTES) * 4);
            }
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                releaseRecord();
                recordState = STATE_NO_PERMISSION;
                return;
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                releaseRecord();
                recordState = STATE_NO_PERMISSION;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecord();
            recordState = STATE_NO_PERMISSION;
            return;
        }
        volume = 0;
        recordState = STATE_RECORDING;
    }

    public synchronized int getRecordState() {
        return recordState;
    }

    /**
     * The PCM recorded since the last call, or null when nothing new was recorded or no
     * recording runs.
     */
    public byte[] readData() {
        AudioRecord r;
        synchronized (this) {
            if (recordState != STATE_RECORDING || record == null) {
                return null;
            }
            r = record;
        }
        byte[] buf = new byte[MAX_READ_BYTES];
        int n;
        try {
            n = r.read(buf, 0, buf.length, AudioRecord.READ_NON_BLOCKING);
        } catch (Exception e) {
            return null;
        }
        if (n <= 0) {
            return null;
        }
        // Whole samples only.
        n &= ~1;
        byte[] data = new byte[n];
        System.arraycopy(buf, 0, data, 0, n);
        volume = levelOf(data);
        return data;
    }

    /**
     * Level of the last data read, 0 to 100 (decibels over one sample step).
     */
    public int getVolume() {
        return volume;
    }

    public synchronized void stopRecord() {
        if (record != null && recordState == STATE_RECORDING) {
            try {
                record.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (recordState == STATE_RECORDING) {
            recordState = STATE_IDLE;
        }
        volume = 0;
    }

    public synchronized void release() {
        stopRecord();
        releaseRecord();
    }

    private void releaseRecord() {
        if (record != null) {
            try {
                record.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            record = null;
        }
    }

    private static int levelOf(byte[] pcm) {
        int samples = pcm.length / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / samples);
        if (rms < 1) {
            return 0;
        }
        int db = (int) (20 * Math.log10(rms));
        return Math.max(0, Math.min(100, db));
    }
}
