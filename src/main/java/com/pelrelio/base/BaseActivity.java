/*
 * Base activity shared by the app's screens. It records each instance's lifecycle state in a
 * static list of weak records and owns one reusable loading dialog. Show, close and progress calls
 * made off the main thread are posted to a handler and replayed there. SDK error codes pass
 * through a chain of error handlers, and each instance subscribes to the event bus for call and
 * low-battery alarms, which open dialogs only while this screen is in front. Every setContentView
 * call wraps inflation with edge-to-edge setup before and inset padding after, and onStop
 * schedules a one-second background check that can post a logout event.
 */
package com.pelrelio.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.puwell.util.log.LogUtil;

import com.pelrelio.R;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.PWDialogFragment;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import app.device.DeviceController;
import app.device.MonitorRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import util.ActivityUtils;
import util.ToastUtil;

import lifecycle.AliveCheckable;
import handler.LooperThread;
import handler.WeakHandler;

import bus.EventBus;
import bus.EventSubscriber;
import event.AlarmEvent2;
import events.LogoutEvent;

import dao.DeviceDaoProvider;


import logging.Logger;

import transition.ActivityHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import listener.ErrorCodeListener;
import errorcode.EventDispatcher;
import errorcode.FirstErrorHandler;
import errorcode.FourthErrorHandler;
import errorcode.SecondErrorHandler;
import errorcode.ThirdErrorHandler;

import permission.DeviceConnector;
import permission.PermissionCallback;

import permission.PermissionHelper;

/**
 * Activity父类
 */

