/*
 * Shows a camera picture and lets the user drag a rectangle that becomes the device's motion-alarm
 * region. On create it plays a cached JPEG from the account's thumbnail directory when one exists.
 * Otherwise it connects to the live stream: it looks up the local network type, then the device
 * firmware parameters, then starts playback with a bind type derived from both, retrying no faster
 * than once a second. The first detail-stream callback snapshots a thumbnail, stops the live
 * stream and switches to the saved JPEG. Drag coordinates are scaled from screen to source
 * resolution, and the done button pushes them to the device and closes with result 100001.
 */
package com.pelrelio.activity.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import helpers.IpUtil;
import utils.NetworkUtils;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.dragView.dragScaleView;
import com.pelrelio.widget.img.AreaSetButton;
import com.pelrelio.widget.img.AreaSetView;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmNetTypeInfo;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.sysInterface.INordaRenCtrl;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.OnGlRegionChangeListener;
import com.nordaren.core.view.decoderView.XmGlView;

import app.files.StoragePaths;
import dao.DeviceDaoProvider;
import util.DeviceHelper;
import util.ToastUtil;
import handler.WeakHandler;
import logging.Logger;
import listener.ErrorCodeListener;

import java.io.File;

/**
 * 警报区域设置界面
 */
@Deprecated
public class AlarmAreaSetShowActivity extends BaseActivity implements ErrorCodeListener, OnGetDetailStreamListener {
 
    /**
     * Used only to check for an available network before each stream attempt, including retries.
     */
    private DeviceHelper networkChecker;
    private IXmRealplayCameraCtrl realplayCtrl;
    private IXmFilePlayCtrl filePlayCtrl;
    /**
     * Read from the "device_camera_id" extra, defaulting to 0. It keys the device lookup, the info
     * manager, the database row and the thumbnail file name.
     */
    private int cameraId;
    private FrameLayout playContainer;
    /**
     * Comes from the "param" extra and may be null. It is then fetched from the device when the
     * user saves. It is read in both coordinate directions.
     */
    private XmMotionParam motionParam;
    private IXmGlView glView;
    private XmDevice device;
    private IDeviceDao deviceDao;
    private DbXmDevice dbDevice;
    private dragScaleView dragView;
    /**
     * Holds left, top, right and bottom in source pixels, followed by the source width and height.
     * This matches the six-entry region array that saveRegion builds. It stays all zeros until the
     * drag listener fires after a source size is known.
     */
    private float[] regionValues = new float[6];
    private int[] sizeBuffer = new int[2];
    /**
     * Set by onGlRegionSize. Both stay zero until the GL view reports a decoded size, and the drag
     * listener checks for that.
     */
    private int sourceWidth, sourceHeight;
    /**
     * Display size captured in onCreate. It is the coordinate space of the drag view in both
     * scaling directions.
     */
    private int screenWidth, screenHeight;
    private AreaSetButton doneButton;
    private AreaSetView areaSetView;
    private boolean areaFlag = false;
    private boolean areaShown = false;
    private RelativeLayout remindLayout;
    private IXmInfoManager infoManager;

    //判断是否有静态图
    private boolean hasAlarmJpg() {
        // Returns false without a logged-in account. Otherwise it checks the same
        // "<thumbnailDir>/<cameraId>.jpg" path that saveThumbnail writes, so a snapshot taken once
        // lets later visits skip the live stream.
        XmAccount pCurAccount = xmSystem.xmGetCurAccount();
        if (pCurAccount == null) {
            return false;
        }
        String mImgPath = StoragePaths.getThumbnailDirFor(pCurAccount.getmUserId()) + File.separator + cameraId + ".jpg";
        return new File(mImgPath).exists();
    }

    //请求motionParams数据
    private void requestMotionParams() {
        // On success the fetched params replace motionParam and are pushed straight back to the
        // device unchanged. Failures are routed to dispatchEvent.
        infoManager.xmGetMotionParams(new OnXmListener<XmMotionParam>() {
            @Override
            public void onSuc(XmMotionParam param) {
                motionParam = param;
                pushMotionParams();
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                dispatchEvent(errInfo.errId, errInfo.errCode);
            }
        });
    }

