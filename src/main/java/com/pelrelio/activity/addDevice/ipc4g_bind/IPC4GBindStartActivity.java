/*
 * Binds a 4G camera. It starts a countdown of timeoutSeconds ticks and a background thread that
 * asks the binder manager to begin 4G work, then reacts to the binder listener. Listener failures
 * (except error 424) and the countdown expiry become handler5 messages that stop the work and
 * offer to retry or leave. Success stops the work, resets caches, syncs the timezone and requests
 * the camera version through CameraVersionCallback, which leads to showRenameDialog. From there
 * finishBindStep, with an optional rename and encryption, ends in handler5 message 11 (finish) or
 * 12 (finish and open GotoUnionActivity with the camera id).
 */
package com.pelrelio.activity.addDevice.ipc4g_bind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.TimezoneUtils;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.dialog.RenameDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import app.wifi2.WifiConnector;
import util.StringUtils;
import util.ToastUtil;
import logging.Logger;
import timer.CountdownTimer;

import java.lang.ref.WeakReference;

public class IPC4GBindStartActivity extends BaseActivity {

    /**
     * Registered with bindListener in onCreate; stopBinding pauses and exits its work and sets its
     * listener to null.
     */
    IXmBinderManager bm;

    /**
     * Built from the intent extras; its commonStrReserve is the user name used to derive the 4G
     * bind key.
     */
    RequestBindBase requestBind;

    TextView tvBind;
    PwRoundProgressBar progressBar;
    /**
     * Total ticks before timeout, and also the starting value of the progress ring.
     */
    private int timeoutSeconds = 60;
    /**
     * Tick counter; BindTimer increments it and sends timeoutSeconds minus it as the remaining
     * count.
     */
    private int elapsedSeconds = 0;

    private XmDevice addedDevice;
    /**
     * Set by stopBinding and checked by BindTimer, so a tick that arrives after stopping only
     * stops the timer.
     */
    private boolean stopped;

