/*
 * Lets the user pick the Wi-Fi network and region a device will be bound with, then fills the host
 * activity's shared bind data and moves the add-device flow forward. The host activity is cast in
 * onAttach to both a data source and a navigator. onViewCreated binds the views, seeds serverCode
 * from the bind data's domain and registers two receivers that onDestroy unregisters. One receiver
 * keeps the SSID and password fields in step with the connected network; the other raises a
 * no-network dialog. OK connects to the chosen network and on success calls submitWifiInfo. A
 * region change re-resolves serverCode and may force a relocation and re-login.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceDataSource;
import com.pelrelio.activity.addDevice.AddDeviceNavigator;
import com.pelrelio.activity.addDevice.WifiStateBroadcastReciever;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.TimezoneUtils;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.Locale;
import java.util.TimeZone;

import app.wifi.WifiCredentialStore;
import app.wifi2.ConnectCallback;
import app.wifi2.WifiConnector;
import navigation.ActivityNavigator;
import navigation.SettingsIntents;

import util.DeviceHelper;
import util.RegionResolver;
import util.ToastUtil;

import params.CountryListParams;

import country.CountryCodeManager;
import prefs.PrefsStore;

import logging.Logger;

import network.WifiUtils;
import server.ServerCodeCallback;
import server.ServerCodeResolver;

/**
 * Needs a host activity that implements both AddDeviceDataSource and AddDeviceNavigator, because
 * onViewCreated and submitWifiInfo dereference the fields set from those casts.
 */
public class BindWifiSelectFragment extends BaseFragment {

    /**
     * Null until onViewCreated; the receivers, dialogs and click handlers below all go through it.
     */
    BindWifiSelectViews views;
    /**
     * Source of the XmBindInfo that submitWifiInfo writes into in place; stays null if the
     * activity does not implement the interface, since onAttach only prints the cast exception.
     */
    AddDeviceDataSource addDeviceHost; // from activity
    AddDeviceNavigator navigator;      // from activity
    /**
     * Created in onViewCreated and read by wifiChangeReceiver to get the SSID of the current
     * connection.
     */
    DeviceHelper ssidProvider;
    /**
     * Domain written into the bind data: starts as the bind data's own domain, is replaced on a
     * successful region lookup or restored from prefs when re-login is declined; null or empty
     * falls back to "sh".
     */
    String serverCode;
    /**
     * Built lazily once and reused, so repeated loss events cannot stack several copies of the
     * dialog.
     */
    private PwInfoDialog noWifiDialog;

    /**
     * Registered for the fragment's whole view lifetime, but its callback is only attached between
     * onStart and onStop.
     */
    private WifiStateBroadcastReciever wifiStateReceiver;//wifi状态广播

    /**
     * No work is done when the message queue goes idle.
     */
    @Override
    protected void onMessageQueueIdle() {
    }

