/*
 * Feeds a list of filter labels to an Android list widget, with a fixed "all activities" row
 * placed ahead of the given strings. Each row reuses its inflated view through a holder stored in
 * the view's tag. The last row hides its separator, so the list ends without a trailing line.
 */
package com.pelrelio.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrelio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动过滤列表适配器
 */
public class ActivityFilterAdapter extends BaseAdapter {

    /**
     * Row layout inflated for every position; it must contain the vText and vSep views that the
     * holder looks up.
     */
    public static final int simpleTextLayout = R.layout.lutec_item_simpletext;

    Context context;
    List<String> items;

    public ActivityFilterAdapter(@NonNull Context context, @NonNull List<String> items) {
        this.context = context;
        this.items = items;
        // If a null list is passed despite the annotation, an empty list is used, so the adapter
        // still shows the single all-activities row.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        // One extra row for the fixed first entry; for example 3 strings give 4 rows, and
        // positions 1 to 3 map to list indexes 0 to 2.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item object, so selection handling has to work from the position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        FilterItemHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(simpleTextLayout, null);
            vh = new FilterItemHolder();
            vh.bindViews(convertView);
            convertView.setTag(vh);
        } else {
            vh = (FilterItemHolder) convertView.getTag();
        }
        // Position 0 is always the fixed label; every other position is shifted back by one to
        // index the list.
        if (position == 0) {
            vh.titleText.setText(R.string.All_Activities);
        } else {
            String s = items.get(position - 1);
            vh.titleText.setText(s);
        }

        // Only the final row hides its separator; with 3 strings that is position 3, while
        // positions 0 to 2 show it.
        if (position == getCount() - 1) {
            vh.separator.setVisibility(View.GONE);
        } else {
            vh.separator.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the title text and separator views of one row so that recycled views skip the
     * lookups.
     */
    private class FilterItemHolder {
        private TextView titleText;
        private View separator;

        private void bindViews(View convertView) {
            titleText = (TextView) convertView.findViewById(R.id.vText);
            separator = convertView.findViewById(R.id.vSep);
        }

    }


}
