/*
 * Adapts a ListView to the ListViewAccessor interface by forwarding each call unchanged to the
 * wrapped view, so the swipe code works through the accessor and other implementations can be
 * given to it in its place.
 */
package swipe;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A wrapper of a {@link android.widget.ListView} that implements
 * {@link swipe.ListViewAccessor}
 */
public class ListViewWrapper implements ListViewAccessor {
  @NonNull
  private final ListView listView;

  public ListViewWrapper(@NonNull final ListView listView) {
    this.listView = listView;
  }

  @Override
  public int getHeaderCount() {
    // Callers subtract this count from adapter positions to get item positions that don't include
    // the header rows.
    return listView.getHeaderViewsCount();
  }

  @Override
  public int getPositionForView(@NonNull final View view) {
    return listView.getPositionForView(view);
  }

  @Override
  public void smoothScrollBy(final int height, final int duration) {
    listView.smoothScrollBy(height, duration);
  }

  @Override
  public int getFirstVisiblePosition() {
    return listView.getFirstVisiblePosition();
  }

  @Override
  public int getLastVisiblePosition() {
    return listView.getLastVisiblePosition();
  }

  @Override
  @NonNull
  public ListView getListView() {
    return listView;
  }

  @Nullable
  @Override
  public View getChildAt(final int index) {
    return listView.getChildAt(index);
  }

  @Override
  public int getChildCount() {
    return listView.getChildCount();
  }
}
