/*
 * Binds a mixed list of photo entries and date headers into a list with pinned section headers,
 * using item_photo for entries and item_date_group for headers. bindItem fills the count text,
 * loads the thumbnail through Glide, and sets the video and lock badges and the check icon.
 * bindSection writes the two date strings into a header. The selection-mode flag is only read
 * while a row is bound, so a change shows only on rows that are bound again.
 */
package com.pelrelio.activity.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrelio.R;
import com.pelrelio.widget.pinnedSectionListView.PinnedSectionAdapter;

import java.util.List;
import java.util.Objects;

import listadapter.CommonAdapter;
import listadapter.ListItem;

public class PhotoListAdapter extends PinnedSectionAdapter<ListItem> {
    /**
     * Read only inside bindItem; setting it does not redraw rows that are already on screen.
     */
    private boolean selectionMode = false;

    PhotoListAdapter(List<ListItem> data) {
        super(data, R.layout.item_photo, R.layout.item_date_group);
    }


    @Override
    public void bindItem(CommonAdapter.ViewHolder holder, ListItem item) {
        Objects.toString(item);
        // Entries of any other type get no binding here.
        if (item instanceof PhotoItem) {
            PhotoItem photoItem = (PhotoItem) item;
            TextView tvCountStr = (TextView) holder.getView(R.id.tv_photo_count_str);
            ImageView view = (ImageView) holder.getView(R.id.lay_pic_vid);
            ImageView video = (ImageView) holder.getView(R.id.pic_video);
            ImageView lock = (ImageView) holder.getView(R.id.pic_lock);
            ImageView check = (ImageView) holder.getView(R.id.iv_check);
            // The count view may be absent from the layout; when it is present, it shows the total
            // string, the count and the pieces string run together, for example total + 12 +
            // pieces.
            if (tvCountStr != null) {
                String totalStr = getContext().getString(R.string.total) + photoItem.count + getContext().getString(R.string.pieces);
                tvCountStr.setText("" + totalStr);
            }

            // Three cases: an unlocked video shows only the video badge, a locked video shows both
            // badges, and anything else hides both. A locked item that is not a video therefore
            // shows no lock badge.
            if (photoItem.uri != null) {
                if (photoItem.video && !photoItem.locked) {
                    video.setVisibility(View.VISIBLE);
                    lock.setVisibility(View.GONE);
                    Glide.with(getContext()).load(photoItem.uri).into(view);
                } else if (photoItem.video && photoItem.locked) {
                    video.setVisibility(View.VISIBLE);
                    lock.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).load(photoItem.uri).into(view);
                } else {
                    video.setVisibility(View.GONE);
                    lock.setVisibility(View.GONE);
                    Glide.with(getContext()).load(photoItem.uri).into(view);

                }
            } else {
                // Without a URI both badges are hidden and the offline placeholder drawable is
                // loaded instead.
                video.setVisibility(View.GONE);
                lock.setVisibility(View.GONE);
                Glide.with(getContext()).load(R.drawable.camera_offline_default).into(view);
            }

            // Sets the base check icon: nocheck while in selection mode, and the alarm_next
            // drawable otherwise.
            if (selectionMode) {
                check.setImageResource(R.drawable.nocheck);
            } else {
                check.setImageResource(R.drawable.alarm_next);
            }

            // Selection overrides the base icon, so a selected item shows the checked drawable
            // whether or not selection mode is on.
            if (photoItem.getSelected()) {
                check.setImageResource(R.drawable.checked);
            }
        }
    }

    @Override
    public void bindSection(CommonAdapter.ViewHolder holder, ListItem item) {
        // Returns early on a null holder or item so that headers are never bound from missing
        // data.
        if (holder == null) {
            return;
        }
        if (item == null) {
            return;
        }
        if (item instanceof DateGroupItem) {
            DateGroupItem dateGroupItem = (DateGroupItem) item;
            TextView dateView = (TextView) holder.getView(R.id.tv_group_date);
            TextView lastDateView = (TextView) holder.getView(R.id.tv_last_date);
            // Each date view is optional in the header layout; a missing view is skipped.
            if (dateView != null) {
                dateView.setText(dateGroupItem.date);
            }
            if (lastDateView != null) {
                lastDateView.setText(dateGroupItem.lastDate);
            }
        }
    }

    public boolean getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean b) {
        selectionMode = b;
    }
}
