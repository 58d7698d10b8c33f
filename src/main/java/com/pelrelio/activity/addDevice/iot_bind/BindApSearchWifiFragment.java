/*
 * Runs the device-binding step where the user picks the Wi-Fi network the device should join. A
 * search sent through FetchTask asks the device for up to 64 networks, drops entries with invalid
 * SSIDs, sorts the rest by signal level and hands them to WifiListAdapter on the UI thread. The
 * user either taps a network, which goes through a weak-signal check and a password dialog, or
 * types one in by hand. Once WifiConnector reports success, bindDeviceWithWifi writes the network,
 * gateway, language and timezone into the bind data and advances the navigator. A retry counter
 * and two flags decide when the reset dialog appears and when connectivity broadcasts are acted
 * on.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceDataSource;
import com.pelrelio.activity.addDevice.AddDeviceNavigator;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.BindIpUtil;
import helpers.IpUtil;
import com.pelrelio.widget.common.button.CommonButton;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.editview.PasswordText;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;
import com.nordaren.core.model.XmApSearchWifiRecvInfo;
import com.nordaren.core.model.XmApSearchWifiReqInfo;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.sys.SdkRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.task.FetchTask;
import app.wifi.SsidMatcher;
import app.wifi2.ConnectCallback;
import app.wifi2.WifiConnector;
import util.DeviceHelper;
import util.StringUtils;
import logging.Logger;

/**
 * Lists the Wi-Fi networks returned by SdkRegistry.sendIpcAp2SearchWifi and lets the user pick one or
 * type one in. It joins the chosen network through WifiConnector, then fills the bind info and
 * moves to the next step.
 */
public class BindApSearchWifiFragment extends BaseFragment {

