/*
 * Callback that is given the list view and the array of dismissed position and item pairs.
 */
package swipe;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

public interface DeleteCallback<ItemType> {
  void onItemsDeleted(@NonNull ViewGroup listView,
                      @NonNull BatchDismissAdapter.DismissItem<ItemType>[] dismissPositions);
}
