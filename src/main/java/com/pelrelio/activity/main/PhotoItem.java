/*
 * List entry for one photo or video thumbnail, holding its count, content URI, and video and
 * locked flags. It also holds a selection flag that can change after construction, and it reports
 * the plain item type.
 */
package com.pelrelio.activity.main;

import android.net.Uri;

import listadapter.ListItem;

public class PhotoItem extends ListItem {
    public int count;
    public Uri uri;
    public boolean video;
    public boolean locked;

    /**
     * Not set by the constructor, so every new item starts unselected.
     */
    public boolean selected;

    PhotoItem(int count, Uri uri, boolean video, boolean locked) {
        this.count = count;
        this.uri = uri;
        this.video = video;
        this.locked = locked;
    }

    @Override
    public ItemType getType() {
        return ItemType.Item;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean s) {
        selected = s;
    }


}
