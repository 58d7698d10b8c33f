package com.pelrelio.activity.main;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.model.MdXmAlarm;
import com.nordaren.core.sysInterface.IXmSystem;

import java.io.File;
import java.util.ArrayList;

import dateutil.DateUtil;

/**
 * The alarms of one camera in a time window: picture (once downloaded), time and a lock for
 * encrypted pictures. In edit mode each row shows whether it is in the caller's selection.
 */
public class AlarmListAdapter extends BaseAdapter {
    private ArrayList<MdXmAlarm> alarms;
    private final ArrayList<MdXmAlarm> selected;
    private final Context context;
    /** The account, SDK and window the list was loaded for. */
    private final int userId;
    private IXmSystem deviceManager;
    private long beginTime;
    private long endTime;
    private boolean editMode;

    public AlarmListAdapter(ArrayList<MdXmAlarm> alarms, ArrayList<MdXmAlarm> selected, Context context, int userId) {
        this.alarms = alarms;
        this.selected = selected;
        this.context = context;
        this.userId = userId;
    }

    public void setDeviceManager(IXmSystem deviceManager) {
        this.deviceManager = deviceManager;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setAlarms(ArrayList<MdXmAlarm> alarms) {
        this.alarms = alarms;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_alarm_info, parent, false);
        }
        MdXmAlarm alarm = alarms.get(position);
        ImageView picture = (ImageView) convertView.findViewById(R.id.iv_alarm_pic);
        String path = alarm.getmAlarm().getPath();
        // Encrypted pictures are not decoded here; they show the lock instead.
        if (!alarm.isSecurity() && !TextUtils.isEmpty(path) && new File(path).exists()) {
            picture.setImageBitmap(BitmapFactory.decodeFile(path));
        } else {
            picture.setImageResource(R.drawable.camera_offline_default);
        }
        convertView.findViewById(R.id.iv_alarm_lock).setVisibility(alarm.isSecurity() ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.tv_alarm_time))
                .setText(DateUtil.formatDateTime(alarm.getmAlarm().getBeginTime()));
        CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_alarm_select);
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        check.setChecked(selected.contains(alarm));
        return convertView;
    }
}
