/*
 * Drives the settings screen for one camera. onCreate finds the device by the camera id extra and
 * builds the rows in initViews; resetViewsAndReload then puts placeholder text in each value slot,
 * and loadDeviceState starts the asynchronous SDK queries. Query callbacks mostly report through
 * sendUiMessage, and UiHandler.handleMessage puts the matching text, switch or retry icon into the
 * row's container by message code. The cameraVersion field is shared state: it starts empty, every
 * successful version fetch overwrites it, and many feature branches read it, so queries that
 * depend on it are chained behind a version request while it is still empty. Rows open sub-screens
 * with request code 0, and onActivityResult maps their result codes back onto the same UI
 * messages.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import event.UpgradeStateEvent;
import event.RefreshEvent;
import event.UpgradingEvent;

import bus.EventBus;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.ResetDeviceActivity;
import com.pelrelio.activity.device.setting_store_location.DeviceStorageLocationSettingActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.PelrelioApplication;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.DensityUtil;
import com.pelrelio.myutil.ResultChecker;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmCombineAlarmInfo;
import com.nordaren.core.model.XmCommonControl;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import feature.CloudFeatureUtils;

import app.device.DeviceController;
import app.device.DeviceManager;
import app.device.MonitorRegistry;

import dao.DeviceDaoProvider;

import app.files.StoragePaths;

import app.task.FetchTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import common.ByteUtil;
import util.DeviceHelper;
import util.StringUtils;
import util.ToastUtil;

import params.CameraParams;
import params.LampInfo;

import cleanup.AccountCleaner;

import result.ResultCode;

import handler.WeakHandler;

import click.ClickListener;

import logging.Logger;

import navigation.ActivityNavigator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import listener.ErrorCodeListener;

/**
 * @Description: 设备设置界面
 */
public class DeviceSettingActivity extends BaseActivity implements ErrorCodeListener {
    /**
     * Read in onCreate from the "device_camera_id" extra, defaulting to 0. It keys the per-camera
     * SDK manager, the device DB row, the snapshot file name and the extras passed to every
     * sub-screen.
     */
    private int cameraId;
    /**
     * Looked up in onCreate; monitorObserver replaces it on each controller notification, so later
     * reads see the controller's latest copy. Several methods return early when it is null.
     */
    private MdXmDevice device;
    /**
     * Per-camera info manager, fetched once in onCreate. It is package-private because the static
     * callback classes read it through their activity reference.
     */
    IXmInfoManager infoManager;
    private IDeviceDao deviceDao;
    private DbXmDevice dbDevice;

    /**
     * Becomes true once an install state reply arrives, and nothing resets it. Until then the
     * lay_view click does nothing, so the view-setting screen cannot open without a loaded angle.
     */
    private boolean viewSettingReady = false;   //自动获取
    /**
     * Becomes true when either brightness query succeeds. It gates the lay_led_model click in the
     * same way viewSettingReady gates the view row.
     */
    private boolean brightnessLoaded = false;   //自动获取

    //rename
    private TextView deviceNameText;
    /**
     * Held as a field so the confirm listener, created inside the builder chain, can read the
     * dialog's input text after the user confirms.
     */
    private PwInfoDialog renameDialog = null;

    //view
    private RelativeLayout viewLayout;    //viewLayout
    /**
     * Each container here is a slot holding one child. Handlers clear it with removeAllViews and
     * then add a placeholder text, the value view or a retry icon, so adding without clearing
     * first would stack children.
     */
    private FrameLayout viewContainer;    //viewContainer
    private TextView viewText;    //current state
    private ImageView viewNextIcon;    //next icon
    private ImageView viewRetryIcon;    //retry icon
    private PwSwitch breathLightSwitch;

    //breathLight
    private FrameLayout breathLightContainer;    //breathLight Container
    private TextView breathLightText;    //current state
    private ImageView breathLightRetryIcon;    //retry icon
    private FrameLayout screenBandContainer;

    private PwSwitch screenBandSwitch;
    private TextView screenBandText;

    //ledModel
    private RelativeLayout ledModelLayout;
    private LinearLayout ledModelContainer;
    private TextView ledModeText;
    private ImageView ledNextIcon;
    private ImageView ledModelRetryIcon;

    //streamPsw
    private RelativeLayout streamPswLayout;
    private FrameLayout streamPswContainer;
    private ImageView streamPswRetryIcon;
    /**
     * Created in initViews with a fixed 140dp width and right gravity, so long encryption labels
     * fit beside the row title.
     */
    private AutoFitTextView encryptionText;
    /**
     * Set by the encryption query: true on success, false on error. The stream password row
     * ignores clicks while it is false, which includes shared devices, for which
     * fetchEncryptionInfo never queries.
     */
    private boolean encryptionReady;

    //alarm
    private LinearLayout alarmSwitchContainer;
    private RelativeLayout alarmSwitchLayout;
    private TextView alarmText;
    private ImageView alarmNextIcon;
    private ImageView alarmRetryIcon;

    //rtsp
    private LinearLayout rtspLayout;
    private FrameLayout rtspBottomSep;
    /**
     * Battery percentage text. fetchBatteryLevel fills it only for low-power devices, and only
     * when the read-only state query returns a value.
     */
    private TextView batteryVolText;
    //alarmtype
    private TextView alarmTypeText;

    private PwSwitch ptzTrackSwitch;
    private FrameLayout ptzTrackContainer;
    private ImageView ptzRetryIcon;
    private TextView ptzText;
    private FrameLayout storageLocationContainer;
    private RelativeLayout storageLocationLayout;
    private FrameLayout storageSep;
    private TextView storageLocationText;
    private ImageView storageRetryIcon;
    private FrameLayout rebootSep;
    private RelativeLayout rebootLayout;
    private TextView spareText;

    private PwInfoDialog rebootDialog;
    private PwInfoDialog rebootConfirmDialog = null;
    private PwInfoDialog unbindDialog;
    /**
     * Set in applyOwnerVisibility when the owner type is 3. The storage-location, stream-password,
     * RTSP and AP visibility helpers consult it, so it must be set before they run, which
     * initViews ensures by calling applyOwnerVisibility first.
     */
    private boolean isSharedDevice;
    /**
     * From the "INTENT_FROM_UPGRADE" extra. refreshUpgradeState starts an upgrade when it is set
     * and then clears it, so later observer refreshes do not start another.
     */
    private boolean fromUpgrade = false;
    private FrameLayout devVersionContainer;
    private TextView upgradingText;
    private TextView newestFirmwareText;
    private ImageView upgradeIcon;
    /**
     * Empty until a version fetch succeeds. The retry listeners, loadDeviceState and the language
     * row test for the empty string to decide whether a version request must come first.
     */
    String cameraVersion = "";

    /**
     * Last known record storage mode, from the storage query or the storage sub-screen's result.
     * It is passed as the "mode" extra when the storage-location screen opens.
     */
    private int recordStorageMode;
    private UiHandler uiHandler;
    /**
     * Observable device source taken from MonitorRegistry. monitorObserver is registered on it in
     * onCreate and removed in onDestroy; the shared-device rename and unbind paths act only when
     * it is a DeviceManager.
     */
    private DeviceController deviceMonitor;
    /**
     * True only when the camera has the brightness feature and is not low-power (see
     * applyBrightnessFeature). loadDeviceState queues the LED mode query only when it is set.
     */
    private boolean needBrightness;

    /**
     * Applies SDK results to the views. Callbacks send (what, obj) pairs through sendUiMessage, so
     * every row update runs in handleMessage rather than inside the SDK callback. The obj argument
     * is the activity passed to the constructor.
     */
    private static class UiHandler extends WeakHandler<DeviceSettingActivity> {

        UiHandler(DeviceSettingActivity obj) {
            super(obj);
        }