    private void initViews() {
        // The back, next and done clicks are handled in onViewClicked.
        findViewByIdWithClick(R.id.back);
        findViewByIdWithClick(R.id.area_set_next);
        findViewByIdWithClick(R.id.btn_area_set_done);

        doneButton = (AreaSetButton) findViewById(R.id.btn_area_set_done);
        areaSetView = (AreaSetView) findViewById(R.id.area_set_outview);

        remindLayout = (RelativeLayout) findViewById(R.id.remind);
        // Tapping the reminder overlay does the same as the next button: it hides the reminder and
        // reveals the area-setting view.
        remindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaSetView.setVisibility(View.VISIBLE);
                remindLayout.setVisibility(View.GONE);
                areaShown = true;
            }
        });
        //创建播放View

        playContainer = (FrameLayout) findViewById(R.id.play_container);
        // The GL view is created in code and added to the container. Playback targets this view,
        // and regionListener (initialised at construction) receives its source-size reports.
        glView = new XmGlView(this, null);
        glView.setOnGlRegionChangeListener(regionListener);
        playContainer.addView((View) glView);

        if (motionParam != null) {
            int x1 = motionParam.getRegion()[0];
            int y1 = motionParam.getRegion()[1];
            int x2 = motionParam.getRegion()[2];
            int y2 = motionParam.getRegion()[3];
            int b1X = motionParam.getPanoranic()[0];
            int b1Y = motionParam.getPanoranic()[1];
            int b2X = motionParam.getPanoranic()[2];
            int b2Y = motionParam.getPanoranic()[3];
        }
        dragView = (dragScaleView) findViewById(R.id.dragView);
        // Converts drag-view edges from screen pixels to source pixels. For example, with
        // screenWidth 1080 and sourceWidth 1920, left 540 becomes 540 / 1080 × 1920 = 960.
        dragView.setLocationListener(new dragScaleView.LocationListener2() {
            //将屏幕上的坐标换算为视频源分辨率下的坐标
            @Override
            public void onLocationChanged(int left, int top, int right, int bottom) {
                // Before a source size is known, every value would scale to zero. The array is
                // left untouched in that case, so entries 4 and 5 are only ever written as
                // non-zero sizes.
                if (sourceHeight != 0 && sourceWidth != 0) {
                    regionValues[0] = (float) left / screenWidth * sourceWidth;
                    regionValues[1] = (float) top / screenHeight * sourceHeight;
                    regionValues[2] = (float) right / screenWidth * sourceWidth;
                    regionValues[3] = (float) bottom / screenHeight * sourceHeight;

                    regionValues[4] = sourceWidth;
                    regionValues[5] = sourceHeight;
                }

            }
        });
    }

    //GL Region改变监听器
    private class RegionChangeListener implements OnGlRegionChangeListener {
        @Override
        public void onGlOriginRegion() {

        }

        @Override
        public void onGlRegionChange(int i, int i1, int i2, int[] ints, int[] ints1, float[] floats, float[] floats1) {

        }

        /**
         * Runs when the GL view reports the decoded picture size. The stored region is mapped back
         * onto the drag view only when both the params and the drag view exist.
         */
        @Override
        public void onGlRegionSize(int width, int height) {
            sourceWidth = width;
            sourceHeight = height;

            boolean flag = (motionParam != null) && dragView != null;
            if (flag) {
                // The view updates are posted through handler rather than applied inside the GL
                // callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each edge is divided as a float before scaling, so small ratios do not
                        // truncate to zero. For example, region[0] 960 with sourceWidth 1920 and
                        // screenWidth 1080 gives 0.5 × 1080 = 540.
                        int left = (int) (((float) (motionParam.getRegion()[0]) / sourceWidth) * screenWidth);

                        int top = (int) (((float) (motionParam.getRegion()[1]) / sourceHeight) * screenHeight);

                        int right = (int) (((float) (motionParam.getRegion()[2]) / sourceWidth) * screenWidth);

                        int bottom = (int) (((float) (motionParam.getRegion()[3]) / sourceHeight) * screenHeight);
                        // A stored region that starts at the origin and reaches the full screen
                        // width and height is treated as the full-frame value. Each edge is pulled
                        // in by 10 px so the box borders stay visible on screen.
                        if (left == 0 && top == 0 && right >= screenWidth && bottom >= screenHeight) {
                            //这种情况说明返回的是默认值，默认会把整个大小设置好，所以，为了方便看的清楚，我们把最小的地方给减点喽
                            left += 10;
                            top += 10;
                            right -= 10;
                            bottom -= 10;
                        }
                        // The done button becomes visible only here. Saving is therefore possible
                        // only after a size report while motion params are present.
                        dragView.setRegion(left, top, right, bottom);
                        doneButton.setVisibility(View.VISIBLE);

                    }
                });
            }
        }
    }

    /**
     * Initialised with the activity, so it already exists when initViews attaches it to the GL
     * view.
     */
    private RegionChangeListener regionListener = new RegionChangeListener();

    /**
     * 开始播放
     */
    private void startCamera(int bindIpType) {
        // The start time lets the error path enforce the minimum retry interval measured from this
        // attempt.
        final long connectTime = System.currentTimeMillis();
        realplayCtrl.xmStart(glView, cameraId, bindIpType, new OnXmStartResultListener() {
            @Override
            public void onStartErr(XmErrInfo xmErrInfo) {
                // If the user backed out of the loading dialog, a start error ends the screen
                // instead of retrying.
                if (loadingCancelled) {
                    closeLoadingDialogFor(loadingListener);
                    onBackPressed();
                    //如果是提前取消，就不处理直接退出
                } else if (xmErrInfo.errCode == 12005L) {
                    //离线
                    ToastUtil.show(getContext(), R.string.camera_is_not_online);
                    closeLoadingDialogFor(loadingListener);
                    onBackPressed();
                } else {
                    // Any other error restarts the whole chain through startRealStream on the
                    // worker handler, including the network check and the bind-type lookup.
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            startRealStream();
                        }
                    };
                    long nowTime = System.currentTimeMillis();
                    int minDelayTime = 1000;//最小重连间隔
                    //每次重连间隔不少于1秒
                    long delayTime = nowTime - connectTime;
                    if (delayTime < minDelayTime) {
                        workerHandler.postDelayed(task, minDelayTime - delayTime);
                    } else {
                        workerHandler.post(task);
                    }
                }
            }

            @Override
            public void onStartSuc(boolean bPlayVoice, int bindIp, int streamID) {
                //开启成功，保存streamID，关掉loading，需要时关闭声音
                streamHandle = streamID;
                closeLoadingDialogFor(loadingListener);
                if (bPlayVoice) {
                    realplayCtrl.closePlayAudio();
                }
            }
        });
    }

    /**
     * 获取视频流
     */
    private void startRealStream() {
        // Starts playback in three asynchronous steps: local network type, then device firmware
        // params, then startCamera on the UI handler. Without a network it closes the loading
        // dialog and leaves.
        Logger.d("XmStartLife", "---realStartCamera-----");

        if (!networkChecker.isHaveAvailableNet()) {
            closeLoadingDialogFor(loadingListener);
            onBackPressed();
            return;
        }

        //先获取所在网段
        xmSystem.xmGetLocalNetType(new OnXmListener<XmNetTypeInfo>() {
            @Override
            public void onSuc(XmNetTypeInfo xmNetTypeInfo) {
                final int localNetType = xmNetTypeInfo.getNet_type();
                //再获取设备返回的网络环境配置参数
                xmSystem.xmGetInfoManager(cameraId).xmGetFwParams(new OnXmListener<XmFwParams>() {
                    @Override
                    public void onSuc(XmFwParams xmFwParams) {
                        // The firmware's first value is an integer IP address. Converting it to
                        // text lets xmSystem classify the remote network, and NetworkUtils
                        // combines that with the local type into a bind code.
                        String ipInfo = IpUtil.intToIp(xmFwParams.getValue1());
                        int remoteNetType = xmSystem.getNetTypeByIp(ipInfo);
                        final int bindIpType = NetworkUtils.getNetTypeCode(localNetType, remoteNetType);
                        //开始播放
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                startCamera(bindIpType);
                            }
                        });
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        //失败后以0方式播放
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                startCamera(0);
                            }
                        });
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                //失败后以0方式播放
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startCamera(0);
                    }
                });
            }
        });
    }

    /**
     * The back key on the loading dialog only sets a flag. The flow reacts on the next start error
     * in startCamera.
     */
    private class LoadingCancelListener implements LoadingDialog.KeyBackListener {
        @Override
        public void onKeyBack(LoadingDialog activity) {
            loadingCancelled = true;
        }
    }

    //确认修改本地算法设置的alarm区域
    private void saveRegion() {
        // Floats are truncated to ints. The array keeps the same six-slot layout as regionValues,
        // four edges and then the source size.
        int[] region = new int[6];
        for (int i = 0; i < regionValues.length; i++) {
            region[i] = (int) regionValues[i];
        }
        if (motionParam != null) {
            motionParam.setRegion(region);
            // Keeps the first two panoramic entries and zeroes the last two.
            motionParam.setPanoranic(motionParam.getPanoranic()[0], motionParam.getPanoranic()[1], 0, 0);
            pushMotionParams();
        } else {
            // Without params, it fetches them from the device; pushMotionParams then sends them as
            // received.
            requestMotionParams();
        }
    }

    //提交修改后的算法设置
    private void pushMotionParams() {
        // Sends the current motionParam. On success it posts a toast, sets result 100001 and
        // finishes on the UI handler.
        infoManager.xmSetMotionParams(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                int p1 = motionParam.getRegion()[0];
                int p2 = motionParam.getRegion()[1];
                int p3 = motionParam.getRegion()[2];
                int p4 = motionParam.getRegion()[3];
                int p5 = motionParam.getRegion()[4];
                int p6 = motionParam.getRegion()[5];
                int p7 = motionParam.getPanoranic()[0];
                int p8 = motionParam.getPanoranic()[1];
                int p9 = motionParam.getPanoranic()[2];
                int p10 = motionParam.getPanoranic()[3];
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(getContext(), R.string.reconnect_camera_suc);
                        setResult(100001);
                        finish();
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                // A generic failure toast appears only when dispatchEvent returns false.
                if (!dispatchEvent(errInfo.errId, errInfo.errCode)) {
                    ToastUtil.show(AlarmAreaSetShowActivity.this, R.string.operate_err);
                }
            }
        }, motionParam);
    }

    /**
     * Used only to post runnables onto its thread. handleMessage just delegates to the parent.
     */
    private ActivityHandler uiHandler = new ActivityHandler(this);

    private class ActivityHandler extends WeakHandler<AlarmAreaSetShowActivity> {

        public ActivityHandler(AlarmAreaSetShowActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(AlarmAreaSetShowActivity activity, Message msg) {
            super.handleMessage(activity, msg);
        }
    }

    @Override
    protected void onViewClicked(int id) {
        // Back, next and done are the only ids acted on. The done button triggers the
        // save-and-push sequence.
        if (id == R.id.back) {
            onBackPressed();
            finish();
            applyEnterTransition();
        } else if (id == R.id.area_set_next) {
            areaSetView.setVisibility(View.VISIBLE);
            remindLayout.setVisibility(View.GONE);
            areaShown = true;
        } else if (id == R.id.btn_area_set_done) {
            saveRegion();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Always stops JPEG playback with the current handle, which is still -1 if no JPEG was
        // started. Error paths reach this too, because they call onBackPressed.
        filePlayCtrl.stopJpg(alarmJpgHandle);
    }

    private OnSecurityListener securityListener = new OnSecurityListener() {
        @Override
        public void onSecurityNotify(XmSecurityEvent xmSecurityEvent) {
            // Every security event from the realplay controller is forwarded to the password
            // dialog logic.
            showSecurityDialog(realplayCtrl, xmSecurityEvent);
        }
    };
    private PwInfoDialog pwDialog = null;
    private boolean loadingCancelled = false;
    private LoadingCancelListener loadingListener = new LoadingCancelListener();

    /**
     * 安全检查处理
     */
    private void showSecurityDialog(INordaRenCtrl xmMcamera, final XmSecurityEvent securityEvent) {
        // The showing check runs both before and after posting, because several events may be
        // queued before the dialog appears.
        if (pwDialog != null && pwDialog.isShowing()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pwDialog != null && pwDialog.isShowing()) {
                    return;
                }
                // The dialog is built once and reused. Confirm hands the typed password to the
                // controller that raised the event, and cancel leaves the screen.
                if (pwDialog == null) {
                    pwDialog = new PwInfoDialog(getContext());
                    pwDialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
                        @Override
                        public void onConfirm() {
                            String psw = pwDialog.getPassword();
                            xmMcamera.setSecurityPsw(psw);
                        }
                    });
                    pwDialog.setCancelable(false);
                    pwDialog.setCancelButton(R.string.cancel, new DialogCancelListener() {
                        @Override
                        public void onCancel() {
                            onBackPressed();
                        }
                    });
                }
                // The input is cleared on each event, so a rejected password is not shown again.
                pwDialog.setInputText("");

                // Types 2, 3 and 4 pick a tip, and type 0 closes the dialog. Any other type shows
                // the dialog with whatever tip it last had.
                if (securityEvent.getmEventType() == 2) {
                    pwDialog.setTip(true, R.string.play_file_default_psw_err);
                } else if (securityEvent.getmEventType() == 3) {
                    pwDialog.setTip(true, R.string.device_encryption_enter_psw);
                } else if (securityEvent.getmEventType() == 4) {
                    //再次确认密码错误
                    pwDialog.setTip(true, R.string.incorrect_password);
                } else if (securityEvent.getmEventType() == 0) {
                    //安全认证完成
                    pwDialog.dismiss();
                    return;
                }
                pwDialog.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_area_set_show);

        //检查账号是否已经退出
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }

        initWorkerHandler();

        setFullScreen(false);

        this.networkChecker = new DeviceHelper(this);

        realplayCtrl = xmSystem.xmGetRealplayController();
        // The stream and security listeners are registered before playback starts. onDestroy
        // removes both.
        realplayCtrl.setOnGetDetailStreamListener(this);
        realplayCtrl.xmAddSecurityListener(securityListener);

        Intent intent = getIntent();
        cameraId = intent.getIntExtra("device_camera_id", 0);

        deviceDao = DeviceDaoProvider.getDeviceDao(this);
        XmAccount account = xmSystem.xmGetCurAccount();
        if (account == null) {
            finish();
            return;
        }
        dbDevice = deviceDao.queryByKey(account.getmUserId(), cameraId);

        // May be null when the launching intent carried no params.
        motionParam = (XmMotionParam) getIntent().getSerializableExtra("param");
        infoManager = xmSystem.xmGetInfoManager(cameraId);

        filePlayCtrl = xmSystem.xmGetFilePlayController();
        filePlayCtrl.setCurCameraId(cameraId);
        device = xmSystem.xmFindDevice(cameraId);

        WindowManager wm = this.getWindowManager();

        // The screen size is captured before initViews and playback start, because both scaling
        // paths read it.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        initViews();

        if (hasAlarmJpg()) {
            //如果有静态底图，就采用静态底图播放
            int jpgStreamHandle = -1;
            if (filePlayCtrl != null) {
                String mImgPath = StoragePaths.getThumbnailDirFor(xmSystem.xmGetCurAccount().getmUserId()) + File.separator + cameraId + ".jpg";
                // playAlarmJpg returns a playback handle. A value of 0 or less is treated as
                // failure and falls back to the live stream.
                jpgStreamHandle = filePlayCtrl.playAlarmJpg(cameraId, glView, mImgPath);
            }
            if (jpgStreamHandle <= 0) {
                startCameraFlow();
            } else {
                alarmJpgHandle = jpgStreamHandle;
            }
        } else {
            startCameraFlow();
        }
        // Registers this activity for error codes. onErrorCode handles none of them.
        addEventListener(this);
    }

    private boolean cancelled = false;

    /**
     * 开始连接摄像机
     */
    private void startCameraFlow() {
        // When the device is unknown, a toast is shown and nothing starts: no loading dialog and
        // no stream.
        if (device == null) {
            ToastUtil.showText(this, "设备不存在！");
            return;
        }
        // The cancel flag is reset before the loading dialog appears, so an earlier back press
        // does not abort this attempt.
        loadingCancelled = false;
        showLoadingDialogWithCancel(loadingListener);
        startRealStream();
    }

    private int streamHandle;

    /**
     * 关闭视频
     */
    private void stopPlayback() {
        // xmStop is called only while the controller reports playback, using the handle saved in
        // onStartSuc.
        if (realplayCtrl != null && (realplayCtrl.isPlaying())) {
            realplayCtrl.xmStop(streamHandle);
        }
    }

    /**
     * Makes the thumbnail capture happen at most once per activity, whatever number of stream
     * callbacks arrive.
     */
    private boolean streamRequested = false;

    //流回调
    @Override
    public void onGetDetailStream(int hd, int i1, int code) {
        // Callbacks whose second argument is 1 are ignored. The first callback with any other
        // value triggers the snapshot, passing the vertical-screen feature flag as the orientation
        // argument.
        if ((i1 != 1) && !streamRequested) {
            streamRequested = true;
            //成功从设备端获取到视频流时，对播放的画面进行截图存储。
            saveThumbnail(xmSystem.xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId));
        }
    }

    //静态图播放句柄，默认为-1
    private int alarmJpgHandle = -1;

    //保存一张缩略图到本地
    private void saveThumbnail(final boolean isH) {
        // Needs live playback and a logged-in account. The snapshot is written as "<cameraId>.jpg"
        // in the account's thumbnail directory, the path hasAlarmJpg checks.
        if (!realplayCtrl.isPlaying()) {
            return;
        }
        final XmAccount account = xmSystem.xmGetCurAccount();
        if (account == null) {
            return;
        }
        final String dirPath = StoragePaths.getThumbnailDirFor(account.getmUserId());
        final String filePath = cameraId + ".jpg";
        realplayCtrl.xmThumbnail(dirPath, cameraId + "_thumbail.jpg", filePath, isH, new OnXmListener<String>() {
            @Override
            public void onSuc(String s) {
                String imgPath = dirPath + File.separator + filePath;
                File file = new File(imgPath);
                // Only a snapshot that actually exists on disk switches the view. The live stream
                // is stopped first, and the JPEG is then played into the same GL view.
                if (file.exists()) {
                    //成功获取到后，将流停止播放。
                    if (realplayCtrl.isPlaying()) {
                        realplayCtrl.xmStop(streamHandle);
                    }
                    int jpgHandle = filePlayCtrl.playAlarmJpg(cameraId, glView, imgPath);
                    Logger.d("Thumbnail", "---playJpg bres--- " + jpgHandle);
                    // A failed JPEG start leaves the screen, and the database is not updated in
                    // that case.
                    if (jpgHandle <= 0) {//播放图片，理论上是不会出现问题，只有在没图片时才会。
                        int cameraId = AlarmAreaSetShowActivity.this.cameraId;
                        AlarmAreaSetShowActivity.this.onBackPressed();//播放图片出错，这里就退出
                        return;
                    }
                    alarmJpgHandle = jpgHandle;
                    //保存该图片到数据库中。下次直接取缩略图即可。
                    if (deviceDao != null) {
                        XmAccount account1 = xmSystem.xmGetCurAccount();
                        if (account1 != null) {
                            dbDevice = deviceDao.queryByKey(account1.getmUserId(), cameraId);
                            if (dbDevice == null) {
                                dbDevice = new DbXmDevice(account1.getmUserId(), cameraId, "", 1);
                                dbDevice.setScreenBand(true);
                            }
                            dbDevice.setTinyImgFilePath(s);
                            deviceDao.insertOrUpdate(dbDevice);
                        }
                    }
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {

            }
        });
    }

    @Override
    public void onGetStream() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed first, then the live stream and any playing JPEG are stopped, then
        // the GL and drag views are released.
        if (realplayCtrl != null) {
            realplayCtrl.setOnGetDetailStreamListener(null);
            realplayCtrl.xmRemoveSecurityListener(securityListener);
        }
        stopPlayback();
        if (filePlayCtrl != null && filePlayCtrl.isJpgPlaying()) {
            filePlayCtrl.stopJpg(alarmJpgHandle);
        }

        if (glView != null) {
            //重要，释放图片
            glView.clearImg();
            //释放底层播放器绑定
            glView.onDestory();
        }

        if (dragView != null) {
            //释放资源
            dragView.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The GL view is paused and resumed alongside the activity.
        if (glView != null) {
            glView.onPause();
        }
    }

    @Override
    public boolean onErrorCode(int errId, int errCode) {
        // Returns false for every code, so this screen handles none of them itself.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (glView != null) {
            glView.onResume();
        }
    }
}