    /**
     * Created while the activity is constructed on the main thread, so its messages run there; the
     * bind thread, the timer and the listener all route UI work through it.
     */
    private BindHandler handler5 = new BindHandler(this);
    private BindTimer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_4g);
        // Without extras there is nothing to bind, so the activity closes before the manager or
        // timer exist; onDestroy skips stopBinding because timer is still null.
        if (getIntent().getExtras() == null){
            finish();
            return;
        }else{
            requestBind = new RequestBindBase(getIntent().getExtras());
        }
        //获取绑定管理
        bm = xmSystem.xmGetBinderManager();
        // The listener is set before startBinding so that callbacks from the bind begun there
        // reach it.
        bm.setOnBindListener(bindListener);
        initViews();
        setupBackButton();
        startBinding();
    }

    private void startBinding() {
        // A fresh timer is used for each start; its constructor also zeroes elapsedSeconds.
        timer = new BindTimer();
        elapsedSeconds = 0;
        timer.start(1000, true);
        stopped = false;
        new BindThread().start();
    }

    /**
     * Reached through message 1003, which the listener and a failed begin4gCameraWork send.
     */
    private void handleBindFailure() {
        stopBinding();
        showBindFailDialog();
    }

    /**
     * Reached through message 1001 when the countdown expires; the handling is the same as for
     * 1003.
     */
    private void handleBindFailureAgain() {
        stopBinding();
        showBindFailDialog();
    }

    /**
     * Called on success, failure, back confirmation and onDestroy, so it can run more than once
     * for one bind; it needs timer to be non-null.
     */
    private void stopBinding() {
        stopped = true;
        timer.stop();
        bm.pauseWork();
        bm.exitAllWork();
        bm.setOnBindListener(null);
    }

    OnXmBindListener bindListener = new OnXmBindListener() {
        @Override
        public void onDevConnectMgrErr(String s) {
            Logger.debug("4G", "onXmBindListener onDevConnectMgrErr");
            handler5.sendEmptyMessage(1003);
        }

        @Override
        public void addErr(String s, XmErrInfo xmErrInfo) {
            long errCode = xmErrInfo.errCode;
            Logger.debug("4G", "onXmBindListener addErr");
            // Error 424 sends nothing, so binding goes on and the countdown can still expire;
            // 500010 and every other code send 1003.
            if (xmErrInfo.errCode == 424) {
                return;
            }else if (xmErrInfo.errCode == 500010) {
                handler5.sendEmptyMessage(1003);
                return;
            }
            handler5.sendEmptyMessage(1003);
        }

        @Override
        public void addedBySelf(String s, String s1) {
            Logger.debug("4G", "onXmBindListener addedBySelf");
            handler5.sendEmptyMessage(1003);
        }

        @Override
        public void addedByOther(String s, String s1) {
            Logger.debug("4G", "onXmBindListener addedByOther");
            handler5.sendEmptyMessage(1003);
        }


        @Override
        public void addedSuccess(XmDevice xmDevice) {
            addedDevice = xmDevice;
            Logger.debug("4G", "onXmBindListener addedSuccess");
            WifiConnector.postEvent(getContext());
            // Binder work stops before the success steps. stopBinding then also stops the timer
            // and clears the listener, so no timeout message follows.
            if(bm != null){
                bm.exitAllWork();
            }
            stopBinding();
            IXmInfoManager xmInfoManager = xmSystem.xmGetInfoManager(xmDevice.getmCameraId());
            if(xmInfoManager != null){
                xmInfoManager.xmResetCacheStates();
            }

            WifiConnector.syncTimezone(xmDevice);
            // The info manager is looked up again when the runnable runs rather than reusing
            // xmInfoManager, because onDeviceReady removes and re-creates the manager for this
            // camera in the meantime.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IXmInfoManager im = xmSystem.xmGetInfoManager(xmDevice.getmCameraId());
                    if (im != null) {
                        im.updateCloudInfoBackGround(xmDevice);
                    }
                }
            }, 2000);
            onDeviceReady(xmDevice);
            // Brightness is set to 0 only on cameras that report the Feature_Brightness_A feature.
            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Brightness_A, xmDevice.getmCameraId())) {
                setCameraBrightness(xmDevice.getmCameraId(), 0);
            }
        }
    };

    private void onDeviceReady(XmDevice xmDevice) {
        Gson gson = new Gson();
        String strDev = gson.toJson(xmDevice);
        // True only for device type 2 that lacks the zoom feature and has the 360-union feature;
        // for example, a type-2 camera with zoom gives false.
        boolean is360Union = xmDevice.getmDevType() == 2 && !xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Zoom_Camera, xmDevice.getmCameraId()) && xmSystem.xmCheckFeature(XmFeatureAction.Feature_360union, xmDevice.getmCameraId());
        // The loading shown here is closed by CameraVersionCallback, either on success or by
        // ProgressDismissRenameTask after the retries run out.
        activityInstance.showLoading();
        // Removing the manager before getting it gives a fresh one for the new camera, whose
        // cached states are then reset.
        xmSystem.reMoveInfoManager(xmDevice.getmCameraId());
        IXmInfoManager xiim = xmSystem.xmGetInfoManager(xmDevice.getmCameraId());
        if (xiim != null) {
            xiim.xmResetCacheStates();
            xiim.xmGetCameraVersion(new CameraVersionCallback(this, xiim, xmDevice, is360Union));
        }
    }

    /**
     * Picks the last step. With encryption, applyEncryption sends the result itself. Otherwise
     * message 12 is sent when renaming, and message 11 when not. For example, operateEncry false
     * and operateRename true shows loading and then sends 12 with cameraId, which finishes and
     * opens GotoUnionActivity.
     */
    private void finishBindStep(boolean operateEncry, boolean operateRename, int cameraId) {
        Logger.debug("BindIpcApStartFragment", "time2:" + System.currentTimeMillis());
        if (operateEncry) {
            applyEncryption(operateRename, cameraId);
        } else {
            if (operateRename) {
                activityInstance.showLoading();
                sendResultMessage(12, cameraId);
            } else {
                sendResultMessage(11, null);
            }
        }
    }

    private void setupBackButton() {
        // The toolbar back button asks for confirmation, because hardware back is swallowed by
        // onKeyDown and onKeyUp.
        findViewById(R.id.btn_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBackConfirmDialog();
            }
        });
    }


    private void initViews() {
        setTitleResWithBack(R.string.add_device_set_camera);
        tvBind = (TextView) findViewById(R.id.tv_bind);
        progressBar = (PwRoundProgressBar) findViewById(R.id.vProgress);
        // The ring starts full at timeoutSeconds and runs reversed; message 1000 lowers it to the
        // remaining count on each tick.
        progressBar.setProgress(timeoutSeconds);
        progressBar.setReverse(true);
    }

    /**
     * Rename success and failure both continue to finishBindStep, so a failed rename does not stop
     * the flow. The failure toast appears only when dispatchEvent does not handle the error.
     */
    private void renameDevice(final int cameraId, final boolean operateRename, final boolean operateEncry, String newName) {
        activityInstance.showLoading();
        Logger.debug("BindIpcApStartFragment", "time1:" + System.currentTimeMillis());
        xmSystem.xmGetInfoManager(cameraId).xmModifyDeviceName(newName, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                activityInstance.closeLoading();
                finishBindStep(operateEncry, operateRename, cameraId);
            }

            @Override
            public void onErr(XmErrInfo err) {
                activityInstance.closeLoading();
                if (!activityInstance.dispatchEvent(err.errId, err.errCode))
                    ToastUtil.show(getContext(), R.string.rename_dev_fail);
                finishBindStep(operateEncry, operateRename, cameraId);
            }
        });
    }

    /**
     * The app-side value is converted by tranBrightnessApp2Ipc and placed both as the single value
     * and first in a six-entry array of otherwise zeros. The listener ignores both outcomes, so a
     * failure does not affect binding.
     */
    private void setCameraBrightness(int cameraId, int brightness) {

        int value = XmLedBright.tranBrightnessApp2Ipc(brightness);
        XmLedBright xmLedBright = new XmLedBright();
        xmLedBright.setMode(100);
        xmLedBright.setValue(value);
        int[] vl = {value, 0, 0, 0, 0, 0};
        xmLedBright.setValues(vl);
        xmSystem.xmGetInfoManager(cameraId).xmSetLmParam(xmLedBright, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
            }

            @Override
            public void onErr(XmErrInfo err) {
            }
        });
    }

    /**
     * The same result message is sent whether setting encryption succeeds, fails or no info
     * manager exists, so the flow always reaches message 11 or 12.
     */
    private void applyEncryption(final boolean operateRename, final int cameraId) {
        XmEncryption xe = new XmEncryption();
        xe.setLevel(1);
        xe.setType(0);
        IXmInfoManager im = xmSystem.xmGetInfoManager(cameraId);
        if (im != null) {
            im.xmSetEncryptionInfo(xe, "", "", new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    activityInstance.closeLoading();
                    if (operateRename)
                        sendResultMessage(12, cameraId);
                    else
                        sendResultMessage(11, null);
                }

                @Override
                public void onErr(XmErrInfo err) {
                    activityInstance.closeLoading();
                    if (operateRename)
                        sendResultMessage(12, cameraId);
                    else
                        sendResultMessage(11, null);
                }
            });
        } else {
            if (operateRename)
                sendResultMessage(12, cameraId);
            else
                sendResultMessage(11, null);
        }
    }

    /**
     * Static, and holds the activity through a WeakReference, so queued messages do not keep a
     * finished activity in memory.
     */
    private static class BindHandler extends Handler {
        WeakReference<IPC4GBindStartActivity> activityRef;

        BindHandler(IPC4GBindStartActivity v) {
            activityRef = new WeakReference<>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: {//定时handler,绑定的时候执行
                    // arg1 carries the remaining tick count computed by BindTimer.
                    int reaminCount = msg.arg1;
                    activityRef.get().progressBar.setProgress(reaminCount);
                    return;
                }
                case 1001: {//绑定超时
                    activityRef.get().handleBindFailureAgain();
                    return;
                }
                case 1003: {//绑定异常处理
                    activityRef.get().handleBindFailure();
                    return;
                }

                case 11://不重命名
                    // Result code 1 is returned to the caller before finishing, with no follow-up
                    // screen.
                    activityRef.get().activityInstance.setResult(1);
                    activityRef.get().activityInstance.finish();
                    activityRef.get().activityInstance.applyEnterTransition();
                    return;
                case 12: {
                    activityRef.get().activityInstance.closeLoading();
                    Logger.debug("BindIpcApStartFragment", "time3:" + System.currentTimeMillis());

                    activityRef.get().activityInstance.setResult(1);
                    activityRef.get().activityInstance.finish();
                    Logger.debug("BindIpcApStartFragment", "time4:" + System.currentTimeMillis());
                    Intent intent = new Intent(activityRef.get().getContext(), GotoUnionActivity.class);
                    intent.putExtra("isFromAddFinish", true);
                    // msg.obj is the boxed camera id passed to sendResultMessage(12, cameraId);
                    // the cast unboxes it.
                    intent.putExtra("device_camera_id", ((int) msg.obj));
                    activityRef.get().activityInstance.startActivity(intent);
                    activityRef.get().activityInstance.applyEnterTransition();
                    Logger.debug("BindIpcApStartFragment", "time5:" + System.currentTimeMillis());
                    return;
                }
                default:
                    return;
            }
        }
    }

    /**
     * Cancelling, or confirming with a name for which isNotEmpty returns false, skips the rename
     * but still calls finishBindStep; a non-empty name goes to renameDevice first.
     */
    final void showRenameDialog(final int cameraId, final boolean operateRename, final boolean operateEncry) {
        Logger.debug("4G", "---showRenameDialog---");
        final RenameDialog dialog = new RenameDialog(activityInstance,"", cameraId);
        dialog.setListeners(new DialogCancelListener() {

                     @Override
                     public void onCancel() {
                         activityInstance.closeLoading();
                         finishBindStep(operateEncry, operateRename, cameraId);
                     }
                 },
                new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        String newName = dialog.getInputName();
                        if (!StringUtils.isNotEmpty(newName)) {
                            finishBindStep(operateEncry, operateRename, cameraId);
                        } else {
                            renameDevice(cameraId, operateRename, operateEncry, newName);
                        }
                    }
                }
        );
        dialog.show();
    }

    /**
     * Each tick adds one to elapsedSeconds and sends the remaining count as message 1000. With 60,
     * the sixtieth tick sends 0, stops the timer and sends timeout message 1001.
     */
    private class BindTimer extends CountdownTimer {
        public BindTimer() {
            super(true, "IPC4GBindStartSetTimer");
            elapsedSeconds = 0;
        }

        @Override
        public void onTick() {
            if (stopped) {
                timer.stop();
                return;
            }
            int total = timeoutSeconds;
            elapsedSeconds++;
            Message msg = handler5.obtainMessage();
            msg.what = 1000;
            msg.arg1 = total - elapsedSeconds;
            handler5.sendMessage(msg);
            if (elapsedSeconds >= total) {
                timer.stop();
                // The counter is zeroed before the timeout is reported, so a later startBinding
                // begins from zero.
                elapsedSeconds = 0;
                handler5.sendEmptyMessage(1001);
            }
        }
    }

    /*
     * 等待绑定
     */
    class BindThread extends Thread {
        @Override
        public void run() {
            // The bind key is the digest of the user name joined to the secret key returned by
            // XmGet4gCameraScretKey, cut to 32 characters and passed as bindInfo.ssid. substring
            // throws if the digest string is shorter than 32 characters.
            String userName = requestBind.commonStrReserve;
            XmBindInfo bindInfo = new XmBindInfo();
            String md5Key = TimezoneUtils.md5(userName + xmSystem.XmGet4gCameraScretKey(userName)).substring(0, 32);
            Logger.debug("4G", "md5Key.length:" + md5Key.length());
            bindInfo.ssid = md5Key;
            // This runs on the bind thread, off the main thread.
            boolean suc = bm.begin4gCameraWork(activityInstance, bindInfo);
            if (!suc) {
                // Sent to handler5 so the failure handling and its dialog run on the main thread.
                handler5.sendEmptyMessage(1003);
            }
        }
    }

    private void sendResultMessage(int what, Object obj) {
        // The message is obtained from handler5, so sendToTarget delivers it to BindHandler on the
        // main thread.
        Message msg = handler5.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 未开始绑定时(缺少参数直接结束)无需停止
        if (timer != null) {
            stopBinding();
        }
    }

    private void showBindFailDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(activityInstance);
        dialog.setMessage(R.string.bind_fail_try_again);
        // Touching outside does not close the dialog; the only ways out are its buttons. Cancel
        // returns to V2MainActivity, and confirm returns to ScanningQRCodeActivity2 to scan again.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelButton(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                AppContextHolder.getInstance().backToActivity(V2MainActivity.class);
            }
        });
        dialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                AppContextHolder.getInstance().backToActivity(ScanningQRCodeActivity2.class);
            }
        });
        // The dialog is shown on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private void showBackConfirmDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(this);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(R.string.add_device_config_back);
        //确定按钮点击响应
        dialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                // Binding stops before leaving, and onBackPressed is called directly because the
                // hardware back key is consumed by onKeyDown and onKeyUp.
                stopBinding();
                onBackPressed();
            }
        });
        //取消按钮点击响应
        dialog.setCancelButton(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on both key down and key up, so the hardware key never leaves this
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
