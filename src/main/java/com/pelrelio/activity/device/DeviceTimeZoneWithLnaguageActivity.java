/*
 * Shows a camera's current language and time zone, opens a picker screen for each, and can set the
 * camera's time zone to the phone's. onCreate first asks the device whether it supports a feature
 * version, and the answer picks the language code table and label list. Only then does
 * loadSettings wire the clicks and request both values. Device callbacks and picker results become
 * Messages (what 0 for time zone, 1 for language) that UpdateHandler writes onto the two
 * TextViews.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.AppConstants;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.TimezoneUtils;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.lang.ref.WeakReference;

import util.ToastUtil;
import logging.Logger;
import listener.ErrorCodeListener;

public class DeviceTimeZoneWithLnaguageActivity extends BaseActivity implements ErrorCodeListener {

    /**
     * Passed on unchanged to both picker screens.
     */
    private String cameraVersion = "";
    private int cameraId;

    private UpdateHandler uiHandler;
    private TextView languageText;
    private TextView timeZoneText;
    private String[] languageNames;
    private String[] timeZoneNames;
    private int[] languageTypes;
    /**
     * basicLangResIds and fullLangResIds are the label lists that onCreate pairs with
     * XmLanguage.SupportLangType and SupportLangType2. The language lookup assumes that index i of
     * languageTypes and of languageNames name the same language.
     */
    private int[] basicLangResIds = new int[]{R.string.english, R.string.chinese, R.string.japanese, R.string.portuguese};
    private int[] fullLangResIds = new int[]{R.string.english, R.string.chinese, R.string.spanish, R.string.japanese, R.string.french, R.string.german, R.string.portuguese, R.string.korean};
    /**
     * When true, the language row is greyed in onCreate and onClick will not open its picker.
     */
    boolean isLocalAccount = false;
    /**
     * These two flags are set only in the success callbacks of loadSettings, so a row cannot open
     * its picker until its value has arrived.
     */
    private boolean languageLoaded = false;
    private boolean timeZoneLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_time_zone_with_lnaguage);

        // Without a current account nothing below can query the device, so the screen closes
        // before any view or handler is set up.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }

        // Created before the feature check, so every later callback has a handler to post to.
        uiHandler = new UpdateHandler(this);

        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        cameraVersion = getIntent().getStringExtra("device_camera_version");
        showLoading();
        // If the feature check succeeds with true, the 8 full labels are used, and with false the
        // 4 basic ones. loadSettings runs only after this, so languageNames is filled before the
        // language callback indexes it. If the check itself fails, the screen closes.
        xmSystem.xmGetInfoManager(cameraId).xmCheckIsValidFeatureVersion(XmVersionFeature.Version_V31270, new OnXmListener<Boolean>() {
            @Override
            public void onSuc(Boolean b) {
                closeLoading();
                if (b) {
                    languageTypes = XmLanguage.SupportLangType2;
                    languageNames = new String[fullLangResIds.length];
                    for (int i = 0; i < fullLangResIds.length; i++) {
                        languageNames[i] = getString(fullLangResIds[i]);
                    }
                } else {
                    languageTypes = XmLanguage.SupportLangType;
                    languageNames = new String[basicLangResIds.length];
                    for (int i = 0; i < basicLangResIds.length; i++) {
                        languageNames[i] = getString(basicLangResIds[i]);
                    }
                }
                loadSettings();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                closeLoading();
                finish();
            }
        });

        // If the lookup throws, isLocalAccount stays false and the language row stays enabled and
        // black.
        try {
            isLocalAccount = com.nordaren.core.sys.SdkRegistry.getInstance().xmGetCurAccount().isLocal();
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView vLanTitle = (TextView) findViewById(R.id.vLanTitle);
        TextView vlan = (TextView) findViewById(R.id.tv_dev_language);
        if (isLocalAccount) {
            vLanTitle.setTextColor(getResources().getColor(R.color.color_primary_grey));
            vlan.setTextColor(getResources().getColor(R.color.color_primary_grey));
        } else {
            vLanTitle.setTextColor(getResources().getColor(R.color.color_primary_black));
            vlan.setTextColor(getResources().getColor(R.color.color_primary_black));
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100: language chosen, 101: time zone chosen
        if (resultCode == 100 && data != null && languageNames != null) {
            // The picker returns a position into languageNames, and a missing extra gives 0, which
            // is the first label.
            int langPosition = data.getIntExtra("RESULTCODE_LAN_VALUE_POSITION", 0);
            Logger.debug("DeviceTimeZoneWithLnaguageActivityTAG", "LanValuepOSITION:" + langPosition);
            Message message = uiHandler.obtainMessage(1);
            message.obj = languageNames[langPosition];
            uiHandler.sendMessage(message);
        } else if (resultCode == 101 && data != null && timeZoneNames != null) {
            // The returned index is used directly as a position in timeZoneNames.
            int resultCodeValue = data.getIntExtra("RESULTCODE_TIMEZONE_VALUE", 0);
            Message message = uiHandler.obtainMessage(0);
            message.obj = timeZoneNames[resultCodeValue];
            uiHandler.sendMessage(message);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bar_back:
                finish();
                applyEnterTransition();
                break;
            case R.id.lay_language:
                if (languageLoaded && !isLocalAccount) {
                    //展示语言界面
                    Intent intent1 = new Intent(this, DeviceLanSettingActivity.class);
                    intent1.putExtra("device_camera_id", cameraId);
                    intent1.putExtra("device_camera_version", cameraVersion);
                    // Both pickers use request code 0, so onActivityResult tells them apart only
                    // by resultCode 100 or 101.
                    startActivityForResult(intent1, 0);
                    applyExitTransition();
                }
                break;
            case R.id.lay_timez_zone:
                if (timeZoneLoaded) {
                    //展示时区界面
                    Intent intent = new Intent(this, DeviceTimeZoneSettingActivity.class);
                    intent.putExtra("device_camera_id", cameraId);
                    intent.putExtra("device_camera_version", cameraVersion);
                    startActivityForResult(intent, 0);
                    applyExitTransition();
                }
                break;
            case R.id.lay_time_sync:
                //同步时区
                syncTimeZone();
                break;
        }
    }

    /**
     * Reads the camera's zone and compares it with the phone's zone index, which TimezoneUtils
     * finds in XmTimezone.TimeZoneArrays. If they differ, a confirmation dialog is shown. If they
     * match, a toast says so.
     */
    private void syncTimeZone() {
        xmSystem.xmGetInfoManager(cameraId).xmGetTimezoneType(new OnXmListener<XmTimezone>() {
            @Override
            public void onSuc(XmTimezone result) {
                int zoneType = TimezoneUtils.getLocalZoneIndex(XmTimezone.TimeZoneArrays);
                if (zoneType != result.getZoneType()) {
                    // Posting to uiHandler, which is built on the main thread in onCreate, makes
                    // the dialog show on that thread's looper.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showTimeZoneDialog();
                        }
                    });
                } else {
                    ToastUtil.show(DeviceTimeZoneWithLnaguageActivity.this, R.string.current_timezone_is_same_with_local_timezone);
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {

            }
        });
    }

    private void loadSettings() {
        // Click handlers are attached only here, so until the feature check succeeds the rows and
        // the back button do nothing.
        findViewByIdWithClick(R.id.btn_bar_back);
        findViewByIdWithClick(R.id.lay_language);
        findViewByIdWithClick(R.id.lay_timez_zone);
        findViewByIdWithClick(R.id.lay_time_sync);
        setTitleWithBack(getResources().getString(R.string.langage_timezone));

        // Until this assignment, timeZoneNames is null, and onActivityResult drops any time-zone
        // result.
        timeZoneNames = AppConstants.TIME_ZONE_NAMES;

        //语言与时区
        languageText = (TextView) findViewById(R.id.tv_dev_language);
        timeZoneText = (TextView) findViewById(R.id.tv_dev_time_zone);
        xmSystem.xmGetInfoManager(cameraId).xmGetTimezoneType(new OnXmListener<XmTimezone>() {
            @Override
            public void onSuc(XmTimezone info) {
                timeZoneLoaded = true;
                Message message = uiHandler.obtainMessage(0);
                int zoneType = info.getZoneType();
                // A zone type outside the table falls back to the first name. For example, with 10
                // names, a zoneType of 10 shows name 0.
                if (zoneType < timeZoneNames.length) {
                    message.obj = timeZoneNames[zoneType];
                } else {
                    message.obj = AppConstants.TIME_ZONE_NAMES[0];
                }
                uiHandler.sendMessage(message);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // Read failures are forwarded as error id and code to dispatchEvent.
                DeviceTimeZoneWithLnaguageActivity.this.dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
            }
        });
        xmSystem.xmGetInfoManager(cameraId).xmGetLanguage(new OnXmListener<XmLanguage>() {
            @Override
            public void onSuc(XmLanguage info) {
                Logger.debug("DeviceTimeZoneWithLnaguageActivityTAG", "info.getLangType():" + info.getLangType());
                languageLoaded = true;
                Message message = uiHandler.obtainMessage(1);
                // The first label is the default when no code matches. If a code appears more than
                // once, the loop keeps the last match.
                message.obj = languageNames[0];
                for (int i = 0; i < languageTypes.length; i++) {
                    if (languageTypes[i] == info.getLangType()) {
                        message.obj = languageNames[i];
                    }
                }
                uiHandler.sendMessage(message);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                DeviceTimeZoneWithLnaguageActivity.this.dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
            }
        });

    }

    /**
     * This handler is static and holds only a weak reference, so queued messages do not keep a
     * closed activity in memory.
     */
    private static class UpdateHandler extends Handler {
        WeakReference<DeviceTimeZoneWithLnaguageActivity> activityRef;

        UpdateHandler(DeviceTimeZoneWithLnaguageActivity activity) {
            activityRef = new WeakReference<DeviceTimeZoneWithLnaguageActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Messages are dropped once the activity is gone, so handleMessage never dereferences
            // a null reference.
            if (activityRef.get() == null) {
                return;
            }
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    activityRef.get().timeZoneText.setText(msg.obj.toString());
                    break;
                case 1:
                    activityRef.get().languageText.setText(msg.obj.toString());
                    break;
            }
        }
    }

    private PwInfoDialog pwInfoDialog;

    /**
     * The dialog cannot be cancelled by back or outside taps, so one of its two buttons must close
     * it.
     */
    private void showTimeZoneDialog() {
        pwInfoDialog = new PwInfoDialog(this);
        pwInfoDialog.setCancelable(false);
        pwInfoDialog.withTitle(R.string.dialog_title)
                .setMessage(R.string.need_check_time_zone)
                .setPositiveButton(R.string.confirm, new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The phone's zone is recomputed at confirm time and sent to the camera.
                        // On success, the same index picks the label shown.
                        int zoneType = TimezoneUtils.getLocalZoneIndex(XmTimezone.TimeZoneArrays);
                        final XmTimezone xmTimezone = new XmTimezone();
                        xmTimezone.setZoneType(zoneType);
                        xmSystem.xmGetInfoManager(cameraId).xmSetTimezoneType(new OnXmSimpleListener() {
                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                                ToastUtil.show(DeviceTimeZoneWithLnaguageActivity.this, R.string.set_fail);
                            }

                            @Override
                            public void onSuc() {
                                ToastUtil.show(DeviceTimeZoneWithLnaguageActivity.this, R.string.set_suc);
                                final int resultCodeValue = xmTimezone.getZoneType();
                                Message message = uiHandler.obtainMessage(0);
                                message.obj = timeZoneNames[resultCodeValue];
                                uiHandler.sendMessage(message);
                            }
                        }, xmTimezone);
                        // The dialog is dismissed as soon as the request is sent, without waiting
                        // for its result.
                        pwInfoDialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.upgrade_app_nomore, new DialogCancelListener() {
                    @Override
                    public void onCancel() {
                        // The negative button only closes the dialog and leaves the camera's time
                        // zone unchanged.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pwInfoDialog.dismiss();
                            }
                        });
                    }
                });
        pwInfoDialog.show();
    }

    @Override
    public boolean onErrorCode(int cmd, int errCode) {
        // Returns false for every command and error code.
        return false;
    }

}