public abstract class BaseActivity extends FragmentActivity implements
        View.OnClickListener, AliveCheckable {
    /**
     * Pairs a weak reference to an activity with the last state written by setActivityState. The
     * weak reference lets a collected activity be pruned from the static list. STATE_DESTROYED has
     * no initializer, so its value is 0, and state starts at -1 until the first update.
     */
    public static class ActivityRecord {
        public static int STATE_CREATED = 1;
        public static int STATE_DESTROYED;
        public static int STATE_PAUSED = 4;
        public static int STATE_RESUMED = 3;
        public static int STATE_STARTED = 2;
        public static int STATE_STOPPED = 5;
        WeakReference<BaseActivity> activityRef;
        int state = -1;

        ActivityRecord(BaseActivity activity) {
            this.activityRef = new WeakReference(activity);
        }
    }

    /**
     * onActivityResult forwards every result to the one listener set through setResultListener. A
     * later call replaces the earlier listener.
     */
    public static abstract interface ActivityResultListener {
        public abstract void onActivityResultReceived(int requestCode,
                int resultCode, Intent data);
    }

    /**
     * Replays the calls that other methods post as messages, using the message codes declared
     * below. MSG_CHECK_STOP comes from onStop; the others come from worker threads. A code not
     * matched here is ignored.
     */
    private static class ActivityHandler extends WeakHandler<BaseActivity> {
        private ActivityHandler(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(BaseActivity activity, Message msg) {
            // Runs one second after onStop. A logout is posted only if the whole app is still in
            // the background at that moment, so moving to another of the app's screens does not
            // trigger it.
            if (msg.what == BaseActivity.MSG_CHECK_STOP) {
                if (ActivityUtils.isAppInBackground(activity))
                    activity.postLogoutEvent();
                return;
            }
            if (msg.what == BaseActivity.MSG_CLOSE_LOADING) {
                activity.closeLoading();
                return;
            }
            // Unpacks the fields exactly as showLoadingDialog2 packs them: the hint resource in
            // arg2, the cancel text resource in arg1, and the boxed cancelable flag in obj.
            if (msg.what == BaseActivity.MSG_SHOW_LOADING) {
                activity.showLoadingDialog2(msg.arg2, (Boolean) msg.obj, msg.arg1);
                return;
            }

            if (msg.what == BaseActivity.MSG_SET_PROGRESS) {
                activity.setProgress2(msg.arg1);
                return;
            }
        }
    }

    /**
     * Installed on the loading dialog as its key listener, so a back press on the dialog runs
     * cancelLoading, which notifies every registered callback.
     */
    public class LoadingCancelListener implements LoadingDialog.KeyBackListener {
        @Override
        public void onKeyBack(LoadingDialog dialog) {
            cancelLoading();
        }
    }

    /**
     * Shared by every instance. A record is added in onCreate and is removed only when
     * setActivityState finds its activity has been collected.
     */
    private static List<ActivityRecord> activityRecords = new ArrayList();
    /**
     * These four codes must stay distinct, because ActivityHandler picks its action by comparing
     * msg.what against each of them in turn.
     */
    private static int MSG_CHECK_STOP = 1;
    private static int MSG_CLOSE_LOADING = 2;
    private static int MSG_SHOW_LOADING = 3;
    private static int MSG_SET_PROGRESS = 4;
    /**
     * Set to this in onCreate. The alarm receiver uses it as the context for the alarm DAO.
     */
    public BaseActivity activityInstance;
    /**
     * The last target passed to connectDevice. onRequestPermissionsResult checks its type to
     * choose which PermissionHelper entry point receives the result.
     */
    private Object permissionTarget;
    /**
     * Set true at the start of onDestroy. After that, isAlive returns false, dispatchEvent returns
     * false, and showLoadingDialog2 no longer shows the dialog.
     */
    public boolean destroyed = false;
    /**
     * Keyed by each listener's hashCode, so two listeners with equal hash codes overwrite each
     * other. A listener keeps receiving back presses until closeLoadingDialogFor removes it.
     */
    private SparseArray<LoadingDialog.KeyBackListener> loadingCallbacks = new SparseArray();
    private LoadingCancelListener loadingCancelListener = new LoadingCancelListener();
    private EventDispatcher eventDispatcher;
    public Handler handler = new ActivityHandler(this);
    ActivityResultListener resultListener;
    protected LoadingDialog loadingDialog;
    /**
     * Created by initWorkerHandler or initWorkerHandlerWith. onDestroy clears its queue, quits its
     * looper and sets it to null.
     */
    public Handler workerHandler = null;
    protected PelrelioApplication app;

    private AlarmEventReceiver alarmReceiver;
    /**
     * Time of the last low-battery dialog, in milliseconds. The starting value of 0 means the
     * first warning is never held back.
     */
    long lastBatteryWarningTime = 0L;

    HighLight highLight;
    protected SharedPreferences prefs;
    public IXmSystem xmSystem;
    protected DeviceConnector connectManager;

    /**
     * The listener given to the EventDispatcher constructor shows a generic error toast and
     * reports the code as handled. Four numbered handlers, each holding this activity, are then
     * added in order. The application and SDK instances are fetched here, before onCreate, so they
     * are usable from construction on.
     */
    public BaseActivity() {
        this.eventDispatcher = new EventDispatcher(new ErrorCodeListener() {
            @Override
            public boolean onErrorCode(int errId, int errCode) {
                ToastUtil.show(getContext(), R.string.unkown_err);
                return true;
            }
        });
        this.eventDispatcher.addListener(new FirstErrorHandler(this));
        this.eventDispatcher.addListener(new SecondErrorHandler(this));
        this.eventDispatcher.addListener(new ThirdErrorHandler(this));
        this.eventDispatcher.addListener(new FourthErrorHandler(this));
        app = PelrelioApplication.getInstance();
        xmSystem = SdkRegistry.getInstance();

        connectManager = new DeviceConnector();
    }

    /**
     * Resolves the device by camera id through the controller registered as "TAG_DEV_MONITOR". If
     * either the controller or the device is missing, it returns without any message. An offline
     * device only shows a toast.
     */
    private void goToDevicePlay(final MdXmDevice device) {
        DeviceController devCtrl = (DeviceController) MonitorRegistry
                .get("TAG_DEV_MONITOR");
        if (null != devCtrl) {
            final MdXmDevice monitorDevice = devCtrl
                    .getDeviceByCameraId(device.getDevInfo()
                            .getmCameraId());
            if (monitorDevice != null) {
                Logger
                        .print("onReceieve call alarm goToPlay:"
                                + monitorDevice.isOnline() + "===" + monitorDevice.getDevInfo().getmCameraId());

                if (!device.isOnline()) {
                    ToastUtil.show(
                            BaseActivity.this,
                            R.string.camera_is_not_online);
                    return;
                }
                // Owner type 3 needs a LAN manager connection before playback opens. It connects
                // with mode 2 and the device's IPC IP, TCP port and camera id, and the loading
                // dialog covers the wait. Both callbacks close the dialog before acting.
                if (monitorDevice.getDevInfo()
                        .getmOwnerType() == 3) {

                    XmDevice xmDevice = monitorDevice.getDevInfo();
                    XmMgrBaseConnect connect = new XmMgrBaseConnect(
                            2, xmDevice.getmIpcIp(), xmDevice.getmIpcTcpPort(), xmDevice.getmCameraId());
                    showLoading();
                    xmSystem.xmSetLanMgrConnect(connect,
                            new OnXmSimpleListener() {
                                @Override
                                public void onErr(XmErrInfo arg0) {
                                    closeLoading();
                                    ToastUtil.show(
                                            BaseActivity.this,
                                            R.string.communication_failed);
                                }

                                @Override
                                public void onSuc() {
                                    closeLoading();
                                    openPlayPage(monitorDevice);
                                }
                            });

                } else {
                    openPlayPage(monitorDevice);
                }
            }
        }
    }

    /**
     * Only the camera id is passed, as the int extra "ID". The play activity opens with the exit
     * transition.
     */
    private void openPlayPage(MdXmDevice mdXmDevice) {
        Intent data = new Intent(BaseActivity.this,
                V2DevicePlayActivity.class);
        Bundle args = new Bundle();
        args.putInt("ID", mdXmDevice
                .getDevInfo().getmCameraId());
        data.putExtras(args);
        startActivity(data);
        applyExitTransition();
    }

    /**
     * When the dialog is showing and at least one callback is registered, the hint switches to the
     * canceling text and the cancel button is hidden. Each registered callback's onKeyBack then
     * runs, whatever the dialog's state. Callbacks are not removed here. An exception from one
     * callback ends the loop and is discarded.
     */
    private void cancelLoading() {

        Logger.print("====deviceplayActivity==onLoadCancel== ");
        try {
            if (null != loadingDialog && loadingDialog.isShowing()
                    && loadingCallbacks.size() > 0) {
                loadingDialog.setHintText(getContext().getString(
                        R.string.canceling));
                loadingDialog.hideCancelButton();
            }
            for (int i = 0; i < loadingCallbacks.size(); i++) {
                int id = loadingCallbacks.keyAt(i);
                loadingCallbacks.get(id).onKeyBack(
                        loadingDialog);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called once from onCreate. onDestroy unregisters the same receiver instance.
     */
    private void registerAlarmReceiver() {
        this.alarmReceiver = new AlarmEventReceiver();
        EventBus.getInstance().register(this.alarmReceiver);
    }

    /**
     * Walks the list, removes records whose activity has been collected, and sets the state on the
     * first record that holds this activity. The i-- after a removal keeps the next record from
     * being skipped. For example, with [A, collected, B] and B as the target, index 1 is removed,
     * i returns to 1, and B is found there.
     */
    private static void setActivityState(BaseActivity activity, int state) {
        for (int i = 0; i < activityRecords.size(); i++) {
            ActivityRecord record = activityRecords.get(i);
            if (record.activityRef.get() == null) {
                activityRecords.remove(i);
                i--;
                continue;
            }
            if (record.activityRef.get() != activity)
                continue;
            record.state = state;
            break;
        }
    }

    /**
     * Reuses the fragment tagged "CallDialog". If it exists and is hidden, it is shown again. If
     * it exists and is visible, nothing happens, so repeated call alarms do not stack.
     * commitAllowingStateLoss lets the commit go through even when the alarm arrives after the
     * state has been saved.
     */
    private void showCallDialog(final MdXmDevice device, boolean isOnHome) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final PWDialogFragment existingDialog = (PWDialogFragment) fragmentManager
                .findFragmentByTag("CallDialog");
        if (existingDialog != null) {
            if (existingDialog.isHidden()) {
                FragmentTransaction transaction = fragmentManager
                        .beginTransaction();
                transaction.show(existingDialog);
                transaction.commitAllowingStateLoss();
            }
        } else {
            final PWDialogFragment dialog = PWDialogFragment.newInstance(true);
            dialog.setTitleText(getString(R.string.device_name)
                    + device.getDevInfo()
                            .getmName());
            // On the home screen the dialog offers a button to open live play. On other screens it
            // only asks for acknowledgment, with a single OK button.
            if (isOnHome) {
                dialog.setContentText(getString(R.string.call_request));
                dialog.setConfirmText(getString(R.string.record_goto_look));
                dialog.setOnConfirmListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToDevicePlay(device);
                                dialog.dismiss();
                            }
                        });
                dialog.setConfirmText(getString(R.string.record_goto_look));
            } else {
                dialog.setContentText(getString(R.string.call_request_know));
                dialog.setConfirmText(getString(R.string.app_msg_ok));
                dialog.hideCancelButton();
                dialog.setOnConfirmListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
            }
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            transaction.add(dialog, "CallDialog");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Shown only on the home screen, and at most once per 60000 ms. For example, after a warning
     * at t=0, an alarm at t=30000 is dropped and one at t=61000 is shown. The dialog is built once
     * and reused, with its title reset to the current device's name each time.
     */
    private void showBatteryLowDialog(final MdXmDevice device, boolean isOnHome) {
        if (!isOnHome)
            return;
        if (System.currentTimeMillis() - lastBatteryWarningTime < 60000)
            return;
        if (batteryDialog == null) {
            batteryDialog = new PwInfoDialog(this);
            batteryDialog.setMessageRes(R.string.battery_vol_low);
            batteryDialog
                    .setConfirmButtonRes(R.string.confirm, new DialogConfirmListener() {
                        @Override
                        public void onConfirm() {
                        }
                    });
        }
        this.batteryDialog.setTitle(device.getDevInfo().getmName());
        this.batteryDialog.show();
        this.lastBatteryWarningTime = System.currentTimeMillis();
    }


    /**
     * All pref helpers read from or write to the field opened in onCreate, so they need onCreate
     * to have run first. getLongPref falls back to 0.
     */
    public int getIntPref(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    public long getLongPref(String key) {
        return prefs.getLong(key, 0);
    }

    public String getStringPref(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * Reads only the STREAM_MUSIC stream, for both the current level and the maximum.
     */
    public float getVolumeRatio() {
        AudioManager audioManager = (AudioManager) getSystemService(
                Context.AUDIO_SERVICE);
        // The result is a float division, so 7 of 15 gives about 0.467,
        // and a maximum of 0 gives NaN or Infinity instead of an exception.
        float maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        return volume / maxVolume;
    }

    /**
     * Returns the dispatcher itself. Callers that use it directly skip the destroyed check that
     * dispatchEvent applies.
     */
    public ErrorCodeListener getEventDispatcher() {
        return this.eventDispatcher;
    }

    /**
     * Returns false without dispatching once the activity is destroyed. The casts keep only the
     * low 32 bits, so 4294967297L becomes 1.
     */
    public boolean dispatchEvent(long errId, long errCode) {
        if (destroyed)
            return false;
        return this.eventDispatcher.onErrorCode((int) errId, (int) errCode);
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard2() {
        // Uses the window token of the focused view. When no view has focus, nothing happens.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (null != focusedView)
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * A null view is ignored.
     */
    protected void hideKeyboardFor(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Starts the activity with no extras and no transition. The launchActivityAndEnter and
     * launchActivityAndExit variants add a transition.
     */
    public void launchActivity(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
    }

    /**
     * Hook that runs once, the first time the main queue goes idle after onCreate.
     */
    protected void onIdle() {
    }

    /**
     * Hook that receives the id of any view whose click listener is this activity, for example
     * views wired through findViewByIdWithClick.
     */
    protected void onViewClicked(int viewId) {
    }

    protected void postLogoutEvent() {
        LogoutEvent event = new LogoutEvent();
        EventBus.getInstance().post(event);
    }

    public void setResultListener(ActivityResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Only PermissionCallback targets are registered with PermissionHelper; any other object is
     * ignored. unregisterEventTarget undoes this.
     */
    public void registerEventTarget(Object target) {
        if (target instanceof PermissionCallback) {
            PermissionHelper.register(
                    (PermissionCallback) target);
        }
    }

    /**
     * Each writer uses commit, which writes to disk on the calling thread. The success flag it
     * returns is dropped.
     */
    public void removePref(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    public void putBooleanPref(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putIntPref(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLongPref(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void putStringPref(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The back button is wired to this activity's onClick, so a press reaches onViewClicked with
     * R.id.btn_bar_back rather than closing the screen. setTitleAndBackListener instead calls
     * onBackPressed directly. The layout needs a tv_bar_title TextView.
     */
    protected void setTitleResWithBack(int titleRes) {
        ((TextView) findViewById(R.id.tv_bar_title)).setText(titleRes);
        findViewByIdWithClick(R.id.btn_bar_back);
    }

    public void setTitleWithBack(String title) {
        ((TextView) findViewById(R.id.tv_bar_title)).setText(title);
        findViewByIdWithClick(R.id.btn_bar_back);
    }

    protected void setTitleResAndListener(int titleRes) {
        setTitleAndBackListener(getString(titleRes));
    }

    protected void setTitleAndBackListener(String title) {
        ((TextView) findViewById(R.id.tv_bar_title)).setText(title);
        findViewById(R.id.btn_bar_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
    }

    @Override
    public boolean isAlive() {
        return !this.destroyed;
    }

    /**
     * Stores the target so that onRequestPermissionsResult can route the answer back to it. The
     * connector is recreated if it is null, and the type, request code and test flag are passed
     * through unchanged.
     */
    public void connectDevice(Object target, DeviceConnector.PermissionType type, int requestCode, boolean test) {
        if (this.connectManager == null)
            this.connectManager = new DeviceConnector();
        this.permissionTarget = target;
        this.connectManager.request(target, type, requestCode, test);
    }

    /**
     * setContentView calls this hook before inflation. A subclass can override it to leave
     * edge-to-edge off. The default delegates to the final applyEdgeToEdge.
     */
    protected void setupEdgeToEdge() {
        applyEdgeToEdge();
    }

    /**
     * After enabling edge-to-edge, it sets the light-status-bar appearance to false, which gives
     * light icons meant for a dark bar. A missing window is logged and the icon change is skipped.
     */
    protected final void applyEdgeToEdge() {
        EdgeToEdgeCompat.enable(this);
        Window window = getWindow();
        if (window == null) {
            Logger.error("setEdgeToEdge: window is null.");
            return;
        }
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(false);
    }

    /**
     * Compares the current thread's id with the main looper's thread. Off the main thread it posts
     * MSG_SET_PROGRESS with the hint in arg1. On the main thread it does nothing if no dialog has
     * been created yet.
     */
    public void setProgress2(int hintRes) {
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_SET_PROGRESS;
            msg.arg1 = hintRes;
            handler.sendMessage(msg);
        } else {
            if (loadingDialog != null)
                loadingDialog.setHintRes(hintRes);
        }
    }

    /**
     * The flag stays set for this window until it is cleared.
     */
    protected void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Forces fontScale back to 1 so the system font-size setting does not change this app's text.
     * A scale of 1.3 is reset to 1. The Configuration is changed in place and pushed back with
     * updateConfiguration.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if ((res != null) && (res.getConfiguration().fontScale != 1.0F)) {
            Configuration config = res.getConfiguration();
            config.fontScale = 1;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    protected void setFullScreen(boolean fullScreen) {
        // false adds FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS; true clears both.
        if (!fullScreen) {
            // The attributes are read, changed and written back, because changing the copy alone
            // does not reach the window.
            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(p);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(p);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Returns early while the dialog is already showing, so an existing hint is not overwritten.
     * Otherwise it shows the default loading text, not cancelable.
     */
    public void showLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        showLoadingDialog2(R.string.loading, false, 0);
    }

    /**
     * Off the main thread, the arguments are packed into MSG_SHOW_LOADING and replayed later
     * through ActivityHandler. On the main thread, the dialog is created once and then reused. The
     * cancel button's listener is set only when cancelable is true.
     */
    public void showLoadingDialog2(int hintRes, boolean cancelable,
            int cancelTextRes) {
        LogUtil.i(new StringBuilder().append("[BaseActivity]")
                .append("showLoadingDialog() stacktrace: ")
                .append(LogUtil.getCallPosInfo()).toString());
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_SHOW_LOADING;
            msg.arg1 = cancelTextRes;
            msg.arg2 = hintRes;
            msg.obj = cancelable;
            handler.sendMessage(msg);
        } else {
            try {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this,
                            R.style.style_load_dialog);
                }
                if (cancelable) {
                    loadingDialog.setCancelListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cancelLoading();
                        }
                    });
                }
                loadingDialog.setHintRes(hintRes);
                // This turns off the standard back and outside-touch cancel. Back presses go to
                // the key listener set below instead.
                loadingDialog.setCancelable(false);
                if (!destroyed) {
                    loadingDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set on every main-thread call, so the back key always reaches cancelLoading, even
            // when show failed.
            loadingDialog.setKeyListener(loadingCancelListener);
        }
    }

    /**
     * Registers the listener under its hashCode and then shows a cancelable dialog. The same
     * listener must be passed to closeLoadingDialogFor to unregister it.
     */
    public void showLoadingDialogWithCancel(
            LoadingDialog.KeyBackListener listener) {
        Logger
                .print("====deviceplayActivity==showLoadingDialog== "
                        + listener.hashCode());
        loadingCallbacks.put(listener.hashCode(), listener);
        showLoadingDialog2(R.string.loading, true, R.string.canceling);
    }

    /**
     * Returns the dialog unshown and not cancelable; the caller must call show.
     */
    public PwInfoDialog createInfoDialog(int titleRes, int messageRes, String confirmText, String cancelText, DialogConfirmListener confirmListener, DialogCancelListener cancelListener) {
        PwInfoDialog dialog = new PwInfoDialog(this);
        dialog.setMessageRes(messageRes).setTitleRes(titleRes).setCancelButton(cancelText, cancelListener).setConfirmButton(confirmText, confirmListener).setCancelable(false);
        return dialog;
    }

    /**
     * New listeners are added after the four built-in handlers added in the constructor.
     */
    public void addEventListener(ErrorCodeListener listener) {
        this.eventDispatcher.addListener(listener);
    }

    /**
     * Created lazily by showBatteryLowDialog and kept for reuse.
     */
    private PwInfoDialog batteryDialog;

    /**
     * setContentView calls this hook after inflation. The default pads the root view for the
     * system bars.
     */
    protected void applySystemInsets() {
        applySystemInsetsToChild();
    }

    protected void showToast(final int resId) {
        // Callers on worker threads (device calls) need the toast made on the UI thread.
        runOnUiThread(() -> Toast.makeText(this, resId, Toast.LENGTH_SHORT).show());
    }

    /**
     * Uses the decor view's first child. It returns without change if there is none.
     */
    protected final void applySystemInsetsToChild() {
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        View child = decorView.getChildAt(0);
        if (child == null) {
            return;
        }
        EdgeToEdgeCompat.applySystemInsets(child,
                true, true);
    }

    public void applyEnterTransition() {
        ActivityHelper.enterTransition(this);
    }

    public void applyExitTransition() {
        ActivityHelper.exitTransition(this);
    }

    /**
     * Off the main thread it posts MSG_CLOSE_LOADING. On the main thread it dismisses the dialog
     * but keeps the object for reuse, and hides the cancel button so the next showing starts
     * without it.
     */
    public void closeLoading() {
        LogUtil.i(new StringBuilder().append("[BaseActivity]")
                .append("closeLoadingDialog() stacktrace: ")
                .append(LogUtil.getCallPosInfo()).toString());
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            handler.sendEmptyMessage(MSG_CLOSE_LOADING);
        } else {
            try {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog.hideCancelButton();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the listener by the same hashCode key, then closes the dialog even if other
     * callbacks are still registered.
     */
    public void closeLoadingDialogFor(
            LoadingDialog.KeyBackListener listener) {
        Logger.print(new StringBuilder().append("====")
                .append("deviceplayActivity")
                .append("==")
                .append("closeLoadingDialog")
                .append("==　")
                .append(listener.hashCode())
                .append(" isDestoryed ").append(this.destroyed)
                .toString());
        loadingCallbacks.remove(listener.hashCode());
        closeLoading();
    }

    public void launchActivityAndEnter(Class<?> activityClass) {
        launchActivity(activityClass);
        applyEnterTransition();
    }

    public void launchActivityAndExit(Class<?> activityClass) {
        launchActivity(activityClass);
        applyExitTransition();
    }

    /**
     * A result is forwarded only after the framework's own handling, and only while a listener is
     * set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.resultListener != null)
            this.resultListener.onActivityResultReceived(requestCode,
                    resultCode, data);
    }

    /**
     * Finishes the activity without calling super, then applies the enter transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        applyEnterTransition();
    }

    @Override
    public void onClick(View view) {
        onViewClicked(view.getId());
    }

    /**
     * Calling getResources reapplies the fontScale reset when the user changes the font size while
     * this activity is running.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1.0F) {
            getResources();
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs in this order: framework creation, registration with the activity holder, opening
     * prefs, adding the record marked created, subscribing to alarms, and a one-shot idle hook.
     * Subclasses need super.onCreate before any pref helper or alarm handling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = PelrelioApplication.getInstance();
        activityInstance = this;
        AppContextHolder.getInstance().addActivity(this);
        Logger.debug("ActivityLife", "onCreate " + getClass().getName());
        // getPrefs opens the same file name, so both see the same data.
        this.prefs = getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);

        activityRecords.add(new ActivityRecord(this));
        setActivityState(this, ActivityRecord.STATE_CREATED);
        registerAlarmReceiver();
        // Returning false removes this IdleHandler after its first run, so onIdle runs once per
        // creation.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                onIdle();
                return false;
            }
        });

    }

    /**
     * destroyed is set first, so calls arriving later stop early. The worker looper is then quit
     * after its queue is cleared, and the record's state becomes 0. Messages already posted to the
     * main handler are not removed here.
     */
    @Override
    protected void onDestroy() {
        Logger.debug("ActivityLife", "ondestory " + getClass().getName());
        this.destroyed = true;
        if (loadingDialog != null)
            loadingDialog.dismiss();
        if (this.workerHandler != null) {
            this.workerHandler.removeCallbacksAndMessages(null);
            this.workerHandler.getLooper().quit();
            this.workerHandler = null;
        }
        AppContextHolder.getInstance().removeActivity(this);

        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setActivityState(this, ActivityRecord.STATE_DESTROYED);
        try {
            EventBus.getInstance().unregister(this.alarmReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // True is returned for every key, so all key-up events are consumed here.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        setActivityState(this, ActivityRecord.STATE_PAUSED);
    }

    /**
     * Routes results by the type of the last connectDevice target: Activity, Fragment, or the
     * generic handler. super is not called; superPermissionResult exposes it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (this.permissionTarget instanceof Activity) {
            PermissionHelper.handleActivityResult((Activity) this.permissionTarget, requestCode, permissions, grantResults);
        } else if (this.permissionTarget instanceof Fragment) {
            PermissionHelper.handleFragmentResult((Fragment) this.permissionTarget, requestCode, permissions, grantResults);
        } else {
            PermissionHelper.handleResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        setActivityState(this, ActivityRecord.STATE_RESUMED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setActivityState(this, ActivityRecord.STATE_STARTED);
    }

    /**
     * Any pending check is removed first, so only one stays scheduled. The check runs 1000 ms
     * after the stop: stopping at t means it runs at t+1000.
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.handler.removeMessages(MSG_CHECK_STOP);
        this.handler.sendEmptyMessageDelayed(MSG_CHECK_STOP, 1000L);
        setActivityState(this, ActivityRecord.STATE_STOPPED);
    }

    public Context getContext() {
        return this;
    }

    /**
     * Gives callers a way to reach the framework's default handling, which the override above
     * skips.
     */
    public final void superPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void unregisterEventTarget(Object target) {
        if (target instanceof PermissionCallback) {
            PermissionHelper.unregister(
                    (PermissionCallback) target);
        }
    }

    /**
     * Each live activity has its own receiver. The foreground check means only the screen
     * currently in front reacts. Only events with the action "com.xm.NewAlarmAction" are handled.
     */
    private class AlarmEventReceiver extends EventSubscriber {

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(AlarmEvent2 event) {

            if (!event.getAction().equals(
                    "com.xm.NewAlarmAction"))
                return;
            if (!ActivityUtils.isForegroundActivity(BaseActivity.this, BaseActivity.this.getClass()))
                return;

            // The home screen is detected by comparing the exact class name, so a renamed or
            // subclassed home activity counts as not home.
            final boolean isOnHome = BaseActivity.this.getClass().getName().
                    equals("com.pelrelio.activity.main.V2MainActivity");

            DbXmAlarm alarm = event.getAlarm();
            if (alarm!=null) {
                // Once the device is found, the stored alarm row is deleted by record id before
                // the call dialog opens. If the device is not found, the row is kept.
                if (alarm.getAlarmType() == 40) {//呼叫设备响应
                    Logger.print("onReceieve call alarm cameraId:" + alarm.getCameraId());
                    DeviceController devCtrl = (DeviceController) MonitorRegistry
                            .get("TAG_DEV_MONITOR");
                    if (null != devCtrl) {
                        final MdXmDevice monitorDevice = devCtrl
                                .getDeviceByCameraId(alarm.getCameraId());
                        if (monitorDevice != null) {

                            DeviceDaoProvider.getNewAlarmDao(
                                    activityInstance)
                                    .deleteByRecord(alarm.getRecordId());

                            showCallDialog(monitorDevice, isOnHome);
                        }
                    }
                }else if(alarm.getAlarmType() == 44){//low battery
                    DeviceController devCtrl = (DeviceController) MonitorRegistry
                            .get("TAG_DEV_MONITOR");
                    if (null != devCtrl) {
                        final MdXmDevice monitorDevice = devCtrl
                                .getDeviceByCameraId(alarm.getCameraId());
                        if (monitorDevice != null) {
                            showBatteryLowDialog(monitorDevice, isOnHome);
                        }
                    }
                }
            }
        }
    }

    /**
     * Quits the previous looper, which drops its pending messages, before creating the new
     * handler.
     */
    public void initWorkerHandler() {
        if (workerHandler != null) {
            workerHandler.getLooper().quit();
        }
        workerHandler = LooperThread.create(this);
    }

    /**
     * Same as initWorkerHandler, but the new thread's messages go to the given callback.
     */
    public void initWorkerHandlerWith(LooperThread.MessageCallback msgCallback) {
        if (workerHandler != null) {
            workerHandler.getLooper().quit();
        }
        workerHandler = LooperThread.create(this, msgCallback);
    }

    /**
     * Returns null with no error when the view is missing. Otherwise clicks go through onClick to
     * onViewClicked.
     */
    public View findViewByIdWithClick(int viewId) {
        View view = findViewById(viewId);
        if (view == null)
            return null;
        view.setOnClickListener(this);
        return view;
    }

    public boolean getBooleanPref(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Opens a new SharedPreferences reference on each call instead of returning the field.
     */
    public SharedPreferences getPrefs() {
        return getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
    }

    /**
     * Built once and cached. It intercepts touches, draws a shadow, removes itself when dismissed,
     * and outlines targets with a full 0.5 red line.
     */
    public HighLight getHighLight() {
        if (highLight == null) {
            highLight = new HighLight(this);
            highLight
                    .intercept(true)
                    .shadow(true)
                    .autoRemove(true)
                    .lineType(HighLight.LineType.FULL_LINE)
                    .lineWidth(0.5f)
                    .lineColor(getResources().getColor(R.color.color_red));
        }
        return highLight;
    }

    /**
     * Edge-to-edge is applied before inflation so the window is set up first. Insets are applied
     * after, when the decor view's child exists. Subclasses cannot override this method because it
     * is final.
     */
    @Override
    public final void setContentView(@LayoutRes int layoutResId) {
        setupEdgeToEdge();
        super.setContentView(layoutResId);
        applySystemInsets();
    }

    /**
     * The same wrapping order applies when a ready-made view is passed instead of a layout id.
     */
    @Override
    public final void setContentView(View view) {
        setupEdgeToEdge();
        super.setContentView(view);
        applySystemInsets();
    }
}
