/*
 * Searches the local network for devices during wired setup and lets the user pick one to bind.
 * onCreate registers lanSearchListener and calls startSearch, which clears the list, starts the
 * scan animation and asks binderManager to search. Each device found is filtered by gateway
 * address and by duplicate camera id, then marked online if the DeviceController reports it
 * online, and appended to deviceList; UiHandler message 6 refreshes the list. WiredTipCountTimer
 * posts message 5 to stop the search after its limit, and a lost Wi-Fi connection posts message 1.
 * Picking an offline device opens AddDeviceByWiredConnectActivity, whose results 101 to 103 are
 * passed back to this screen's caller.
 */
package com.pelrelio.activity.addDevice.addbywired;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.WifiStateBroadcastReciever;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;
import helpers.IpUtil;
import com.pelrelio.widget.addprog.PwScanView;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import app.device.DeviceController;
import app.device.MonitorRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timer.CountdownTimer;
import handler.WeakHandler;

public class AddDeviceByWiredTipActivity extends BaseActivity {
    // step 1
    private ImageButton backButton;
    /**
     * The activity itself, used as the Context for the LAN search call and for reaching
     * WifiManager.
     */
    private Context context = this;

    // step 2
    private PwScanView scanView;
    private Button researchButton;
    private TextView listTitleText;
    private TextView searchFailText;
    private TextView cannotSearchText;
    /**
     * True from startSearch until stopSearch. It decides whether back asks for confirmation and
     * whether timer ticks past the limit post a stop.
     */
    private boolean searching = false;

    private ListView deviceListView;

    private ButtonClickListener clickListener = new ButtonClickListener();

    /**
     * The same list instance is handed to deviceAdapter, so additions and clears show once
     * notifyDataSetChanged runs.
     */
    private List<SearchedDevice> deviceList;
    private LanDeviceAdapter deviceAdapter;
    /**
     * Read from the "add_by_ap" extra. When true, found devices are not compared against the Wi-Fi
     * gateway address.
     */
    private boolean addByAp;

    private DeviceController devMonitor;
    private IXmExtraBinderManager binderManager;
    private RequestBindBase requestData;
    private WifiStateBroadcastReciever wifiReceiver;
    private PwInfoDialog wifiChangedDialog;
    private PwInfoDialog configBackDialog;
    private PwInfoDialog addedDialog;
    /**
     * Message codes: 1 means Wi-Fi was lost, 5 stops the search, and 6 refreshes the device list.
     */
    Handler uiHandler = new UiHandler(this);
    WiredTipCountTimer countTimer = new WiredTipCountTimer(false);

