package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * Animates a value between the given ints (android.animation.ValueAnimator underneath), telling
 * its {@link UpdateListener} each frame and its {@link Animation.Listener} when it starts, ends or
 * is cancelled. Start it on a thread with a Looper.
 */
public class PropertyAnimator extends Animation {

    /** Receives every animation frame; read the current value with getAnimatedValue. */
    public interface UpdateListener {
        void onUpdate(PropertyAnimator animation);
    }

    private final ValueAnimator animator;
    private UpdateListener updateListener;

    private PropertyAnimator(ValueAnimator animator) {
        this.animator = animator;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (updateListener != null) {
                    updateListener.onUpdate(PropertyAnimator.this);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator a) {
                dispatchStart();
            }

            @Override
            public void onAnimationEnd(Animator a) {
                dispatchEnd();
            }

            @Override
            public void onAnimationCancel(Animator a) {
                dispatchCancel();
            }
        });
    }

    public static PropertyAnimator ofInt(int... values) {
        return new PropertyAnimator(ValueAnimator.ofInt(values));
    }

    public PropertyAnimator setDuration(long durationMs) {
        animator.setDuration(durationMs);
        return this;
    }

    public void setUpdateListener(UpdateListener listener) {
        this.updateListener = listener;
    }

    /** The value of the current frame (an Integer for ofInt). */
    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }

    @Override
    public void start() {
        animator.start();
    }
}
