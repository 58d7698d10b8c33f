package swipe;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An interface that contains a subset of the methods in {@link android.widget.ListView}
 * that is used by {@link SwipeDismissBase}
 */
public interface ListViewAccessor {
  @NonNull
  ViewGroup getListView();

  /**
   * Index among attached children, not an adapter position; the result may be null.
   */
  @Nullable
  View getChildAt(final int index);

  int getChildCount();

  /**
   * Includes header rows, unlike ListViewHelper.getPositionWithoutHeaders.
   */
  int getPositionForView(@NonNull final View view);

  int getHeaderCount();

  void smoothScrollBy(final int height, final int duration);

  int getFirstVisiblePosition();

  int getLastVisiblePosition();
}
