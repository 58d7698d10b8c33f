package utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

/**
 * Short sounds from res/raw (the alarm beep), loaded once into a SoundPool and played by their
 * resource id.
 */
public class SoundPlayer {

    private static SoundPool soundPool;
    /** raw resource id to SoundPool sound id */
    private static final SparseIntArray sounds = new SparseIntArray();
    /** raw resource id to the uptime of its last play */
    private static final SparseLongArray lastPlayed = new SparseLongArray();

    public static synchronized void load(Context context, int resId) {
        if (soundPool == null) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attributes).build();
        }
        if (sounds.indexOfKey(resId) < 0) {
            sounds.put(resId, soundPool.load(context.getApplicationContext(), resId, 1));
        }
    }

    /**
     * Plays a loaded sound once. A call within minIntervalMs of the last play of the same sound is
     * dropped, so a burst of alarms beeps once. onPlayed (may be null) runs after a play.
     */
    public static synchronized void play(int resId, long minIntervalMs, Runnable onPlayed) {
        if (soundPool == null || sounds.indexOfKey(resId) < 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long last = lastPlayed.get(resId, -1L);
        if (last >= 0 && now - last < minIntervalMs) {
            return;
        }
        lastPlayed.put(resId, now);
        soundPool.play(sounds.get(resId), 1f, 1f, 1, 0, 1f);
        if (onPlayed != null) {
            onPlayed.run();
        }
    }

    /**
     * Unloads the sound; the pool itself is released with the last sound. onReleased (may be
     * null) runs afterwards.
     */
    public static synchronized void release(int resId, Runnable onReleased) {
        if (soundPool != null && sounds.indexOfKey(resId) >= 0) {
            soundPool.unload(sounds.get(resId));
            sounds.delete(resId);
            lastPlayed.delete(resId);
            if (sounds.size() == 0) {
                soundPool.release();
                soundPool = null;
            }
        }
        if (onReleased != null) {
            onReleased.run();
        }
    }
}
