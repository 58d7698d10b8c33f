package handler;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * A WeakHandler on a looper thread of its own, for work off the main thread. Messages go to the
 * MessageCallback given at creation while the owner is alive. Quit the looper when done.
 */
public class LooperThread<T> extends WeakHandler<T> {

    public interface MessageCallback<T> {
        /** Returns whether the message was handled. */
        boolean handleMessage(T owner, Message msg);
    }

    private final MessageCallback<T> callback;

    private LooperThread(T owner, Looper looper, MessageCallback<T> callback) {
        super(owner, looper);
        this.callback = callback;
    }

    /** A handler on a new looper thread whose messages nobody takes; for posting runnables. */
    public static <T> LooperThread<T> create(T owner) {
        return create(owner, null);
    }

    public static <T> LooperThread<T> create(T owner, MessageCallback<T> callback) {
        HandlerThread thread = new HandlerThread(owner.getClass().getSimpleName() + "-looper");
        thread.start();
        return new LooperThread<>(owner, thread.getLooper(), callback);
    }

    @Override
    public void handleMessage(T owner, Message msg) {
        if (callback != null) {
            callback.handleMessage(owner, msg);
        }
    }
}
