package animation;

/**
 * Base of the app's animators: something that runs over time once started and tells its
 * listener when it starts, ends or is cancelled.
 */
public abstract class Animation {

    /**
     * Receives the life events of an animation.
     */
    public interface Listener {
        void onAnimationStart(Animation animation);

        void onAnimationEnd(Animation animation);

        void onAnimationCancel(Animation animation);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    public abstract void start();

    protected void dispatchStart() {
        if (listener != null) {
            listener.onAnimationStart(this);
        }
    }

    protected void dispatchEnd() {
        if (listener != null) {
            listener.onAnimationEnd(this);
        }
    }

    protected void dispatchCancel() {
        if (listener != null) {
            listener.onAnimationCancel(this);
        }
    }
}
