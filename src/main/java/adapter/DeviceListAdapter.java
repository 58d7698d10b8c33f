package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;

import java.util.List;

/**
 * A plain list of cameras: each row shows the camera's name and whether it is online.
 */
public class DeviceListAdapter extends BaseAdapter {
    private final Context context;
    private final List<MdXmDevice> devices;

    public DeviceListAdapter(Context context, List<MdXmDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_name_state, parent, false);
        }
        MdXmDevice device = devices.get(position);
        TextView nameText = (TextView) convertView.findViewById(R.id.tv_device_name);
        TextView stateText = (TextView) convertView.findViewById(R.id.tv_device_state);
        nameText.setText(device.getDevInfo().getmName());
        stateText.setText(device.isOnline() ? R.string.online : R.string.offline);
        stateText.setTextColor(context.getResources().getColor(device.isOnline() ? R.color.color_secondary : R.color.color_secondary_grey));
        return convertView;
    }
}
