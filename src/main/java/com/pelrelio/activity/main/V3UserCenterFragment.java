/*
 * Account settings screen shown as a fragment. On view creation it requires a current account and
 * gathers devices with owner type 0 from the registered device controller. It sets the title and
 * the quit or login label, and wires clickable rows whose visibility depends on the account kind
 * and a channel feature flag. onClick sends each row to a settings activity, the cache clear, the
 * country dialog, logout, account deletion, or a web view with owned-device data. Cache results
 * come back through handler19, and logout runs on its own thread. A native ad is loaded from the
 * idle hook for accounts that are neither local nor demo, and it is resumed and destroyed along
 * with the fragment.
 */
package com.pelrelio.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.activity.login.ResetPswHaveLoginActivity;
import com.pelrelio.activity.more.ActivityAbout;
import com.pelrelio.activity.more.ActivityAlexa;
import com.pelrelio.activity.more.ActivityAppSetting;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.activity.more.ActivityOtherSettings;
import com.pelrelio.activity.more.ActivityProblemFeedback;
import com.pelrelio.activity.more.ActivityWebview;
import com.pelrelio.activity.more.DeleteAccountExplainActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.base.ChannelChecker;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.sys.SdkRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ads.NativeAdDelegate;
import app.device.DeviceController;
import app.device.MonitorRegistry;
import app.files.StoragePaths;
import app.task.FetchTask;
import cloudstore.BizCloudStoreUtil;
import util.ToastUtil;
import params.CountryListParams;
import navigation.ActivityNavigator;
import logging.Logger;
import prefs.AlarmTipPrefs;
import handler.WeakHandler;

public class V3UserCenterFragment extends BaseFragment  {

    private View rootView;
    private LinearLayout appSettingLayout;
    private LinearLayout modifyPswLayout;
    private LinearLayout aboutLayout;
    private LinearLayout countryLayout;
    private LinearLayout voiceAccessLayout;
    private LinearLayout transferOrderLayout;
    /**
     * Looked up again from MonitorRegistry both in onViewCreated and in getOwnedDevices, so it
     * holds whichever controller was found last.
     */
    private DeviceController deviceMonitor;
    /**
     * Snapshot of owned devices, rebuilt in onViewCreated.
     */
    private ArrayList<DeviceItem> deviceItems;
    private ViewGroup adContainerParent;
    private FrameLayout adContainer;

    /**
     * Name, camera id and online state of one owned device, copied from its device info.
     */
    class DeviceItem {
        String name;
        int cameraId;
        boolean online;

        public void setCameraId(int cameraId) {
            this.cameraId = cameraId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }


    }

    /**
     * False for null, for a missing path, or for an existing directory with no entries; true for a
     * non-empty directory or for any existing plain file.
     */
    private boolean hasCacheFiles(File region) {
        if (region == null) return false;
        if (!region.exists()) return false;
        if (region.isDirectory() && region.listFiles().length == 0) {
            return false;
        }
        return true;
    }

    /**
     * Decides the label of the bottom button: demo and local accounts get "login" instead of
     * "quit".
     */
    private boolean isDemoOrLocal() {
        return xmSystem.xmGetCurAccount().isDemo() ||
                xmSystem.xmGetCurAccount().isLocal();
    }

