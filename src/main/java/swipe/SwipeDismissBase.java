package swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import viewcompat.ViewProperties;

/**
 * Base class that slides visible list rows off screen and fades them out.
 * Sub-classes handle the row once its animation has ended.
 */
public abstract class SwipeDismissBase {

  /**
   * Scaled touch slop of the list's context
   */
  private final int touchSlop;
  private final int minFlingVelocity;
  private final int maxFlingVelocity;
  private final long animationDuration;
  /**
   * The width of the ListView; cached to avoid continuously polling getWidth()
   */
  private int swipeWidth = 1;
  private BatchDismissAdapter.DismissItem swipeItem = null;
  /**
   * Starts at -1 and is decremented for each started swipe.
   */
  private int animatingPosition = -1;
  private boolean swipeEnabled = true;
  /**
   * The number of pending animations
   */
  private int pendingAnimations = 0;

  /**
   * a reference to the list accessor
   */
  @NonNull
  private final ListViewAccessor listView;

  /**
   * Create a new swipe decorator
   *
   * @param listView the ListView to act on
   */
  protected SwipeDismissBase(@NonNull final ListViewAccessor listView) {
    final ViewConfiguration vc = ViewConfiguration.get(listView.getListView().getContext());
    touchSlop = vc.getScaledTouchSlop();
    minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
    maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    animationDuration = listView.getListView().getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    this.listView = listView;
  }

  /**
   * Abstract method for animating the actual removal off the items from the
   * realization specific list.
   *
   * @param view     the row's view
   * @param position the item's position
   */
  protected abstract void animateDismiss(@NonNull final View view, final BatchDismissAdapter.DismissItem position);

  /**
   * Initiates animation on the view to move it off-screen.
   */
  private void animateSwipe(@NonNull final View view, final BatchDismissAdapter.DismissItem item, final boolean rightToLeft) {
    // The width is read on the first swipe; a width below 2, such as before layout, is read again
    // next time.
    if (swipeWidth < 2) {
      swipeWidth = listView.getListView().getWidth();
    }

    final View swipeView = getSwipeView(view);
    // A true flag moves the row by +swipeWidth while fading to 0, leaving it a full list width
    // aside.
    final ObjectAnimator translate = ObjectAnimator.ofFloat(swipeView, "translationX", rightToLeft ? swipeWidth : -swipeWidth);
    final ObjectAnimator alpha = ObjectAnimator.ofFloat(swipeView, "alpha", 0);

    final AnimatorSet set = new AnimatorSet();
    set.playTogether(translate, alpha);
    set.setDuration(animationDuration);
    // The end listener hands the row to animateDismiss.
    set.addListener(new AnimatorEndListener(view, item));
    set.start();
  }

  /**
   * Starts the swipe animation for the item if its row is visible.
   *
   * @param item the item to swipe
   * @return if a swipe was initiated
   */
  public boolean trySwipe(final BatchDismissAdapter.DismissItem item) {

    //The first and last visible positions, without the header rows the item positions don't count
    final int pos = item.position;
    final int first = listView.getFirstVisiblePosition() - listView.getHeaderCount();
    final int last = listView.getLastVisiblePosition() - listView.getHeaderCount();

    View child;
    View view;

    //Run the following if it is in the view range
    if (pos >= first && pos <= last) {

      // Null when the row is in range but not attached; then no animation starts and false is
      // returned.
      child = ListViewHelper.findViewAtPosition(listView, pos);
      if (child == null) {
        return false;
      }
      view = child;

      animateSwipe(view, item, true);
      // Counted after start and released in AnimatorEndListener; subclasses wait for this count to
      // return to zero.
      pendingAnimations++;

      animatingPosition--;
      return true;
    }

    return false;
  }

  protected int getPendingCount() {
    return pendingAnimations;
  }

  /**
   * Returns the internally used ListView
   *
   * @return the internally used ListView
   */
  @NonNull
  public ListViewAccessor getAccessor() {
    return listView;
  }

  /**
   * Given a row view, returns the view that should animate
   * on the swipe.
   * The default implementation returns the argument itself.
   *
   * @param view the row's view for a specific item
   * @return the view that should animate on swipe
   */
  @NonNull
  protected View getSwipeView(@NonNull final View view) {
    // resetView restores whichever view this returns, so an override applies to both.
    return view;
  }

  /**
   * Undoes the swipe, restoring full opacity and no horizontal offset.
   */
  protected void resetView(@NonNull final View view) {
    final View swipeView = getSwipeView(view);
    ViewProperties.setAlpha(swipeView, 1);
    ViewProperties.setTranslationX(swipeView, 0);
  }

  /**
   * Anim listener for the swipe operations
   */
  private class AnimatorEndListener extends AnimatorListenerAdapter {
    @NonNull
    private final View view;
    //Item the view is associated with
    private BatchDismissAdapter.DismissItem item;

    private AnimatorEndListener(@NonNull final View view, final BatchDismissAdapter.DismissItem item) {
      this.view = view;
      this.item = item;
    }

    @Override
    public void onAnimationEnd(final @NonNull Animator animation) {
      // Decremented before animateDismiss so a subclass flush sees this swipe as finished.
      pendingAnimations--;
      animateDismiss(view, item);
    }
  }
}
