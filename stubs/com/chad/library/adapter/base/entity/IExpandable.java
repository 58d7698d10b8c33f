// Stand-in for BaseRecyclerViewAdapterHelper 2.x's IExpandable (the 2.x API is not served).
package com.chad.library.adapter.base.entity;

import java.util.List;

/** An item whose sub items the adapter shows below it while it is expanded. */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    /** Depth in the tree: 0 for top-level items; the parent of an item has a lower level. */
    int getLevel();
}