    /**
     * Shows loading and then, inside a FetchTask, deletes the cloud directory when it holds
     * anything. Every outcome closes the loading indicator through handler19. Success waits 2000
     * ms and shows the cleared toast; an empty or missing directory shows the no-file toast at
     * once; an exception closes loading without any toast.
     */
    private void clearCache() {
        activity.showLoading();
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String cloudDir = StoragePaths.getCloudDir();
                    File files = new File(cloudDir);
                    if (hasCacheFiles(files)) {
                        deleteRecursively(files);
                        // The 2000 ms delay keeps the loading indicator up for two seconds after
                        // deletion finishes.
                        handler19.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.closeLoading();
                                ToastUtil.show(activity, R.string.clear_suc);
                            }
                        }, 2000);
                    } else {
                        handler19.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.closeLoading();
                                ToastUtil.show(activity, R.string.clear_no_file);
                            }
                        });
                    }
                } catch (Exception e) {
                    handler19.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.closeLoading();
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Acts only on an existing directory: it deletes each plain file, recurses into each
     * subdirectory, and then deletes the directory itself. A plain file passed in directly is left
     * in place.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    if (child.isFile()) {
                        child.delete();
                    } else if (child.isDirectory()) {
                        deleteRecursively(child);
                    }
                }
                fileOrDirectory.delete();
            }
        }
    }

    /**
     * Returns devices whose owner type is 0, or null rather than an empty list when no controller
     * is registered under TAG_DEV_MONITOR. The transfer-order click passes this result straight
     * into buildProductQuery.
     */
    private List<MdXmDevice> getOwnedDevices() {
        List<MdXmDevice> own = new ArrayList<>();
        deviceMonitor = (DeviceController)MonitorRegistry.get("TAG_DEV_MONITOR");
        if (deviceMonitor == null) {
            return null;
        }
        // The cast needs getAllDevices to return an ArrayList; any other List type throws
        // ClassCastException here.
        List<MdXmDevice> list = (ArrayList<MdXmDevice>) deviceMonitor.getAllDevices();
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).getDevInfo().getmOwnerType() == 0) {
                own.add(list.get(j));
            }
        }
        return own;
    }

    /**
     * Opens the country chooser with params built from true; the result listener is empty, so
     * nothing is done with the chosen result here.
     */
    private void openLocationPicker() {
        CountryListParams params = new CountryListParams(true);
        ActivityNavigator.launchCountryChoice(activity, params, new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
            }
        });
    }

        private PwInfoDialog countryDialog;

    /**
     * Builds a new dialog on each call and keeps it in countryDialog. The message is a fixed
     * Chinese string asking whether to change the located country, and confirming opens the
     * country chooser.
     */
    private void showCountryDialog() {
        countryDialog = new PwInfoDialog(getActivity());
        countryDialog.setInfoTitle(R.string.dialog_title);
        countryDialog.setMessage("需要更改您定位的国家吗？");
        countryDialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                openLocationPicker();
            }
        });
        countryDialog.show();

    }

    private TextView titleView;

    private void initTitle(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.v2_tv_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView because onViewCreated looks up the ad containers through it.
        rootView = inflater.inflate(R.layout.fragment_v2_user_center, container, false);
        return rootView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a current account the host activity finishes and no setup runs, so the code
        // below can assume an account exists.
        if (xmSystem.xmGetCurAccount() == null) {
            activity.finish();
            return;
        }

        // Only devices with owner type 0 become DeviceItem entries; shared devices are skipped.
        deviceItems = new ArrayList<>();
            deviceMonitor = (DeviceController)MonitorRegistry.get("TAG_DEV_MONITOR");
            if (deviceMonitor != null) {
                List<MdXmDevice> list = (ArrayList<MdXmDevice>) deviceMonitor.getAllDevices();
                for (MdXmDevice device : list) {
                    if (device.getDevInfo().getmOwnerType() == 0) {
                        DeviceItem deviceItem = new DeviceItem();
                        deviceItem.setName(device.getDevInfo().getmName());
                        deviceItem.setCameraId(device.getDevInfo().getmCameraId());
                        deviceItem.setOnline(device.isOnline());
                        deviceItems.add(deviceItem);
                    }
                }
            }

        initTitle(view);
        titleView.setText(R.string.app_setting);

        Button button = (Button) findViewById2(R.id.btn_log_out);

        // Demo and local accounts see a login label, and all others see quit; both labels go to
        // logout2 on click.
        if (isDemoOrLocal()) {
            button.setText(R.string.login);
        } else {
            button.setText(R.string.quit);
        }

        // Each id registered here is dispatched in onClick by its view id.
        appSettingLayout = (LinearLayout) findViewByIdAndBindClick(R.id.app_setting);
        findViewByIdAndBindClick(R.id.feedback);
        aboutLayout = (LinearLayout) findViewByIdAndBindClick(R.id.about);
        modifyPswLayout = (LinearLayout) findViewByIdAndBindClick(R.id.modify_psw);
        countryLayout = (LinearLayout) findViewByIdAndBindClick(R.id.choise_country);
        voiceAccessLayout = (LinearLayout) findViewByIdAndBindClick(R.id.vVoiceAccess);
        findViewByIdAndBindClick(R.id.btn_log_out);
        findViewByIdAndBindClick(R.id.other_settings);
        findViewByIdAndBindClick(R.id.clear);
        findViewByIdAndBindClick(R.id.rl_delete_account);
        findViewByIdAndBindClick(R.id.vVoiceAccess);
        transferOrderLayout = (LinearLayout) findViewByIdAndBindClick(R.id.rl_transfer_order);


        View manualItem = findViewByIdAndBindClick(R.id.manual);

        // The manual row stays bound but is hidden unless the channel's second feature is enabled.
        if (!ChannelChecker.isFeatureTwoEnabled()) {
            manualItem.setVisibility(View.GONE);
        }

        // For local accounts the app-setting and password rows are hidden, and the feedback row's
        // top margin is cleared.
        if (xmSystem.xmGetCurAccount().isLocal()) {
            LinearLayout feedbackLayout = (LinearLayout) findViewById2(R.id.feedback);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) feedbackLayout.getLayoutParams();
            params.topMargin = 0;
            feedbackLayout.setLayoutParams(params);

            appSettingLayout.setVisibility(View.GONE);
            modifyPswLayout.setVisibility(View.GONE);
        }

        // The other-settings row and its bottom separator are always hidden here, although its
        // click is still routed in onClick.
        View otherSettings = findViewById2(R.id.other_settings);
        View sepOtherSettingsBottom = findViewById2(R.id.sep_other_settings_bottom);
        otherSettings.setVisibility(View.GONE);
        sepOtherSettingsBottom.setVisibility(View.GONE);



        // These containers are handed to the ad delegate in loadNativeAd2.
        adContainerParent = rootView.findViewById(R.id.ad_container_parent);
        adContainer = rootView.findViewById(R.id.ad_container);

    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Reads the account from SdkRegistry; a demo account gets the permission toast, and a null
        // account does nothing at all.
        if (i == R.id.app_setting) {
            XmAccount account = SdkRegistry.getInstance().xmGetCurAccount();
            if (account != null) {
                if (account.isDemo()) {
                    ToastUtil.show(getActivity(), R.string.you_do_not_have_this_permission);
                    return;
                }
                startActivity(new Intent(activity, ActivityAppSetting.class));
                activity.applyExitTransition();
            }
        } else if (i == R.id.feedback) {
            startActivity(new Intent(activity, ActivityProblemFeedback.class));
            activity.applyExitTransition();
        } else if (i == R.id.manual) {
            startActivity(new Intent(activity, ActivityManual.class));
            activity.applyExitTransition();
        } else if (i == R.id.other_settings) {
            startActivity(new Intent(activity, ActivityOtherSettings.class));
            activity.applyExitTransition();
        } else if (i == R.id.about) {
            startActivity(new Intent(activity, ActivityAbout.class));
            activity.applyExitTransition();
        } else if (i == R.id.modify_psw) {
            // Opening the password screen requires the Account_ModifyPsw permission; without it
            // only a toast is shown.
            if (!xmSystem.xmCheckAccountPermisstion(XmPermissonAction.Account_ModifyPsw)) {
                ToastUtil.show(getActivity(), R.string.you_do_not_have_this_permission);
                return;
            }
            startActivity(new Intent(activity, ResetPswHaveLoginActivity.class));
            activity.applyExitTransition();
        } else if (i == R.id.btn_log_out) {
            logout2();
        } else if (i == R.id.clear) {
            clearCache();
        } else if (i == R.id.choise_country) {
            showCountryDialog();
        } else if (i == R.id.rl_delete_account) {
            // Request code 101 is the one onActivityResult checks to log out after the account is
            // deleted.
            startActivityForResult(new Intent(activity, DeleteAccountExplainActivity.class), 101);
            activity.applyExitTransition();
        } else if (i == R.id.vVoiceAccess) {
            Intent intent = new Intent(activity, ActivityAlexa.class);
            startActivity(intent);
            activity.applyExitTransition();
        } else if (i == R.id.rl_transfer_order) {
            // Builds the transfer-order page from the server code and a query of owned devices,
            // then opens it in the web view with flag 1, the URL and the param under their extra
            // keys.
            String url = BizCloudStoreUtil.getTransferIndexUrl(xmSystem.xmGetServerCode());
            String param = BizCloudStoreUtil.buildProductQuery(getActivity(), true, getOwnedDevices());
            Intent intent = new Intent(getActivity(), ActivityWebview.class);
            intent.putExtra("KEY_CODE_FLAG", 1);
            intent.putExtra("KEY_CODE_URL", url);
            intent.putExtra("KEY_CODE_PARAM", param);
            startActivity(intent);

        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The delegate exists only after loadNativeAd2 has created it, so before the first load
        // this call is skipped.
        if(nativeAdLoader != null) {
            nativeAdLoader.onResume();
        }
    }

    private NativeAdDelegate nativeAdLoader;

    @Override
    protected void onMessageQueueIdle() {
        super.onMessageQueueIdle();

    // Ad loading is deferred to this idle hook rather than done in onViewCreated.
    loadNativeAd2();


    }


    /**
     * Gives up and only logs for a null, local or demo account. Otherwise it creates a delegate
     * constructed with 4 and loads the ad into the two containers for the account's user id.
     */
    private void loadNativeAd2() {
        XmAccount account = xmSystem.xmGetCurAccount();
        if(account == null) {
            Logger.log("[V3UserCenterFragment]loadNativeAd() cancel, accout is null.");
            return;
        }
        if(account.isLocal() || account.isDemo()) {
            Logger.log("[V3UserCenterFragment]loadNativeAd() cancel, account is local or demo, account=[" + account + "].");
            return ;
        }

        int userId = account.getmUserId();
        Logger.log("[V3UserCenterFragment]loadNativeAd() called, userId=[" + userId + "].");

        //  2.初始化广告delegate
        nativeAdLoader = new NativeAdDelegate(4);
        //  3.加载广告
        nativeAdLoader.loadAd2(activity, adContainerParent, adContainer, userId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The delegate is destroyed and cleared before super.onDestroy, so the null check in
        // onResume covers any call made afterwards.
        if(nativeAdLoader != null) {
            nativeAdLoader.onDestroy();
            nativeAdLoader = null;
        }

        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * WeakHandler bound to this fragment; handleMessage only defers to super, and clearCache uses
     * the handler to post its UI steps.
     */
    Handler handler19 = new WeakHandler<V3UserCenterFragment>(this) {
        @Override
        public void handleMessage(V3UserCenterFragment target, Message msg) {
            super.handleMessage(target,msg);
        }
    };


    /**
     * Shows loading and then, on a new thread, does the following for the current account: sends
     * an empty push token with the username and token type, turns the alarm tip pref off, logs out
     * of both the account and the IoT session, and applies the enter transition.
     */
    private void logout2() {
        Logger.log("[V3UserCenterFragment]logout() called.");

        activity.showLoading();
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                XmAccount m = xmSystem.xmGetCurAccount();
                if (m != null) {
                    String username = m.getmUsername();

                    XmParamPushToken param = new XmParamPushToken(username, m.getmTokenType(), "");
                    xmSystem.XmSetPushToken(param);

                    AlarmTipPrefs.setAlarmTip(activity, false);

                    xmSystem.xmLogout();
                    xmSystem.xmIotLogout();
                    activity.applyEnterTransition();
                }
            }
        });
        thread.start();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a 1001 result for request 101 triggers logout; every other result is ignored.
        if (requestCode == 101 && resultCode == 1001) {
            logout2();
        }
    }

}