    /**
     * Stops the timer, sets the limit to 15 and restarts it. When det is false the old tick count
     * is kept. For example, if a paused search had already reached count 10, only about six more
     * ticks pass before the stop is posted, instead of seventeen from zero.
     */
    private void restartTimer(boolean det) {
        if (countTimer != null) {
            countTimer.stop();
            countTimer.setLimit(15);
            if (det) {
                countTimer.resetCount();
            }
            countTimer.start(1000, true);
        }
    }

    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.tv_bar_title);
        titleText.setText(R.string.search_device_in_lan);
        scanView = (PwScanView) findViewById(R.id.saomiao);
        researchButton = (Button) findViewById(R.id.research);
        researchButton.setOnClickListener(clickListener);
        backButton = (ImageButton) findViewById(R.id.btn_bar_back);
        backButton.setOnClickListener(clickListener);
        cannotSearchText = (TextView) findViewById(R.id.add_device_ensure_can_not_search_device);
        cannotSearchText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        cannotSearchText.setOnClickListener(clickListener);
        searchFailText = (TextView) findViewById(R.id.tv_search_fail);
        listTitleText = (TextView) findViewById(R.id.tv_listview_title);
        deviceListView = (ListView) findViewById(R.id.list_devices);
        deviceList = new ArrayList<>();
        deviceAdapter = new LanDeviceAdapter(this, deviceList);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(new ItemClickListener());
        // Registered here and unregistered in both exitSearch and onDestroy. Each unregister call
        // sits in a try block that ignores any exception.
        wifiReceiver = new WifiStateBroadcastReciever(this);
        wifiReceiver.setCallback(new WifiStateListener());
        wifiReceiver.register();
        // The dialog cannot be dismissed by back, and its single button leaves the search screen
        // through exitSearch.
        wifiChangedDialog = new PwInfoDialog(this);
        wifiChangedDialog.setCancelable(false);
        wifiChangedDialog.useSingleButton();
        wifiChangedDialog.setMessageRes(R.string.add_device_wifi_changed);
        wifiChangedDialog.setConfirmButton(null, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                exitSearch();
            }
        });
    }

    /**
     * Ends the SDK search, removes the listener, stops the timer and the receiver, then goes back
     * with result 50. The outcome of xmEndSearchDev is ignored.
     */
    private void exitSearch() {
        if (scanView != null) {
            scanView.stopScan();
        }
        if (binderManager != null) {
            binderManager.xmEndSearchDev(new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {

                }

                @Override
                public void onSuc() {

                }
            });
            binderManager.xmRemoveLanSearchListener(lanSearchListener);
        }
        if (countTimer != null) {
            countTimer.stop();
        }
        try {
            wifiReceiver.unregister();
        } catch (Exception e) {
        }
        // Result 50 is what the caller receives on an explicit exit, as opposed to 101 to 103,
        // which are forwarded from the connect screen.
        setResult(50);
        onBackPressed();
    }

    /**
     * A loading indicator stays shown until the SDK answers. The countdown is restarted only when
     * the search started successfully, and resetCount is passed through to restartTimer.
     */
    private void beginLanSearch(final boolean resetCount){
        if(binderManager != null){
            showLoading();
            binderManager.xmBeginSearchDevInLan(context, new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo errInfo) {
                    closeLoading();
                }

                @Override
                public void onSuc() {
                    closeLoading();
                    restartTimer(resetCount);
                }
            });
        }
    }

    /**
     * The dialog is built once and reused. The search is paused before it shows. Quit leaves
     * through exitSearch, while Continue resumes with startSearch(false), so the earlier tick
     * count still counts toward the limit.
     */
    private void showConfigBackDialog() {
        if(configBackDialog == null) {
            configBackDialog = new PwInfoDialog(activityInstance);
            configBackDialog.setMessageRes(R.string.add_device_config_back);
            configBackDialog.setCanceledOnTouchOutside(false);
            configBackDialog.setConfirmButtonRes(R.string.add_device_quit, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    exitSearch();
                }
            });
            configBackDialog.setCancelButtonRes(R.string.add_device_continue, new DialogCancelListener() {
                @Override
                public void onCancel() {
                    startSearch(false);
                }
            });
        }
        stopSearch();
        configBackDialog.show();
    }

    /**
     * Shown when an already-online device is tapped. It is built once and stops any running search
     * before it appears.
     */
    private void showAddedDialog(){
        if(addedDialog == null){
            addedDialog = new PwInfoDialog(this);
            addedDialog.setMessageRes(R.string.ap_add_dev_added);
            addedDialog.setCanceledOnTouchOutside(false);
            addedDialog.useSingleButton();
        }
        stopSearch();
        addedDialog.show();
    }

    /**
     * Resets the screen to its searching state: animation on, failure text hidden, list emptied
     * and visible, and the research button hidden until stopSearch shows it again. The adapter
     * refresh is posted rather than called directly.
     */
    private void startSearch(boolean resetCount) {
        searching = true;
        if (!scanView.isScanning()) {
            scanView.startScan();
        }
        if (searchFailText.getVisibility() == View.VISIBLE) {
            searchFailText.setVisibility(View.GONE);
        }
        deviceList.clear();
        handler.post(new Runnable() {
            @Override
            public void run() {
                deviceAdapter.notifyDataSetChanged();
            }
        });
        if (deviceListView.getVisibility() == View.GONE) {
            deviceListView.setVisibility(View.VISIBLE);
        }
        listTitleText.setText(getString(R.string.tv_search_device_in_lan_seaching));
        researchButton.setVisibility(View.GONE);
        beginLanSearch(resetCount);
    }

    /**
     * Marks the search as finished, stops the timer and ends the SDK search. If nothing was found,
     * it swaps the list for the failure text. The research button always comes back.
     */
    private void stopSearch() {
        searching = false;
        countTimer.stop();
        showLoading();
        binderManager.xmEndSearchDev(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo errInfo) {
                closeLoading();
            }

            @Override
            public void onSuc() {
                closeLoading();
            }
        });
        listTitleText.setText(getString(R.string.tv_search_device_in_lan_success));
        if (deviceList.size() == 0) {
            if (searchFailText.getVisibility() == View.GONE) {
                searchFailText.setVisibility(View.VISIBLE);
            }
            if (deviceListView.getVisibility() == View.VISIBLE) {
                deviceListView.setVisibility(View.GONE);
            }
        }
        researchButton.setVisibility(View.VISIBLE);
        if (scanView.isScanning()) {
            scanView.stopScan();
        }
    }

    /**
     * Receives each device the SDK finds on the LAN, for as long as this listener is registered.
     */
    IXmOnLanSearchDevListener lanSearchListener = new IXmOnLanSearchDevListener() {
        @Override
        public void onSearchedLanDev(XmDevice device) {
            if(!addByAp){
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                DhcpInfo dhcp = wm.getDhcpInfo();
                // skip the gateway itself
                if (device.getmIpcIp().equals(IpUtil.intToIp(dhcp.gateway))) {
                    return;
                }
            }
            // A device whose camera id is already listed is dropped, so repeated reports do not
            // duplicate rows.
            for (SearchedDevice tempDev : deviceList) {
                if (tempDev.getDevice().getmCameraId() == device.getmCameraId()) {
                    return;
                }
            }
            // If no DeviceController was registered, found devices are never listed, though the
            // refresh below still runs.
            if (devMonitor != null) {
                SearchedDevice sd = new SearchedDevice();
                sd.setDevice(device);
                // A device counts as online only if the controller knows its uuid and reports it
                // online. An unknown uuid counts as offline.
                if (devMonitor.getDeviceByUuid(device.getmUuid()) != null
                        && devMonitor.getDeviceByUuid(device.getmUuid()).isOnline()) {
                    sd.setOnline(true);
                } else {
                    sd.setOnline(false);
                }
                deviceList.add(sd);
            }
            // The adapter is notified through uiHandler, not from this callback.
            uiHandler.sendEmptyMessage(6);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked. Results 101, 102 and 103 are handed to the caller and
        // close this screen. Any other result, such as the user backing out of the connect screen,
        // keeps this screen open with its list.
        switch (resultCode) {
            case 101:
                setResult(101);
                finish();
                applyEnterTransition();
                break;
            case 102:
                setResult(102);
                finish();
                applyEnterTransition();
                break;
            case 103:
                setResult(103);
                finish();
                applyEnterTransition();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_by_wired_tip);
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        //未登录则不能进入
        Bundle extras = getIntent().getExtras();
        Objects.toString(extras);
        if (extras != null) {
            // Built from the launch extras when present, otherwise left at defaults. It is later
            // passed on to the connect screen as "mRequestData".
            requestData = new RequestBindBase(extras);
        } else {
            requestData = new RequestBindBase();
        }
        int deviceType = requestData.deviceType;
        addByAp = getIntent().getBooleanExtra("add_by_ap",false);
        // May be null, since it is looked up by key in MonitorRegistry. The listener then drops
        // every device.
        devMonitor = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        binderManager = xmSystem.xmGetExtraBinderManager();
        // initViews must run first because it creates scanView, the list and the receiver that the
        // next steps use. The listener is added before startSearch so no early result is missed.
        initViews();
        scanView.prepare();
        binderManager.xmAddLanSearchListener(lanSearchListener);
        startSearch(true);
    }

    @Override
    protected void onDestroy() {
        if (scanView != null) {
            scanView.stopScan();
        }
        if (binderManager != null) {
            binderManager.xmEndSearchDev(new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {

                }

                @Override
                public void onSuc() {

                }
            });
            binderManager.xmRemoveLanSearchListener(lanSearchListener);
        }
        if (countTimer != null) {
            countTimer.stop();
        }
        try {
            wifiReceiver.unregister();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * Pairs a found device with whether the controller saw it online. The adapter and the item
     * click read the online field directly.
     */
    class SearchedDevice {

        private XmDevice device;

        private boolean online;

        public XmDevice getDevice() {
            return device;
        }

        public void setOnline(boolean isOnline) {
            online = isOnline;
        }

        public void setDevice(XmDevice xmDevice) {
            device = xmDevice;
        }
    }


    /**
     * Both the Wi-Fi state callback and the connection callback react only to a disconnect. They
     * skip it while the dialog is already up, to avoid stacking messages.
     */
    private class WifiStateListener implements WifiStateBroadcastReciever.WifiStateCallback {
        @Override
        public void onWifiStateChanged(boolean connected) {
            if (!connected && !wifiChangedDialog.isShowing()) {
                Message msg = uiHandler.obtainMessage();
                msg.what = 1;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onWifiConnectionChanged(boolean connected) {
            if (!connected && !wifiChangedDialog.isShowing()) {
                Message msg = uiHandler.obtainMessage();
                msg.what = 1;
                uiHandler.sendMessage(msg);
            }
        }
    }

    private static class UiHandler extends WeakHandler<AddDeviceByWiredTipActivity> {
        public UiHandler(AddDeviceByWiredTipActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(AddDeviceByWiredTipActivity activity, Message msg) {
            switch (msg.what) {
                case 1:
                    // Only the animation stops here. The SDK search and timer keep running until
                    // the dialog's button calls exitSearch, so message 5 may still arrive
                    // meanwhile.
                    activity.scanView.stopScan();
                    activity.wifiChangedDialog.show();
                    break;
                case 5:
                    activity.stopSearch();
                    break;
                case 6:
                    activity.deviceAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Shares deviceList with the activity. getItem returns null, so code that needs an item reads
     * deviceList by position.
     */
    class LanDeviceAdapter extends BaseAdapter {
        private Context context;
        private List<SearchedDevice> devices = new ArrayList<>();

        public LanDeviceAdapter(Context context, List<SearchedDevice> devices) {
            super();
            this.context = context;
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the row layout's own root layout parameters are
                // not applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_device_search_in_lan, null);
                holder.tvMac = (TextView) convertView.findViewById(R.id.tv_mac);
                holder.rvAdded = (RelativeLayout) convertView.findViewById(R.id.rv_added);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row's tvMac field shows the device uuid. The rvAdded badge appears only for
            // devices marked online.
            holder.tvMac.setText(devices.get(position).getDevice().getmUuid());
            if (devices.get(position).online) {
                holder.rvAdded.setVisibility(View.VISIBLE);
            } else {
                holder.rvAdded.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView tvMac;
            RelativeLayout rvAdded;
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any running search stops before acting on the tap. An online device only gets the
            // already-added dialog. An offline one opens the connect screen with request code 100,
            // passing the device as Serializable "device" plus the request data.
            if (searching) {
                stopSearch();
            }
            if (deviceList.get(position).online) {
                showAddedDialog();
                return;
            }

                Intent intent = new Intent(activityInstance, AddDeviceByWiredConnectActivity.class);
                XmDevice device = deviceList.get(position).getDevice();
                Bundle bundle = new Bundle();
                bundle.putSerializable("device", device);
                bundle.putParcelable("mRequestData", requestData);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
                applyExitTransition();
        }
    }

    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int i = v.getId();
            // Back during a search asks for confirmation first. Once the search has stopped, it
            // leaves directly with result 50.
            if (i == R.id.btn_bar_back) {
                if(searching){
                    showConfigBackDialog();
                }else{
                    exitSearch();
                }
            } else if (i == R.id.research) {
                // Research starts over with a fresh tick count.
                startSearch(true);
            } else if (i == R.id.add_device_ensure_can_not_search_device) {
                // The help screen is opened without expecting a result, so the search stays
                // stopped when the user comes back.
                if (searching) {
                    stopSearch();
                }

                Intent intent = new Intent(activityInstance, AddDeviceByWiredCannotSearchActivity.class);
                startActivity(intent);
                applyExitTransition();
            }
        }
    }

    /**
     * Counts ticks up to limit. Once count exceeds limit, every further tick posts message 5 while
     * a search is running.
     */
    class WiredTipCountTimer extends CountdownTimer {

        private int limit;
        private int count = 0;

        public WiredTipCountTimer(boolean flag) {
            super(flag, "WiredTipCountTimer");
        }

        @Override
        public void onTick() {
            // stop the search once the tick count passes the limit
            if (count > limit) {
                if(searching) {
                    uiHandler.sendEmptyMessage(5);
                }
            } else {
                ++count;
            }

        }

        public void resetCount(){
            count = 0;
        }

        public void setLimit(int value) {
            limit = value;
        }
    }
}
