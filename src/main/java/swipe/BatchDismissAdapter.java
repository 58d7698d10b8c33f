package swipe;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import animation.Animation;
import animation.AnimatorAdapter;
import animation.PropertyAnimator;

/**
 * Dismisses several items of a list together.
 * Visible rows are swiped out and collapsed; once no animation is running any more,
 * the callback receives all dismissed items sorted by position.
 */
public class BatchDismissAdapter extends SwipeDismissBase {


  @NonNull
  private final DeleteCallback callback;
  private final long animDuration;
  /**
   * Counts height-collapse animations still running. The base class counts swipes separately, and
   * both counts must be zero before the callback fires.
   */
  private int pendingCount;
  /**
   * Views and items collected for the next flush; both are cleared together after the callback.
   */
  @NonNull
  private final Collection<View> pendingViews = new LinkedList<>();
  @NonNull
  private final List<DismissItem> pendingItems = new LinkedList<>();
  /**
   * Handler() binds to the looper of the constructing thread, so the delayed restore runs there.
   */
  @NonNull
  private final Handler handler = new Handler();
  /**
   * false while visible rows are still being animated
   */
  private boolean visibleReady = true;
  /**
   * false while items above the visible area wait for the scroll to finish
   */
  private boolean aboveReady = true;

  /**
   * The constructor
   *
   * @param listView the ListView to manage
   * @param callback the callback called when the items have been removed in the
   *                 listView's adapter
   */
  public BatchDismissAdapter(@NonNull final ListViewAccessor listView,
                              @NonNull final DeleteCallback callback) {
    super(listView);
    this.callback = callback;
    // The short system animation time drives the collapse, the scroll and the restore delay.
    animDuration = listView.getListView().getContext().getResources().
      getInteger(android.R.integer.config_shortAnimTime);
  }

  /**
   * Schedules positional items for dismissal.
   * Calling this method will either start an animation on the visible view, thus
   * fading out and collapsing the view's height, or queueing the removal if the
   * item view is not currently visible.
   *
   * @param items the items positions
   */
  public void dismiss(final List<DismissItem> items) {
    dispatchItems(items);
  }

  /**
   * Flushes only once no swipe or collapse animation is running; callers check the ready flags,
   * not this method. Views are reset before the callback sees the items.
   */
  protected void flushPending() {
    if (pendingCount == 0 && getPendingCount() == 0) {
      resetViews(pendingViews);
      deleteItems(pendingItems);
      pendingViews.clear();
      pendingItems.clear();
    }
  }

  /**
   * Scrolls the view and dismisses the items when complete
   *
   * @param items the items to be dismissed
   */
  private void scrollAbove(final List<DismissItem> items) {
    // Uses the first visible row's natural height for every item, so three items with 120px rows
    // scroll 360px.
    final View view = ListViewHelper.findViewAtPosition(getAccessor(), getAccessor().getFirstVisiblePosition());
    if (view != null) {
      view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      final int delta = view.getMeasuredHeight() * items.size();
      getAccessor().smoothScrollBy(delta, (int) animDuration);
      // The restore fires after the scroll's own duration and scrolls back by the same distance.
      handler.postDelayed(new BatchDismissAdapter.DelayedRestore(delta, items), animDuration);
    }
  }

  /**
   * Displays the item animation for removal
   *
   * @param view     item to animate from
   * @param position item position
   */
  @Override
  protected void animateDismiss(final @NonNull View view,
                                final BatchDismissAdapter.DismissItem position) {
    animateRemoval(view, position);
  }

  /**
   * Besides clearing alpha and translation, this leaves the row at height 0 rather than the 1
   * pixel the collapse ends on.
   */
  @Override
  protected void resetView(final @NonNull View view) {
    super.resetView(view);
    final ViewGroup.LayoutParams lp = view.getLayoutParams();
    lp.height = 0;
    view.setLayoutParams(lp);
  }

  /**
   * Queue dismiss for the items
   *
   * @param items items to dismiss
   */
  protected void queueDismiss(final List<DismissItem> items) {
    // Queued items wait in pendingItems until both the visible animations and the above-area
    // scroll are done.
    pendingItems.addAll(items);
    if (visibleReady && aboveReady) {
      flushPending();
    }
  }

