/*
 * Feeds a list view with one row per alarm-switch entry, showing the device name and choosing
 * which controls are visible from the entry's online and alarm-on flags. getView builds each row
 * and caches its child views in a holder stored as the row's tag, so a recycled row skips the
 * lookups. Button taps go to the AlarmSwitchListener given at construction, along with the camera
 * id of that row's device. The adapter keeps the caller's list itself, so each getView reads
 * whatever the list holds at that moment.
 */
package com.pelrelio.activity.alarm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDeviceAlarmSwitch;

import java.util.List;

public class AlarmSwitchAdapter extends BaseAdapter {
    /**
     * Entries behind the rows; the row count and each row's content come straight from this list.
     */
    private List<MdXmDeviceAlarmSwitch> switches;
    private Activity activity;
    private AlarmSwitchListener listener;

    AlarmSwitchAdapter(Activity activity,List<MdXmDeviceAlarmSwitch> da,AlarmSwitchListener li){
        switches=da;
        this.activity=activity;
        listener=li;
    }

    @Override
    public int getCount() {
        return switches.size();
    }

    @Override
    public Object getItem(int position) {
        return switches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the entry if the list
        // is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlarmSwitchHolder holder=null;
        // Child views are looked up once per new row view and kept in its tag for later reuse.
        if(convertView==null){
            holder=new AlarmSwitchHolder();
            // With a null parent, the layout parameters on the row's root element in the XML are
            // not applied.
            convertView = LayoutInflater.from(activity).inflate(R.layout.listview_alarmset, null);

            holder.btnLayout=(LinearLayout) convertView.findViewById(R.id.btn_layout);
            holder.btnClose=(Button)convertView.findViewById(R.id.btn_close_alarm);
            holder.btnOpen=(Button)convertView.findViewById(R.id.btn_open_alarm);
            holder.btnReset=(Button)convertView.findViewById(R.id.btn_reset_alarm);
            holder.nameText=(TextView)convertView.findViewById(R.id.tv_device_name);
            holder.offlineIcon=(ImageView)convertView.findViewById(R.id.net_err);

            convertView.setTag(holder);

        }else{
            holder=(AlarmSwitchHolder)convertView.getTag();
        }
        // The click handlers are replaced on every call because a recycled row may now show a
        // different position. Each handler reads its entry when tapped, and a null listener makes
        // the taps do nothing.
        holder.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onCloseAlarm(v,switches.get(position).getDevInfo().getmCameraId());
                }
            }
        });
        holder.btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onOpenAlarm(v,switches.get(position).getDevInfo().getmCameraId());
                }
            }
        });
        holder.btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onResetAlarm(v,switches.get(position).getDevInfo().getmCameraId());
                }
            }
        });
        // Offline rows show only the offline icon. Online rows show btnLayout when the alarm is on
        // and the open button when it is off. Each branch sets all three toggled views, so a
        // recycled row keeps no visibility from its previous position.
        if(!switches.get(position).getOnline()){
            holder.btnOpen.setVisibility(View.GONE);
            holder.offlineIcon.setVisibility(View.VISIBLE);
            holder.btnLayout.setVisibility(View.GONE);
        }else{
            if(switches.get(position).getAlarmSwitchOpen()){
                holder.btnOpen.setVisibility(View.GONE);
                holder.btnLayout.setVisibility(View.VISIBLE);
            }else{
                holder.btnLayout.setVisibility(View.GONE);
                holder.btnOpen.setVisibility(View.VISIBLE);
            }
            holder.offlineIcon.setVisibility(View.GONE);
        }
        holder.nameText.setText(switches.get(position).getDevInfo().getmName());

        return convertView;
    }

    /**
     * Cached child views of one row, stored as that row's tag.
     */
    class AlarmSwitchHolder {
        private LinearLayout btnLayout;
        private Button btnOpen;
        private Button btnClose;
        private Button btnReset;
        private TextView nameText;
        private ImageView offlineIcon;
    }

    /**
     * Callbacks for the row buttons; each one receives the tapped view and the camera id of that
     * row's device.
     */
    public interface AlarmSwitchListener{
        void onCloseAlarm(View target, int cameraId);
        void onResetAlarm(View target,int cameraId);
        void onOpenAlarm(View target,int cameraId);
    }

}
