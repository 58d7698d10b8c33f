/*
 * Shows a camera's cloud-storage order and lets the user switch cloud recording, buy service, open
 * cloud playback or delete cloud alarms. onCreate resolves the device and its info manager, then
 * init picks a lookup: loadCloudOrderInfo when the device is online, loadCloudOrderFromServer
 * otherwise. Lookups close the spinner and, on most paths, call sendStateMessage with 1003 and the
 * order or with 1001. OrderStateHandler then applies that state to the views and to hasCloudOrder.
 * A purchase screen that returns result code 1 for request 100 clears the cached order and runs
 * the lookup again.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import image.ImageLoader;

import com.pelrelio.R;
import com.pelrelio.activity.login.AgreementWebActivity;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.activity.play.CloudPlayBackActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.TimezoneUtils;
import com.pelrelio.widget.img.RoundImgView;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import common.SpStore;

import app.device.DeviceController;
import app.device.MonitorRegistry;

import navigation.ActivityNavigator;

import util.ToastUtil;

import params.CameraParams;

import handler.WeakHandler;

import logging.Logger;

import listener.ErrorCodeListener;

import app.files.StoragePaths;

import permission.DeviceConnector;
import permission.PermissionCallback;

import java.io.File;

/**
 * ErrorCodeListener is met by onErrorCode, which returns false for every code. PermissionCallback
 * is used to retry cloud playback after storage-permission request 109.
 */
public class DevCloudActivity extends BaseActivity implements ErrorCodeListener , PermissionCallback {
    private FrameLayout imageContainer;
    private TextView nameText;
    private TextView contentText;
    private TextView zoneStateText;
    private TextView buyText;
    private PwSwitch cloudSwitch;
    private RelativeLayout playbackLayout;
    private RelativeLayout deleteAlarmLayout;
    private DeviceController deviceMonitor;
    private MdXmDevice device;
    private int cameraId;

    /**
     * Set true by OrderStateHandler on a 1003 message and false on 1001.
     */
    private boolean hasCloudOrder = false;
    private int cloudStatus = 0;
    /**
     * Fetched once in onCreate for cameraId; loadCloudOrderInfo closes the spinner and stops if it
     * is null.
     */
    private IXmInfoManager infoManager;

    /**
     * Logs the stored per-camera purchase flag; called after a successful purchase result in
     * onActivityResult.
     */
    private void logBuyFirstFlag() {
        Logger.d("AAAAA", "checkIsBuyCloudToday=====" + "is_buy_first_" + SdkRegistry.getInstance().xmGetCurAccount().getmUserId()+ "_" + cameraId
                + ",==="
                + SpStore.getBoolean("is_buy_first_" + cameraId));
        SpStore.getBoolean("is_buy_first_" + SdkRegistry.getInstance().xmGetCurAccount().getmUserId()
                + "_"
                + cameraId);
    }


    /**
     * Used when a first lookup reports provider id 0. It refreshes the order from the server, and
     * if the server now reports a provider, asks it to publish the order to the camera. The
     * published order's provider id picks 1003 or 1001. A failure, or a zero provider from the
     * refresh, ends as 1001 with null data. Only an error in the first step also reports its code
     * through dispatchEvent.
     */
    private void refreshCloudOrder() {
        xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(final XmCloudeOrderInfo data) {
                data.toString();
                // A zero provider id means no cloud order in every branch of this class.
                if (data.getCloud_provider_id() != 0) {
                    xmSystem.xmGetInfoManager(cameraId).xmMakeSeverPublishOrderToIPC(new OnXmListener<XmCloudeOrderInfo>() {
                        @Override
                        public void onSuc(final XmCloudeOrderInfo data) {
                            data.toString();
                            if (data.getCloud_provider_id() != 0) {
                                // The success results are posted to handler. The error paths
                                // below call closeLoading and sendStateMessage straight from the
                                // callback.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeLoading();
                                        // data here is the order returned by the publish call, not
                                        // the refreshed one.
                                        sendStateMessage(1003, data);
                                    }
                                });

                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeLoading();
                                        // This 1001 carries non-null data, but the handler ignores
                                        // obj for 1001.
                                        sendStateMessage(1001, data);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onErr(XmErrInfo err) {
                            Logger.d("AAAAA", "xmMakeSeverPublishOrderToIPC:" + err.errCode);
                            closeLoading();
                            sendStateMessage(1001, null);
                        }
                    });
                } else {
                    closeLoading();
                    sendStateMessage(1001, null);
                }
            }

