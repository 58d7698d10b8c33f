// Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity: the 2.x API the app calls is
// not served (Maven Central has only 3.x, whose packages and classes differ).
package com.chad.library.adapter.base.entity;

/** A list item that names the view type it is shown with. */
public interface MultiItemEntity {
    int getItemType();
}
