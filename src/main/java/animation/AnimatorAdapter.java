package animation;

/**
 * An Animation.Listener that ignores every event; subclasses override the ones they need.
 */
public abstract class AnimatorAdapter implements Animation.Listener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationCancel(Animation animation) {
    }
}
