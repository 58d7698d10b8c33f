package com.pelrelio.activity.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordaren.core.model.XmSharedUserInfo;
import com.pelrelio.R;

import java.util.List;

/**
 * One row per user a camera is shared with, showing the user name. It reads the list it was given,
 * so the caller changes that list in place and calls notifyDataSetChanged.
 */
public class ShareUserAdapter extends BaseAdapter {
    private final List<XmSharedUserInfo> users;
    private final Context context;

    public ShareUserAdapter(List<XmSharedUserInfo> users, Context context) {
        this.users = users;
        this.context = context;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_share_user, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_share_user_name)).setText(users.get(position).getUsername());
        return convertView;
    }
}
