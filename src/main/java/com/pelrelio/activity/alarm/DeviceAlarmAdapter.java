package com.pelrelio.activity.alarm;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.model.MdDeviceAlarmInfo;

import java.util.List;

/**
 * One row per camera with alarms in the window: picture, name, new-alarm count, latest time.
 * It shows the caller's list, which the caller refills in place.
 */
class DeviceAlarmAdapter extends BaseAdapter {
    private final Context context;
    private final List<MdDeviceAlarmInfo> infos;

    DeviceAlarmAdapter(Context context, List<MdDeviceAlarmInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_alarm, parent, false);
        }
        MdDeviceAlarmInfo info = infos.get(position);
        ImageView picture = (ImageView) convertView.findViewById(R.id.iv_device_pic);
        if (!TextUtils.isEmpty(info.getPath())) {
            picture.setImageBitmap(BitmapFactory.decodeFile(info.getPath()));
        } else {
            picture.setImageResource(R.drawable.camera_offline_default);
        }
        ((TextView) convertView.findViewById(R.id.tv_device_name)).setText(info.getDeviceName());
        TextView count = (TextView) convertView.findViewById(R.id.tv_alarm_count);
        count.setText(String.valueOf(info.getNewAlarmCount()));
        count.setVisibility(info.getNewAlarmCount() > 0 ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.tv_last_alarm_time)).setText(info.getLastAlarmTime());
        return convertView;
    }
}
