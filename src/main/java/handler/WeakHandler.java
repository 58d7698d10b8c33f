package handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so a queued message does not keep a finished screen
 * alive. Messages are handed to handleMessage(owner, msg); once the owner is gone they are dropped.
 */
public class WeakHandler<T> extends Handler {
    protected final WeakReference<T> ownerRef;

    /** Runs on the calling thread's looper, or on the main looper when the thread has none. */
    public WeakHandler(T owner) {
        this(owner, Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public WeakHandler(T owner, Looper looper) {
        super(looper);
        this.ownerRef = new WeakReference<>(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
        T owner = ownerRef.get();
        if (owner == null) {
            return;
        }
        handleMessage(owner, msg);
    }

    /**
     * Called for each message while the owner is alive; does nothing unless overridden.
     */
    public void handleMessage(T owner, Message msg) {
    }
}
