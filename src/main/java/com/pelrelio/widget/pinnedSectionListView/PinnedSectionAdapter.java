package com.pelrelio.widget.pinnedSectionListView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import listadapter.CommonAdapter;
import listadapter.ListItem;

/**
 * Adapter for a PinnedSectionListView: Group items are section headers drawn from sectionLayout,
 * the others rows drawn from itemLayout. Subclasses fill each in bindItem and bindSection.
 */
public abstract class PinnedSectionAdapter<T extends ListItem> extends CommonAdapter<T> {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SECTION = 1;

    private final int itemLayout;
    private final int sectionLayout;

    protected PinnedSectionAdapter(List<T> data, int itemLayout, int sectionLayout) {
        super(data);
        this.itemLayout = itemLayout;
        this.sectionLayout = sectionLayout;
    }

    public abstract void bindItem(CommonAdapter.ViewHolder holder, T item);

    public abstract void bindSection(CommonAdapter.ViewHolder holder, T item);

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType() == ListItem.ItemType.Group ? TYPE_SECTION : TYPE_ITEM;
    }

    /** Headers are pinned at the top of the list while their section scrolls under them. */
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == TYPE_SECTION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getContext() == null) {
            setContext(parent.getContext());
        }
        int type = getItemViewType(position);
        CommonAdapter.ViewHolder holder;
        if (convertView == null) {
            int layout = type == TYPE_SECTION ? sectionLayout : itemLayout;
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            holder = new CommonAdapter.ViewHolder(view);
        } else {
            holder = (CommonAdapter.ViewHolder) convertView.getTag();
        }
        T item = getItem(position);
        if (type == TYPE_SECTION) {
            bindSection(holder, item);
        } else {
            bindItem(holder, item);
        }
        return holder.getRoot();
    }
}