    /**
     * Both host references are the attached activity, cast in onAttach; they stay null if either
     * cast fails.
     */
    AddDeviceNavigator addDeviceNavigator;
    AddDeviceDataSource addDeviceHost;
    private TextView testText;
    private SuperSwipeRefreshLayout refreshLayout;
    private ListView wifiListView;
    private WifiListAdapter wifiAdapter;
    /**
     * Each search builds a new filtered, sorted list and swaps it in on the UI thread, so the
     * position from a click indexes the list on screen at that moment.
     */
    List<XmApSearchWifiRecvInfo> wifiInfos;
    private List<XmApSearchWifiRecvInfo> backupWifiInfos;
    private LinearLayout apListLayout;
    private RelativeLayout searchErrLayout;
    private RelativeLayout noWifiLayout;
    private CommonButton rebindButton;
    private CommonButton reSearchNoWifiButton;
    private CommonButton reSearchButton;
    private CommonButton inputWifiButton;
    /**
     * Counts the searches started. Once it is above 3, startSearch shows the reset dialog instead
     * of searching, unless noMoreReminder is set.
     */
    private int searchRetryCount = 0;
    /**
     * Set by the reset dialog's no-more button and never cleared here, so after that tap searches
     * are no longer capped for this fragment.
     */
    private boolean noMoreReminder = false;
    /**
     * Gate for WifiConnectReceiver; it is set only in showNoWifi and showSearchTimeout, so
     * broadcasts are ignored until a search comes back with nothing to show.
     */
    private boolean waitingWifiConnect = false;
    /**
     * Show-password state of the manual-entry dialog, held on the fragment and reset on confirm
     * and cancel so the next dialog's toggle starts from hidden.
     */
    private boolean passwordVisible = false;
    WifiConnectReceiver wifiReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_ap_search_wifi, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver is registered before the first search so a connectivity change after an
        // empty result is caught; it is unregistered either by itself or in onDestroyView.
        wifiReceiver = new WifiConnectReceiver();
        activity.registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        initViews(view);
        startSearch();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On return from another activity, if the phone's SSID lacks a known device prefix and
        // bindWay is 6, bindWay becomes 16 and the step is cancelled; any other bindWay is left
        // alone.
        DeviceHelper helper = new DeviceHelper(activity);
        String wifiSsid = helper.getSsid();
        if (!SsidMatcher.isKnownDevicePrefix(wifiSsid)) {
            if(addDeviceHost.getBindRequest().bindWay == 6){
                addDeviceHost.getBindRequest().bindWay = 16;
                addDeviceNavigator.cancel();
            }
        }
    }

    private void onWifiItemClick(int position) {
        // RSSI here is the same small level the adapter uses as an icon index, so a level of 2
        // shows the weak-signal dialog first and a level of 3 goes straight to the password
        // dialog.
        if (wifiInfos.get(position).getRSSI() < 3) {
            showWeakSignalDialog(position);
        } else {
            showPasswordDialog(position);
        }
    }

    private void removeInvalidWifi(List<XmApSearchWifiRecvInfo> wifiInfos) {
        //去掉SSID不合法的WiFi
        if (wifiInfos != null) {
            int i = 0;
            // Removal shifts later items left, so i is stepped back to check the item that moved
            // into slot i. For example, with [bad, bad, good], removing at 0 sets i to -1, the
            // loop raises it to 0, and the second bad entry is checked next.
            for (i = 0; i < wifiInfos.size(); i++) {
                String ssid = wifiInfos.get(i).getSSID();
                if (!StringUtils.isValidSsid(ssid)) {
                    wifiInfos.remove(i);
                    i--;
                    continue;
                }
            }
        }

    }

    class WifiConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // While no search has ended empty, every connectivity broadcast is dropped here.
            if (!waitingWifiConnect) {
                return;
            }
            Logger.debug("WifiConnectReceiver", "onReceive");
            String action = intent.getAction();

            // Only acts once the Wi-Fi network reports connected; other connectivity changes fall
            // through.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                    && ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                DeviceHelper helper = new DeviceHelper(activity);
                String wifiSsid = helper.getSsid();
                // An SSID without a known device prefix means the phone has left the device's own
                // network and joined another one, which is when the bind process can go on.
                if (!SsidMatcher.isKnownDevicePrefix(wifiSsid)) {
                    Logger.debug("WifiConnectReceiver", "is select wifi ssid");
                    // Unregisters itself so later broadcasts cannot start the activity again;
                    // onDestroyView catches the resulting double unregister.
                    context.unregisterReceiver(wifiReceiver);
                    try {
                        Intent intentToBindActivity = new Intent(activity,BindProcessActivity.class);
                        // With CLEAR_TOP and SINGLE_TOP together, an existing BindProcessActivity
                        // is brought forward and the activities above it are cleared, rather than
                        // a new instance being stacked.
                        intentToBindActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentToBindActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(intentToBindActivity);
                    }catch (Exception ex){
                    }
                }else {
                    Logger.debug("WifiConnectReceiver", "is not select wifi ssid");
                }
            }
        }
    }

    private void initViews(View view) {
        ImageButton backButton = (ImageButton) view.findViewById(R.id.btn_bar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button and the rebind button both return to the previous step through
                // last().
                addDeviceNavigator.last();
            }
        });
        TextView titleText = (TextView) view.findViewById(R.id.tv_bar_title);
        titleText.setText(R.string.choise_camera_wifi);

        refreshLayout = view.findViewById(R.id.vRefreshLayout);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                startSearch();
                // The pull indicator is cleared as soon as startSearch returns, not when the
                // search result arrives.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onPullEnable(boolean canChildScrollUp) {

            }

            @Override
            public void onPullDistance(int dy) {

            }
        });
        wifiListView = (ListView) view.findViewById(R.id.listview_wifi);
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The adapter wraps the same list object as wifiInfos, so the list position can
                // index wifiInfos directly.
                onWifiItemClick(position);
            }
        });
        apListLayout = (LinearLayout) view.findViewById(R.id.ll_ap_list);

        searchErrLayout = (RelativeLayout) view.findViewById(R.id.rl_search_err);
        noWifiLayout = (RelativeLayout) view.findViewById(R.id.rl_search_no_wifi);
        rebindButton = (CommonButton) findViewByIdAndBindClick(R.id.btn_rebind);
        rebindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDeviceNavigator.last();
            }
        });
        reSearchNoWifiButton = (CommonButton) findViewByIdAndBindClick(R.id.btn_re_search_by_no_wifi);
        reSearchNoWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch();
            }
        });
        reSearchButton = (CommonButton) view.findViewById(R.id.btn_re_search);
        reSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch();
            }
        });
        inputWifiButton = (CommonButton) view.findViewById(R.id.btn_input_wifi);
        inputWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInputWifiDialog();
            }
        });
        inputWifiButton.setVisibility(View.VISIBLE);
        testText = (TextView) view.findViewById(R.id.tv_test);
    }

    private void startSearch() {
        // Trace: the counter starts at 0, and calls one to four raise it to 4; the fifth call sees
        // 4 > 3 and shows the reset dialog without searching.
        if (searchRetryCount > 3 && !noMoreReminder) {
            showResetCameraDialog();
            return;
        }
        searchRetryCount++;
        // All three result panels are hidden until WifiSearchRunnable decides which one to show.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apListLayout.setVisibility(View.GONE);
                searchErrLayout.setVisibility(View.GONE);
                noWifiLayout.setVisibility(View.GONE);
            }
        });
        FetchTask.submit(new WifiSearchRunnable());
    }

    private void showSearchTimeout() {
        waitingWifiConnect = true;
        // Forcing the counter to 3 lets exactly one more search run; the call after that sees 4
        // and shows the reset dialog. Here the dialog is shown whatever noMoreReminder holds.
        searchRetryCount = 3;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apListLayout.setVisibility(View.VISIBLE);
                noWifiLayout.setVisibility(View.GONE);
                showResetCameraDialog();
            }
        });
    }

    private void showNoWifi() {
        // Arms the connectivity receiver, so if the user joins a network by other means while the
        // no-Wi-Fi panel is up, the flow moves on to BindProcessActivity.
        waitingWifiConnect = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apListLayout.setVisibility(View.GONE);
                noWifiLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    class WifiSearchRunnable implements Runnable {
        @Override
        public void run() {
            activity.showLoading();
            try {
                // A fixed one-second pause runs between showing the loading indicator and querying
                // the device.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            if (wifiInfos == null) {
                wifiInfos = new ArrayList<>();
            }
            if (backupWifiInfos == null) {
                backupWifiInfos = new ArrayList<>();
            }
            Logger.debug("seaarchWifiRecvInfos", "seaarchWifiRecvInfos total:" + 64 + ", fromId:" + 0);
            // Asks for a single page of up to 64 entries starting at index 0; no further pages are
            // requested.
            List<XmApSearchWifiRecvInfo> searchWifiRecvInfos = requestWifiList(64, 0);
            activity.closeLoading();
            // The copy starts from the current list, so a null result keeps the previous entries;
            // a non-null result clears it and replaces the contents.
            final List<XmApSearchWifiRecvInfo> newInfos = new ArrayList<>(wifiInfos);
            if (searchWifiRecvInfos != null) {
                Logger.debug("seaarchWifiRecvInfos", "seaarchWifiRecvInfos result.size:" + searchWifiRecvInfos.size());
                newInfos.clear();
                backupWifiInfos.clear();
                // backupWifiInfos keeps the raw result. Only newInfos, which then replaces
                // wifiInfos, is filtered and sorted, and the adapter is built over that same list object.
                newInfos.addAll(searchWifiRecvInfos);
                backupWifiInfos.addAll(searchWifiRecvInfos);
            }

            // Filtering and sorting run on the private copy before it is published, so the list
            // the adapter is showing is not changed underneath it.
            removeInvalidWifi(newInfos);
            sortByRssi(newInfos);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // wifiInfos and the adapter are swapped together on the UI thread, so click
                    // positions and displayed rows stay in step.
                    wifiInfos = newInfos;
                    wifiAdapter = new WifiListAdapter(activity, wifiInfos);
                    wifiListView.setAdapter(wifiAdapter);
                }
            });
            // A non-empty list reveals the list panel, and an empty one shows the no-Wi-Fi panel.
            if (newInfos != null && newInfos.size() != 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        apListLayout.setVisibility(View.VISIBLE);
                    }
                });

            } else if (newInfos != null && newInfos.size() == 0) {
                showNoWifi();
            } else {
                Logger.debug("searchWifiRunnable", "mDatas is null");
                showSearchTimeout();
            }
        }
    }

    private List<XmApSearchWifiRecvInfo> requestWifiList(int totalNum, int fromNum) {
        WifiManager wifiInfo1 = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo localDhcpInfo = wifiInfo1.getDhcpInfo();
        // DhcpInfo.gateway is the gateway address as an int. For bindWay 3 it is passed through
        // BindIpUtil.convertIp, the same rule bindDeviceWithWifi uses for gateWayIp.
        int dhcpServerIp = localDhcpInfo.gateway;
        if (addDeviceHost.getBindRequest().bindWay == 3) {
            dhcpServerIp = BindIpUtil.convertIp(localDhcpInfo.gateway);
        }
        String apIp0 = IpUtil.intToIp(dhcpServerIp);
        Logger.debug("ApIp", "ApIp:" + "192.168.0.1" + apIp0);

        String apIp = IpUtil.intToIp(dhcpServerIp);
        XmApSearchWifiReqInfo xmApSearchWifiReqInfo = new XmApSearchWifiReqInfo();
        xmApSearchWifiReqInfo.setUserId(SdkRegistry.getInstance().xmGetCurAccount().getmUserId());
        xmApSearchWifiReqInfo.setReqNum(totalNum);
        xmApSearchWifiReqInfo.setFromIdx(fromNum);

        // When the host reports Wi-Fi as configured, the request goes to a fixed address on port
        // 19002; otherwise it goes to the DHCP gateway on port 23456.
        if (addDeviceHost.isWifiConfigured()) {
            xmApSearchWifiReqInfo.setBindIpInt(IpUtil.ipToInt("192.168.10.254"));
            xmApSearchWifiReqInfo.setBindPort(19002);
        } else {
            xmApSearchWifiReqInfo.setBindIpInt(dhcpServerIp);
            xmApSearchWifiReqInfo.setBindPort(23456);
        }

        List<XmApSearchWifiRecvInfo> xmApSearchWifiRecvInfos = SdkRegistry.getInstance().sendIpcAp2SearchWifi(xmApSearchWifiReqInfo);
        Gson gson = new Gson();
        String json = gson.toJson(xmApSearchWifiRecvInfos);

        // A null or empty reply gets exactly one retry after one second; the retry's result is
        // returned as is, so the caller can still receive null or an empty list.
        if (xmApSearchWifiRecvInfos == null || xmApSearchWifiRecvInfos.size() == 0) {
            try {
                Thread.sleep(1000);
                xmApSearchWifiRecvInfos = SdkRegistry.getInstance().sendIpcAp2SearchWifi(xmApSearchWifiReqInfo);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return xmApSearchWifiRecvInfos;
    }

    class WifiListAdapter extends BaseAdapter {
        Context context;
        List<XmApSearchWifiRecvInfo> wifiList;
        /**
         * The six icons are indexed by the RSSI value itself, so the code expects levels 0 to 5; a
         * level of 4, for example, shows wifi4.
         */
        int[] wifiSignalIcons = new int[]{R.drawable.wifi0, R.drawable.wifi1, R.drawable.wifi2, R.drawable.wifi3, R.drawable.wifi4, R.drawable.wifi5};

        public WifiListAdapter(Context mContext, List<XmApSearchWifiRecvInfo> mList) {
            this.context = mContext;
            this.wifiList = mList;
        }

        @Override
        public int getCount() {
            return wifiList.size();
        }

        @Override
        public Object getItem(int position) {
            return wifiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // This is the standard view-holder reuse: a recycled row keeps its looked-up child
            // views in its tag, so only new rows are inflated and searched.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi_list, null);
                holder.ssidText = (TextView) convertView.findViewById(R.id.tv_ssid);
                holder.rssiImage = (ImageView) convertView.findViewById(R.id.img_wifi_rssi);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.ssidText.setText(wifiList.get(position).getSSID());
            holder.rssiImage.setImageResource(wifiSignalIcons[wifiList.get(position).getRSSI()]);
            Logger.debug("RSSI", "RSSI:" + wifiList.get(position).getRSSI());
            return convertView;
        }

        class ViewHolder {
            public TextView ssidText;
            public ImageView rssiImage;
        }
    }

    private void showPasswordDialog(final int position) {
        // The SSID and password cached here are written by bindDeviceWithWifi on each successful
        // connect.
        final String ssidCache = activity.getStringPref("KEY_SSID", "");
        final String pwCache = activity.getStringPref("KEY_PWD", "");
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setTitle(String.format(AppContextHolder.getInstance().getContext().getResources().getString(R.string.please_enter_the_wifi_password), wifiInfos.get(position).getSSID()));

        dialog.setPasswordInput(true, R.string.please_enter_the_correct_wifi_password);
        // The cached password is filled in only when the cached SSID equals the one tapped.
        if (ssidCache.equals(wifiInfos.get(position).getSSID())) {
            dialog.setPassword(pwCache);
        }
        // The listener keeps the position rather than the SSID and reads the SSID from wifiInfos
        // only when confirm is pressed.
        dialog.setPositiveButton(R.string.confirm, new PasswordConfirmListener(BindApSearchWifiFragment.this,position,dialog));
        dialog.setNegativeButton(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private void showInputWifiDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setTitle(R.string.please_input_wifi_and_pwd);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.item_input_wifi_and_psw, null);
        final PasswordText wifiText = (PasswordText) contentView.findViewById(R.id.et_wifi);
        final PasswordText passwordText = (PasswordText) contentView.findViewById(R.id.et_password);
        final ImageView seePswCheck = (ImageView) contentView.findViewById(R.id.cb_see_psw);
        seePswCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordText.setPswVisible(false);
                    seePswCheck.setImageResource(R.drawable.unshowpsw);
                } else {
                    passwordVisible = true;
                    passwordText.setPswVisible(true);
                    seePswCheck.setImageResource(R.drawable.showpsw);
                }
            }
        });
        dialog.setCustomView(contentView);
        dialog.setPositiveButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                passwordVisible = false;
                // An empty SSID stops here with a notice and keeps the typed values out of the
                // connect call; an empty password is still passed on.
                final String ssid = wifiText.getText().toString();
                final String password = passwordText.getText().toString();
                if (TextUtils.isEmpty(ssid)) {
                    showSsidEmptyDialog();
                    return;
                }
                // A hand-typed network has no list position, so -1 is passed and
                // bindDeviceWithWifi leaves the BSSID empty.
                WifiConnector.connectWithFreqCheck(activity, ssid, password, true, false, new ConnectCallback() {
                    @Override
                    public void onSuccess() {
                        bindDeviceWithWifi(-1, ssid, password);
                    }
                });
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                passwordVisible = false;
            }
        });
        // The dialog is made non-cancelable before it is shown, so the flow depends on its confirm
        // and cancel buttons.
        dialog.setCancelable(false);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private void showResetCameraDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.hideTitle();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.item_text_stle1, null);
        TextView textView = (TextView) contentView.findViewById(R.id.tv_content);
        textView.setText(R.string.go_to_reset_camera_to_rebind);
        dialog.setCustomView(contentView);

        dialog.setPositiveButton(R.string.add_device_quit, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                // Quitting finishes the host activity, which ends the whole add-device flow, not
                // just this step.
                activity.finish();
            }
        });
        dialog.setNegativeButton(R.string.upgrade_app_nomore, new DialogCancelListener() {
            @Override
            public void onCancel() {
                // After this tap, startSearch no longer stops at the retry limit.
                noMoreReminder = true;
                dialog.dismiss();
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private void showWeakSignalDialog(final int position) {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(R.string.current_wifi_weak);
        dialog.setPositiveButton(R.string.still_to_use, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                // The same list position is carried into the password dialog, so a weak network
                // can still be chosen.
                showPasswordDialog(position);
            }
        });
        dialog.setNegativeButton(R.string.iot_change_wifi, new DialogCancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private void showSsidEmptyDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(R.string.the_wifi_ssid_is_null);
        // Only the confirm button is shown, so the notice has a single way out.
        dialog.hideNegativeButton();
        dialog.setPositiveButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Rssi 越大信号越强
     */
    private List<XmApSearchWifiRecvInfo> sortByRssi(List<XmApSearchWifiRecvInfo> ssidList) {
        // The list is sorted in place and also returned; the caller in WifiSearchRunnable relies
        // on the in-place change.
        if (ssidList == null) return null;
        // Each slot i is compared with every later entry and swapped whenever the later one is
        // stronger, so slot i ends with the highest level. Trace [1,4,2]: at i=0, 4 swaps in to
        // give [4,1,2]; at i=1, 2 beats 1 to give [4,2,1].
        for (int i = 0; i < ssidList.size(); i++) {
            XmApSearchWifiRecvInfo ssidModel = ssidList.get(i);
            for (int j = i + 1; j < ssidList.size(); j++) { // 遍历剩下的数值
                if (ssidModel.getRSSI() < ssidList.get(j).getRSSI()) {
                    ssidModel = ssidList.get(j);
                    ssidList.set(j, ssidList.get(i));
                    ssidList.set(i, ssidModel);
                }
            }
        }
        return ssidList;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement both interfaces, the exception is only printed
            // and the fields stay null for the later calls that use them.
            addDeviceHost = (AddDeviceDataSource) activity;
            addDeviceNavigator = (AddDeviceNavigator) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Unregistering here covers the case where the receiver never saw a matching
            // connection and so never removed itself.
            activity.unregisterReceiver(wifiReceiver);
        } catch (IllegalArgumentException e) {
            // Already unregistered by the receiver itself.
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * A static nested class that reaches the fragment through an explicit reference instead of an
     * implicit outer instance.
     */
    static class PasswordConfirmListener implements DialogConfirmListener {
        final BindApSearchWifiFragment fragment;
        final int position;
        final PwInfoDialog dialog;
        PasswordConfirmListener(BindApSearchWifiFragment fragmentClz , int position,PwInfoDialog dialog){
            this.fragment = fragmentClz;
            this.position = position;
            this.dialog = dialog;
        }
        @Override
        public void onConfirm() {
            // The position is resolved against the wifiInfos held at confirm time, so the SSID
            // comes from the list that is current then.
            final String ssid = fragment.wifiInfos.get(position).getSSID();
            final String password = dialog.getPassword();

            // The password is read from the dialog when confirm is pressed, so edits to a
            // prefilled password are used.
            WifiConnector.connectWithFreqCheck(fragment.activity, ssid, password, true, false, new WifiBindCallback(this,ssid,password));
        }

        static class WifiBindCallback implements ConnectCallback{
            final PasswordConfirmListener listener;
            final String ssid;
            final String password;
            WifiBindCallback(PasswordConfirmListener listener,String ssid ,String password){
                this.listener = listener;
                this.ssid = ssid;
                this.password = password;
            }
            @Override
            public void onSuccess() {
                // The position is passed through so bindDeviceWithWifi can read the BSSID of the
                // chosen entry.
                listener.fragment.bindDeviceWithWifi(listener.position, ssid, password);
            }
        }
    }
    final void bindDeviceWithWifi(int position, String ssid, String wifiPassword) {
        // These preferences feed the password prefill in showPasswordDialog the next time the same
        // SSID is chosen.
        activity.putStringPref("KEY_SSID", ssid);
        activity.putStringPref("KEY_PWD", wifiPassword);
        WifiManager wifiInfo1 = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo localDhcpInfo = wifiInfo1.getDhcpInfo();
        Locale standardLanguage = AppContextHolder.getInstance().getContext().getResources().getConfiguration().locale;

        // The object returned by getData is filled in directly; this method does not build a new
        // bind object.
        XmBindInfo xmBindInfo = addDeviceHost.getData();
        xmBindInfo.userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
        xmBindInfo.ssid = ssid;
        // A position of -1 marks a hand-typed network and gives an empty BSSID; any other value
        // must still be valid in wifiInfos.
        xmBindInfo.bssid = position == -1 ? "" : wifiInfos.get(position).getBSSID();
        Gson gson = new Gson();
        String json = gson.toJson(xmBindInfo);

        xmBindInfo.password = wifiPassword;

        // The bindWay 3 rule matches requestWifiList, so the device is told the same gateway form
        // the search was sent to.
        if (addDeviceHost.getBindRequest().bindWay == 3) {
            xmBindInfo.gateWayIp = BindIpUtil.convertIp(localDhcpInfo.gateway);
        } else {
            xmBindInfo.gateWayIp = localDhcpInfo.gateway;
        }
        xmBindInfo.language = standardLanguage.getLanguage();
        // getRawOffset is in milliseconds and excludes daylight saving, so UTC+8 gives 28800000 /
        // 1000 = 28800 seconds.
        xmBindInfo.timezone = TimeZone.getDefault().getRawOffset() / 1000;
        // A null or empty domain from the host falls back to "sh"; any other value is kept as
        // given.
        if (addDeviceHost.getData().domain == null || "".equals(addDeviceHost.getData().domain)) {
            xmBindInfo.domain = "sh";
        } else {
            xmBindInfo.domain = addDeviceHost.getData().domain;
        }

        // The navigator advances only after every bind field has been set, so the next step sees
        // complete data.
        addDeviceNavigator.next();
    }
}
