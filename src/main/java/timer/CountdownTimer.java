package timer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A restartable timer that calls onTick after a delay, once or repeatedly with that period. Ticks
 * run on the main looper, or on a thread of the timer's own (named after the timer) when it is not
 * attached to the main looper. stop() cancels pending ticks; start again after stop.
 */
public abstract class CountdownTimer {

    private final boolean mainLooper;
    private final String name;
    private final Object lock = new Object();

    private Handler handler;
    private HandlerThread thread;
    /** Bumped by every start and stop, so a tick posted for an older run is dropped. */
    private int generation;
    /** True from a start until stop, or until the single tick of a non-repeating run. */
    private boolean running;

    public CountdownTimer(boolean mainLooper) {
        this(mainLooper, "CountdownTimer");
    }

    public CountdownTimer(boolean mainLooper, String name) {
        this.mainLooper = mainLooper;
        this.name = name;
    }

    /** Called on every tick. */
    public abstract void onTick();

    /**
     * First tick after periodMillis; with repeat, then every periodMillis until stop. Replaces a
     * run already in progress.
     */
    public void start(long periodMillis, boolean repeat) {
        schedule(periodMillis, repeat ? periodMillis : -1L);
    }

    /** One tick after delayMillis. Replaces a run already in progress. */
    public void startDelayed(long delayMillis) {
        schedule(delayMillis, -1L);
    }

    /** One tick at the wall-clock time timeInMillis (at once if it has passed). */
    public synchronized void startAt(long timeInMillis) {
        schedule(Math.max(0L, timeInMillis - System.currentTimeMillis()), -1L);
    }

    /** Whether a tick is still to come: started and neither stopped nor done with its one tick. */
    public boolean isRunning() {
        synchronized (lock) {
            return running;
        }
    }

    /** Cancels pending ticks; a tick already running finishes. */
    public void stop() {
        synchronized (lock) {
            generation++;
            running = false;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (thread != null) {
                thread.quitSafely();
                thread = null;
                handler = null;
            }
        }
    }

    private void schedule(long delayMillis, final long periodMillis) {
        synchronized (lock) {
            generation++;
            running = true;
            final int run = generation;
            Handler h = handler();
            h.removeCallbacksAndMessages(null);
            h.postAtTime(new Tick(run, periodMillis), lock, SystemClock.uptimeMillis() + Math.max(0L, delayMillis));
        }
    }

    private Handler handler() {
        if (handler == null) {
            if (mainLooper) {
                handler = new Handler(Looper.getMainLooper());
            } else {
                thread = new HandlerThread(name);
                thread.start();
                handler = new Handler(thread.getLooper());
            }
        }
        return handler;
    }

    private final class Tick implements Runnable {
        private final int run;
        private final long periodMillis;

        Tick(int run, long periodMillis) {
            this.run = run;
            this.periodMillis = periodMillis;
        }

        @Override
        public void run() {
            synchronized (lock) {
                if (run != generation) {
                    return;
                }
                if (periodMillis > 0) {
                    handler.postAtTime(this, lock, SystemClock.uptimeMillis() + periodMillis);
                } else {
                    running = false;
                }
            }
            onTick();
        }
    }
}
