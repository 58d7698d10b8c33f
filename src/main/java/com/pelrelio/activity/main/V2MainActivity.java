/*
 * Runs the main screen shown after login: a four-tab fragment host whose first tab lists devices,
 * third tab shows alarms, and whose device monitor is registered under "TAG_DEV_MONITOR" in
 * MonitorRegistry for this class and the fragments to read. loadDeviceList chooses between a LAN
 * monitor for local accounts, a cached device list and a server fetch, and every non-local path
 * ends by refreshing the alarm dot, the device-list fragment and any pending call alarm on the
 * main thread. Alarm events from the event bus, deletions reported by the new-alarm DAO and
 * completion callbacks all lead to refreshAlarmPoint, which shows the alarm-tab dot when any
 * listed camera has a stored alarm tip. A logout reported by the SDK listener clears the saved
 * password and auto-login flag and returns to the login screen. onCreate sets fields in a fixed
 * order (tab host, DAO, listeners, tabs), and onDestroy unregisters what registerMgrListeners
 * added.
 */
package com.pelrelio.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import app.puwell.util.log.LogUtil;

import bus.EventBus;
import bus.EventSubscriber;

import app.locale.CloudConfig;
import app.locale.CloudConfigManager;

import com.pelrelio.R;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.login.V2SpalshActivity;
import com.pelrelio.activity.main.device.FragmentDeviceListV3;
import com.pelrelio.activity.more.ActivityAbout;
import com.pelrelio.activity.more.ActivityProblemFeedback;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.AppConstants;
import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmNewAlarm;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.LocationUtil;
import com.pelrelio.myutil.TimezoneUtils;
import com.pelrelio.widget.count.AlarmCountIv;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.tabfragment.PwFragmentTabHost;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.model.XmUserRightABS;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmListener;

import dao.DeviceDaoProvider;

import event.AlarmEvent2;
import event.XmAlarmEvent;

import handler.WeakHandler;

import logging.Logger;

import listener.LogoutedListener;

import app.device.DeviceController;
import app.device.DeviceManager;
import app.device.LanDeviceMonitor;
import app.device.MonitorRegistry;
import app.device.ObservableBase;
import app.device.XmDeviceMonitor;

import com.pelrelio.myutil.NotificationUtil;

import permission.DeviceConnector;
import permission.PermissionCallback;

import prefs.PrefsStore;


import app.files.StoragePaths;

import prefs.AlarmTipPrefs;
import prefs.AutoLoginStore;
import store.LaunchCounter;

import app.task.FetchTask;

import timer.CountdownTimer;

import util.ActivityUtils;
import utils.SoundPlayer;
import util.ToastUtil;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主Activity
 * 进入条件——在登录页已登录成功, 退出条件——注销登录
 */