  /**
   * Dispatches items to be dismissed: currently visible ones are animated,
   * items below the visible area are queued and items above it are queued
   * after a scroll.
   *
   * @param items dismissed items
   */
  public void dispatchItems(final List<DismissItem> items) {

    final List<DismissItem> queued, above;
    final int first, last;
    boolean isVisible;

    // Items are bucketed against the first and last visible positions without the header rows,
    // which item positions don't count.
    first = getAccessor().getFirstVisiblePosition() - getAccessor().getHeaderCount();
    last = getAccessor().getLastVisiblePosition() - getAccessor().getHeaderCount();

    queued = new ArrayList<>();

    above = new ArrayList<>();

    for (int i = 0; i < items.size(); i++) {
      final BatchDismissAdapter.DismissItem item = items.get(i);
      final int pos = item.position;
      isVisible = first <= pos && pos <= last;

      if (isVisible) {
        // visibleReady is cleared once trySwipe starts a swipe; a row whose view is not found goes to
        // the queue instead.
        if (super.trySwipe(item)) {
          visibleReady = false;
        } else {
          queued.add(item);
        }
      } else if (pos > last) {
        queued.add(item);
      } else {
        aboveReady = false;
        above.add(item);
      }
    }

    // Queued items go first, and items above start their scroll afterwards.
    if (queued.size() != 0) {
      queueDismiss(queued);
    }
    if (above.size() != 0) {
      scrollAbove(above);
    }
  }

  //region Sorting

  /**
   * Comparator serializable impl
   */
  static final private class PositionComparator implements Comparator<BatchDismissAdapter.DismissItem>, Serializable {
    @Override
    public int compare(final BatchDismissAdapter.DismissItem a, final BatchDismissAdapter.DismissItem b) {
      final int aPosition = a.position;
      final int bPosition = b.position;
      if (aPosition < bPosition) return -1;
      else if (aPosition == bPosition) return 0;
      else return 1;
    }
  }

  /**
   * Sorts the given list in place by ascending position; an empty list never reaches the callback.
   */
  protected void deleteItems(@NonNull final List<DismissItem> items) {
    if (!items.isEmpty()) {
      Collections.sort(items, new PositionComparator());
      final DismissItem[] deleteItems = new DismissItem[items.size()];
      int i = 0;
      for (final BatchDismissAdapter.DismissItem x : items) {
        deleteItems[i] = x;
        i++;
      }
      callback.onItemsDeleted(getAccessor().getListView(), deleteItems);
    }
  }

  //endregion

  /**
   * Deletes one item, and keeps tracks of the count.
   * Call back will be triggered when all items are deleted.
   *
   * @param view to animate
   * @param item item to delete
   */
  protected void animateRemoval(final View view, final BatchDismissAdapter.DismissItem item) {
    // View and item are tracked before the collapse starts. The collapse targets 1 rather than 0,
    // and resetView sets the final 0 at flush time.
    pendingViews.add(view);
    pendingItems.add(item);

    // Collapse the row's height
    final PropertyAnimator animator = PropertyAnimator.ofInt(view.getHeight(), 1).setDuration(animDuration);
    animator.setUpdateListener(new BatchDismissAdapter.HeightUpdateListener(view));
    animator.setListener(new BatchDismissAdapter.AnimationEndListener());
    animator.start();
    pendingCount++;
  }

  protected void resetViews(@NonNull final Iterable<View> views) {
    for (final View view : views) {
      resetView(view);
    }
  }

  /**
   * Marks the visible batch finished once the last collapse ends, then attempts a flush.
   */
  private class AnimationEndListener extends AnimatorAdapter {
    @Override
    public void onAnimationEnd(final @NonNull Animation animation) {
      pendingCount--;
      // no row is collapsing any more
      if (pendingCount == 0) {
        visibleReady = true;
      }
      flushPending();
    }
  }

  /**
   * Scrolls back after the delay and queues the items above the visible area
   */
  private class DelayedRestore implements Runnable {

    private int height = 0;
    private List<DismissItem> items;

    DelayedRestore(final int height, final List<DismissItem> items) {
      this.height = height;
      this.items = items;
    }

    /**
     * Scrolls back over 1 ms, then releases the above-area flag and queues the items.
     */
    @Override
    public void run() {
      //go back down to where the user was
      getAccessor().smoothScrollBy(-height, 1);
      aboveReady = true;
      queueDismiss(items);
    }
  }

  /**
   * Holds a position and item.
   */
  public static class DismissItem<DeleteItem> {
    /**
     * The position is the sort key that sets the callback order.
     */
    public int position;
    public DeleteItem item;

    public DismissItem(final int position, final DeleteItem item) {
      this.position = position;
      this.item = item;
    }
  }

  private static class HeightUpdateListener implements PropertyAnimator.UpdateListener {

    @NonNull
    private final View view;

    HeightUpdateListener(@NonNull final View view) {
      this.view = view;
    }

    @Override
    public void onUpdate(final @NonNull PropertyAnimator animation) {

      final ViewGroup.LayoutParams lp;

      lp = view.getLayoutParams();
      // Applied every frame, laying the row out again at the animated height.
      lp.height = (Integer) animation.getAnimatedValue();
      view.setLayoutParams(lp);

    }
  }
}
