/*
 * Shows PhotoItem entries in fixed-size cells, each holding the item's image and a round progress
 * bar. getView inflates a cell or reuses a recycled one, finds its ViewHolder through the view tag
 * and binds the image, rotated if requested. It then sets the bar and background from the item's
 * loading, selected and animation flags and from the adapter-wide loading flag. The setters change
 * state that the next getView reads.
 */
package com.pelrelio.activity.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelrelio.R;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;

import java.util.ArrayList;

import ptz.PhotoItem;

public class ShakePhotoAdapter extends BaseAdapter {
    /**
     * This is the row being bound; getView sets it just before bind, and bind writes into this
     * field's views.
     */
    private ViewHolder holder;
    private Context context;
    private int itemWidth;
    private ArrayList<PhotoItem> items;
    /**
     * While true, every row's progress bar is hidden, whatever the item's own loading state.
     */
    private boolean loading;
    private boolean rotate = false;
    private ViewHolder firstHolder;

    ShakePhotoAdapter(Context context, ArrayList<PhotoItem> items) {
        this.context = context;
        this.items = items;
    }

    public void stopLoading() {
        loading = false;
        notifyDataSetChanged();
    }

    /**
     * This width is only read when a cell is inflated, so it must be set before rows are created;
     * recycled cells keep their old size.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * There is no refresh here, so the change shows on the next getView.
     */
    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public void startLoading() {
        loading = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id changes when an item is inserted or removed before that row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shake_photo, parent, false);
            holder = new ViewHolder(convertView);
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
            lp.width = itemWidth;
            // A cell is 1.2 times as wide as it is tall; for example, an itemWidth of 300 gives a
            // height of 250.
            lp.height = (int) (itemWidth / 1.2);
            convertView.setLayoutParams(lp);
            if (position == 0) {
                firstHolder = holder;
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bind(items.get(position).getDrawable(), position);
        // Later checks win: a loading item shows the bar with its progress, and a non-loading item
        // hides it except at position 0, which keeps the cell's previous state. The global loading
        // flag and selection then hide the bar.
        if (items.get(position).isLoading()) {
            holder.loadingBar.setVisibility(View.VISIBLE);
            holder.loadingBar.setProgress(items.get(position).getProgress());
        } else {
            if (position != 0) {
                holder.loadingBar.setVisibility(View.INVISIBLE);
            }
        }
        if (loading) {
            holder.loadingBar.setVisibility(View.INVISIBLE);
        }
        if (items.get(position).isSelected()) {
            holder.photoView.setBackgroundColor(context.getResources().getColor(R.color.color_primary_black));
            holder.loadingBar.setVisibility(View.INVISIBLE);
        } else {
            holder.photoView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        }
        // The flag is cleared after the animation starts, so scrolling back or a redraw does not
        // replay it.
        if (items.get(position).needsShowAnimation()) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_item_show);
            holder.photoView.startAnimation(anim);
            items.get(position).setNeedsShowAnimation(false);
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView photoView;
        private PwRoundProgressBar loadingBar;

        private void bind(Drawable drawable, int position) {
            // Only a BitmapDrawable with a bitmap is rotated; any other drawable, including null,
            // goes to setImageDrawable unchanged.
            if (rotate && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                Matrix matrix = new Matrix();
                // Turning by 270 degrees makes a 400x300 bitmap into a 300x400 one, and a new
                // bitmap is built on every bind.
                matrix.postRotate(270);
                if (bitmap != null) {
                    Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    holder.photoView.setImageBitmap(rotateBitmap);
                    return;
                }
            }
            holder.photoView.setImageDrawable(drawable);
        }

        ViewHolder(View itemView) {
            photoView = (ImageView) itemView.findViewById(R.id.item_photo);
            loadingBar = (PwRoundProgressBar) itemView.findViewById(R.id.anim_loading);
            loadingBar.setProgress(0);
            // The tag lets getView get this holder back when the cell is recycled.
            itemView.setTag(this);
        }
    }
}