            @Override
            public void onErr(XmErrInfo err) {
                closeLoading();
                sendStateMessage(1001, null);
                dispatchEvent(err.errId,err.errCode);
            }
        });
    }

    /**
     * Used by init for an offline device: a single server refresh whose provider id picks 1003 or
     * 1001. On error it only closes the spinner and reports the code, so no state message is sent.
     */
    private void loadCloudOrderFromServer() {
        showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(XmCloudeOrderInfo data) {
                closeLoading();
                if (data.getCloud_provider_id() != 0) {
                    sendStateMessage(1003, data);
                } else {
                    sendStateMessage(1001, data);
                }
            }

            @Override
            public void onErr(XmErrInfo err) {
                closeLoading();
                dispatchEvent(err.errId,err.errCode);
            }
        });
    }

    /**
     * Used by init for an online device and again after a purchase. When online it asks the info
     * manager for the order; when offline it reads it with xmGetCloudOrderFromServer and the
     * camera's cloud-order directory. A non-zero provider id ends at once as 1003. Zero hands
     * control to refreshCloudOrder, which then closes the spinner itself.
     */
    private void loadCloudOrderInfo() {
        showLoading();
        // showLoading has already run above, so the spinner must be closed before this early
        // return.
        if (infoManager == null) {
            closeLoading();
            return;
        }
        if (device.isOnline()) {
            infoManager.xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>() {
                @Override
                public void onSuc(XmCloudeOrderInfo data) {
                    data.toString();
                    if (data.getCloud_provider_id() != 0) {
                        closeLoading();
                        sendStateMessage(1003, data);
                    } else {
                        refreshCloudOrder();
                    }
                }

                @Override
                public void onErr(XmErrInfo err) {
                    closeLoading();
                    sendStateMessage(1001, null);
                    dispatchEvent(err.errId,err.errCode);
                }
            });
        } else {
            String path = StoragePaths.getCloudOrderDir(cameraId);
            infoManager.xmGetCloudOrderFromServer(path, new OnXmListener<XmCloudeOrderInfo>() {
                @Override
                public void onSuc(XmCloudeOrderInfo data) {
                    data.getCloud_provider_id();
                    data.getCloud_enable_state();
                    data.getOrder_start_time();
                    if (data.getCloud_provider_id() != 0) {
                        closeLoading();
                        sendStateMessage(1003, data);
                    } else {
                        refreshCloudOrder();
                    }
                }

                @Override
                public void onErr(XmErrInfo err) {
                    closeLoading();
                    sendStateMessage(1001, null);
                    dispatchEvent(err.errId,err.errCode);
                    Logger.d("AAAAA", "xmGetCloudOrderIndo:" + err.errCode);
                }
            });
        }
    }

    /**
     * Starts CloudPlayBackActivity only when storage permission is held. It passes cameraId, this
     * activity's playid extra (0 if absent) and two flags set to true. Otherwise it asks for the
     * permission with code 109, and onPermissionResult calls back here only on a grant.
     */
    private void openCloudPlayback(){
        boolean flag = DeviceConnector.hasPermission(this, DeviceConnector.PermissionType.Storage);
        if (flag) {
            Intent intent = new Intent(this, CloudPlayBackActivity.class);
            intent.putExtra("ID", cameraId);
            intent.putExtra("playid", getIntent().getIntExtra("playid", 0));
            intent.putExtra("NeedPlayCloud", true);
            intent.putExtra("CloudPlayBackActivity",true);
            startActivity(intent);
            applyExitTransition();
        } else {
            connectDevice(this, DeviceConnector.PermissionType.Storage, 109,true);
        }
    }

    private void bindViews() {
        imageContainer = (FrameLayout) findViewById(R.id.dev_img);
        nameText = findViewById(R.id.tv_name);
        contentText = findViewById(R.id.tv_content);
        buyText = findViewById(R.id.tv_buy);
        cloudSwitch = findViewById(R.id.cloud_switch);
        zoneStateText = findViewById(R.id.cloud_zone_state);
        playbackLayout = findViewById(R.id.rev_gotoPlayback);
        deleteAlarmLayout = findViewById(R.id.vDeleteAlarm);
    }

    /**
     * endTime is in epoch seconds, so it is multiplied by 1000 for formatting. An order already
     * past its end returns without changing any text. Example: 90000 seconds left gives 90000/3600
     * = 25 hours, so day = 1 and hour = 25 % 24 = 1.
     */
    private void showExpireTime(long endTime) {
        Time time = new Time();
        time.set(endTime * 1000);
        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime > endTime) {
            return;
        }
        long time_active = endTime - currentTime;
        long day = time_active / 60 / 60 / 24;
        long hour = time_active / 60 / 60 % 24;
        // More than 1300 days left is treated as a permanent service
        if (day > 1300) {
            contentText.setText(R.string.cloud_service_is_permanently_valid);
            buyText.setText(getString(R.string.cloud_term_of_validity) + ":" + getString(R.string.cloud_service_is_permanently_valid));
        } else {
            buyText.setText(getString(R.string.cloud_term_of_validity) + ":"
                    + TimezoneUtils.formatDate(endTime * 1000L));
            contentText.setText(String.format(getString(R.string.cloud_limit_time), day,
                    hour));
        }
    }

    /**
     * Registers the click targets handled in onClick, shows the device image or a tinted default
     * icon, and wires the cloud switch before the first order lookup. If an image path is set but
     * the file does not exist, no image view is added.
     */
    private void init() {
        setTitleWithBack(getResources().getString(R.string.cloud_main));
        findViewByIdWithClick(R.id.rev_order_form);
        findViewByIdWithClick(R.id.btn_bar_back);
        findViewByIdWithClick(R.id.rev_gotoPlayback);

        findViewByIdWithClick(R.id.rev_buy);
        findViewByIdWithClick(R.id.rev_introduce);
        findViewByIdWithClick(R.id.vDeleteAlarm);
        if (TextUtils.isEmpty(device.getmImgPath())) {
            ImageView v = new ImageView(this);
            v.setImageResource(R.drawable.camera_online_default);
            v.setColorFilter(getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
            imageContainer.addView(v);
        } else {
            File file = new File(device.getmImgPath());
            RoundImgView imgView = new RoundImgView(this);
            if (file.exists()) {
                ImageLoader.with(this).load(file).into(imgView);
                imageContainer.addView(imgView);
            }
        }
        nameText.setText(device.getDevInfo().getmName());
        cloudSwitch.setIsDrawText(false);
        // The switch has already flipped when this runs, so every rejected path sets it back with
        // !state. An offline device is refused at once. An online one re-reads the order first,
        // and xmSetCloudState sends the new state only when the provider id is non-zero.
        cloudSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(final boolean state) {
                if (!device.isOnline()) {
                    cloudSwitch.setState(!state);
                    ToastUtil.show(DevCloudActivity.this, R.string.offline);
                } else {
                    infoManager.xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>() {
                        @Override
                        public void onSuc(XmCloudeOrderInfo data) {
                            if (data.getCloud_provider_id() != 0) {
                                showLoading();
                                if (infoManager != null) {
                                    infoManager.xmSetCloudState(new OnXmSimpleListener() {
                                        @Override
                                        public void onErr(XmErrInfo err) {
                                            closeLoading();
                                            dispatchEvent(err.errId,err.errCode);
                                            cloudSwitch.setState(!state);
                                        }

                                        @Override
                                        public void onSuc() {
                                            // Clears the cached CloudOrder after the state change,
                                            // so that cached copy is not reused.
                                            infoManager.xmResetCacheState(XmInfoCacheState.CloudOrder);
                                            closeLoading();
                                        }
                                    }, state);
                                } else {
                                    cloudSwitch.setState(!state);
                                    ToastUtil.show(DevCloudActivity.this, R.string.cloud_tip_not_have);
                                }
                            } else {
                                cloudSwitch.setState(!state);
                            }
                        }

                        @Override
                        public void onErr(XmErrInfo err) {
                            cloudSwitch.setState(!state);
                            dispatchEvent(err.errId,err.errCode);
                        }
                    });
                }
            }
        });

        // Online devices go through the info manager lookup, which can fall back to
        // refreshCloudOrder; offline devices go straight to a server refresh.
        if (device.isOnline()) {
            loadCloudOrderInfo();
        } else {
            loadCloudOrderFromServer();
        }
    }

    // what: 1003 = device has a cloud order, 1001 = no cloud order
    private void sendStateMessage(int what, Object obj) {
        // obtainMessage ties the message to stateHandler, so sendToTarget queues it for
        // OrderStateHandler on that handler's looper. This is how callbacks that call this
        // directly pass view updates to the handler.
        Message msg = stateHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Both purchase entries in onClick use request 100; only result code 1 clears the
            // cache and reloads the order.
            case 100:
                if (resultCode == 1) {
                    infoManager.xmResetCacheState(XmInfoCacheState.CloudOrder);
                    loadCloudOrderInfo();
                    logBuyFirstFlag();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The two purchase entries differ only in the sp_key_cloud_sign extra: 2 from the
        // order-form row and 0 from the buy row.
        if (id == R.id.rev_order_form) {
            Intent intent = new Intent(this, ActivityCloudStoragePurchase.class);
            intent.putExtra("device_camera_id", cameraId);
            intent.putExtra("sp_key_cloud_sign", 2);
            startActivityForResult(intent, 100);
            applyExitTransition();
        } else if (id == R.id.rev_buy) {
            Logger.write("PwLog", "onClick: rev_buy =========== enter !");
            Intent intent = new Intent(this, ActivityCloudStoragePurchase.class);
            intent.putExtra("device_camera_id", cameraId);
            intent.putExtra("sp_key_cloud_sign", 0);
            startActivityForResult(intent, 100);
            applyExitTransition();
        } else if (id == R.id.btn_bar_back) {
            finish();
            applyEnterTransition();
        } else if (id == R.id.rev_gotoPlayback) {
            openCloudPlayback();
        } else if (id == R.id.rev_introduce) {
            AgreementWebActivity.start(DevCloudActivity.this, "cloudterms");
            applyExitTransition();
        } else if (id == R.id.vDeleteAlarm) {
            CameraParams adItem = new CameraParams(cameraId);
            // The result listener is empty, so returning from the delete screen does not refresh
            // this one.
            ActivityNavigator.launchDeleteCloudAlarm(activityInstance, adItem, new ActivityResultListener() {

                @Override
                public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cloud);
        bindViews();
        // A missing extra gives camera id 0.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        deviceMonitor = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");

        // The screen finishes if the shared monitor or the device for this id is missing, so later
        // methods can rely on device being set.
        if (deviceMonitor == null) {
            finish();
            applyEnterTransition();
            return;
        }
        device = deviceMonitor.getDeviceByCameraId(cameraId);
        if (device == null) {
            finish();
            applyEnterTransition();
            return;
        }
        infoManager = xmSystem.xmGetInfoManager(cameraId);
        // stateHandler must exist before init runs, because init's lookups send state messages to
        // it.
        stateHandler = new OrderStateHandler(this);
        init();
    }

    @Override
    public boolean onErrorCode(int errId, final int errCode) {
        return false;
    }

    @Override
    public void onPermissionResult(boolean result, int requestCode) {
        // 109 is the storage-permission request made by openCloudPlayback; a grant retries
        // playback, and a denial does nothing.
        if (requestCode == 109) {
            if (result) {
                openCloudPlayback();
            }
        }
    }

    /**
     * Assigned in onCreate after the device checks; sendStateMessage depends on it being set.
     */
    private OrderStateHandler stateHandler;

    /**
     * Holds the activity through WeakHandler and reads it via ownerRef.get(). Case 1003 casts
     * msg.obj, which every 1003 sender fills with non-null data from onSuc. Case 1001 ignores obj.
     */
    private static class OrderStateHandler extends WeakHandler<DevCloudActivity> {
        public OrderStateHandler(DevCloudActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(DevCloudActivity activity, Message msg) {
            super.handleMessage(activity, msg);
            switch (msg.what) {
                case 1003:
                    ownerRef.get().hasCloudOrder = true;
                    XmCloudeOrderInfo orderInfo = (XmCloudeOrderInfo) msg.obj;
                    ownerRef.get().showExpireTime(orderInfo.getOrder_end_time());
                    // The switch shows on only when cloud_enable_state is exactly 1.
                    ownerRef.get().cloudSwitch.setState(orderInfo.getCloud_enable_state() == 1);
                    ownerRef.get().zoneStateText.setText(R.string.cloud_zone_using);
                    ownerRef.get().playbackLayout.setEnabled(true);
                    ownerRef.get().cloudSwitch.setEnabled(true);
                    break;
                case 1001:
                    // Overwrites the texts showExpireTime set and disables the switch and playback
                    // row, but leaves the switch's on/off state unchanged.
                    ownerRef.get().hasCloudOrder = false;
                    ownerRef.get().contentText.setText(R.string.cloud_tip_not_have);
                    ownerRef.get().buyText.setText(R.string.cloud_tip_not_have);
                    ownerRef.get().zoneStateText.setText(R.string.cloud_zone_unusing);
                    ownerRef.get().playbackLayout.setEnabled(false);
                    ownerRef.get().cloudSwitch.setEnabled(false);
                    break;
            }
        }
    }

}
