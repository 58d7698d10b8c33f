package errorcode;

import java.util.ArrayList;
import java.util.List;

import listener.ErrorCodeListener;

/**
 * The error-code chain of a screen. Listeners are asked newest first, so a screen's own listener
 * (added in onCreate) comes before the shared handlers added in the screen's constructor; the
 * first that handles the error ends the walk. An error nobody handles is passed to the default
 * listener only when it carries no code ({@link #NO_CODE}); otherwise the dispatcher answers
 * false and the caller shows its own message.
 */
public class EventDispatcher implements ErrorCodeListener {
    /** The code of an error that says nothing about its cause. */
    public static final int NO_CODE = 0;

    private final ErrorCodeListener defaultListener;
    private final List<ErrorCodeListener> listeners = new ArrayList<>();

    public EventDispatcher(ErrorCodeListener defaultListener) {
        this.defaultListener = defaultListener;
    }

    public synchronized void addListener(ErrorCodeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public boolean onErrorCode(int errId, int errCode) {
        List<ErrorCodeListener> chain;
        synchronized (this) {
            chain = new ArrayList<>(listeners);
        }
        for (int i = chain.size() - 1; i >= 0; i--) {
            if (chain.get(i).onErrorCode(errId, errCode)) {
                return true;
            }
        }
        if (errCode == NO_CODE && defaultListener != null) {
            return defaultListener.onErrorCode(errId, errCode);
        }
        return false;
    }
}