        @Override
        public void handleMessage(DeviceSettingActivity obj, Message msg) {
            super.handleMessage(obj, msg);
            // Looked up again on each message from the device's own camera id; the install-angle
            // and alarm branches use it for version-feature checks against the current
            // cameraVersion.
            IXmInfoManager manager = SdkRegistry.getInstance().xmGetInfoManager(obj.device.getDevInfo().getmCameraId());
            switch (msg.what) {
                // Code 1 carries the new device name after a rename succeeds.
                case 1:
                    obj.deviceNameText.setText(msg.obj.toString());
                    break;
                // Code 16 carries the record storage mode. For example 0 shows the TF label, 1 the
                // cloud label, 3 "TF/cloud", and any other value, such as the -1 default from
                // onActivityResult, falls back to the TF label.
                case 16:
                    obj.storageLocationContainer.removeAllViews();
                    obj.storageLocationContainer.addView(obj.storageLocationText);
                    if (((Integer) msg.obj) == 0) {
                        obj.storageLocationText.setText(R.string.dev_record_storagelocation_tf);
                    } else if (((Integer) msg.obj) == 1) {
                        obj.storageLocationText.setText(R.string.dev_record_storagelocation_cloud);
                    } else if (((Integer) msg.obj) == 3) {
                        Resources res = obj.getResources();
                        String txt = res.getString(R.string.dev_record_storagelocation_tf)
                                + "/"
                                + res.getString(R.string.dev_record_storagelocation_cloud);
                        obj.storageLocationText.setText(txt);
                    } else {
                        obj.storageLocationText.setText(R.string.dev_record_storagelocation_tf);
                    }
                    break;
                // Code 14 marks a failed query. Its obj is a sub code from 100 to 106 naming the
                // row, and that row's slot is replaced by a retry icon whose click runs the
                // matching query again.
                case 14:
                    switch (((Integer) msg.obj)) {
                        case 100:
                            obj.viewNextIcon.setVisibility(View.INVISIBLE);
                            obj.viewContainer.removeAllViews();
                            obj.viewContainer.addView(obj.viewRetryIcon);
                            // A new listener is set on every failure. The retry goes straight back
                            // to the install-state query, which does not depend on cameraVersion.
                            obj.viewRetryIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    obj.fetchInstallState();
                                }
                            });
                            break;
                        case 101:
                            obj.breathLightContainer.removeAllViews();
                            obj.breathLightContainer.addView(obj.breathLightRetryIcon);
                            obj.breathLightRetryIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    obj.fetchBreathLightState();
                                }
                            });
                            break;
                        case 102:
                            obj.ledNextIcon.setVisibility(View.INVISIBLE);
                            obj.ledModelContainer.removeAllViews();
                            obj.ledModelContainer.addView(obj.ledModelRetryIcon);
                            obj.ledModelRetryIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The LED and alarm queries both read cameraVersion, so when
                                    // it is still empty the retry fetches the version first
                                    // through fetchFeatureState (0 for brightness, 1 for alarm)
                                    // instead of querying directly.
                                    if (obj.cameraVersion.equals("")) {
                                        obj.fetchFeatureState(0);
                                    } else {
                                        obj.fetchBrightness();
                                    }
                                }
                            });
                            break;
                        case 103:
                            obj.alarmSwitchContainer.removeAllViews();
                            obj.alarmSwitchContainer.addView(obj.alarmRetryIcon);
                            obj.alarmRetryIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (obj.cameraVersion.equals("")) {
                                        obj.fetchFeatureState(1);
                                    } else {
                                        obj.fetchAlarmState();
                                    }
                                }
                            });
                            // The alarm row also stops responding to clicks while it shows the
                            // retry icon. Code 7 makes it clickable again once an alarm state
                            // arrives.
                            obj.alarmSwitchLayout.setClickable(false);
                            break;
                        case 104:
                            obj.streamPswContainer.removeAllViews();
                            obj.streamPswContainer.addView(obj.streamPswRetryIcon);
                            obj.streamPswRetryIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retrying the stream password goes through
                                    // refreshByAction(2): a version fetch whose callback then runs
                                    // updateSettingsByType for type 2, which queries the
                                    // encryption level again.
                                    obj.refreshByAction(2);
                                }
                            });
                            break;
                        case 105:
                            obj.ptzTrackContainer.removeAllViews();
                            obj.ptzTrackContainer.addView(obj.ptzRetryIcon);
                            obj.ptzRetryIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Action 1 re-checks the PTZ feature and, when present,
                                    // re-fetches the version and the tracking switch state.
                                    obj.refreshByAction(1);
                                }
                            });
                            break;
                        case 106:
                            obj.storageLocationContainer.removeAllViews();
                            obj.storageLocationContainer.addView(obj.storageRetryIcon);
                            obj.storageRetryIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Action 3 reaches refreshByAction the same way as the other
                                    // retries, but updateSettingsByType has no branch for type 3.
                                    obj.refreshByAction(3);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    break;
                // Code 4 carries the LED mode: 0 manual, 1 auto, 2 infrared, 3 timer. Any other
                // value keeps whatever the slot held before, while the row still becomes
                // clickable.
                case 4://灯光
                    obj.ledNextIcon.setVisibility(View.VISIBLE);
                    switch ((int) msg.obj) {
                        case 0://手动
                            obj.ledModelContainer.removeAllViews();
                            obj.ledModelContainer.addView(obj.ledModeText);
                            obj.ledModeText.setText(obj.getResources().getString(R.string.manual));
                            break;
                        case 1:
                            obj.ledModelContainer.removeAllViews();
                            obj.ledModelContainer.addView(obj.ledModeText);
                            obj.ledModeText.setText(obj.getResources().getString(R.string.auto));
                            break;
                        case 2:
                            obj.ledModelContainer.removeAllViews();
                            obj.ledModelContainer.addView(obj.ledModeText);
                            obj.ledModeText.setText(obj.getResources().getString(R.string.infrared));
                            break;
                        case 3:
                            obj.ledModelContainer.removeAllViews();
                            obj.ledModelContainer.addView(obj.ledModeText);
                            obj.ledModeText.setText(obj.getResources().getString(R.string.timer));
                            break;
                        default:
                            break;
                    }
                    // The LED row becomes clickable only after a mode arrives; resetViewsAndReload
                    // turns it off while loading.
                    obj.ledModelLayout.setClickable(true);
                    break;
                // Code 3 carries the install angle in degrees. The label depends on both the angle
                // and the device type, and the row becomes clickable before the label is chosen.
                case 3://安装
                    obj.viewNextIcon.setVisibility(View.VISIBLE);
                    obj.viewContainer.removeAllViews();
                    obj.viewContainer.addView(obj.viewText);
                    obj.viewLayout.setClickable(true);
                    obj.device.getDevInfo().getmDevType();
                    // Device types not listed below, for example 4, leave the slot showing the
                    // placeholder text that resetViewsAndReload set.
                    switch (obj.device.getDevInfo().getmDevType()) {
                        case 1:
                            // For type 1, 90 shows top and 270 bottom. For 0, 180 and other angles
                            // the label depends on the version feature and on whether the device
                            // parameters contain "XD".
                            if ((int) msg.obj == 90) {
                                obj.viewText.setText(obj.getResources().getString(R.string.top));
                            } else if ((int) msg.obj == 270) {
                                obj.viewText.setText(obj.getResources().getString(R.string.bottom));
                            } else if ((int) msg.obj == 0) {
                                // When cameraVersion is still empty the type-1 wall angles set no
                                // text, so the slot keeps its previous text until a later code 3
                                // arrives with a version known.
                                if (StringUtils.isNotEmpty(obj.cameraVersion)) {
                                    if (manager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, obj.cameraVersion)) {
                                        // With the PTZGuardAndAp feature, parameters containing
                                        // "XD" show the plain wall label, and all others show the
                                        // straight label (or the reversed label for 180 below).
                                        if (obj.device.getDevInfo().getmDevPara().indexOf("XD") != -1) {
                                            obj.viewText.setText(obj.getResources().getString(R.string.wall));
                                        } else {
                                            obj.viewText.setText(obj.getResources().getString(R.string.wall_straight));
                                        }
                                    } else {
                                        obj.viewText.setText(obj.getResources().getString(R.string.wall));
                                    }
                                }
                            } else if ((int) msg.obj == 180) {
                                if (StringUtils.isNotEmpty(obj.cameraVersion)) {
                                    if (manager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, obj.cameraVersion)) {
                                        if (obj.device.getDevInfo().getmDevPara().indexOf("XD") != -1) {
                                            obj.viewText.setText(obj.getResources().getString(R.string.wall));
                                        } else {
                                            obj.viewText.setText(obj.getResources().getString(R.string.wall_reverse));
                                        }
                                    } else {
                                        obj.viewText.setText(obj.getResources().getString(R.string.wall));
                                    }
                                }
                            } else {
                                if (StringUtils.isNotEmpty(obj.cameraVersion)) {
                                    if (manager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, obj.cameraVersion)) {
                                        if (obj.device.getDevInfo().getmDevPara().indexOf("XD") != -1) {
                                            obj.viewText.setText(obj.getResources().getString(R.string.wall));
                                        } else {
                                            obj.viewText.setText(obj.getResources().getString(R.string.wall_straight));
                                        }
                                    } else {
                                        obj.viewText.setText(obj.getResources().getString(R.string.wall));
                                    }
                                }
                            }
                            break;
                        // Type 2 maps only 90 to reversed. For example 270, 0 and 180 all show the
                        // straight label.
                        case 2:
                            if ((int) msg.obj == 90) {
                                obj.viewText.setText(obj.getResources().getString(R.string.wall_reverse));
                            } else if ((int) msg.obj == 270) {
                                obj.viewText.setText(obj.getResources().getString(R.string.wall_straight));
                            } else {
                                obj.viewText.setText(obj.getResources().getString(R.string.wall_straight));
                            }
                            break;
                        // Type 0 shows top for 90 and bottom for 270; every other angle, including
                        // 0 and 180, shows the plain wall label.
                        case 0:
                            if ((int) msg.obj == 90) {
                                obj.viewText.setText(obj.getResources().getString(R.string.top));
                            } else if ((int) msg.obj == 270) {
                                obj.viewText.setText(obj.getResources().getString(R.string.bottom));
                            } else if ((int) msg.obj == 0) {
                                obj.viewText.setText(obj.getResources().getString(R.string.wall));
                            } else if ((int) msg.obj == 180) {
                                obj.viewText.setText(obj.getResources().getString(R.string.wall));
                            } else {
                                obj.viewText.setText(obj.getResources().getString(R.string.wall));
                            }
                            break;
                        // Type -1 distinguishes all four angles: 90 top, 270 bottom, 0 straight,
                        // 180 reversed, with unknown angles shown as straight.
                        case -1:
                            if ((int) msg.obj == 90) {
                                obj.viewText.setText(obj.getResources().getString(R.string.top));
                            } else if ((int) msg.obj == 270) {
                                obj.viewText.setText(obj.getResources().getString(R.string.bottom));
                            } else if ((int) msg.obj == 0) {
                                obj.viewText.setText(obj.getResources().getString(R.string.wall_straight));
                            } else if ((int) msg.obj == 180) {
                                obj.viewText.setText(obj.getResources().getString(R.string.wall_reverse));
                            } else {
                                obj.viewText.setText(obj.getResources().getString(R.string.wall_straight));
                            }
                            break;
                        // Type 3 first checks the version. A known version without PTZGuardAndAp
                        // shows the plain wall label whatever the angle. Otherwise 0 shows
                        // straight and every other angle shows reversed, which is also what
                        // happens while cameraVersion is empty.
                        case 3:
                            if (StringUtils.isNotEmpty(obj.cameraVersion)
                                    && !manager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, obj.cameraVersion)) {
                                obj.viewText.setText(obj.getResources().getString(R.string.wall));
                            } else if ((int) msg.obj == 0) {
                                obj.viewText.setText(obj.getResources().getString(R.string.wall_straight));
                            } else if ((int) msg.obj == 180) {
                                obj.viewText.setText(obj.getResources().getString(R.string.wall_reverse));
                            } else {
                                obj.viewText.setText(obj.getResources().getString(R.string.wall_reverse));
                            }
                            break;
                        // Type 11 ignores the feature check: 180 shows reversed, and 0 or any
                        // other angle shows straight.
                        case 11:
                            if ((int) msg.obj == 0) {
                                obj.viewText.setText(obj.getResources().getString(R.string.wall_straight));
                            } else if ((int) msg.obj == 180) {
                                obj.viewText.setText(obj.getResources().getString(R.string.wall_reverse));
                            } else {
                                obj.viewText.setText(obj.getResources().getString(R.string.wall_straight));
                            }
                            break;
                    }
                    break;
                // Code 5 carries the breath-light on/off state as a Boolean. It replaces the
                // placeholder with the switch and sets its position.
                case 5://呼吸灯
                    obj.breathLightContainer.removeAllViews();
                    obj.breathLightContainer.addView(obj.breathLightSwitch);
                    obj.breathLightSwitch.setState((boolean) msg.obj);
                    break;
                // Code 7 carries an XmAlarmInfo. Three renderings exist: combined alarm, a
                // mode-array summary for PTZGuardAndAp versions, and a plain state value for older
                // firmware.
                case 7://报警开关
                    boolean isPir = obj.xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, obj.cameraId);
                    boolean isCombine = CloudFeatureUtils.isInGroup(CloudFeatureUtils.COMBINE_ALARM_VERSIONS, obj.cameraVersion);
                    // The combined rendering needs both the PIR feature and a version in the
                    // combine group. It shows only on or off, taken from the push flag.
                    if (isPir && isCombine) {
                        XmCombineAlarmInfo combineAlarmInfo = new XmCombineAlarmInfo((XmAlarmInfo) msg.obj);
                        obj.alarmSwitchLayout.setClickable(true);
                        obj.alarmSwitchContainer.removeAllViews();
                        obj.alarmSwitchContainer.addView(obj.alarmText);
                        if (combineAlarmInfo.isPush()) {
                            obj.alarmText.setText(R.string.alarm_combine);
                        } else {
                            obj.alarmText.setText(R.string.alarm_close);
                        }
                        // Returns instead of breaking, which is harmless because this branch
                        // already made the row clickable above.
                        return;
                    }
                    // The mode-array summary needs the PTZGuardAndAp feature and a non-null mode
                    // array. Otherwise the plain state switch below runs, even on new firmware.
                    if (manager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, obj.cameraVersion)
                            && null != ((XmAlarmInfo) msg.obj).getMode()) {
                        String PIR = "";
                        // Index 0 or index 1 set to 1 or 2 counts as enabled. Index 1 is checked
                        // second and overwrites the label, so for example modes {1,1,0,0} show
                        // only the PIR label.
                        if (((XmAlarmInfo) msg.obj).getMode()[0] == 1 ||
                                ((XmAlarmInfo) msg.obj).getMode()[0] == 2) {
                            PIR = obj.getResources().getString(R.string.alarm_type_normal);
                        }
                        if (((XmAlarmInfo) msg.obj).getMode()[1] == 1 ||
                                ((XmAlarmInfo) msg.obj).getMode()[1] == 2) {
                            PIR = obj.getResources().getString(R.string.alarm_type_pir);
                        }
                        // Index 3 counts only when the camera has the FireSmart feature, and it is
                        // appended with "&". For example modes {0,2,0,1} with FireSmart give
                        // "PIR&fire".
                        if (obj.xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, obj.cameraId)) {
                            if (((XmAlarmInfo) msg.obj).getMode()[3] == 1 ||
                                    ((XmAlarmInfo) msg.obj).getMode()[3] == 2) {
                                if (PIR.equals("")) {
                                    PIR = obj.getResources().getString(R.string.alarm_type_fire);
                                } else {
                                    PIR = PIR + "&" + obj.getResources().getString(R.string.alarm_type_fire);
                                }
                            }
                        }
                        // No enabled mode found means alarms are shown as off.
                        if (PIR.equals("")) {
                            PIR = obj.getResources().getString(R.string.alarm_close);
                        }
                        obj.alarmSwitchContainer.removeAllViews();
                        obj.alarmSwitchContainer.addView(obj.alarmText);
                        obj.alarmText.setText(PIR);
                    } else {
                        // Older firmware reports a single state: 1 normal, 2 PIR, 0 off. Any other
                        // value leaves the slot unchanged but still makes the row clickable below.
                        switch (((XmAlarmInfo) msg.obj).getState()) {
                            case 1:
                                obj.alarmSwitchContainer.removeAllViews();
                                obj.alarmSwitchContainer.addView(obj.alarmText);
                                obj.alarmText.setText(obj.getResources().getString(R.string.alarm_type_normal));
                                break;
                            case 2:
                                obj.alarmSwitchContainer.removeAllViews();
                                obj.alarmSwitchContainer.addView(obj.alarmText);
                                obj.alarmText.setText(obj.getResources().getString(R.string.alarm_type_pir));
                                break;
                            case 0:
                                obj.alarmSwitchContainer.removeAllViews();
                                obj.alarmSwitchContainer.addView(obj.alarmText);
                                obj.alarmText.setText(obj.getResources().getString(R.string.alarm_close));
                                break;
                        }
                    }
                    obj.alarmSwitchLayout.setClickable(true);
                    break;
                // Code 8 carries the encryption level. Levels 0 and 1 both show the default label,
                // 2 shows the custom label, and other values keep the slot's placeholder text.
                case 8:
                    obj.streamPswContainer.removeAllViews();
                    obj.streamPswContainer.addView(obj.encryptionText);
                    switch ((int) msg.obj) {
                        case 0:
                            obj.encryptionText.setText(obj.getResources().getString(R.string.default_encryption));
                            break;
                        case 2:
                            obj.encryptionText.setText(obj.getResources().getString(R.string.custome_encryption));
                            break;
                        case 1:
                            obj.encryptionText.setText(obj.getResources().getString(R.string.default_encryption));
                            break;
                        default:
                            break;
                    }
                    obj.streamPswLayout.setClickable(true);
                    break;
                // Code 9 carries the PTZ tracking state and swaps the placeholder for the tracking
                // switch.
                case 9://追踪开关
                    obj.ptzTrackContainer.removeAllViews();
                    obj.ptzTrackContainer.addView(obj.ptzTrackSwitch);
                    obj.ptzTrackSwitch.setState((boolean) msg.obj);
                    break;
                // Code 10 follows a shared device's removal: the cached snapshot file is deleted
                // before the screen goes back.
                case 10:
                    obj.deleteCachedSnapshot();
                    obj.onBackPressed();
                    break;
                // Code 15 carries the alarm type returned by the alarm-type screen. For example 11
                // shows "normal&fire" and 12 "PIR&fire"; codes other than 0, 1, 2, 10, 11 and 12
                // leave the slot unchanged.
                case 15:
                    Objects.toString(msg.obj);
                    switch ((int) msg.obj) {
                        case 1: //只检测
                            obj.alarmSwitchContainer.removeAllViews();
                            obj.alarmSwitchContainer.addView(obj.alarmText);
                            obj.alarmText.setText(obj.getResources().getString(R.string.alarm_type_normal));
                            break;
                        case 2://非侵入
                            obj.alarmSwitchContainer.removeAllViews();
                            obj.alarmSwitchContainer.addView(obj.alarmText);
                            obj.alarmText.setText(obj.getResources().getString(R.string.alarm_type_pir));
                            break;
                        case 10://火警
                            obj.alarmSwitchContainer.removeAllViews();
                            obj.alarmSwitchContainer.addView(obj.alarmText);
                            obj.alarmText.setText(obj.getResources().getString(R.string.alarm_type_fire));
                            break;
                        case 11://检测&火警
                            obj.alarmSwitchContainer.removeAllViews();
                            obj.alarmSwitchContainer.addView(obj.alarmText);
                            obj.alarmText.setText(
                                    obj.getResources().getString(R.string.alarm_type_normal) + "&" +
                                            obj.getResources().getString(R.string.alarm_type_fire));
                            break;
                        case 12://非侵入&火警
                            obj.alarmSwitchContainer.removeAllViews();
                            obj.alarmSwitchContainer.addView(obj.alarmText);
                            obj.alarmText.setText(
                                    obj.getResources().getString(R.string.alarm_type_pir) + "&" +
                                            obj.getResources().getString(R.string.alarm_type_fire));
                            break;
                        case 0://无报警
                            obj.alarmSwitchContainer.removeAllViews();
                            obj.alarmSwitchContainer.addView(obj.alarmText);
                            obj.alarmText.setText(obj.getResources().getString(R.string.alarm_close));
                            break;
                    }
                    break;
                // Code 13 puts the upgrade icon back into the firmware version slot.
                case 13:
                    obj.devVersionContainer.removeAllViews();
                    obj.devVersionContainer.addView(obj.upgradeIcon);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Breath-light state query. Success sends code 5, and failure reports the error and sends
     * retry sub code 101.
     */
    private void fetchBreathLightState() {
        infoManager.xmGetBreathLightState(new OnXmListener<Boolean>() {
            @Override
            public void onSuc(Boolean object) {
                sendUiMessage(5, object);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                dispatchEvent(errInfo.errId, errInfo.errCode);
                sendUiMessage(14, 101);
            }
        });
    }

    /**
     * LED mode query, with a request chosen by firmware version. It must run with cameraVersion
     * already known, which is why loadDeviceState and the retry listener fetch the version first
     * when it is empty.
     */
    private void fetchBrightness() {
        Logger.debug("AAAAA", "getDevBrightness version:" + cameraVersion);
        // PTZGuardAndAp firmware uses the lamp parameter call; other firmware uses the plain
        // brightness call, whose mode goes to the UI unchanged.
        if (SdkRegistry.getInstance().xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, cameraVersion)) {
            infoManager.xmGetLmParam(new OnXmListener<XmLedBright>() {
                @Override
                public void onSuc(XmLedBright object) {
                    brightnessLoaded = true;
                    int brightnessVal = object.getMode();
                    // Cameras with the lamp auto-mode feature report the mode as is.
                    if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_LAMP_AUTO_MODE, cameraId)) {
                        sendUiMessage(4, object.getMode());
                    } else {
                        // Without auto mode, a reported 1 is written back to the device as 2
                        // before it is shown. For example a reply of 1 leads to a set call, and on
                        // success code 4 carries 2, which the handler shows as infrared.
                        if (brightnessVal == 1) {
                            object.setMode(2);
                            xmSystem.xmGetInfoManager(cameraId).xmSetLmParam(object, new OnXmSimpleListener() {
                                @Override
                                public void onErr(XmErrInfo errInfo) {
                                    // If the write fails, the object is restored to mode 1 so the
                                    // UI shows what the device still holds (auto).
                                    object.setMode(1);
                                    sendUiMessage(4, object.getMode());
                                }

                                @Override
                                public void onSuc() {
                                    sendUiMessage(4, object.getMode());
                                }
                            });
                        } else {
                            sendUiMessage(4, object.getMode());
                        }
                    }
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    dispatchEvent(errInfo.errId, errInfo.errCode);
                    sendUiMessage(14, 102);
                }
            });
        } else {
            infoManager.xmGetBrightness(new OnXmListener<XmLedBright>() {
                @Override
                public void onSuc(XmLedBright object) {
                    brightnessLoaded = true;
                    sendUiMessage(4, object.getMode());
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    dispatchEvent(errInfo.errId, errInfo.errCode);
                    sendUiMessage(14, 102);
                }
            });
        }
    }

    /**
     * 获取版本号
     */
    private void fetchFeatureState(final int which) {
        // Wraps a single code so retry listeners share fetchFeatureStates' version-then-query
        // chain.
        List<Integer> arr = new ArrayList<>();
        arr.add(which);
        fetchFeatureStates(arr);
    }

    /**
     * Fetches the camera version, stores it in cameraVersion, then runs the queued follow-ups in
     * list order. Codes: 0 brightness, 1 alarm, 2 AP row visibility, 3 record-time row visibility,
     * 4 storage location.
     */
    private void fetchFeatureStates(final List<Integer> arr) {
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String object) {
                cameraVersion = object;
                // The follow-ups are posted to uiHandler because several of them change view
                // visibility directly.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each code is matched independently, so a duplicated code runs its
                        // follow-up twice, and unknown codes are skipped.
                        for (int which : arr) {
                            if (which == 0) {
                                fetchBrightness();
                            }
                            if (which == 1) {
                                fetchAlarmState();
                            }
                            if (which == 2) {
                                updateApSettingVisibility();
                            }
                            if (which == 3) {
                                updateRecordTimeVisibility();
                            }
                            if (which == 4) {
                                fetchRecordStorageLocation();
                            }
                        }
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                // On version failure only the LED (0) and alarm (1) rows get retry icons; the
                // visibility codes 2 and 3 leave their rows as they were.
                dispatchEvent(errInfo.errId, errInfo.errCode);
                for (int which : arr) {
                    if (which == 0) {
                        sendUiMessage(14, 102);
                    }
                    if (which == 1) {
                        sendUiMessage(14, 103);
                    }
                }
            }
        });
    }

    /**
     * Install angle query. Success marks the view row ready and sends code 3 with the angle;
     * failure sends retry sub code 100. PswInfoCallback and EncryptionCallback call it after each
     * version reply.
     */
    final void fetchInstallState() {
        infoManager.xmGetInstallState(new OnXmListener<XmInstallState>() {
            @Override
            public void onSuc(XmInstallState object) {
                DeviceSettingActivity.this.viewSettingReady = true;
                Logger.debug("AAAAA", "xmGetInstallState suc2 Angle:" + object.getmAngle());
                sendUiMessage(3, object.getmAngle());
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                Logger.debug("AAAAA", "xmGetInstallState err");
                dispatchEvent(errInfo.errId, errInfo.errCode);
                sendUiMessage(14, 100);
            }
        });
    }

    /**
     * Used by PswInfoCallback after a cached Wi-Fi state is recovered: it fetches the version once
     * more and, on success, stores it and applies updateSettingsByType for the same action.
     */
    final void fetchVersionAndNotify(final int action) {
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String version) {
                cameraVersion = version;
                // Called directly in the SDK callback, not posted, unlike PswInfoCallback.onSuc,
                // which posts the same update through the handler.
                updateSettingsByType(version, action);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                dispatchEvent(errInfo.errId, errInfo.errCode);
            }
        });
    }

    /**
     * Queries the encryption level for the stream password row; success sends code 8, failure
     * sends sub code 104 and clears encryptionReady.
     */
    private void fetchEncryptionInfo() {
        // Shared devices (owner type 3) return before querying, so encryptionReady stays false and
        // the stream password row stays inert.
        if (device.getDevInfo().getmOwnerType() == 3) {
            return;
        }
        infoManager.xmGetEncryptionInfo(new OnXmListener<XmEncryption>() {
            @Override
            public void onSuc(XmEncryption object) {
                encryptionReady = true;
                sendUiMessage(8, object.getLevel());
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                dispatchEvent(errInfo.errId, errInfo.errCode);
                sendUiMessage(14, 104);
                encryptionReady = false;
            }
        });
    }

    /**
     * Requires the MinCloudIPCVersion6 feature for the current cameraVersion. On success the mode
     * is cached for the storage screen and sent as code 16; failures and unsupported versions both
     * show the retry icon (sub code 106).
     */
    private void fetchRecordStorageLocation() {
        if (SdkRegistry.getInstance().xmGetInfoManager(cameraId)
                .xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, cameraVersion)) {
            infoManager.xmGetRecordStorageLocation(new OnXmListener<XmRecordStorageLocation>() {
                @Override
                public void onSuc(XmRecordStorageLocation object) {
                    recordStorageMode = object.getMode();
                    sendUiMessage(16, object.getMode());
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    dispatchEvent(errInfo.errId, errInfo.errCode);
                    sendUiMessage(14, 106);
                }
            });
        } else {
            sendUiMessage(14, 106);
        }
    }

    /**
     * The argument is the RTSP state from openRtspSetting: 1 blocks the password page with a
     * toast, and any other value, including the -1 used when no state is returned, opens it with
     * request code 0.
     */
    private void openStreamPswPage(int i) {
        if (i == 1) {
            ToastUtil.showToast(this, R.string.you_have_open_rtsp_can_not_set);
        } else {
            Intent intent = new Intent(DeviceSettingActivity.this, DeviceSettindPswActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("xmdevice", xmSystem.xmFindDevice(cameraId));
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
            applyExitTransition();
        }
    }

    /**
     * Reads the screen-band flag from the local DB for the current account after a 300 ms delay
     * and shows the switch in that position. A missing DB row leaves the placeholder in place.
     */
    private void refreshScreenBandState() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dbDevice = deviceDao.queryByKey(xmSystem.xmGetCurAccount().getmUserId(), cameraId);
                if (dbDevice == null) return;
                if (dbDevice.isScreenBand()) {
                    screenBandContainer.removeAllViews();
                    screenBandContainer.addView(screenBandSwitch);
                    screenBandSwitch.setState(true);
                } else {
                    screenBandContainer.removeAllViews();
                    screenBandContainer.addView(screenBandSwitch);
                    screenBandSwitch.setState(false);
                }
            }
        }, 300);
    }

    /**
     * Tracking switch query, skipped when no info manager exists. Success posts a
     * setPtzTrackVisible(true) call and sends code 9; failure sends retry sub code 105.
     */
    private void fetchPtzTrackState() {
        if (infoManager != null) {
            infoManager.xmGetPTZTrackSwitchState(new OnXmListener<Boolean>() {
                @Override
                public void onSuc(Boolean object) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setPtzTrackVisible(true);
                        }
                    });
                    sendUiMessage(9, object);
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    dispatchEvent(errInfo.errId, errInfo.errCode);
                    sendUiMessage(14, 105);
                }

            });
        }
    }

    /**
     * Refetches the version behind a loading dialog before opening cloud settings, so the support
     * check uses fresh data. The screen receives the camera id and the "playid" passed to this
     * activity (default 0).
     */
    private void openCloudSetting() {
        showLoading();
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(final String object) {
                closeLoading();
                cameraVersion = object;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, object)) {
                            Intent intent = new Intent(DeviceSettingActivity.this, DevCloudActivity.class);
                            intent.putExtra("device_camera_id", cameraId);
                            intent.putExtra("playid", getIntent().getIntExtra("playid", 0));
                            startActivity(intent);
                            applyExitTransition();
                        } else {
                            ToastUtil.showToast(DeviceSettingActivity.this, R.string.this_device_does_not_support_this_feature);
                        }
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                closeLoading();
                dispatchEvent(errInfo.errId, errInfo.errCode);
            }
        });
    }

    /**
     * Same version gate as openCloudSetting, but the storage-location screen is started for a
     * result and receives the cached recordStorageMode; its result comes back as result code 5.
     */
    private void openStorageLocationSetting() {
        showLoading();
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(final String object) {
                closeLoading();
                cameraVersion = object;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, object)) {
                            Intent intent = new Intent(DeviceSettingActivity.this, DeviceStorageLocationSettingActivity.class);
                            intent.putExtra("device_camera_id", cameraId);
                            // The value last received from the storage query or from a previous
                            // storage result; it is 0 if neither has arrived.
                            intent.putExtra("mode", recordStorageMode);
                            startActivityForResult(intent, 0);
                            applyExitTransition();
                        } else {
                            ToastUtil.showToast(DeviceSettingActivity.this, R.string.this_device_does_not_support_this_feature);
                        }
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                closeLoading();
                dispatchEvent(errInfo.errId, errInfo.errCode);
            }
        });
    }

    /**
     * Starts every row query. Queries that read cameraVersion are either chained behind one
     * version request or run at once, depending on whether a version is already known.
     */
    private void loadDeviceState() {
        // With no version yet, the brightness (only if needed), alarm, AP and record-time
        // follow-ups share one version fetch. Storage location (code 4) is not queued;
        // fetchVersionFlags fetches it itself when its version reply matches.
        if (cameraVersion.equals("")) {
            List<Integer> arr = new ArrayList<>();
            if (needBrightness) {
                arr.add(0);
            }
            arr.add(1);
            arr.add(2);
            arr.add(3);
            fetchFeatureStates(arr);
        } else {
            if (needBrightness) {
                fetchBrightness();
            }
            updateApSettingVisibility();
            updateRecordTimeVisibility();
            fetchAlarmState();
            fetchRecordStorageLocation();
        }
        // These three do not depend on cameraVersion and run in both branches. refreshByAction(0)
        // then fetches the version again for the stream password and tracking rows.
        fetchBreathLightState();
        refreshScreenBandState();
        refreshByAction(0);
    }

    /**
     * Order matters here. The feature and owner checks run first so needBrightness and
     * isSharedDevice are set before the visibility helpers read them, and the slot views are
     * created before refreshUpgradeState and resetViewsAndReload use them.
     */
    private void initViews() {
        // Decides needBrightness and hides the LED and breath-light rows when they do not apply.
        applyBrightnessFeature();
        applyOwnerVisibility();

        rtspLayout = (LinearLayout) findViewById(R.id.vLayoutRtsp);
        rtspBottomSep = (FrameLayout) findViewById(R.id.vRtspBottom);
        rtspLayout.setVisibility(View.GONE);
        rtspBottomSep.setVisibility(View.GONE);
        // ClickListener's onSingleClick handles the tap; it passes the camera id, name and uuid to
        // the RTSP screen.
        rtspLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                LampInfo lampInfo = new LampInfo();
                lampInfo.cameraId = cameraId;
                lampInfo.name = DeviceSettingActivity.this.device.getDevInfo().getmName();
                lampInfo.uuid = DeviceSettingActivity.this.device.getDevInfo().getmUuid();
                ActivityNavigator.launchRtsp(DeviceSettingActivity.this.activityInstance, lampInfo);
            }
        });
        // The RTSP row starts hidden and becomes visible only if the asynchronous version check
        // allows it.
        updateRtspVisibility();

        batteryVolText = (TextView) findViewById(R.id.vBatteryVol);
        LinearLayout container = (LinearLayout) findViewById(R.id.vLayoutBattery);
        TextView title = (TextView) findViewById(R.id.vLayoutBatteryTitle);
        FrameLayout top = (FrameLayout) findViewById(R.id.vBatteryTop);
        FrameLayout bottom = (FrameLayout) findViewById(R.id.vBatteryBottom);
        ImageView nextIcon = (ImageView) findViewById(R.id.vLayoutBatteryNext);
        // Low-power devices show a read-only battery row without a next arrow and start the
        // battery read; other devices hide the row and its separators.
        if (device.getDevInfo().isLowPowerDevice()) {
            container.setVisibility(View.VISIBLE);
            top.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.VISIBLE);
            nextIcon.setVisibility(View.GONE);
            title.setText(getString(R.string.battery_vol));
            fetchBatteryLevel();
        } else {
            container.setVisibility(View.GONE);
            top.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
        }

        viewContainer = (FrameLayout) findViewById(R.id.frm_lay_view);
        breathLightContainer = (FrameLayout) findViewById(R.id.frm_lay_breathlight);
        ledModelContainer = (LinearLayout) findViewById(R.id.frm_lay_led_model);
        ptzTrackContainer = (FrameLayout) findViewById(R.id.frm_lay_shaek_trace_switch);
        storageLocationContainer = (FrameLayout) findViewById(R.id.frm_lay_set_record_storage_location);
        alarmSwitchContainer = (LinearLayout) findViewById(R.id.frm_lay_alarmswitch);
        streamPswContainer = (FrameLayout) findViewById(R.id.frm_lay_set_psw);
        alarmSwitchLayout = (RelativeLayout) findViewById(R.id.lay_alarm_switch);
        alarmSwitchLayout.setClickable(true);
        alarmSwitchLayout.setOnClickListener(this);
        //view Container
        viewLayout = (RelativeLayout) findViewByIdWithClick(R.id.lay_view);
        //led model
        ledModelLayout = (RelativeLayout) findViewById(R.id.lay_led_model);
        //encryption
        streamPswLayout = (RelativeLayout) findViewById(R.id.lay_stream_psw);
        //rec storagelocation layout
        storageLocationLayout = (RelativeLayout) findViewByIdWithClick(R.id.lay_record_storagelocation);
        //rec storagelocation seperator
        storageSep = (FrameLayout) findViewById(R.id.sep_record_storagelocation);
        // Must come after storageLocationLayout and storageSep are found, because
        // setStorageLocationVisible changes them directly.
        fetchVersionFlags();
        //ptz自动追踪开关
        ptzTrackSwitch = new PwSwitch(this);
        // The switch changes position before the request. On failure it is set back to the
        // opposite of the requested state, so a failed "on" returns to "off".
        ptzTrackSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(final boolean curState) {
                showLoading();
                infoManager.xmSetPTZTrackSSwitchState(curState, new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        closeLoading();
                        dispatchEvent(errInfo.errId, errInfo.errCode);
                        ptzTrackSwitch.setState(!curState);
                    }

                    @Override
                    public void onSuc() {
                        closeLoading();
                    }
                });
            }
        });

        breathLightSwitch = new PwSwitch(this);
        // Same optimistic pattern as tracking but without a loading dialog; success needs no
        // action because the switch already shows the new state.
        breathLightSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(final boolean curState) {
                //call blinking condition
                infoManager.xmSetBreathLightState(new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        dispatchEvent(errInfo.errId, errInfo.errCode);
                        breathLightSwitch.setState(!curState);
                    }
                }, curState);
            }
        });
        screenBandContainer = (FrameLayout) findViewById(R.id.frm_lay_screenbandswitch);
        screenBandSwitch = new PwSwitch(this);
        // The screen-band flag is only stored in the local device table. Nothing is sent to the
        // camera, and with no account or no DB row the change is dropped without notice.
        screenBandSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean curState) {
                XmAccount acc = xmSystem.xmGetCurAccount();
                if (acc == null) {
                    return;
                }
                dbDevice = deviceDao.queryByKey(acc.getmUserId(), cameraId);
                if (dbDevice == null) {
                    return;
                }
                dbDevice.setScreenBand(curState);
                deviceDao.updateDevice(dbDevice);
            }
        });

        Resources res = DeviceSettingActivity.this.getResources();
        // One primary-color SRC_IN filter tints every retry icon and the upgrade icon, so they
        // match the theme whatever the drawable's own colors are.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(res.getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);

        alarmNextIcon = (ImageView) findViewById(R.id.iv_alarm_next);

        // Each row gets its own retry icon instance, because a view can have only one parent and
        // several rows may fail at once.
        viewRetryIcon = new ImageView(this);
        viewRetryIcon.setImageResource(R.drawable.info_upgrade);
        viewRetryIcon.setColorFilter(colorFilter);

        breathLightRetryIcon = new ImageView(this);
        breathLightRetryIcon.setImageResource(R.drawable.info_upgrade);
        breathLightRetryIcon.setColorFilter(colorFilter);

        ledModelRetryIcon = new ImageView(this);
        ledModelRetryIcon.setImageResource(R.drawable.info_upgrade);
        ledModelRetryIcon.setColorFilter(colorFilter);

        alarmRetryIcon = new ImageView(this);
        alarmRetryIcon.setImageResource(R.drawable.info_upgrade);
        alarmRetryIcon.setColorFilter(colorFilter);

        streamPswRetryIcon = new ImageView(this);
        streamPswRetryIcon.setImageResource(R.drawable.info_upgrade);
        streamPswRetryIcon.setColorFilter(colorFilter);

        ptzRetryIcon = new ImageView(this);
        ptzRetryIcon.setImageResource(R.drawable.info_upgrade);
        ptzRetryIcon.setColorFilter(colorFilter);

        storageRetryIcon = new ImageView(this);
        storageRetryIcon.setImageResource(R.drawable.info_upgrade);
        storageRetryIcon.setColorFilter(colorFilter);

        ledModeText = new TextView(this);
        viewText = new TextView(this);
        breathLightText = new TextView(this);
        alarmText = new TextView(this);
        screenBandText = new TextView(this);
        encryptionText = new AutoFitTextView(this);
        // Fixed 140dp width (converted to pixels for this screen density) with WRAP_CONTENT
        // height.
        LinearLayout.LayoutParams la_params = new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 140), LinearLayout.LayoutParams.WRAP_CONTENT);
        encryptionText.setLayoutParams(la_params);
        encryptionText.setGravity(Gravity.RIGHT);

        ptzText = new TextView(this);
        storageLocationText = new TextView(this);

        spareText = new TextView(this);

        // The next arrows come from the layout; the view and LED handlers hide them while a retry
        // icon shows and restore them when a value arrives.
        viewNextIcon = (ImageView) findViewById(R.id.iv_view_next);
        ledNextIcon = (ImageView) findViewById(R.id.iv_led_next);
        alarmTypeText = (TextView) findViewById(R.id.tv_alarm_type);
        rebootLayout = (RelativeLayout) findViewById(R.id.lay_reboot_dev);
        rebootSep = (FrameLayout) findViewById(R.id.vRebootSep);
        rebootLayout.setOnClickListener(this);

        setTitleResWithBack(R.string.device_setting);
        findViewByIdWithClick(R.id.btn_bar_back);
        findViewByIdWithClick(R.id.lay_rename);
        findViewByIdWithClick(R.id.lay_share);
        findViewByIdWithClick(R.id.lay_view);
        findViewByIdWithClick(R.id.lay_led_model);
        findViewByIdWithClick(R.id.lay_remind_voice);
        findViewByIdWithClick(R.id.lay_language_timezone);
        findViewByIdWithClick(R.id.lay_camera_info);
        findViewByIdWithClick(R.id.lay_tf_info);
        findViewByIdWithClick(R.id.tv_tf_info_ensure);
        findViewByIdWithClick(R.id.lay_delete_dev);
        findViewByIdWithClick(R.id.lay_update_dev_info);
        findViewByIdWithClick(R.id.lay_stream_psw);
        findViewByIdWithClick(R.id.lay_record_time);
        findViewByIdWithClick(R.id.tv_record_time_ensure);
        findViewByIdWithClick(R.id.lay_add_reset);
        findViewByIdWithClick(R.id.lay_device_setApPsw);
        findViewByIdWithClick(R.id.lay_cloud);

        deviceNameText = (TextView) findViewById(R.id.tv_device_name);
        deviceNameText.setText(device.getDevInfo().getmName());
        //如果无新版本号，隐藏更多更新栏
        devVersionContainer = (FrameLayout) findViewById(R.id.lay_dev_version);
        upgradingText = new TextView(this);
        upgradingText.setText(R.string.device_upgrading_tip1);
        newestFirmwareText = new TextView(this);
        newestFirmwareText.setText(this.getResources().getString(R.string.newest_firmware));
        newestFirmwareText.setLines(2);
        newestFirmwareText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        upgradeIcon = new ImageView(this);
        upgradeIcon.setImageResource(R.drawable.dev_update_download);
        upgradeIcon.setColorFilter(colorFilter);
        upgradeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpgrade();
            }
        });
        // Needs devVersionContainer, upgradingText, newestFirmwareText and upgradeIcon, so it runs
        // only after all four exist.
        refreshUpgradeState();
        //分割线（TF卡，音量,时区语言）
        FrameLayout sepTfLay = (FrameLayout) findViewById(R.id.vTfInfoSep);
        LinearLayout tfLay = (LinearLayout) findViewById(R.id.lay_tf_info);
        FrameLayout sepLan = (FrameLayout) findViewById(R.id.vSepLan);
        RelativeLayout languageLay = (RelativeLayout) findViewById(R.id.lay_language_timezone);
        // Low-power devices hide reboot, TF card and language/time-zone rows with their
        // separators; all other devices show them explicitly.
        if (device.getDevInfo().isLowPowerDevice()) {
            rebootLayout.setVisibility(View.GONE);
            rebootSep.setVisibility(View.GONE);
            sepTfLay.setVisibility(View.GONE);
            tfLay.setVisibility(View.GONE);
            sepLan.setVisibility(View.GONE);
            languageLay.setVisibility(View.GONE);
        } else {
            rebootLayout.setVisibility(View.VISIBLE);
            rebootSep.setVisibility(View.VISIBLE);
            sepTfLay.setVisibility(View.VISIBLE);
            tfLay.setVisibility(View.VISIBLE);
            sepLan.setVisibility(View.VISIBLE);
            languageLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses one of three contents for the firmware slot: the newest-firmware text when no new
     * version string is present, the upgrading text during an upgrade, or a right-aligned upgrade
     * icon. monitorObserver reruns it on each device update.
     */
    private void refreshUpgradeState() {
        if (device == null) {
            return;
        }

        device.getmHaveVersion();
        if (StringUtils.isNotEmpty(device.getmHaveVersion())) {
            device.isUpgrading();
            if (device.isUpgrading()) {
                devVersionContainer.removeAllViews();
                devVersionContainer.addView(upgradingText);
                // While an upgrade is in progress, a long toast appears when the device reports
                // isUpgradeTimeOverThree.
                if (device.isUpgradeTimeOverThree()) {
                    ToastUtil.showLongToast(this, R.string.device_upgrading_tip2);
                }
            } else {
                devVersionContainer.removeAllViews();
                FrameLayout.LayoutParams la_params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                la_params.gravity = Gravity.RIGHT;
                devVersionContainer.addView(upgradeIcon, la_params);
            }
        } else {
            devVersionContainer.removeAllViews();
            FrameLayout.LayoutParams la_params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            devVersionContainer.addView(newestFirmwareText, la_params);
        }
        // An upgrade requested by the calling screen starts after the slot is drawn, and the flag
        // is cleared right after so repeated refreshes start only one.
        if (fromUpgrade) {
            startUpgrade();
            fromUpgrade = false;
        }
    }

    /**
     * Offline devices only get a toast. Online devices show the upgrading text at once and request
     * the upgrade to the version string the device reported.
     */
    private void startUpgrade() {
        if (device == null) {
            return;
        }
        if (device.isOnline()) {
            devVersionContainer.removeAllViews();
            devVersionContainer.addView(upgradingText);
            if (StringUtils.isNotEmpty(device.getmHaveVersion())) {
                infoManager.xmStartUpgrade(device.getmHaveVersion(), new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        // On failure the upgrade icon is restored through uiHandler so the user
                        // can try again.
                        dispatchEvent(errInfo.errId, errInfo.errCode);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                devVersionContainer.removeAllViews();
                                devVersionContainer.addView(upgradeIcon);
                            }
                        });
                    }

                    @Override
                    public void onSuc() {
                        // Success is broadcast on the event bus with the camera id and an
                        // upgrading flag; the final result arrives later as an UpgradeStateEvent.
                        UpgradingEvent upgradeEvent = new UpgradingEvent();
                        upgradeEvent.setCameraId(cameraId);
                        upgradeEvent.setUpgrading(true);
                        EventBus.getInstance().post(upgradeEvent);
                    }
                });
            }
        } else {
            ToastUtil.showToast(this, R.string.camera_is_not_online);
        }
    }

    /**
     * Reboot request used by both the reboot dialog and the reset prompt. Errors are only
     * dispatched, and success ends this screen.
     */
    private void rebootDevice() {
        if (null == infoManager) {
            return;
        }
        infoManager.xmIpcReboot(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo errInfo) {
                dispatchEvent(errInfo.errId, errInfo.errCode);
            }

            @Override
            public void onSuc() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Result 1001 tells the caller that a reboot was accepted.
                                DeviceSettingActivity.this.setResult(1001);
                                onBackPressed();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Puts the placeholder text in every value slot, disables the clickable rows, hides both
     * "ensure" links and then reloads everything. onCreate and the update-device-info row both
     * call it, and it must follow initViews because it uses the views created there.
     */
    private void resetViewsAndReload() {
        alarmText.setText(getResources().getString(R.string.obtaining));
        ptzText.setText(getResources().getString(R.string.obtaining));
        breathLightText.setText(getResources().getString(R.string.obtaining));
        ledModeText.setText(getResources().getString(R.string.obtaining));
        encryptionText.setText(getResources().getString(R.string.obtaining));
        viewText.setText(getResources().getString(R.string.obtaining));
        storageLocationText.setText(getResources().getString(R.string.obtaining));
        // Rows become clickable again when their values arrive through handler codes 3, 4, 7 and
        // 8.
        alarmSwitchLayout.setClickable(false);
        viewLayout.setClickable(false);
        ledModelLayout.setClickable(false);
        streamPswLayout.setClickable(false);

        viewContainer.removeAllViews();
        viewContainer.addView(viewText);
        breathLightContainer.removeAllViews();
        breathLightContainer.addView(breathLightText);
        ledModelContainer.removeAllViews();
        ledModelContainer.addView(ledModeText);
        alarmSwitchContainer.removeAllViews();
        alarmSwitchContainer.addView(alarmText);
        screenBandContainer.removeAllViews();
        screenBandContainer.addView(screenBandText);
        streamPswContainer.removeAllViews();
        streamPswContainer.addView(encryptionText);
        ptzTrackContainer.removeAllViews();
        ptzTrackContainer.addView(ptzText);
        storageLocationContainer.removeAllViews();
        storageLocationContainer.addView(storageLocationText);
        ((TextView) findViewById(R.id.tv_tf_info_ensure)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_record_time_ensure)).setVisibility(View.GONE);
        loadDeviceState();
    }

    /**
     * Confirming clears the device's local data for the current account before unbinding. Shared
     * devices are removed locally; owned devices go back to the caller with the camera id.
     */
    private void showUnbindDialog() {
        unbindDialog = createInfoDialog(R.string.dialog_title, R.string.continue_to_unbind_the_camera,
                null, null, new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        XmAccount account = SdkRegistry.getInstance().xmGetCurAccount();
                        // Runs before either branch, so local data is cleared even for the
                        // owned-device path, whose removal the caller handles.
                        AccountCleaner.clearDevice(account.getmUserId(), cameraId);
                        if (device.getDevInfo().getmOwnerType() == 3) {
                            unbindSharedDevice();
                        } else {
                            returnCameraIdResult();
                        }
                    }
                }, null);
        unbindDialog.show();
    }

    /**
     * A new dialog is built on every click; confirming sends the reboot request, and the device
     * list learns the result through result 1001.
     */
    private void showRebootDialog() {
        rebootConfirmDialog = new PwInfoDialog(this);
        rebootConfirmDialog.setDialogTitle(R.string.dialog_title);
        rebootConfirmDialog.setMessage(R.string.reboot_camera_tip);
        rebootConfirmDialog.setPositiveButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                rebootDevice();
            }
        });
        rebootConfirmDialog.show();
    }

    /**
     * Rename dialog prefilled with the name currently shown. Shared devices are renamed only
     * through the local DeviceManager; owned devices are renamed on the camera through the SDK.
     */
    private void showRenameDialog() {
        renameDialog = new PwInfoDialog(this);
        renameDialog.setDialogTitle(R.string.name_your_camera);
        // Input settings: the hint text, a limit of 24 and a pattern of punctuation and control
        // characters handed to the dialog's input handling.
        renameDialog.setInput(true, getResources()
                        .getString(R.string.do_not_support_the_special_characters), 24, null,
                "[~`!@#$%\\^&*\\(\\)_+=-\\?<>,.;:'\"\n\t\\|\\\\/\\[\\]\\{\\}]"
        )
                .setInputText(deviceNameText.getText().toString())
                .setConfirmButton(null, new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        final String newName;
                        // An empty input falls back to the device uuid as the name.
                        if (!StringUtils.isNotEmpty(renameDialog.getInputText())) {
                            newName = xmSystem.xmFindDevice(cameraId).getmUuid();
                        } else {
                            newName = renameDialog.getInputText();
                        }
                        // For shared devices the label updates only when the controller is a
                        // DeviceManager; otherwise nothing changes.
                        if (device.getDevInfo().getmOwnerType() == 3) {
                            if (deviceMonitor instanceof DeviceManager) {
                                ((DeviceManager) deviceMonitor).renameDevice(device.getDevInfo().getmCameraId(), newName);
                                sendUiMessage(1, newName);
                            }
                        } else {
                            showLoading();
                            infoManager.xmModifyDeviceName(newName, new OnXmSimpleListener() {
                                @Override
                                public void onErr(XmErrInfo errInfo) {
                                    closeLoading();
                                    // dispatchEvent's result decides whether the generic
                                    // rename-failure toast is still needed; a false return shows
                                    // it.
                                    if (!dispatchEvent(errInfo.errId, errInfo.errCode)) {
                                        ToastUtil.showToast(DeviceSettingActivity.this, R.string.rename_dev_fail);
                                    }
                                }

                                @Override
                                public void onSuc() {
                                    closeLoading();
                                    sendUiMessage(1, newName);
                                }
                            });
                        }
                    }
                });
        renameDialog.show();
    }

    /**
     * Reached from the TF-card and record-time "ensure" links when no card is detected. Confirming
     * resets the SDK cache states and reboots the camera.
     */
    private void showResetPrompt() {
        rebootDialog = new PwInfoDialog(this);
        rebootDialog.setMessage(R.string.device_will_reboot);
        rebootDialog.setCancelable(false);
        rebootDialog.setNegativeButton(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
            }
        });
        rebootDialog.setPositiveButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                // Same two cache calls as the update-device-info row, made before the reboot
                // request.
                infoManager.xmMemSates();
                infoManager.xmResetCacheStates();
                rebootDevice();
            }
        });
        rebootDialog.show();
    }

    /**
     * Result 1 with the "cameraId" extra hands an owned device's unbinding to the caller.
     */
    private void returnCameraIdResult() {
        Intent intent = new Intent();
        intent.putExtra("cameraId", cameraId);
        setResult(1, intent);
        finish();
        applyEnterTransition();
    }

    /**
     * Shared devices force the row hidden whatever the caller asks, so a late version reply cannot
     * reveal it.
     */
    private void setStorageLocationVisible(boolean isShow) {
        if (isSharedDevice) {
            isShow = false;
        }
        if (isShow) {
            storageLocationLayout.setVisibility(View.VISIBLE);
            storageSep.setVisibility(View.VISIBLE);
        } else {
            storageLocationLayout.setVisibility(View.GONE);
            storageSep.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up its views on each call and, like the storage helper, forces them hidden for shared
     * devices.
     */
    final void setStreamPswVisible(boolean isShow) {
        if (isSharedDevice) {
            isShow = false;
        }
        final RelativeLayout encryptionLayout = (RelativeLayout) findViewById(R.id.lay_stream_psw);
        final FrameLayout encryptionLine = (FrameLayout) findViewById(R.id.sep_line_psw);
        if (isShow) {
            encryptionLayout.setVisibility(View.VISIBLE);
            encryptionLine.setVisibility(View.VISIBLE);
        } else {
            encryptionLayout.setVisibility(View.GONE);
            encryptionLine.setVisibility(View.GONE);
        }
    }

    final void setPtzTrackVisible(boolean isShow) {
        // No visibility change is applied here.
    }

    /**
     * Shows the RTSP row only for owned, non-4G cameras whose version is in the RTSP group. A
     * failed version fetch leaves the row hidden as initViews set it.
     */
    private void updateRtspVisibility() {
        int cameraId = device.getDevInfo().getmCameraId();
        SdkRegistry.getInstance().xmGetInfoManager(cameraId).xmGetCameraVersion(
                new OnXmListener<String>() {
                    @Override
                    public void onErr(XmErrInfo arg0) {

                    }

                    @Override
                    public void onSuc(String v) {
                        boolean isSupported = CloudFeatureUtils.isInGroup(CloudFeatureUtils.RTSP_VERSIONS, v);
                        if (isSharedDevice) {
                            rtspLayout.setVisibility(View.GONE);
                            rtspBottomSep.setVisibility(View.GONE);
                        } else {
                            if (isSupported) {
                                // The outer DeviceSettingActivity.this.cameraId is named
                                // explicitly because a local cameraId shadows the field here.
                                if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, DeviceSettingActivity.this.cameraId)) {
                                    rtspLayout.setVisibility(View.GONE);
                                    rtspBottomSep.setVisibility(View.GONE);
                                } else {
                                    rtspLayout.setVisibility(View.VISIBLE);
                                    rtspBottomSep.setVisibility(View.VISIBLE);
                                }
                            } else {
                                rtspLayout.setVisibility(View.GONE);
                                rtspBottomSep.setVisibility(View.GONE);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Hides the LED row when the brightness feature is absent. Low-power devices also clear
     * needBrightness and hide the breath-light row, even when the feature is present.
     */
    private void applyBrightnessFeature() {
        if (!xmSystem.xmCheckFeature(XmFeatureAction.Feature_brightness, cameraId)) {
            RelativeLayout ledSettingLay = (RelativeLayout) findViewById(R.id.lay_led_model);
            ledSettingLay.setVisibility(View.GONE);
            FrameLayout ledSep = (FrameLayout) findViewById(R.id.seprate_ledmodel);
            ledSep.setVisibility(View.GONE);
        } else {
            needBrightness = true;
        }

        if(device.getDevInfo().isLowPowerDevice()){
            needBrightness = false;
            FrameLayout breth_sep = (FrameLayout) findViewById(R.id.seprate_breth_led);
            RelativeLayout breth_relayout = (RelativeLayout) findViewById(R.id.lay_dev_breath_switch);

            breth_sep.setVisibility(View.GONE);
            breth_relayout.setVisibility(View.GONE);

        }

        Logger.debug("AAAAA", "======isNeedGetBrightNess===== :" + needBrightness);
    }

    /**
     * Owner type 3 marks a shared device. Such devices lose ownership rows (share, alarm, rename,
     * cloud, RTSP, delete, update info) while the AP and record-time rows are shown. Owned devices
     * hide rows by power class instead.
     */
    private void applyOwnerVisibility() {
        if (device.getDevInfo() == null) {
            return;
        }
        if (device.getDevInfo().getmOwnerType() == 3) {
            isSharedDevice = true;

            RelativeLayout shareRelayout = (RelativeLayout) findViewById(R.id.lay_share);
            shareRelayout.setVisibility(View.GONE);
            FrameLayout sepShare = (FrameLayout) findViewById(R.id.seprate_share);
            sepShare.setVisibility(View.GONE);

            //警告内容设置栏
            RelativeLayout alarmSettingLay = (RelativeLayout) findViewById(R.id.lay_alarm_switch);
            alarmSettingLay.setVisibility(View.GONE);
            FrameLayout alarmSep = (FrameLayout) findViewById(R.id.sep_alarm);
            alarmSep.setVisibility(View.GONE);

            //声音设置栏
            FrameLayout soundSep = (FrameLayout) findViewById(R.id.sep_voice);
            // Shared devices lose the rows above the sound row, so its separator gets a 20dp top
            // margin, converted through ByteUtil, to keep spacing.
            LinearLayout.LayoutParams soundParams = (LinearLayout.LayoutParams) soundSep.getLayoutParams();
            int dp = ByteUtil.dpToPx(this, 20);
            soundParams.topMargin = ByteUtil.toLayoutPx(this, dp);
            soundSep.setLayoutParams(soundParams);

            //添加设备引导栏
            RelativeLayout addResetLay = (RelativeLayout) findViewById(R.id.lay_add_reset);
            addResetLay.setVisibility(View.GONE);
            FrameLayout addResetSep = (FrameLayout) findViewById(R.id.seprator_addreset);
            addResetSep.setVisibility(View.GONE);

            //更新设备引导栏
            RelativeLayout upDevLay = (RelativeLayout) findViewById(R.id.lay_device_update);
            upDevLay.setVisibility(View.GONE);
            FrameLayout updateSep = (FrameLayout) findViewById(R.id.sep_update);
            updateSep.setVisibility(View.GONE);

            //更新cloud栏目
            FrameLayout sepCloud = (FrameLayout) findViewById(R.id.sep_cloud);
            sepCloud.setVisibility(View.GONE);

            setStreamPswVisible(false);

            RelativeLayout layRename = (RelativeLayout) findViewById(R.id.lay_rename);
            FrameLayout flRename = (FrameLayout) findViewById(R.id.fl_rename);
            layRename.setVisibility(View.GONE);
            flRename.setVisibility(View.GONE);

            LinearLayout vLayoutRtsp = (LinearLayout) findViewById(R.id.vLayoutRtsp);
            FrameLayout vRtspBottom = (FrameLayout) findViewById(R.id.vRtspBottom);
            vLayoutRtsp.setVisibility(View.GONE);
            vRtspBottom.setVisibility(View.GONE);

            FrameLayout separteViw = (FrameLayout) findViewById(R.id.seperate_view);
            separteViw.setVisibility(View.GONE);

            RelativeLayout layCloud = (RelativeLayout) findViewById(R.id.lay_cloud);
            FrameLayout flCloud = (FrameLayout) findViewById(R.id.fl_cloud);
            layCloud.setVisibility(View.GONE);
            flCloud.setVisibility(View.GONE);

            RelativeLayout layApSetting = (RelativeLayout) findViewById(R.id.lay_device_setApPsw);
            FrameLayout flApSetting = (FrameLayout) findViewById(R.id.sep_setap);
            // Made visible for shared devices here; updateApSettingVisibility leaves shared
            // devices alone, so this visibility stays.
            layApSetting.setVisibility(View.VISIBLE);
            flApSetting.setVisibility(View.VISIBLE);

            RelativeLayout layUpdateDevInfo = (RelativeLayout) findViewById(R.id.lay_update_dev_info);
            FrameLayout flUpdateDevInfo = (FrameLayout) findViewById(R.id.fl_update_dev_info);
            layUpdateDevInfo.setVisibility(View.GONE);
            flUpdateDevInfo.setVisibility(View.GONE);

            RelativeLayout layDelDev = (RelativeLayout) findViewById(R.id.lay_delete_dev);
            FrameLayout flDelDev = (FrameLayout) findViewById(R.id.fl_delete_dev);
            layDelDev.setVisibility(View.GONE);
            flDelDev.setVisibility(View.GONE);

            LinearLayout layRecordTime = (LinearLayout) findViewById(R.id.lay_record_time);
            FrameLayout frSepRecord = (FrameLayout) findViewById(R.id.sep_line_record);
            layRecordTime.setVisibility(View.VISIBLE);
            frSepRecord.setVisibility(View.VISIBLE);
        } else {
            // Owned low-power devices hide only the share row. Other owned devices start with AP
            // and record-time rows hidden, and the version-based helpers may show them later.
            if (device.getDevInfo().isLowPowerDevice()) {
                RelativeLayout shareRelayout = (RelativeLayout) findViewById(R.id.lay_share);
                shareRelayout.setVisibility(View.GONE);
                FrameLayout sepShare = (FrameLayout) findViewById(R.id.seprate_share);
                sepShare.setVisibility(View.GONE);
            } else {
                RelativeLayout layApSetting = (RelativeLayout) findViewById(R.id.lay_device_setApPsw);
                FrameLayout flApSetting = (FrameLayout) findViewById(R.id.sep_setap);
                layApSetting.setVisibility(View.GONE);
                flApSetting.setVisibility(View.GONE);

                LinearLayout layRecordTime = (LinearLayout) findViewById(R.id.lay_record_time);
                FrameLayout frSepRecord = (FrameLayout) findViewById(R.id.sep_line_record);
                layRecordTime.setVisibility(View.GONE);
                frSepRecord.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Removes a shared device through DeviceManager and sends code 10, which deletes the snapshot
     * and goes back. Nothing happens when the controller is another type.
     */
    private void unbindSharedDevice() {
        if (deviceMonitor instanceof DeviceManager) {
            ((DeviceManager) deviceMonitor).removeDevice(cameraId);
            sendUiMessage(10, null);
        }
    }


    /**
     * Owned devices hide the AP row first, then show it only when the phone's current SSID starts
     * with a fixed prefix and the firmware has PTZGuardAndAp. Shared devices are left as
     * applyOwnerVisibility set them.
     */
    private void updateApSettingVisibility() {
        if (!isSharedDevice) {
            final RelativeLayout layApSetting = (RelativeLayout) findViewById(R.id.lay_device_setApPsw);
            final FrameLayout flApSetting = (FrameLayout) findViewById(R.id.sep_setap);
            layApSetting.setVisibility(View.GONE);
            flApSetting.setVisibility(View.GONE);

            DeviceHelper deviceHelper = new DeviceHelper(this);
            if (deviceHelper.getSsid().startsWith("IPC365_AP-")) {
                if (xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, cameraVersion)) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            layApSetting.setVisibility(View.VISIBLE);
                            flApSetting.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Every handler update goes through here; obj is boxed, so callers must send the type the
     * matching case casts to (Integer, Boolean, String or XmAlarmInfo).
     */
    private void sendUiMessage(int what, Object data) {
        Message msg = uiHandler.obtainMessage();
        msg.what = what;
        msg.obj = data;
        msg.sendToTarget();
    }

    /**
     * Hides the record-time row first, keeps it hidden for low-power devices, and otherwise shows
     * it only for PTZGuardAndAp firmware. isSharedDevice is not consulted, so this also decides
     * the row for shared devices.
     */
    private void updateRecordTimeVisibility() {
        final LinearLayout layRecordTime = (LinearLayout) findViewById(R.id.lay_record_time);
        final FrameLayout sepRecordLine = (FrameLayout) findViewById(R.id.sep_line_record);
        layRecordTime.setVisibility(View.GONE);
        sepRecordLine.setVisibility(View.GONE);

        IXmInfoManager manager = xmSystem.xmGetInfoManager(cameraId);

        if (device.getDevInfo().isLowPowerDevice()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    layRecordTime.setVisibility(View.GONE);
                    sepRecordLine.setVisibility(View.GONE);
                }
            });
            return;
        }

        if (manager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, cameraVersion)) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    layRecordTime.setVisibility(View.VISIBLE);
                    sepRecordLine.setVisibility(View.VISIBLE);
                }
            });
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    layRecordTime.setVisibility(View.GONE);
                    sepRecordLine.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Decides the storage-location row from a parallel version query and, when the version
     * qualifies, stores the version and loads the current storage mode.
     */
    private void fetchVersionFlags() {
        if (device.getDevInfo().isLowPowerDevice()) {
            this.setStorageLocationVisible(false);
        }
        SdkRegistry.getInstance().xmGetInfoManager(device.getDevInfo().getmCameraId()).xmGetCameraVersionParall(
                new OnXmListener<String>() {
                    @Override
                    public void onErr(XmErrInfo arg0) {
                        // When the version cannot be read, the row is shown anyway, so it also
                        // appears for low-power devices hidden just above.
                        arg0.toString();
                        DeviceSettingActivity.this.setStorageLocationVisible(true);
                    }

                    @Override
                    public void onSuc(String curVersion) {
                        // Excluded versions are hidden first, even if they would also match the
                        // storage group.
                        if (CloudFeatureUtils.isExcludedVersion(curVersion)) {
                            DeviceSettingActivity.this.setStorageLocationVisible(false);
                        } else if (CloudFeatureUtils.isInGroup(
                                CloudFeatureUtils.STORAGE_LOCATION_VERSIONS, curVersion)) {
                            DeviceSettingActivity.this.setStorageLocationVisible(true);
                            // The load reads cameraVersion, which this reply may come before.
                            cameraVersion = curVersion;
                            fetchRecordStorageLocation();
                        } else {
                            DeviceSettingActivity.this.setStorageLocationVisible(false);
                        }
                    }
                }
        );
    }

    /**
     * Applies a version to the rows named by flag: 0 covers stream password and tracking, 1
     * tracking only, 2 stream password only. Other flags change nothing.
     */
    final void updateSettingsByType(String version, int flag) {
        SdkRegistry.getInstance().xmGetInfoManager(cameraId);
        switch (flag) {
            case 0:
                // The check on 0 hides the password row; otherwise the row is shown and its
                // encryption level is queried.
                if (ResultChecker.check(0, version)) {
                    setStreamPswVisible(false);
                } else {
                    setStreamPswVisible(true);
                    fetchEncryptionInfo();
                }

                // Flag 0 also requires the PTZTrack feature before it queries tracking, while flag
                // 1 relies on refreshByAction having checked it.
                if (ResultChecker.check(1, version)) {
                    setPtzTrackVisible(false);
                } else {
                    if (!xmSystem.xmCheckFeature(XmFeatureAction.Feature_PTZTrack, cameraId)) {
                        setPtzTrackVisible(false);
                    } else {
                        setPtzTrackVisible(true);
                        fetchPtzTrackState();
                    }
                }
                break;
            case 1:
                if (ResultChecker.check(1, version)) {
                    setPtzTrackVisible(false);
                } else {
                    setPtzTrackVisible(true);
                    fetchPtzTrackState();
                }
                break;
            case 2:
                if (ResultChecker.check(0, version)) {
                    Logger.debug("AAAAA", "showSetPsw===1");
                    setStreamPswVisible(false);

                } else {
                    Logger.debug("AAAAA", "showSetPsw===2");
                    setStreamPswVisible(true);
                    fetchEncryptionInfo();
                }
                break;
        }
    }

    /**
     * Deletes the cached snapshot for this camera, kept as <capture dir>/<cameraId>.jpg under the
     * current account's user name; for example camera 7 uses "7.jpg". A missing file is skipped.
     */
    private void deleteCachedSnapshot() {
        String IPCPath = StoragePaths.getDeviceCaptureDir(xmSystem.xmGetCurAccount().getmUsername(), cameraId)
                + File.separator
                + cameraId
                + ".jpg";
        File file = new File(IPCPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Closes the screen without a result and plays the enter transition; the back button and the
     * wired-change event both use it.
     */
    private void exitPage() {
        finish();
        applyEnterTransition();
    }

    /**
     * Action 1 on a device without PTZ tracking returns before any request and loading dialog.
     * Every other action fetches the version first; PswInfoCallback then loads the install angle
     * and applies updateSettingsByType on the handler.
     */
    private void refreshByAction(final int action) {
        if (device == null) {
            return;
        }
        if (action == 1 && !xmSystem.xmCheckFeature(XmFeatureAction.Feature_PTZTrack, cameraId)) {
            setPtzTrackVisible(false);
            return;
        }
        // The loading dialog is closed by PswInfoCallback in both its success and error paths.
        showLoading();
        infoManager.xmGetCameraVersion(new PswInfoCallback(this, action));
    }

    /**
     * Alarm state query, chosen by firmware: PTZGuardAndAp versions use the switch-alarm call,
     * others the alarm-switch call. Both send code 7 on success and sub code 103 on failure.
     */
    private void fetchAlarmState() {
        if (SdkRegistry.getInstance().xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, cameraVersion)) {
            xmSystem.xmGetInfoManager(cameraId).xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
                @Override
                public void onSuc(XmAlarmInfo object) {
                    // The debug log reads mode indexes 0 to 3 and reserve indexes 0 and 1 from the
                    // reply.
                    Logger.debug("AAAAADeviceSettingActivity", "GetSwitchAlarmState:" + object.getMode()[0] + ","
                            + object.getMode()[1] + "," + object.getMode()[2] + "," + object.getMode()[3] + ",rever:" + object.getReserve()[0] + "," + object.getReserve()[1]);
                    sendUiMessage(7, object);
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    dispatchEvent(errInfo.errId, errInfo.errCode);
                    sendUiMessage(14, 103);
                }
            });
        } else {
            xmSystem.xmGetInfoManager(cameraId).xmGetAlarmSwitchState(new OnXmListener<XmAlarmInfo>() {
                @Override
                public void onSuc(XmAlarmInfo object) {
                    sendUiMessage(7, object);
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    dispatchEvent(errInfo.errId, errInfo.errCode);
                    sendUiMessage(14, 103);
                }
            });
        }
    }

    /**
     * Wrapper used by the background RTSP task.
     */
    private void dismissLoading() {
        closeLoading();
    }

    /**
     * Every sub-screen here is started with request code 0. Result codes select the update: 0 LED
     * mode, 1 view angle, 2 encryption level, 3 alarm type, 4 leave with 1002, 5 storage mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 0) {
            return;
        }
        switch (resultCode) {
            // Missing extras fall back to 0, which shows manual LED mode, a 0-degree angle or the
            // default encryption label.
            case 0:
                if (data != null) {
                    sendUiMessage(4, data.getIntExtra("DATA_RESULT_MODE", 0));
                }
                break;
            case 1:
                if (data != null) {
                    sendUiMessage(3, data.getIntExtra("DATA_RESULT_VIEW", 0));
                }
                break;
            case 2:
                if (data != null) {
                    sendUiMessage(8, data.getIntExtra("SETRESULT", 0));
                }
                break;
            case 3:
                if (data != null) {
                    int alarmtype = data.getIntExtra("alarmtype", 0);
                    Logger.debug("AAAAADeviceSettingActivity", "RESULTCODE_ALARM_TYPE alarmtype:" + alarmtype);
                    sendUiMessage(15, alarmtype);
                }
                break;
            // Result 4 ends this screen too, passing 1002 on to the caller.
            case 4:
                setResult(1002);
                onBackPressed();
                return;
            case 5:
                if (data != null) {
                    int mode = 0;
                    // A missing "mode" extra gives -1, which case 16 shows as TF.
                    mode = data.getIntExtra("mode", -1);
                    recordStorageMode = mode;
                    sendUiMessage(16, mode);
                }
                // When opened from the playback screen, a storage change also closes this screen
                // with result 1003 so the caller can react.
                if (getIntent().getBooleanExtra("IsPlayActivity", false)) {
                    setResult(1003);
                    finish();
                }
                break;
        }
    }

    /**
     * Reads the RTSP state with a synchronous SDK call on FetchTask, keeping it off the click
     * path, then opens the password page or shows a toast based on that state.
     */
    private void openRtspSetting() {
        showLoading();
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                XmRtspSetting setting = xmSystem.xmGetInfoManager(cameraId).XmGetDeviceOnvifState();
                if (null == setting) {
                    openStreamPswPage(-1);
                    dismissLoading();
                } else {
                    int curState = setting.state;
                    openStreamPswPage(curState);
                    dismissLoading();
                }
            }
        });

    }

    /**
     * Reads the low-power read-only state on a FetchTask and posts value index 0 to the battery
     * text on the UI thread. A null reply leaves the text unchanged.
     */
    private void fetchBatteryLevel() {
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                int cameraid = device.getDevInfo().getmCameraId();
                XmCommonControl commonControl = SdkRegistry.getInstance().XmGetLowpowerReadonlyState(cameraid);
                if (null == commonControl) {
                    return;
                }
                final int vol = commonControl.getValue(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Formats the raw value as a percentage; for example 57 becomes "57%".
                        batteryVolText.setText(String.format(Locale.getDefault(), "%d%%", vol));
                    }
                });
            }
        });
    }

    /**
     * Row click dispatch. Rows opening sub-screens that report back use startActivityForResult
     * with request code 0; the others use startActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                exitPage();
                break;
            case R.id.lay_rename:
                showRenameDialog();
                break;
            case R.id.lay_share:
                Intent intent_share = new Intent(this, ShareDeviceActivity.class);
                intent_share.putExtra("cameraid", cameraId);
                intent_share.putExtra("uuid", xmSystem
                        .xmFindDevice(cameraId).getmUuid());

                startActivity(intent_share);
                applyExitTransition();
                break;
            case R.id.lay_view:
                // Ignored until the install state has loaded once.
                if (viewSettingReady) {
                    Intent viewIntent = new Intent(this, DeviceViewSettingActivity.class);
                    viewIntent.putExtra("device_camera_id", cameraId);
                    viewIntent.putExtra("device_param", device.getDevInfo().getmDevPara());
                    startActivityForResult(viewIntent, 0);
                    applyExitTransition();
                }
                break;
            case R.id.lay_led_model:
                // The LED screen receives the current cameraVersion so it can use the same
                // version-based lamp calls as fetchBrightness.
                if (brightnessLoaded) {
                    Intent ledModelIntent = new Intent(this, DeviceBrightLightSettingActivity.class);
                    ledModelIntent.putExtra("device_camera_id", cameraId);
                    ledModelIntent.putExtra("version", cameraVersion);
                    startActivityForResult(ledModelIntent, 0);
                    applyExitTransition();
                }
                break;
            case R.id.lay_remind_voice:
                Intent soundIntent = new Intent(this, DeviceSoundControlActivity.class);
                soundIntent.putExtra("device_camera_id", cameraId);
                soundIntent.putExtra(DeviceSoundControlActivity.LOCAL_EXTRA, isSharedDevice);
                startActivity(soundIntent);
                applyExitTransition();
                break;
            case R.id.lay_language_timezone:
                Intent timeZoneIntent = new Intent(this, DeviceTimeZoneWithLnaguageActivity.class);
                timeZoneIntent.putExtra("device_camera_id", cameraId);
                // The language screen needs a version; with none fetched yet, a connection-timeout
                // toast is shown and the screen does not open.
                if (cameraVersion.equals("")) {
                    ToastUtil.showLongToast(this, R.string.connect_timeout);
                    return;
                }
                timeZoneIntent.putExtra("device_camera_version", cameraVersion);
                startActivity(timeZoneIntent);
                applyExitTransition();
                break;
            case R.id.lay_camera_info:
                showLoading();
                // Refreshes cameraVersion before opening the device info screen; the screen itself
                // receives only the camera id.
                infoManager.xmGetCameraVersion(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String object) {
                        cameraVersion = object;
                        closeLoading();
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(DeviceSettingActivity.this, DeviceInfoActivity.class);
                                intent.putExtra("device_camera_id", cameraId);
                                startActivity(intent);
                                applyExitTransition();
                            }
                        });
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        closeLoading();
                        dispatchEvent(errInfo.errId, errInfo.errCode);
                    }
                });
                break;
            case R.id.lay_tf_info:
                showLoading();
                infoManager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
                    @Override
                    public void onSuc(final List<XmTFCard> object) {
                        closeLoading();
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty TF card list shows a toast and reveals the "ensure"
                                // link, which leads to the reset prompt.
                                if (object.size() == 0) {
                                    ToastUtil.showToast(DeviceSettingActivity.this, R.string.no_tf_card_was_detected);
                                    TextView ensureTx = (TextView) findViewById(R.id.tv_tf_info_ensure);
                                    ensureTx.setVisibility(View.VISIBLE);
                                } else {
                                    Intent intent = new Intent(DeviceSettingActivity.this, DeviceTfInfoActivity.class);
                                    intent.putExtra("device_camera_id", cameraId);
                                    startActivityForResult(intent, 0);
                                    applyExitTransition();
                                }
                            }
                        });
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        closeLoading();
                        dispatchEvent(errInfo.errId, errInfo.errCode);
                    }
                });
                break;
            case R.id.lay_delete_dev:
                showUnbindDialog();
                break;
            case R.id.lay_update_dev_info:
                // Clears the SDK's cached states and then reloads every row with placeholders, as
                // at startup.
                infoManager.xmMemSates();
                infoManager.xmResetCacheStates();
                resetViewsAndReload();
                break;
            case R.id.lay_reboot_dev:
                showRebootDialog();
                break;
            case R.id.lay_stream_psw:
                // Ignored until the encryption level has loaded. RTSP-group versions check the
                // RTSP state first; other versions open the password page directly.
                if (encryptionReady) {
                    if (CloudFeatureUtils.isInGroup(
                            CloudFeatureUtils.RTSP_VERSIONS,
                            cameraVersion)) {
                        openRtspSetting();
                    } else {
                        Intent pwIntent = new Intent(DeviceSettingActivity.this, DeviceSettindPswActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("xmdevice", xmSystem.xmFindDevice(cameraId));
                        pwIntent.putExtras(bundle);
                        startActivityForResult(pwIntent, 0);
                        applyExitTransition();
                    }
                }
                break;
            case R.id.lay_add_reset:
                // Flags the application as resetting this uuid before the reset guide opens, so
                // later screens can find which device it is.
                PelrelioApplication.getInstance().setResetting(true);
                PelrelioApplication.getInstance().setResetUuid(device.getDevInfo().getmUuid());
                startActivity(new Intent(this, ResetDeviceActivity.class));
                applyExitTransition();
                break;
            case R.id.lay_device_setApPsw:
                Intent intent = new Intent(this, DeviceApSettingActivity.class);
                intent.putExtra("device_camera_id", cameraId);
                startActivity(intent);
                applyExitTransition();
                break;
            case R.id.lay_record_time:
                showLoading();
                infoManager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
                    @Override
                    public void onSuc(final List<XmTFCard> object) {
                        closeLoading();
                        // Unlike the TF info row, this callback changes views without posting to
                        // uiHandler first.
                        if (object.size() == 0) {
                            ToastUtil.showToast(DeviceSettingActivity.this, R.string.start_record_time_failed);
                            TextView ensureTx = (TextView) findViewById(R.id.tv_record_time_ensure);
                            ensureTx.setVisibility(View.VISIBLE);
                        } else {
                            Intent intent = new Intent(DeviceSettingActivity.this, DeviceRecordTimeSettingActivity.class);
                            intent.putExtra("device_camera_id", cameraId);
                            startActivity(intent);
                            applyExitTransition();
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        closeLoading();
                        dispatchEvent(errInfo.errId, errInfo.errCode);
                        ToastUtil.showLongToast(DeviceSettingActivity.this, R.string.connect_timeout);
                    }
                });
                break;
            // Both links exist only after a failed card check, and both lead to the reset prompt.
            case R.id.tv_record_time_ensure:
            case R.id.tv_tf_info_ensure:
                showResetPrompt();
                break;
            // Reads the TF card list, then the camera version, and picks the alarm screen:
            // low-power alarm, combined alarm, or the alarm-type screen. The loading dialog closes
            // in every reply path.
            case R.id.lay_alarm_switch:
                showLoading();
                infoManager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
                    @Override
                    public void onSuc(final List<XmTFCard> object) {
                        // This callback's parameter shadows the cameraVersion field, so the field
                        // is not updated here.
                        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
                            @Override
                            public void onSuc(String cameraVersion) {
                                closeLoading();
                                // Low-power cameras take the low-power alarm screen; its result
                                // sets the label to PIR or off. The TF card list is not consulted.
                                if (device.getDevInfo().isLowPowerDevice()) {
                                    int cameraId = device.getDevInfo().getmCameraId();
                                    CameraParams cameraParams = new CameraParams(cameraId);
                                    ActivityNavigator.launchLowpowerAlarm(activityInstance, cameraParams, new BaseActivity.ActivityResultListener() {
                                        @Override
                                        public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                                            if (resultCode == ResultCode.RESULT_SETTING_COMBINE_ALARM.ordinal() && data != null) {
                                                boolean newSettingOpen = data.getBooleanExtra("isOpen", false);
                                                alarmSwitchContainer.removeAllViews();
                                                alarmSwitchContainer.addView(alarmText);
                                                if (newSettingOpen) {
                                                    alarmText.setText(R.string.alarm_type_pir);
                                                } else {
                                                    alarmText.setText(R.string.alarm_close);
                                                }
                                            }
                                        }
                                    });
                                    return;
                                }
                                // PIR cameras on versions in the combine group get the combined
                                // alarm screen, whose result sets combined or off.
                                if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, cameraId)) {
                                    boolean isOldVersion = CloudFeatureUtils.isInGroup(CloudFeatureUtils.COMBINE_ALARM_VERSIONS, cameraVersion);
                                    if (isOldVersion) {
                                        CameraParams cameraParams = new CameraParams(cameraId);
                                        ActivityNavigator.launchCombineAlarm(activityInstance, cameraParams, new BaseActivity.ActivityResultListener() {
                                            @Override
                                            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                                                if (resultCode == ResultCode.RESULT_SETTING_COMBINE_ALARM.ordinal() && data != null) {
                                                    boolean newSettingOpen = data.getBooleanExtra("isOpen", false);
                                                    alarmSwitchContainer.removeAllViews();
                                                    alarmSwitchContainer.addView(alarmText);
                                                    if (newSettingOpen) {
                                                        alarmText.setText(R.string.alarm_combine);
                                                    } else {
                                                        alarmText.setText(R.string.alarm_close);
                                                    }
                                                }
                                            }
                                        });
                                        return;
                                    }
                                }

                                // Cloud-capable versions open the alarm-type screen without a TF
                                // card; older versions need at least one card or get a toast.
                                if (infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, cameraVersion)) {
                                    Intent intent = new Intent(DeviceSettingActivity.this, DeviceAlarmTypeSettingActivity2.class);
                                    intent.putExtra("device_camera_id", cameraId);
                                    startActivityForResult(intent, 0);
                                    applyExitTransition();
                                } else {
                                    if (object.size() == 0) {
                                        ToastUtil.showToast(DeviceSettingActivity.this, R.string.start_alert_failed);
                                    } else {
                                        Intent intent = new Intent(DeviceSettingActivity.this, DeviceAlarmTypeSettingActivity2.class);
                                        intent.putExtra("device_camera_id", cameraId);
                                        startActivityForResult(intent, 0);
                                        applyExitTransition();
                                    }
                                }
                            }

                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                                xmErrInfo.toString();
                                closeLoading();
                                ToastUtil.showToast(DeviceSettingActivity.this, R.string.connect_timeout);
                            }
                        });

                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        errInfo.toString();
                        closeLoading();
                        dispatchEvent(errInfo.errId, errInfo.errCode);
                        ToastUtil.showLongToast(DeviceSettingActivity.this, R.string.connect_timeout);
                    }
                });
                break;
            case R.id.lay_cloud:
                openCloudSetting();
                break;
            case R.id.lay_record_storagelocation:
                openStorageLocationSetting();
                break;
        }
    }

    /**
     * Event bus subscriber, registered in onCreate and unregistered in onDestroy. Both handlers
     * run on the main thread and act only on one action string each.
     */
    private class EventSubscriber extends bus.EventSubscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(UpgradeStateEvent event) {
            // Only upgrade-result events are handled; the success flag picks the toast.
            if (event.getAction().equals("com.pelrelio.camera.upgrade_result")) {
                if (event.isSuccess()) {
                    ToastUtil.showToast(DeviceSettingActivity.this, R.string.upgrade_success);
                } else {
                    ToastUtil.showToast(DeviceSettingActivity.this, R.string.upgrade_failure);
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(RefreshEvent event) {
            // A matching refresh event closes this screen without setting a result.
            if (event.getAction().equals("com.pelrelio.add.changewired.suc")) {
                exitPage();
            }
        }
    }

    private EventSubscriber busSubscriber;
    /**
     * Called when the device controller changes. It replaces the device reference and posts
     * refreshUpgradeState so the firmware slot follows upgrade progress.
     */
    private Observer monitorObserver = new Observer() {
        @Override
        public void update(Observable o, final Object arg) {
            Objects.toString(o);
            if (o == null) return;
            device = ((DeviceController) o).getDeviceByCameraId(cameraId);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceSettingActivity.this.refreshUpgradeState();
                }
            });
        }
    };

    /**
     * Setup order: the account check, camera id and upgrade flag, observer registration, device
     * lookup, the info manager and handler (needed before any query callback), event bus, then
     * initViews followed by resetViewsAndReload.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        XmAccount account = xmSystem.xmGetCurAccount();
        if (account == null) {
            finish();
            return;
        }
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        fromUpgrade = getIntent().getBooleanExtra("INTENT_FROM_UPGRADE", false);
        // The observer is added before the device lookup, so onDestroy removes it even when
        // onCreate finishes early.
        deviceMonitor = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (deviceMonitor != null) {
            deviceMonitor.addObserver(monitorObserver);
        }
        deviceDao = DeviceDaoProvider.getDeviceDao(this);
        device = deviceMonitor.getDeviceByCameraId(cameraId);
        if (device == null) {
            finish();
            return;
        }
        infoManager = xmSystem.xmGetInfoManager(cameraId);
        // Created before initViews, because initViews starts queries whose callbacks send messages
        // to it.
        uiHandler = new UiHandler(this);
        busSubscriber = new EventSubscriber();
        EventBus.getInstance().register(busSubscriber);
        initViews();
        resetViewsAndReload();
        addEventListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate can finish before registering busSubscriber, so the unregister call is wrapped
        // to tolerate that.
        try {
            EventBus.getInstance().unregister(busSubscriber);
        } catch (Exception e) {
            // ignored
        }
        if (deviceMonitor != null) {
            deviceMonitor.deleteObserver(monitorObserver);
        }
    }

    /**
     * Registered through addEventListener in onCreate; returning false leaves error codes to the
     * dispatchEvent caller, as the rename path relies on.
     */
    @Override
    public boolean onErrorCode(int errId, int errCode) {
        return false;
    }

    /**
     * Version callback that, on success, stores the returned string as cameraVersion, clears the
     * info manager's memory if present, and posts the settings update for its type.
     */
    static class EncryptionCallback implements OnXmListener<String> {
        final DeviceSettingActivity activity;
        final int type;

        EncryptionCallback(DeviceSettingActivity activity, int type) {
            this.activity = activity;
            this.type = type;
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            activity.closeLoading();
            // After closeLoading, both optional rows are hidden on the handler.
            activity.handler.post(new HideLoadingRunnable(this));
        }

        @Override
        public void onSuc(String version) {
            activity.cameraVersion = version;
            activity.fetchInstallState();
            activity.closeLoading();
            if (activity.infoManager != null) {
                activity.infoManager.xmClearMem();
            }
            activity.handler.post(new ShowPswRunnable(this, version));
        }

        static class HideLoadingRunnable implements Runnable {
            final EncryptionCallback callback;

            HideLoadingRunnable(EncryptionCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                callback.activity.setPtzTrackVisible(false);
                callback.activity.setStreamPswVisible(false);
            }
        }

        static class ShowPswRunnable implements Runnable {
            final EncryptionCallback callback;
            final String version;

            ShowPswRunnable(EncryptionCallback callback, String version) {
                this.callback = callback;
                this.version = version;
            }

            @Override
            public void run() {
                callback.activity.updateSettingsByType(version, callback.type);
            }
        }
    }

    /**
     * Version callback for one type. On success the string becomes cameraVersion before the
     * update is posted; on failure a recovered WiFi info cache state triggers a fresh version
     * fetch, otherwise the rows of the type are hidden.
     */
    static class PswInfoCallback implements OnXmListener<String> {
        final DeviceSettingActivity activity;
        final int type;

        PswInfoCallback(DeviceSettingActivity activity, int type) {
            this.activity = activity;
            this.type = type;
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            activity.closeLoading();
            // The install state is queried even when the version failed, since its query does not
            // need the version.
            activity.fetchInstallState();
            if (activity.infoManager != null) {
                // A true return from recovering the cached Wi-Fi state leads to one more version
                // fetch for the same type; a false return hides the rows of the type.
                if (activity.infoManager.xmRecoverMemState(XmInfoCacheState.WifiInfo)) {
                    activity.fetchVersionAndNotify(type);
                } else {
                    activity.handler.post(new ShowPswStateRunnable(this));
                }
            }
        }

        @Override
        public void onSuc(String version) {
            activity.cameraVersion = version;
            // The version is stored before the install query and the posted update, so both see
            // the new value.
            activity.fetchInstallState();
            activity.closeLoading();
            activity.handler.post(new ShowPswInfoRunnable(this, version));
        }

        static class ShowPswInfoRunnable implements Runnable {
            final PswInfoCallback callback;
            final String version;

            ShowPswInfoRunnable(PswInfoCallback callback, String version) {
                this.callback = callback;
                this.version = version;
            }

            @Override
            public void run() {
                callback.activity.updateSettingsByType(version, callback.type);
            }
        }

        /**
         * Error fallback by type: 0 hides tracking and stream password, 1 only tracking, 2 only
         * stream password, others nothing.
         */
        static class ShowPswStateRunnable implements Runnable {
            final PswInfoCallback callback;

            ShowPswStateRunnable(PswInfoCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                if (callback.type == 0) {
                    callback.activity.setPtzTrackVisible(false);
                    Logger.debug("AAAAA", "showSetPsw===6");
                    callback.activity.setStreamPswVisible(false);
                } else if (callback.type == 1) {
                    callback.activity.setPtzTrackVisible(false);
                } else if (callback.type == 2) {
                    Logger.debug("AAAAA", "showSetPsw===7");
                    callback.activity.setStreamPswVisible(false);
                }
            }
        }
    }
}
