/*
 * Converts rows to item positions that exclude headers by subtracting the header count, and finds
 * a row by scanning the visible children for the one whose position matches.
 */
package swipe;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ListViewHelper {

  public static int getPositionWithoutHeaders(@NonNull final ListViewAccessor listView,
                                              @NonNull final View view) {
    //Get the position for the child
    //Don't count headers
    return listView.getPositionForView(view) - listView.getHeaderCount();
  }

  @Nullable
  public static View findViewAtPosition(@NonNull final ListViewAccessor listView, final int position) {
    final int childCount = listView.getChildCount();
    View view;
    view = null;
    // The scan stops at the first match; the method returns null when no visible child has that
    // position, for example when the row is scrolled off screen.
    for (int i = 0; i < childCount && view == null; i++) {
      final View currentView = listView.getChildAt(i);
      if (currentView != null
          && getPositionWithoutHeaders(listView, currentView) == position) {
        view = currentView;
      }
    }
    return view;
  }
}