public class V2MainActivity extends MgrConnectFocusActivity implements CompletionCallback,
        INewAlarmDao.OnDataDeletedListener, PermissionCallback {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so
     * destroying an older instance does not clear a newer one's reference.
     */
    public static Activity currentActivity;

    private XmAlarmSubscriber xmAlarmListener;
    private LocationChangeReceiver locationReceiver;
    private PwFragmentTabHost tabHost;
    private TabWidget tabWidget;
    /**
     * Filled by initTimeRange; stays null when parsing fails, and openPendingAlarm then skips its
     * database check because it needs at least two entries, used as the start and end of the query
     * range.
     */
    private long[] alarmTimeRange = null;
    private NewAlarmSubscriber newAlarmListener;
    private AlarmCountIv alarmCountView;
    /**
     * New-alarm DAO; must be assigned before registerMgrListeners, which registers this activity
     * with it as a delete listener.
     */
    private INewAlarmDao alarmDao;
    /**
     * Captured only when the alarm tab is selected and its fragment implements
     * AlarmChangeListener; until then alarm notifications to the fragment are skipped.
     */
    private AlarmChangeListener alarmFragment;
    /**
     * Found in createTabView for the alarm tab; the show and hide helpers check it for null
     * because refreshAlarmPoint can run before the tabs are built.
     */
    private ImageView alarmPointView;

    //国家设置信息
    private CloudConfig countryLocale;
    /**
     * Created in onCreate; delivers queued upgrade and relogin messages without the queue keeping
     * the activity strongly referenced.
     */
    private MainHandler mainHandler;
    /**
     * Maps message codes to UI actions: 0, 1 and 2 show the three upgrade-dialog variants, 3
     * replaces this screen with the login screen.
     */
    private static class MainHandler extends WeakHandler<V2MainActivity> {

        MainHandler(V2MainActivity ref){
            super(ref);
        }

        @Override
        public void handleMessage(V2MainActivity ref, Message msg) {
            // For codes 0 and 2 msg.obj must be a DialogContent, because showUpgradeDialog reads
            // its title and message for those dialog types.
            switch (msg.what) {
                case 0:
                    ref.showUpgradeDialog(DialogType.DIALOG_SHOWWEB_YES,
                            (DialogContent) msg.obj);
                    break;
                case 1:
                    ref.showUpgradeDialog(DialogType.DIALOG_SHOWWEB_NO, null);
                    break;
                case 2:
                    ref.showUpgradeDialog(DialogType.DIALOG_SHOWMSG,
                            (DialogContent) msg.obj);
                    break;
                case 3:
                    // Code 3 is sent by relocateCountry on success; the screen is finished after
                    // the transition so back does not return to it.
                    ref.startActivity(new Intent(ref, LoginActivity.class));
                    ref.applyEnterTransition();
                    ref.finish();
                default:
                    break;
            }
        }
    }

    // 四个主tab的内容
    private final String[] tabTags = new String[] {"0","1", "2","3"};
    /**
     * Base (unselected) drawables; updateTabIcons tints them instead of swapping to a selected
     * drawable.
     */
    private final int[] tabIcons = new int[]{R.drawable.mycamera_off, R.drawable.ablum_off, R.drawable.alarm_off, R.drawable.setting_off};
    private final int[] tabTitles = new int[]{R.string.my_camera, R.string.ablum, R.string.alarm, R.string.setting};

    // 列表刷新错误重试次数
    private int deviceListRetries = 0;

    /**
     * Registers both event-bus subscribers, the SDK logout listener and this activity as new-alarm
     * delete listener; alarmDao must already be set, or the last call fails.
     */
    private void registerMgrListeners() {
        locationReceiver = new LocationChangeReceiver();

        newAlarmListener = new NewAlarmSubscriber();
        xmAlarmListener = new XmAlarmSubscriber();

        EventBus.getInstance().register(newAlarmListener);
        EventBus.getInstance().register(xmAlarmListener);

        xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(logoutListener);
        alarmDao.registerOnDataDeleteListener(this);
    }

    /**
     * Each removal is guarded on its own so one that throws, for example because it was never
     * registered, does not stop the others; the null checks cover an onCreate that returned before
     * registering anything.
     */
    private void unregisterMgrListeners() {

        if (newAlarmListener != null) {
            try {
                EventBus.getInstance().unregister(newAlarmListener);
            } catch (Exception e) {
            }
        }

        if (locationReceiver != null) {
            try {
                unregisterReceiver(locationReceiver);
            } catch (Exception e) {
            }
        }

        if (xmAlarmListener != null) {
            EventBus.getInstance().unregister(xmAlarmListener);
            try {
                EventBus.getInstance().unregister(xmAlarmListener);
            } catch (Exception e) {
            }
        }

        try {
            xmSystem.xmGetSysEventDistributor().unregisterOnLogoutedListener(logoutListener);
        } catch (Exception e) {
        }

        if (alarmDao != null) {
            alarmDao.unregisterOnDataDeleteListener(this);
        }
    }


    /**
     * 启动应用评分
     */
    private void checkAppRatingPrompt() {
        // Reads the stored launch counter; only the exact value 9999 schedules the rating dialog,
        // so any other count, larger or smaller, shows nothing.
        int launchCount = LaunchCounter.getLaunchCount(app);
        Logger.debug("TAG", "checkAppLaunchCount launch_count:" + launchCount);

        if (launchCount == 9999) {
            // Posted with a 2000 ms delay so the dialog appears after the screen has settled
            // rather than during onCreate.
            this.handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showRateDialog();
                }
            }, 2000);
        }
    }

    /**
     * Opens the store details page; resolveActivity is checked first so a device with no app for
     * the market scheme gets a toast instead of an ActivityNotFoundException.
     */
    public static void gotoMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.app360eyespro"));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            ToastUtil.show(context, "no market!");
        }
    }

    /**
     * Chooses the layout built by showUpgradeDialog: both SHOWWEB variants offer upgrade and
     * not-remind buttons, SHOWMSG only a single OK button.
     */
    public enum DialogType {
        DIALOG_SHOWWEB_YES,
        DIALOG_SHOWWEB_NO, DIALOG_SHOWMSG
    }

    /**
     * 弹窗内容
     */
    private class DialogContent {
        String title;
        String message;

    }

    /**
     * Handles an SDK-reported logout; monitor removal happens on the calling thread, while
     * preference, database and navigation work is posted to the main handler.
     */
    private LogoutedListener logoutListener = new LogoutedListener() {

        @Override
        public void onLogouted(String username, String errMsg) {

            // Both monitors are removed at once so nothing reads device or media state belonging
            // to the logged-out account.
            MonitorRegistry.unregister("TAG_DEV_MONITOR");
            MonitorRegistry.unregister("TAG_Media_MONITOR");

            handler.post(new Runnable() {

                @Override
                public void run() {
                    Logger.info("ActivityLife", "--------relocate---onLogouted---------");
                    // The username stored under KEY_USERNAME in this file is what
                    // clearSavedPassword looks up in the account table.
                    SharedPreferences preference = getSharedPreferences("SHAREDPERENCES_NAME", 0);
                    AutoLoginStore.setAutoLogin(activityInstance, false);
                    clearSavedPassword(preference);
                    Intent intent = new Intent();
                    intent.setClass(V2MainActivity.this, LoginActivity.class);
                    // KEY_LOGOUT tells the login screen it was reached through logout.
                    intent.putExtra(AppConstants.KEY_LOGOUT, true);
                    startActivity(intent);
                    finish();
                    applyEnterTransition();
                }
            });
        }
    };

    // 账号注销
    private void logoutAccount() {
        showLoading();
        new Thread(new Runnable() {

            @Override
            public void run() {
                XmAccount curAcc = xmSystem.xmGetCurAccount();
                String username = curAcc.getmUsername();
                xmSystem.XmSetPushToken(new XmParamPushToken(username, curAcc.getmTokenType(), ""));
                xmSystem.xmLogout();
                xmSystem.xmIotLogout();
                applyEnterTransition();
            }
        }).start();
    }

    /**
     * Keeps the account row but blanks its password; nothing is written when no row matches the
     * stored username, including when none is stored.
     */
    private void clearSavedPassword(SharedPreferences preference) {
        // 不记住密码
        IAccountDao accountDao = DeviceDaoProvider.getAccountDao(this);
        String username = preference.getString(AppConstants.KEY_USERNAME, null);
        DbXmAccount loginedDBAccount = accountDao.queryByName(username);
        if (loginedDBAccount != null) {
            loginedDBAccount.setPassword("");
            accountDao.updateAccount(loginedDBAccount);
        }

    }

    /**
     * True during the 2.5-second window after the first back press.
     */
    private boolean exitPending = false;

    /**
     * Double-press back: the first press shows a warning and opens the window, a second press
     * inside it moves the task to the background instead of finishing, so the activity stays
     * alive.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitPending) {
                moveTaskToBack(true);
                return true;
            }
            ToastUtil.show(V2MainActivity.this, getResources().getString(R.string.exit_warn));
            exitPending = true;
            // Stops any earlier countdown so the window always starts from this press.
            exitTimer.stop();
            Logger.debug("V2MainActivity", "XmTimer start 11: ");
            exitTimer.start(2500, false);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Its tick ends the back-press window that onKeyUp opens by starting it with 2500.
     */
    CountdownTimer exitTimer = new CountdownTimer(false, "MainActivityXmTimer") {

        @Override
        public void onTick() {
            exitPending = false;
        }
    };

    /**
     * Recolours the icons on every switch; only when the alarm tab (index 2) is selected does it
     * also install the alarm tab's click handler, capture the alarm fragment and clear the alarm
     * tips.
     */
    private class TabChangeListener implements TabHost.OnTabChangeListener {
        @Override
        public void onTabChanged(String tagName) {
            // Works because every tag is a plain decimal digit string that matches its tab index.
            final int tabIndex = Integer.decode(tagName);
            Logger.logFormat("V2MainActivity", "onTabChanged System.currentTimeMillis(): %d, tabId: %d", System.currentTimeMillis(), tabIndex);
            updateTabIcons(tabIndex);
            if (tabIndex == 2) {
                // This listener replaces the tab's default click handling, so it has to switch
                // tabs itself; a tap on the already selected alarm tab only hides the count badge.
                tabWidget.getChildTabViewAt(2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tabHost.getCurrentTab() != tabIndex) {
                            tabHost.setCurrentTab(tabIndex);
                            //图标高亮显示
                            updateTabIcons(tabIndex);
                        } else {
                            hideAlarmCount();
                        }
                    }
                });
                // alarmFragment keeps its previous value when the fragment is not yet available or
                // does not implement AlarmChangeListener.
                Fragment fragment = tabHost.getFragment(tabTags[2]);
                if (fragment != null && fragment instanceof AlarmChangeListener) {
                    alarmFragment = (AlarmChangeListener) fragment;
                }
                Logger.debug("V2MainActivity", "onTabChanged index:2, clearAlarmPoint System.currentTimeMillis(): " + System.currentTimeMillis());
                // Clearing the tips ends with updateAlarmPoint, which then hides the dot because
                // no camera has a tip left.
                clearDeviceAlarms();
                Logger.debug("V2MainActivity", "onTabChanged index:2 finished");
            }
        }
    }

    /**
     * Resets each tab to its base drawable and tints it; the tab at index now gets the primary
     * icon colour and all others grey, and an index with no tab leaves every tab grey. Assumes no
     * more tabs than tabIcons has entries.
     */
    private void updateTabIcons(int now) {
        TabWidget tabWidget = tabHost.getTabWidget();
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View tabItem = tabHost.getTabWidget().getChildAt(i);
            ImageView icon = (ImageView) tabItem.findViewById(R.id.tab_item_img);
            TextView name = (TextView) tabItem.findViewById(R.id.tab_item_name);
            icon.setImageResource(tabIcons[i]);
            if (i == now) {
                icon.setColorFilter(getResources().getColor(R.color.color_other_icon_primary));
                name.setTextColor(getResources().getColor(R.color.color_other_icon_primary));
            } else {
                icon.setColorFilter(getResources().getColor(R.color.color_primary_grey));
                name.setTextColor(getResources().getColor(R.color.color_primary_grey));
            }
        }
    }

    /**
     * 获取设备列表
     */
    private  void loadDeviceList() {
        XmAccount account = xmSystem.xmGetCurAccount();
        if (account != null && account.isLocal()) {
            Logger.log("getDeviceList in V2MainActivity getDeviceListFromServerABS: 0");
            loadLocalDeviceMonitor();
        } else {
            showLoading();
            LogUtil.i("[V2MainActivity]getDeviceList start, showLoadingDialog.");
            final long startTime = SystemClock.elapsedRealtime();
            FetchTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The loading indicator is closed in finally when doRun returns, so the
                        // server path shows it again itself and closes it from its own callbacks.
                        doRun();
                    } finally {
                        LogUtil.i("[V2MainActivity]getDeviceList end, closeLoadingDialog. spend time: " + (SystemClock.elapsedRealtime() - startTime)/1000);
                        closeLoading();
                    }
                }

                private void doRun() {
                    long startAbs = SystemClock.elapsedRealtime();
                    XmUserRightABS xmUserRightABS = xmSystem.XmGetUserRightABS();
                    LogUtil.i("[V2MainActivity]getDeviceList XmGetUserRightABS spend time: " + (SystemClock.elapsedRealtime() - startAbs));

                    // Without the rights summary no time can be compared, so the cached list is
                    // used.
                    if (xmUserRightABS == null) {
                        LogUtil.i("[V2MainActivity]getDeviceList getDeviceListFromLocal: abs null");
                        loadDeviceListFromLocal();
                        return;
                    }

                    // The key includes the username so each account keeps its own timestamp;
                    // loadDeviceListFromServer writes the same key after a successful fetch.
                    final String ABSLastModifyTime = "ABS_LAST_MODIFY_TIME"
                            + xmSystem.xmGetCurAccount().getmUsername();
                    int localTime = PrefsStore.getInt(activityInstance, ABSLastModifyTime);
                    LogUtil.i("[V2MainActivity]getDeviceList localTime:" + localTime
                            + ", XmUserRightABS time:"
                            + xmUserRightABS.getLast_modify_time());
                    // A server time of 0 still triggers a fetch when the stored value is -1.
                    if (xmUserRightABS.getLast_modify_time() == 0) {
                        if (localTime == -1) {
                            LogUtil.i("[V2MainActivity]getDeviceList getDeviceListFromServerABS: last_time=-1");
                            loadDeviceListFromServer(xmUserRightABS.getLast_modify_time());
                        } else {
                            LogUtil.i("[V2MainActivity]getDeviceList getDeviceListFromLocal: last_time!=-1");
                            loadDeviceListFromLocal();
                        }
                    } else {
                        if (xmUserRightABS.getLast_modify_time() > localTime) {
                            LogUtil.i("[V2MainActivity]getDeviceList getDeviceListFromServerABS: getLast_modify_time>last_time");
                            loadDeviceListFromServer(xmUserRightABS.getLast_modify_time());
                        } else {
                            LogUtil.i("[V2MainActivity]getDeviceList getDeviceListFromServerABS: getLast_modify_time<=last_time");
                            loadDeviceListFromLocal();
                        }
                    }
                }
            });
        }
    }

    /**
     * Used for local accounts; only the loading indicator is closed, the fragment and alarm dot
     * are not refreshed here.
     */
    private void loadLocalDeviceMonitor() {
        closeLoading();
        Logger.debug("V2MainActivity", "local login add new XmLanDeviceMonitor");
        MonitorRegistry.register("TAG_DEV_MONITOR", new LanDeviceMonitor(getContext()));
    }

    /**
     * A missing account sends the user back to the splash screen; a local account switches to the
     * LAN monitor. Otherwise the device list is requested and both callbacks finish on the main
     * thread with the same refresh steps.
     */
    private void loadDeviceListFromServer(final int last_modify_time) {
        showLoading();
        XmAccount xmAccount = xmSystem.xmGetCurAccount();
        if (xmAccount == null) {
            Logger.log("V2mainActivity getDeviceListFromServer acc == null");
            closeLoading();
            gotoSplash();
            return;
        }
        if (xmAccount.isLocal()) {
            loadLocalDeviceMonitor();
            return;
        }
        xmSystem.xmGetDeviceListFromCacheOrServer(SdkRegistry.getInstance().xmGetCurAccount().getmUsername(),
                new OnXmListener<List<XmDevice>>() {
                    @Override
                    public void onSuc(final List<XmDevice> listXmDeviceFromServer) {
                        // Work is posted to the main handler because it touches views and
                        // fragments.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                //2.保存到本地
                                XmDeviceMonitor.saveDeviceListCache(activityInstance, listXmDeviceFromServer);
                                // The timestamp is stored only after a successful fetch and after
                                // the cache is written, so a failed fetch is retried next time and
                                // a later run that sees the same server time reads a cache that
                                // matches it.
                                PrefsStore.putInt(
                                        activityInstance,
                                        "ABS_LAST_MODIFY_TIME"+ xmSystem.xmGetCurAccount().getmUsername(),
                                        last_modify_time);
                                //3.根据xmDeviceLists构建monitor
                                List<MdXmDevice> xmDeviceLists = XmDeviceMonitor.buildDeviceList(getContext(),listXmDeviceFromServer);
                                Logger.debug("V2MainActivity", "initMonitor getDeviceListFromServer BuildMonitorStub 5: ");
                                // Replaces any earlier monitor under the same tag; the fragment
                                // reads the new one in refreshDeviceListFragment.
                                MonitorRegistry.register("TAG_DEV_MONITOR", new XmDeviceMonitor(xmDeviceLists, getContext()));
                                Logger.log("-----V2mainActivity xmGetDeviceList onSuc build devs:" + listXmDeviceFromServer.size() + " lastTime:" + last_modify_time);
                                ((XmDeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR")).getAllDevices();
                                updateAlarmPoint();
                                refreshDeviceListFragment();
                                openPendingAlarm();
                                Logger.debug("V2MainActivity", "run closeLoadingDialog currentTimeMillis: " + System.currentTimeMillis());
                                closeLoading();
                            }
                        });
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        Logger.log("-----V2mainActivity xmGetDeviceList onErr build :" + xmErrInfo.errCode + ", count:"
                                + deviceListRetries);

                        if (deviceListRetries < 2) {
                            loadDeviceList();//再次获取一次
                            deviceListRetries++;
                        } else {
                            deviceListRetries = 0;
                            Logger.debug("V2MainActivity", "initMonitor getDeviceListFromServer BuildMonitorStub 6: ");
                            MonitorRegistry.register("TAG_DEV_MONITOR", new XmDeviceMonitor(
                                    new ArrayList<MdXmDevice>(), getContext()));
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    updateAlarmPoint();
                                    refreshDeviceListFragment();
                                    openPendingAlarm();
                                    closeLoading();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Called from the FetchTask thread: builds the monitor from the cached list, or an empty one
     * when there is no cache, then posts the UI refresh. The loading indicator is closed by the
     * caller's finally block.
     */
    private void loadDeviceListFromLocal() {
        Logger.log("getListXmDeviceFromLocal");
        List<XmDevice> listXmDevice = XmDeviceMonitor.loadDeviceCache(activityInstance);
        if (listXmDevice != null) {
            List<MdXmDevice> xmDeviceList = XmDeviceMonitor.buildDeviceList(getContext(), listXmDevice);
            Logger.debug("V2MainActivity", "initMonitor getDeviceListFromServer BuildMonitorStub 7: ");
            MonitorRegistry.register("TAG_DEV_MONITOR", new XmDeviceMonitor(xmDeviceList, getContext()));
            Logger.log("-----xmGetDeviceList onSuc build ");
            handler.post(new Runnable() {

                @Override
                public void run() {
                    updateAlarmPoint();
                    refreshDeviceListFragment();
                    openPendingAlarm();
                }
            });

        } else {
            Logger.log("getDeviceListFromLocal is null ----- BuildMonitorStub ");
            MonitorRegistry.register("TAG_DEV_MONITOR", new XmDeviceMonitor(new ArrayList<MdXmDevice>(), getContext()));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateAlarmPoint();
                    refreshDeviceListFragment();
                    openPendingAlarm();
                }
            });
        }
    }

    /**
     * Tells the device-list fragment to pick up the registered monitor; any exception, such as the
     * fragment not existing yet or a failed cast, is ignored so the caller's remaining steps still
     * run.
     */
    private void refreshDeviceListFragment() {
        try {
            FragmentDeviceListV3 fragmentDeviceList = (FragmentDeviceListV3) tabHost.getFragment(tabTags[0]);
            fragmentDeviceList.initMonitor();
        } catch (Exception e) {
        }
    }

    /**
     * Shows a call dialog from one of two sources. A stored "call" push flag is cleared with
     * commit before the dialog opens, so it fires once. Otherwise the newest old alarm of type 40
     * in the time range is matched by record id against the new-alarm table; example: first old
     * entry with record 17 and new ids [12, 17] deletes the new alarms in the range and opens the
     * dialog, while new ids [12] do nothing.
     */
    private void openPendingAlarm() {

        // 判断是否收到过呼叫
        SharedPreferences prefs = getSharedPreferences("INTENT_KEY_PUSH", Context.MODE_PRIVATE);
        String extra = prefs.getString("xgpush", "");
        if (extra.equals("call")) {
            // Writing null removes the key, so a later read returns the default empty string.
            prefs.edit().putString("xgpush", null).commit();
            // For a pushed call the camera id comes from app.getBackgroundState, not from the
            // alarm tables.
            int cameraId = app.getBackgroundState();
            // 显示对话框
            showCallRequestDialog(cameraId);
            return;
        }

        XmAccount curAccount = xmSystem.xmGetCurAccount();
        if (curAccount != null && alarmTimeRange != null && alarmTimeRange.length >= 2) {
            IAlarmDao alarmDao = DeviceDaoProvider.getAlarmDao(activityInstance);
            INewAlarmDao newAlarmDao = DeviceDaoProvider.getNewAlarmDao(activityInstance);
            List<DbXmAlarm> oldAlarmList = alarmDao.queryByTimeAndType(
                    curAccount.getmUserId(),
                    (int) alarmTimeRange[0],
                    (int) alarmTimeRange[1], 40);
            List<DbXmNewAlarm> newAlarmList = newAlarmDao.queryAllByTime(
                    curAccount.getmUserId(),
                    (int) alarmTimeRange[0],
                    (int) alarmTimeRange[1]);
            // old的最近的alarmDB 同时这个new的AlarmList里有这个alarmDb，说明呼叫了
            if (oldAlarmList != null && !oldAlarmList.isEmpty()
                    && newAlarmList != null && !newAlarmList.isEmpty()) {
                List<Integer> recordIds = new ArrayList<>();
                for (DbXmNewAlarm alarm : newAlarmList) {
                    recordIds.add(alarm.getRecordId());
                }
                // Uses the first entry the DAO returns.
                DbXmAlarm needOpenAlarm = oldAlarmList.get(0);
                if (recordIds.contains(needOpenAlarm.getRecordId())) {
                    // Deleting the new alarms in the range keeps the same call from opening the
                    // dialog again on the next device-list load.
                    newAlarmDao.deleteByTime(
                            curAccount.getmUserId(),
                            (int) alarmTimeRange[0],
                            (int) alarmTimeRange[1]);
                    showCallRequestDialog(needOpenAlarm.getCameraId());
                }

            }
        }

    }

    private void goToDevicePlay(MdXmDevice xmDevice) {
        openPlayPage(xmDevice);
    }

    /**
     * Only hides the count badge; nothing in this class makes it visible again.
     */
    private void hideAlarmCount() {
        if (alarmCountView != null && alarmCountView.getVisibility() == View.VISIBLE) {
            alarmCountView.setVisibility(View.GONE);
        }
    }

    /**
     * When the push flag holds "xgpush", switches to the alarm tab, clears the flag and tells the
     * alarm fragment to reload; the flag stays set if the tab host does not exist yet.
     */
    private void checkFromNotification() {
        Logger.log("checkFromNotic xgpush:" + getSharedPreferences("INTENT_KEY_PUSH", 0).getString("xgpush", ""));

        if (getSharedPreferences("INTENT_KEY_PUSH", 0).getString("xgpush", "").equals("xgpush")) {
            if (tabHost != null) {
                tabHost.setCurrentTab(2);
                updateTabIcons(2);
                getSharedPreferences("INTENT_KEY_PUSH", 0).edit().putString("xgpush", null).commit();

                if (alarmFragment != null) {
                    alarmFragment.onAlarmChanged(false, null);
                }
            }
        }
    }

    /**
     * The play screen receives the camera id under "ID".
     */
    private void openPlayPage(MdXmDevice xmDevice) {
        Intent intent = new Intent(this, V2DevicePlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ID", xmDevice.getDevInfo().getmCameraId());
        intent.putExtras(bundle);
        startActivity(intent);
        applyExitTransition();
    }

    /**
     * Plays only while the app is in the foreground; the "sound_play_switch" preference counts as
     * on when it was never set.
     */
    private void playAlarmSound() {
        // 应用不在后台且开启了提示音时播放报警音
        if (!ActivityUtils.isAppInBackground(getContext()) && prefs.getBoolean("sound_play_switch", true)) {
            SoundPlayer.play(R.raw.alarmbeep, 500, null);
        }
    }

    /**
     * 判断当前是否有登录账号
     */
    private boolean isAccountLoggedIn() {
        return xmSystem.xmGetCurAccount() != null;
    }

    /**
     * Both dot helpers go through runOnUiThread so they can be called from any thread.
     */
    private void hideAlarmPoint(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(alarmPointView!=null){
                    alarmPointView.setVisibility(View.GONE);
                }
            }
        });
    }
    private void showAlarmPoint(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(alarmPointView!=null){
                    alarmPointView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only logs whether notifications are enabled, as a warning when they are off; nothing is
     * requested from the user.
     */
    private void checkNotificationEnabled(Context context){
        boolean isEnable = NotificationUtil.areNotificationsEnabled(context);
        String msg = "[V2MainActivity][Push]checkNotificationEnabled enabled = " + isEnable;
        if(isEnable){
            Logger.log(msg);
        }else{
            Logger.warn("PwLog", msg);
        }
    }

    /**
     * Clears the stored tip for every camera of the current monitor, then recomputes the dot; with
     * no monitor or no device list nothing changes.
     */
    private void clearDeviceAlarms() {
        DeviceController deviceController = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (deviceController != null) {
            List<MdXmDevice> xmDeviceList = deviceController.getAllDevices();
            if (xmDeviceList != null) {
                for (MdXmDevice xmDevice : xmDeviceList) {
                    int cameraId = xmDevice.getDevInfo().getmCameraId();
                    AlarmTipPrefs.clearAlarmTip(activityInstance, cameraId);
                }
                updateAlarmPoint();
            }
        }
    }

    /**
     * Runs once on a worker thread from onCreate: inside each subdirectory of the capture folder
     * three fixed jpg files are removed if present. The done flag is set only after the folder was
     * listed, so a missing folder or failed listing leaves it unset and the work is tried again on
     * a later start.
     */
    private void deleteDemoFiles() {
        if (!getBooleanPref("deletedemoshakeptz", false)) {
            String path = StoragePaths.getBaseDir() + File.separator + "_360eyesPro/Capture/";
            try {
                File file = new File(path);
                if (file.exists()) {
                    File[] listFile = file.listFiles();
                    if (listFile != null) {
                        for (int i = 0; i < listFile.length; i++) {
                            if (listFile[i].isDirectory()) {
                                File fileSled = new File(
                                        listFile[i].getPath() + "/533725/533725.jpg");
                                if (fileSled.exists()) {
                                    fileSled.delete();
                                }
                                File fileYS7 = new File(
                                        listFile[i].getPath() + "/535391/535391.jpg");
                                if (fileYS7.exists()) {
                                    fileYS7.delete();
                                }
                                File fileCliff = new File(
                                        listFile[i].getPath() + "/535394/535394.jpg");
                                if (fileCliff.exists()) {
                                    fileCliff.delete();
                                }
                            }
                        }
                        putBooleanPref("deletedemoshakeptz", true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private static PwInfoDialog reLoginDialog;
    /**
     * Kept so showOpenGpsGuideDialog can refuse to open a second copy while one is showing.
     */
    private PwInfoDialog gpsGuideDialog = null;
    private PwInfoDialog wifiPermissionDialog = null;
    private PwInfoDialog upgradeDialog;
    private PwInfoDialog callRequestDialog;

    /**
     * A false return means the request was not started, so the loading indicator is closed at
     * once; success sends code 3 to move to the login screen, an error is passed to dispatchEvent.
     */
    @Deprecated
    private void relocateCountry() {
        showLoading();
        Logger.info("relocate", "----sysRelocate begin---");
        if (!xmSystem.xmReLocateCountry(new OnXmListener<String>() {
            @Override
            public void onSuc(String o) {
                closeLoading();
                mainHandler.sendEmptyMessage(3);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
                closeLoading();
            }
        })) {
            closeLoading();
        }
    }

    private void updateAlarmPoint(){
        refreshAlarmPoint();
    }

    /**
     * Shows the dot as soon as one camera has a stored tip and stops there; if none has one it
     * hides the dot. Example: cameras 3 and 7 with a tip only on 7 show the dot. With no monitor
     * or no device list the dot is left as it is.
     */
    private void refreshAlarmPoint() {
        DeviceController deviceController = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (deviceController != null) {
            List<MdXmDevice> xmDeviceList = deviceController.getAllDevices();
            if (xmDeviceList != null) {
                for (MdXmDevice xmDevice : xmDeviceList) {
                    int cameraId = xmDevice.getDevInfo().getmCameraId();
                    boolean isC = AlarmTipPrefs.hasAlarmTip(activityInstance, cameraId);
                    if (isC) {
                        showAlarmPoint();
                        return;
                    }
                }
                hideAlarmPoint();
            }
        }
    }

    /**
     * Completion callbacks only need the dot recomputed.
     */
    @Override
    public void onComplete() {
        updateAlarmPoint();
    }

    /**
     * Must run before initTabs, which uses tabHost.
     */
    private void findTabHost() {
        tabHost = (PwFragmentTabHost) findViewById(android.R.id.tabhost);
    }

    /**
     * Builds one tab indicator; for the alarm tab it also keeps the badge and dot views and sets
     * the dot's initial state right away.
     */
    private View createTabView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.v2_main_tab_item, null);
        ImageView img = (ImageView) view.findViewById(R.id.tab_item_img);
        TextView txt = (TextView) view.findViewById(R.id.tab_item_name);
        if (position == 2) {
            alarmCountView = (AlarmCountIv) view.findViewById(R.id.tab_item_count);
            alarmPointView = (ImageView) view.findViewById(R.id.vAlarmPoint);
            updateAlarmPoint();
        }
        img.setImageResource(tabIcons[position]);
        txt.setText(tabTitles[position]);
        return view;
    }

    /**
     * A ParseException leaves alarmTimeRange null, which disables the database part of
     * openPendingAlarm.
     */
    private void initTimeRange() {
        try {
            alarmTimeRange = TimezoneUtils.getTimeRange();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * setup must come before addTab. The first addTab already makes tab 0 current, so
     * setCurrentTab(0) need not fire the listener, which is why updateTabIcons(0) is called
     * explicitly. Local accounts hide the alarm and user-center tabs; a current account must exist
     * here.
     */
    private void initTabs() {
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabWidget = tabHost.getTabWidget();
        tabHost.addTab(tabHost.newTabSpec(tabTags[0]).setIndicator(createTabView(0)),
                FragmentDeviceListV3.class, null);
        tabHost.addTab(tabHost.newTabSpec(tabTags[1]).setIndicator(createTabView(1)),
                V3PhotoFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(tabTags[2]).setIndicator(createTabView(2)),
                FragmentAlarmV3.class, null);
        tabHost.addTab(tabHost.newTabSpec(tabTags[3]).setIndicator(createTabView(3)),
                V3UserCenterFragment.class, null);

        tabHost.setOnTabChangedListener(new TabChangeListener());

        tabHost.setCurrentTab(0);
        updateTabIcons(0);
        if (xmSystem.xmGetCurAccount().isLocal()) {
            tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
            tabHost.getTabWidget().getChildAt(3).setVisibility(View.GONE);
        }
    }

    /**
     * A deleted new-alarm row can remove the last tip, so the dot is recomputed.
     */
    @Override
    public void onNewAlarmDbDeleted(int cameraId) {
        updateAlarmPoint();
    }

    /**
     * Sizes the status-bar placeholder to the top system-bar inset and pads the root's bottom by
     * the bottom inset; example: top 24 px and bottom 48 px give a 24 px placeholder and 48 px
     * bottom padding. The insets are returned unchanged so children still receive them.
     */
    @Override
    protected void applySystemInsets() {

        View view = findViewById(R.id.main_root_container);
        View statusBar = findViewById(R.id.status_bar_background);
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            int top = bars.top;
            int bottom = bars.bottom;
            Logger.log("[V2MainActivity]applySystemInsets: insets=[" + insets + "], view=[" + v+ "], context=[" + v.getContext() +"], top=[" + top + "], bottom=["+bottom+"]");
            //修改 statusBar 的高度
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            params.height = top;
            statusBar.setLayoutParams(params);
            //设置底部 padding
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom);

            return insets;
        });
    }

    /**
     * Non-cancelable; confirming stores the NeedReLogin flag and starts relocateCountry.
     */
    @Deprecated
    public void showReLoginDialog() {
        reLoginDialog = new PwInfoDialog(this);
        reLoginDialog.setCancelable(false);
        reLoginDialog.setTitleRes(R.string.dialog_title)
                .setContentRes(R.string.position_change_remind_add)
                .setPositiveButton(R.string.login_again, new DialogConfirmListener() {

                    @Override
                    public void onConfirm() {
                        putBooleanPref("NeedReLogin", true);
                        relocateCountry();
                    }
                });
        reLoginDialog.show();
    }

    /**
     * Returns while a guide dialog is already showing. Confirm opens location settings only if
     * location is still required and off; cancel posts the Wi-Fi permission dialog after this one
     * is dismissed.
     */
    public void showOpenGpsGuideDialog() {
        if (gpsGuideDialog != null && gpsGuideDialog.isShowing()) {
            return;
        }
        Logger.log("===showOpenGPSGuideDialog===");
        gpsGuideDialog = new PwInfoDialog(this);
        gpsGuideDialog.setCancelable(false);
        gpsGuideDialog.setTitleRes(R.string.dialog_title)
                .setContentRes(R.string.open_gps_tips)
                .setPositiveButton(R.string.go_to_settings, new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (LocationUtil.isLocationRequired() && !LocationUtil.isLocationEnabled(V2MainActivity.this)) {
                            openLocationSettings();
                        }
                        gpsGuideDialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogCancelListener() {
                    @Override
                    public void onCancel() {
                        gpsGuideDialog.dismiss();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showWifiPermissionDialog();
                            }
                        });
                    }
                });
        gpsGuideDialog.show();
    }

    /**
     * Single-button dialog whose confirm logs the account out.
     */
    public void showWifiPermissionDialog() {
        wifiPermissionDialog = new PwInfoDialog(this);
        wifiPermissionDialog.setCancelable(false);
        wifiPermissionDialog.setTitleRes(R.string.dialog_title).setContentRes(R.string.get_wifissid_need_location_permission_fail)
                .setSingleButton().setPositiveButton(R.string.confirm, new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        wifiPermissionDialog.dismiss();
                        // Cleared so the focus regained when this dialog closes does not bring up
                        // the GPS guide again while logout runs.
                        locationDialogPending = false;
                        logoutAccount();
                    }
                });
        wifiPermissionDialog.show();
    }

    /**
     * Shows the relogin dialog when it receives the "LOCATION_CHANGE_ACTION" broadcast.
     */
    @Deprecated
    private class LocationChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("LOCATION_CHANGE_ACTION")) {
                showReLoginDialog();
            }
        }
    }

    /**
     * Each call replaces upgradeDialog; content must be non-null for DIALOG_SHOWWEB_YES and
     * DIALOG_SHOWMSG, which read its title and message. Choosing not-remind stores UPGRADE_APP as
     * true.
     */
    public void showUpgradeDialog(DialogType dialogType, DialogContent content) {
        switch (dialogType) {
            case DIALOG_SHOWWEB_YES:
                upgradeDialog = new PwInfoDialog(this);
                upgradeDialog.setContentText(content.message)
                        .setTitleText(content.title)
                        .setPositiveButton(getResources().getString(R.string.goto_upgrade), new DialogConfirmListener() {
                            @Override
                            public void onConfirm() {
                                gotoAbout();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.not_remind_again), new DialogCancelListener() {
                            @Override
                            public void onCancel() {
                                upgradeDialog = null;
                                putBooleanPref("UPGRADE_APP", true);
                            }
                        });
                upgradeDialog.show();
                break;
            case DIALOG_SHOWWEB_NO:
                upgradeDialog = new PwInfoDialog(this);
                upgradeDialog.setContentRes(R.string.upgrade_tip)
                        .setPositiveButton(getResources().getString(R.string.goto_upgrade), new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        gotoAbout();
                    }
                })
                        .setNegativeButton(getResources().getString(R.string.not_remind_again), new DialogCancelListener() {
                            @Override
                            public void onCancel() {
                                upgradeDialog = null;
                                putBooleanPref("UPGRADE_APP", true);
                            }
                        });
                upgradeDialog.show();
                break;
            case DIALOG_SHOWMSG:
                upgradeDialog = new PwInfoDialog(this);
                upgradeDialog.setContentText(content.message)
                        .setTitleText(content.title)
                        .setPositiveButton(getResources().getString(R.string.app_msg_ok), new DialogConfirmListener() {
                            @Override
                            public void onConfirm() {
                                upgradeDialog = null;
                            }
                        }).setSingleButton();
                upgradeDialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * finish is called here too, after launchActivityAndExit.
     */
    private void gotoSplash() {
        launchActivityAndExit(V2SpalshActivity.class);
        finish();
    }

    private void gotoAbout() {
        Intent intent = new Intent(this, ActivityAbout.class);
        // Tells the about screen it was opened from the upgrade prompt.
        intent.putExtra("Upgrade_FROM_MAIN", 1);
        startActivity(intent);
        applyExitTransition();
    }

    /**
     * Does nothing when no monitor exists or the camera is not in it. The single dialog is created
     * once and reused; on reuse its title and confirm action are replaced so confirming opens the
     * device of the latest call.
     */
    private void showCallRequestDialog(final int cameraId) {
        DeviceController deviceController = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (deviceController != null) {
            MdXmDevice xmDevice = deviceController.getDeviceByCameraId(cameraId);
            if (xmDevice != null) {
                if (callRequestDialog == null) {
                    callRequestDialog = new PwInfoDialog(this);
                    callRequestDialog.setCancelable(false);
                    callRequestDialog.setTitle(getString(R.string.device_name) + xmDevice.getDevInfo().getmName());
                    callRequestDialog.setContentRes(R.string.call_request).
                            setPositiveButton(R.string.record_goto_look, new DialogConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    goToDevicePlay(xmDevice);
                                }
                            });
                } else {
                    callRequestDialog.setTitle(getString(R.string.device_name) + xmDevice.getDevInfo().getmName());
                    callRequestDialog.setPositiveButton(R.string.record_goto_look, new DialogConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    goToDevicePlay(xmDevice);
                                }
                            });
                }

                callRequestDialog.show();
            }
        }


    }

    /**
     * A new dialog is built on each call; confirm opens the store page.
     */
    private void showRateDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(activityInstance);
        dialog.setTitle(R.string.dialog_title);
        dialog.setContentRes(R.string.give_us_a_review_score)
                .setPositiveButton(R.string.confirm, new DialogConfirmListener() {

                    @Override
                    public void onConfirm() {
                        gotoMarket(activityInstance);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogCancelListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * 权限请求回调
     */
    @Override
    public void onPermissionResult(boolean isSuccess, int type) {
        Logger.log("[V2MainActivity]onPermissionResult requestCode:" + type + ", havePermission:" + isSuccess);
    }

    /**
     * An activity started without an account finishes at once. A missing login country falls back
     * to "CN". For local accounts where location is needed, a missing permission is requested with
     * code 104, and granted permission with location off posts the GPS guide. The setup calls
     * below must keep their order, because each uses fields set by the ones before.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("V2MainActivity ===onCreate==");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_v2_main);
        // Assigned before the account check, so it is set even when this instance finishes
        // immediately.
        currentActivity = this;
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        String countryKey = xmSystem.xmGetUserLoginCountry();
        if(TextUtils.isEmpty(countryKey)){
            countryKey = "CN";
        }
        countryLocale = CloudConfigManager.getInstance(this, countryKey);

        if (!isAccountLoggedIn()) {
            Logger.info("MainLifeIp", "---onCreate gotoSplashActivity----");
            gotoSplash();
        } else {
            registerEventTarget(this);

            if (xmSystem.xmGetCurAccount().isLocal() && LocationUtil.isLocationRequired()) {
                if (!DeviceConnector.hasPermission(this, DeviceConnector.PermissionType.Location)) {
                    connectDevice(this, DeviceConnector.PermissionType.Location_wifi, 104, true);
                } else {
                    if (LocationUtil.isLocationRequired() && !LocationUtil.isLocationEnabled(this)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showOpenGpsGuideDialog();
                            }
                        });
                    }
                }
            }

            mainHandler = new MainHandler(this);
            findTabHost();
            alarmDao = DeviceDaoProvider.getNewAlarmDao(this);
            initTimeRange();
            registerMgrListeners();
            initTabs();
            checkFromNotification();


            // 初始化报警声音
            SoundPlayer.load(getContext(), R.raw.alarmbeep);
            // 删除体验机图片
            new Thread(new Runnable() {

                @Override
                public void run() {
                    deleteDemoFiles();
                }
            }).start();

            Logger.log("login workflow step9: V2MainActivity onCreate");

            if (savedInstanceState != null) {

                // The saved list is only used as a marker: when a monitor is still registered the
                // fragment is refreshed, otherwise the list is loaded again; the saved devices
                // themselves are not restored.
                ArrayList<MdXmDevice> xmDevices = (ArrayList<MdXmDevice>)savedInstanceState.getSerializable("DevList");
                if (xmDevices != null) {
                    DeviceController monitor = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
                    if (monitor == null) {
                        loadDeviceList();
                    } else {
                        refreshDeviceListFragment();
                    }
                } else {
                    loadDeviceList();
                }
            } else {
                loadDeviceList();
            }
            checkAppRatingPrompt();
        }
    }

    @Override
    protected void onRestart() {
        Logger.debug("V2MainActivity", "===onRestart===");
        super.onRestart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Logger.log("======onPostResume=====");
        // Lets the tab host resume whichever tab is current after the activity resumes.
        tabHost.resumeCurrentTab();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("=====onResume===== in V2MainActivity");
        TimeZone timeZone = TimeZone.getDefault();
        Logger.log("timezone: " + timeZone.getDisplayName(false, TimeZone.SHORT) + " " + "Timezon id :: "
                + timeZone.getID());
        // A log mail is sent only when a saved auto-login account exists; the current username is
        // used, or the fixed label when no account is logged in.
        String rtAcc = AutoLoginStore.getSavedAccount(getApplicationContext());
        if (!TextUtils.isEmpty(rtAcc)) {
            if (xmSystem.xmGetCurAccount() != null) {
                ActivityProblemFeedback.sendLogMail(getApplicationContext(), xmSystem.xmGetCurAccount().getmUsername());
            } else {
                ActivityProblemFeedback.sendLogMail(getApplicationContext(), "unkownAccount");
            }
        }
        checkNotificationEnabled(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a monitor that is a DeviceManager has a search to stop; other monitor types are
        // left running.
        ObservableBase monitor = MonitorRegistry.get("TAG_DEV_MONITOR");
        if (monitor instanceof DeviceManager) {
            ((DeviceManager) monitor).stopSearch();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        DeviceController deviceController = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (deviceController != null) {
            // Assumes getAllDevices returns an ArrayList; the cast throws otherwise.
            outState.putSerializable("DevList", (ArrayList<MdXmDevice>) deviceController.getAllDevices());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Set when the window loses focus, for example to settings or a permission prompt, so the next
     * focus gain re-checks location.
     */
    private boolean locationDialogPending = false;
    
    /**
     * When focus comes back after having been lost, a local account that still needs location
     * while it is off gets the GPS guide again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        if (!hasFocus) {
            locationDialogPending = true;
        }
        
        if (locationDialogPending && hasFocus) {
            XmAccount account = xmSystem.xmGetCurAccount();
            if (account != null && account.isLocal() && LocationUtil.isLocationRequired() && !LocationUtil.isLocationEnabled(V2MainActivity.this)) {
                showOpenGpsGuideDialog();
            }
        }
    }
    
    private void openLocationSettings() {
        // 转到手机设置界面，定位设置
        if (LocationUtil.isLocationRequired() && !LocationUtil.isLocationEnabled(this)) {
            // Request code 1001 lets onActivityResult re-check location when the user returns.
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings with location still off moves on to the Wi-Fi permission dialog,
        // whose confirm logs the account out.
        if (requestCode == 1001 ) {
            if (LocationUtil.isLocationRequired() && !LocationUtil.isLocationEnabled(this)) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        showWifiPermissionDialog();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listeners from registerMgrListeners; it also runs after onCreate returned
        // early, which the null checks there allow for.
        unregisterMgrListeners();
        Logger.log("AirkissBindActivity destroy destoryMonitor");
        // Releases the beep loaded in onCreate.
        SoundPlayer.release(R.raw.alarmbeep, null);
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

    /**
     * Any new-alarm event recomputes the dot; the sound and the fragment notice happen only when
     * the camera belongs to the current monitor.
     */
    private class NewAlarmSubscriber extends EventSubscriber {

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(AlarmEvent2 event) {
            if (event.getAction().equals("com.xm.NewAlarmAction")) {
                DbXmAlarm alarm = event.getAlarm();
                if (alarm != null) {
                    updateAlarmPoint();
                    DeviceController deviceController = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
                    if (deviceController != null &&
                            deviceController.getDeviceByCameraId(alarm.getCameraId()) != null) {
                        // 报警提示音加提示
                        playAlarmSound();
                        if (alarmFragment != null) {
                            alarmFragment.onAlarmChanged(true, alarm);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the push flag and switches to the alarm tab; posting defers the work until the
     * current event delivery has finished.
     */
    private class XmAlarmSubscriber extends EventSubscriber {

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(XmAlarmEvent event) {
            if (event.getAction().equals("com.xm.XmAlarmAction") && tabHost != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        getSharedPreferences("INTENT_KEY_PUSH", 0).edit().putString("xgpush", null).commit();
                        tabHost.setCurrentTab(2);
                        updateTabIcons(2);
                        updateAlarmPoint();
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the low 16 bits are compared, so a request code with higher bits set still matches
        // 273 or 274 and goes to superPermissionResult; any other code goes to the default handler
        // and is logged.
        switch (requestCode & 0xffff) {
            case 273:
            case 274: {
                superPermissionResult(requestCode, permissions, grantResults);
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                Logger.log("[V2MainActivity]onRequestPermissionsResult() requestCode=[0x" + Integer.toHexString(requestCode) + "], permissions=[" + Arrays.toString(permissions) + "], grantResults=[" + Arrays.toString(grantResults) + "]");
            }
        }
    }
}