    /**
     * Keeps the network name and password fields matching the phone's current Wi-Fi, so returning
     * from system settings refreshes the form.
     */
    BroadcastReceiver wifiChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Any other broadcast action is ignored; only a connected Wi-Fi network triggers a
            // refresh, while disconnection is left to wifiStateReceiver.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager)context.
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                Logger.print("NetworkInfo in BindWifiSelectFragment: " + networkInfo.toString());
                if (networkInfo.isConnected()) {
                    // The view updates are queued onto mainHandler rather than done inside
                    // onReceive.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Both labels get the same SSID; wifiName is the one the OK button
                            // later reads as the target network.
                            String ssid = ssidProvider.getSsid();
                            views.wifiName.setText(ssid);
                            views.ssidView.setText(ssid);

                            // When no password is saved for this SSID the field is cleared, so a
                            // password typed for a previous network is not sent with the new one.
                            String password = WifiCredentialStore.getSavedPassword(context, ssid);
                            if (password != null && !password.isEmpty()) {
                                views.password.setText(password); // 填入密码
                            } else {
                                views.password.setText(""); // 未保存则置空
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Caches the layout's views after a single lookup pass so the handlers do not search the
     * hierarchy again.
     */
    private static class BindWifiSelectViews {
        public static final int layout = R.layout.iot_bind_wifi_select;

        private LinearLayout root;
        private PasswordText password;
        private ImageView showPasswordButton;
        private TextView wifiName;
        private TextView changeWifiView;
        private TextView regionView;
        private TextView changeRegionView;
        private Button cancelButton;
        private Button okButton;
        private TextView notSupport5gNotice;
        private TextView ssidView;

        /**
         * Must run on the inflated layout before setupViews and bindClickListeners, which assume
         * every field is set.
         */
        public void bindViews(View root) {
            this.root = root.findViewById(R.id.vAll);
            this.password = root.findViewById(R.id.vPassword);
            this.showPasswordButton = root.findViewById(R.id.vShowPassword);
            this.wifiName = root.findViewById(R.id.vWifiName);
            this.changeWifiView = root.findViewById(R.id.vChangeWifi);
            this.regionView = root.findViewById(R.id.vRegion);
            this.changeRegionView = root.findViewById(R.id.vChangeRegion);
            this.cancelButton = root.findViewById(R.id.vCancel);
            this.okButton = root.findViewById(R.id.vOk);
            this.notSupport5gNotice = root.findViewById(R.id.tv_notice_not_support_5g);
            this.ssidView = root.findViewById(R.id.tv_wifi_ssid);
        }
    }

    /**
     * Uses the Activity overload of onAttach; a host missing either interface leaves the matching
     * field null instead of failing here.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        try {
            addDeviceHost = (AddDeviceDataSource)activity;
            navigator = (AddDeviceNavigator)activity;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: views are bound before setupViews and the listeners touch them, and
     * CountryCodeManager is initialised before the first country-name lookup.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        views = new BindWifiSelectViews();
        // Bind views
        views.bindViews(view);
        setupViews();
        // Bind click listeners
        bindClickListeners();

        // Built here, after the view exists, so it is ready before wifiChangeReceiver can fire.
        ssidProvider  = new DeviceHelper(activity);

        CountryCodeManager.getInstance().init(getActivity().getApplicationContext());

        // serverCode starts as the domain already in the bind data; submitWifiInfo writes it back
        // unless a later region change replaces it.
        serverCode = addDeviceHost.getData().domain;

        // The label starts with the country the user logged in with, converted from code to
        // display name.
        String curRegionCode = xmSystem.xmGetUserLoginCountry();
        String curRegionText = CountryCodeManager.getInstance().getCountryName(curRegionCode);
        views.regionView.setText(curRegionText);

        // The callback ignores all three outcomes, so this call never changes serverCode or the UI
        // here.
        ServerCodeResolver.loadServerCode(getContext(), new ServerCodeCallback() {
            @Override
            public void onServerCodeChanged(String deviceServerCode) {
            }

            @Override public void onServerCodeSame(String deviceServerCode) {
            }

            @Override public void onError() {
            }
        });

        // 注册广播接收器，监听系统范围的网络变化
        WifiUtils.registerWifiReceiver(getContext().getApplicationContext(), wifiChangeReceiver);

        // Registered with a callback at once; onStart installs a fresh one and onStop clears it.
        wifiStateReceiver = new WifiStateBroadcastReciever(getActivity());
        wifiStateReceiver.setCallback(new WifiStateListener());
        wifiStateReceiver.register();
    }

    /**
     * Re-attaches the listener that onStop removed, so network loss is reported again once the
     * fragment is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        wifiStateReceiver.setCallback(new WifiStateListener());
    }

    /**
     * Clearing the callback stops the no-network dialog from being posted while the fragment is
     * not started.
     */
    @Override
    public void onStop() {
        super.onStop();
        wifiStateReceiver.setCallback(null);
    }

    /**
     * The password starts visible, matching the toggle logic, which treats a visible field as the
     * state to hide next.
     */
    private void setupViews() {
        views.password.setPswVisible(true);

        // 获取屏幕宽度
        int screenWidth = AppContextHolder.getInstance().getAppContext().getResources().getDisplayMetrics().widthPixels;

        // 设置 root 的宽度为屏幕宽度的 80%
        int newWidth = (int)(screenWidth * 0.8);

        // 修改 LayoutParams
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        views.root.setLayoutParams(params);

        // The 5 GHz warning is shown unconditionally, whatever band the current network uses.
        views.notSupport5gNotice.setVisibility(View.VISIBLE);
    }

    private void bindClickListeners() {
        views.cancelButton.setOnClickListener(new
                                                      View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              // Cancel finishes the whole host activity, not just
                                                              // this step.
                                                              activity.finish();
                                                          }
                                                      });

        views.okButton.setOnClickListener(new
                                                  View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          // The target network is read from the label, not
                                                          // from the system, and both values are trimmed, so a
                                                          // password with leading or trailing spaces loses
                                                          // them.
                                                          String ssid = views.wifiName.getText().toString().trim();
                                                          final String password = views.password.getText().toString().trim();
                                                          // Only true when the host reports both binding
                                                          // complete and device added; it is passed through
                                                          // unchanged to WifiConnector.
                                                          boolean fromCategory = addDeviceHost.isBindComplete() && addDeviceHost.isDeviceAdded();
                                                          final boolean isApSsid = isApSsid(ssid);

                                                          // An SSID with the AP prefix is refused: the user is
                                                          // asked to switch to a router's Wi-Fi and nothing is
                                                          // connected or submitted.
                                                          if(isApSsid) {
                                                              showSwitchWifiDialog();
                                                              return;
                                                          } else {
                                                              // 连接
                                                              Context context = getContext();
                                                              // submitWifiInfo runs only from onSuccess; no
                                                              // failure handler is given here, so a failed
                                                              // connection leaves the form unchanged.
                                                              WifiConnector.connect(context, ssid, password, fromCategory, new ConnectCallback() {
                                                                  @Override public void onSuccess() {
                                                                      submitWifiInfo(ssid, password);
                                                                  }
                                                              });
                                                          }
                                                      }
                                                  });

        // Opens the system Wi-Fi list; when the user comes back connected, wifiChangeReceiver
        // refreshes the name and password.
        views.changeWifiView.setOnClickListener(new
                                                        View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                /* 打开系统wifi列表 */
                                                                SettingsIntents.openWifiSettings(getActivity());

                                                                activity.applyExitTransition();
                                                            }
                                                        });

        // Flips visibility and icon together: a visible password gets the unshowpsw icon and is
        // hidden, a hidden one gets showpsw and is shown.
        views.showPasswordButton.setOnClickListener(new
                                                            View.OnClickListener() {

                                                                @Override
                                                                public void onClick(View v) {
                                                                    boolean isShow = views.password.getPswVisible();
                                                                    if(isShow) {
                                                                        views.showPasswordButton.setImageResource(R.drawable.unshowpsw);
                                                                        views.password.setPswVisible(false);
                                                                    } else if(!isShow) {
                                                                        views.showPasswordButton.setImageResource(R.drawable.showpsw);
                                                                        views.password.setPswVisible(true);
                                                                    }
                                                                }
                                                            });

        // Opens the country chooser; a chosen country flows into changeCountry, then into
        // reloadServerCode.
        views.changeRegionView.setOnClickListener(new
                                                          View.OnClickListener() {
                                                              @Override
                                                              public void onClick(View v) {
                                                                  CountryListParams params = new CountryListParams(false);

                                                                  ActivityNavigator.launchCountryChoice(activity, params, new BaseActivity.ActivityResultListener() {
                                                                      @Override public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                                                                          // Only result code 101 is acted on; any other code,
                                                                          // including a cancelled chooser, leaves the region
                                                                          // and serverCode untouched.
                                                                          switch(resultCode) {
                                                                              case 101:
                                                                                  String country = data.getStringExtra("countryCode");
                                                                                  changeCountry(country);
                                                                                  break;
                                                                          }
                                                                      }
                                                                  });
                                                              }
                                                          });
    }

    /**
     * The prefix check is case-sensitive: "IPC365_AP-1234" matches, while "ipc365_ap-1234" is
     * treated as an ordinary network.
     */
    private boolean isApSsid(String ssid) {
        if(ssid.startsWith("IPC365_AP-"))
            return true;
        else return false;
    }


    /**
     * Only logs the result; country-choice results arrive through the listener given to
     * launchCountryChoice instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("activity", "setwifi onActivityResult " + requestCode + " " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inflates without attaching to the container; view lookup is left to onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(BindWifiSelectViews.layout, container, false);
        return view;
    }

    /**
     * Undoes both registrations from onViewCreated; wifiChangeReceiver was registered on the
     * application context, so it is unregistered from that same context.
     */
    @Override
    public void onDestroy() {
        getContext().getApplicationContext().unregisterReceiver(wifiChangeReceiver);
        wifiStateReceiver.unregister();
        super.onDestroy();
    }

    /**
     * Single-button notice whose only action dismisses it; showing is routed through
     * runOnUiThread.
     */
    private void showSwitchWifiDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(getActivity());
        dialog.setTitle(R.string.dialog_title);
        dialog.setContentText(R.string.switch_to_the_wifi_on_an_internet_router);
        dialog.setSingleButton();
        dialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }



    /**
     * Not cancelable, so the only way out is confirm, which backs out of the host activity; the
     * isShowing check avoids a second show when both state callbacks report loss.
     */
    private void showNoNetworkDialog() {
        if (noWifiDialog == null) {
            noWifiDialog = new PwInfoDialog(getActivity());
            noWifiDialog.setCancelable(false);
            noWifiDialog.setSingleButton();
            noWifiDialog.setContentText(R.string.no_network_is_available_please_connect_to_wifi_first);
            noWifiDialog.setConfirmButtonText(null, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    activity.onBackPressed();
                }
            });
        }

        if (!noWifiDialog.isShowing()) {
            noWifiDialog.show();
        }
    }

    /**
     * Both callbacks only react to loss; regaining the network does not dismiss an open no-network
     * dialog.
     */
    private class WifiStateListener implements WifiStateBroadcastReciever.WifiStateCallback {
        @Override public void onWifiStateChanged(boolean isNetworkAvailable) {
            if(!isNetworkAvailable) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNoNetworkDialog();
                    }
                });
            }
        }

        @Override public void onWifiConnectionChanged(boolean isNetworkAvailable) {
            if(!isNetworkAvailable) {
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        showNoNetworkDialog();
                    }
                });
            }
        }
    }

    /**
     * Writes into the host's XmBindInfo object itself, so the next step sees these values; if the
     * WifiManager is unavailable it returns before filling anything and the flow does not advance.
     */
    public void submitWifiInfo(String ssid, String password) {
        /* Filled bindData and submit */

        WifiManager wifiManager;
        DhcpInfo dhcpInfo;

        Context context = getContext().getApplicationContext();

        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager == null) return;

        // BSSID and gateway come from whatever network the phone is connected to when this runs,
        // which is why it is only called after a successful connection.
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        dhcpInfo = wifiManager.getDhcpInfo();
        Locale loc = context.getResources().getConfiguration().locale;

        XmBindInfo bindData = addDeviceHost.getData();
        bindData.ssid = ssid;
        bindData.bssid = wifiinfo.getBSSID();
        bindData.password = password;
        // DhcpInfo exposes the gateway as a packed int, and it is stored in that form.
        bindData.gateWayIp = dhcpInfo.gateway;
        bindData.language = loc.getLanguage();
        // getRawOffset excludes daylight saving and is in milliseconds, so UTC+8 gives 28800000 /
        // 1000 = 28800 seconds, and UTC-5 gives -18000.
        bindData.timezone = (TimeZone.getDefault().getRawOffset()) / 1000; //time zone
        // A region change may have replaced serverCode; if it is null or empty the domain falls
        // back to "sh".
        if(null != serverCode && !serverCode.isEmpty()) {
            bindData.domain = serverCode;
        } else {
            bindData.domain = "sh";
        }

        // 关闭键盘
        TimezoneUtils.hideSoftInput(views.password);

        Gson gson = new Gson();
        gson.toJson(bindData);
        // Advances the add-device flow once the bind data is fully populated.
        navigator.next();
    }

	/* Country Change Start */

    public void changeCountry(final String countryCode) {
        // The name is resolved before posting so the label update does not depend on the manager
        // later; showError is false, so a failed lookup is not reported to the user.
        final String countryName = CountryCodeManager.getInstance().getCountryName(countryCode); // e.g. China
        mainHandler.post(new Runnable() {
            @Override public void run() {
                views.regionView.setText(countryName);
            }
        });

        reloadServerCode(countryCode, false);
    }

    /**
     * Runs when the chosen region maps to a different server than the current session. Confirm
     * flags re-login and relocates the account; cancel rolls the label and serverCode back to the
     * stored country, e.g. a stored "CN" reads the key "keycountry2servecodeCN".
     */
    public void showMustReLoginDialog(final String countryName) {
        Logger.trace("AddDeviceUserTip", "showMustReLoginDialog switchServer");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final PwInfoDialog dialog = new PwInfoDialog(getContext());
                dialog.setCancelable(false);
                dialog.setContentText(R.string.add_relocate_tip)
                        .setConfirmButton(R.string.login_again, new
                                           DialogConfirmListener() {
                                               @Override
                                               public void onConfirm() {
                                                   // commit writes synchronously, so the re-login flag
                                                   // is persisted before relocation starts.
                                                   SharedPreferences preferences = getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0);
                                                   SharedPreferences.Editor editor = preferences.edit();
                                                   editor.putBoolean("NeedReLogin", true);
                                                   editor.commit();
                                                   // The dialog only receives the display name, so it
                                                   // is mapped back to a code before relocating.
                                                   String countryCode = CountryCodeManager.getInstance().getCountryCode(countryName);
                                                   RegionResolver.setCurrentCountry(countryCode);
                                                   relocateCountry(countryCode);
                                               }
                                           });

                dialog.setCancelButton(R.string.cancel,
                        new DialogCancelListener() {
                            @Override
                            public void onCancel() {
                                String curCurStoreCountry = PrefsStore.getString(getContext(), "curkeyCountryPolitical");
                                views.regionView.setText(CountryCodeManager.getInstance().getCountryName(curCurStoreCountry));
                                serverCode = PrefsStore.getString(getContext(), "keycountry2servecode" + curCurStoreCountry);
                            }
                        });
                dialog.show();
            }
        });
    }

    /**
     * Resolves the server code for the given country. The SDK reads the country from the stored
     * region, so it is stored for the lookup and the previous one is put back on its answer.
     * @param countryCode e,g. CN
     */
    private void reloadServerCode(final String countryCode, final boolean showError) {
        activity.showLoading();
        Logger.debug("Reloc", "===changeLocTogetServerCode=======");
        // The previous country is kept so both SDK callbacks can put it back after the lookup.
        final String lastCountry = RegionResolver.getCountryCode();
        RegionResolver.setCurrentCountry(countryCode);

        xmSystem.xmParseCountryCodeToServerCode(activity, new OnXmListener<String>() {

            @Override public void onErr(XmErrInfo errInfo) {
                // The previous country is restored on failure too; the error is only dispatched
                // when showError is set.
                RegionResolver.setCurrentCountry(lastCountry);
                if(showError)
                    activity.dispatchEvent(errInfo.errId, errInfo.errCode);

                activity.closeLoading();
            }

            @Override public void onSuc(String newServerCode) {
                RegionResolver.setCurrentCountry(lastCountry);
                // serverCode is updated even when it matches the current server, so submitWifiInfo
                // uses the looked-up domain either way.
                serverCode = newServerCode;

                final String srvCode = newServerCode;
                // Only a server different from the one the SDK currently uses forces relocation;
                // an equal code just closes the loading indicator.
                if(!srvCode.equals(xmSystem.xmGetServerCode())) {
                    Logger.debug("Reloc", "===showMustReLoginDialog=======");
                    String curCountryname = CountryCodeManager.getInstance().getCountryName(countryCode);
                    showMustReLoginDialog(curCountryname);
                }

                activity.closeLoading();
            }
        });
    }

    /**
     * Moves the account to the new country's server; on success the new country is stored and the
     * host finishes with result code 2.
     */
    private void relocateCountry(final String countryCode) {
		/* 切换服务区域 */
        activity.showLoading();
        Logger.debug("sysRelocate", "===sysRelocate=======" + countryCode);

        boolean isReLoc = xmSystem.xmReLocateCountry(new OnXmListener<String>() {
            @Override public void onSuc(String servercodeBack) {
                RegionResolver.setCurrentCountry(countryCode);
                Logger.info("sysRelocate", "===onSuc=======, servercode:setServerCode %s", servercodeBack);

                activity.setResult(2);
                activity.finish();
            }

            @Override public void onErr(XmErrInfo errInfo) {
                Logger.debug("Reloc", "===onErr(=======" + errInfo.toString());
                // A toast is the fallback only when dispatchEvent returns false for the SDK error.
                if(!activity.dispatchEvent(errInfo.errId, errInfo.errCode))
                    ToastUtil.show(activity, R.string.operate_err);
                activity.closeLoading();
            }
        });

        // When xmReLocateCountry returns false, the loading indicator is closed here instead of in
        // a callback.
        if(!isReLoc)
            activity.closeLoading();

    }
	/* Country Change End */

}
