/*
 * Plays one camera's recordings, picked by the "ID" extra: device files go through the playback
 * controller and cloud files through the file-play controller, and both are drawn in one GL view.
 * The timeline fragment calls playFile, playNextFile, playFiles and stopPlay here. A one-permit
 * semaphore keeps a single start attempt in flight until a callback or StartPlaybackCallback
 * releases it. Controller and system events, such as password prompts, stream rates, disconnects,
 * renames and Wi-Fi changes, are posted to handlers before they touch views. exitPlayback sets
 * stopping and userStopped, which make the start paths refuse work and make late successes stop
 * their stream.
 */
package com.pelrelio.activity.play;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.WifiStateBroadcastReciever;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.myutil.OrientationUtils;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.editview.AutoScrollTextView;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.INordaRenCtrl;
import com.nordaren.core.sysInterface.INordaRenRecordCtrl;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmSecurityPlayCtrl;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.OnGlLensRotateChangeListener;
import com.nordaren.core.view.decoderView.OnGlModelEnableListener;
import com.nordaren.core.view.decoderView.StreamRateTimer;
import com.nordaren.core.view.decoderView.XmGlView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import bus.EventBus;
import listener.ErrorCodeListener;
import dao.DeviceDaoProvider;
import event.CaptureEvent;
import common.CacheUtil;
import app.files.StoragePaths;
import handler.WeakHandler;
import listener.DebugListener;
import listener.DevDeleteListener;
import listener.DevRenameListener;
import listener.FFmpegDecodeErrListener;
import listener.PlayDisconnectListener;
import listener.RealPlayWanToLanListener;
import logging.Logger;
import media.MediaDeleter;
import app.module.ModuleManager;
import app.module.ModuleType;
import app.module.StringPair;
import permission.DeviceConnector;
import permission.DeviceConnector.PermissionType;
import timer.CountdownTimer;
import util.ActivityUtils;
import util.DeviceHelper;
import util.StringUtils;
import util.ToastUtil;

public class CloudPlayBackActivity extends BaseActivity implements ErrorCodeListener, RemoteFileActionListener, OnStreamRateListener, XmSysDataDef.XmPlaybackPosCallback,
        DebugListener, OnXmRecordEventListener, OnGetDetailStreamListener, OnGlLensRotateChangeListener {

    // UI Component
    private FrameLayout playContainerOuter;
    /**
     * Holds the GL view at full size. The surrounding playContainerOuter is the box that switches
     * between the saved portrait params and full-screen landscape params, and layout passes of
     * this container drive updateGlLayout.
     */
    private FrameLayout playContainer;
    private FrameLayout ctrlContainer;
    private FrameLayout timeLineContainer;
    private TextView mainStreamRateText, audioStreamRateText;
    private RelativeLayout titleBar;
    private FrameLayout captureLayout, modelLayout;
    /**
     * Taken in initGlView from playContainerOuter before any rotation, so onConfigurationChanged
     * can put the portrait layout back; landscape gets fresh MATCH_PARENT params each time
     * instead.
     */
    private RelativeLayout.LayoutParams portraitLayoutParams;
    private PwInfoDialog permissionDialog;
    private RelativeLayout.LayoutParams landscapeLayoutParams;
    private PwInfoDialog wifiChangedDialog;
    private ImageButton securityOkButton;
    private EditText securityInput;
    private ViewGroup securityInputLayout;
    private ImageView titleIcon;
    private PlayRootFrameLayout rootContainer;
    private FrameLayout encryptionTipLayout;
    private AutoScrollTextView encryptionText;
    private ImageButton modelSwitchButton;
    LinearLayout streamRateLayout;

    // UI Component (Fragment)
    private FragmentManager fragmentManager;
    private XmPlayCtrlFragment playCtrlFragment;
    XmTimeLineFragment timeLineFragment;

    // Data
    private XmAccount account;
    private XmDevice device;
    private DbXmDevice dbDevice;
    private IDeviceDao deviceDao;
    /**
     * One object receives rename, delete, play-disconnect and WAN-to-LAN events, and the same
     * instance has to be passed to the matching unregister calls in unregisterListeners.
     */
    private DeviceEventListener sysEventListener = new DeviceEventListener();

    // Settings
    private boolean screenBandOn;

    // Playback Control
    IXmPlaybackCameraCtrl playbackCtrl;
    private IXmFilePlayCtrl filePlayCtrl;
    /**
     * True from the moment a capture is issued until CaptureResultListener reports success or
     * failure, so repeated taps cannot start overlapping captures. It is cleared at once when
     * neither controller is playing.
     */
    private boolean capturing = false;
    /**
     * Set by every security or file-read event and cleared only by an event of type 0. While it is
     * set, the record button only stops a running recording and never starts one.
     */
    private boolean passwordShowing = false;
    /**
     * Set when playFile or playFiles issues a start, and cleared when onGetDetailStream reports a
     * type-0 stream.
     */
    private boolean streaming = false;
    /**
     * Once decodeErrListener sets this, nothing here clears it. Every title update checks it, so
     * the red warning stays in the title bar.
     */
    private boolean decodeSlow = false;

    // Lens Rotation
    private boolean lensRotateCamera = false;
    /**
     * Last angle reported through OnLensRotate. On a lens-rotate camera an angle of 270 makes both
     * captures and recordings mirrored; the value stays 0 when the feature is absent, because the
     * listener is then not installed.
     */
    private float lensAngle;
    ImageView exitFullImage, fullscreenImage;
    FrameLayout lpShowLayout;

    // OpenGL View
    private IXmGlView glView;

    // Network
    private DeviceHelper netHelper;
    private WifiStateBroadcastReciever wifiReceiver;
    /**
     * SSID seen at onCreate and after each reported change. A connection event whose SSID differs
     * from it raises the Wi-Fi dialog.
     */
    private String currentWifiName;

    // Encryption Tip
    boolean timerStarted;
    /**
     * Created once by showEncryptionTip; onDestroy stops it if the tip is still running.
     */
    EncryptionTipTimer encryptionTimer;

    /**
     * Codes PlaybackHandler understands: lock to portrait, hand orientation back to the sensor,
     * and restore the title once a stream is up.
     */
    static final int MSG_PORTRAIT = 100;
    static final int MSG_SENSOR = 101;
    static final int MSG_STREAM_OK = 102;
    private int cameraId;
    /**
     * True for the two vertical layouts chosen in onCreate. It decides whether the fullscreen
     * button rotates the screen or only hides the controls, and which time offset the GL view
     * gets.
     */
    private boolean verticalScreen = true;
    /**
     * Next display mode for sWitchModelFunction. It is taken modulo 5, so the modes run 1, 2, 3,
     * 4, 0 and then repeat.
     */
    int modelIndex = 1;

    /**
     * Most controller callbacks post their view changes through this handler, and PlaybackHandler
     * also processes the MSG_ codes sent to it.
     */
    Handler uiHandler = new PlaybackHandler(this);


    /**
     * Device playback security prompts. ownerAccount is passed as false here, so a type-2 event
     * always gets the play_file_default_psw_err hint.
     */
    private OnSecurityListener securityListener = new OnSecurityListener() {
        @Override
        public void onSecurityNotify(XmSecurityEvent pEvent) {
            handleSecurityEvent(playbackCtrl, pEvent, false);
        }
    };
    /**
     * Cloud file-read prompts, handled by handleFileReadEvent with the file controller as the
     * target of the entered password.
     */
    private OnXmFileReadListener fileReadListener = new OnXmFileReadListener() {
        @Override
        public void onFileReadEvent(XmFileReadEvent pEvent) {
            handleFileReadEvent(filePlayCtrl, pEvent);
        }
    };

    /**
     * Fires on every layout pass of playContainer, including the pass that updateGlLayout's own
     * setLayoutParams causes. updateGlLayout only writes when the wanted params differ, which ends
     * that cycle.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updateGlLayout();
        }
    };

    // 解码过慢时在标题栏提示一次
    private FFmpegDecodeErrListener decodeErrListener = new FFmpegDecodeErrListener() {
        // The flag is set on the reporting thread before the post, so later reports return early
        // even if the first title change has not run yet. The title text shrinks to size 12 and
        // turns red.
        @Override
        public void onDecodeErr(int errType, int errValue) {
            if (decodeSlow) {
                return;
            }
            decodeSlow = true;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    TextView title = (TextView) findViewById(R.id.tv_bar_title);
                    title.setTextSize(12.0F);
                    title.setText(R.string.decode_too_slow);
                    title.setTextColor(Color.RED);
                }
            });
        }
    };

    /**
     * Only rows for this cameraId matter. An update is applied only once glView exists, because
     * refreshBand draws on it; inserts are ignored, and deleting this camera's row leaves the
     * screen.
     */
    IDeviceDao.OnDevDbChangeListener dbChangeListener = new IDeviceDao.OnDevDbChangeListener() {

        @Override
        public void onDbUpdate(DbXmDevice pDevice) {
            if (pDevice.getCameraId() == cameraId) {
                if (glView != null) {
                    dbDevice = pDevice;
                    refreshBand();
                }
            }
        }

        @Override
        public void onDbInsert(DbXmDevice pDevice) {

        }

        @Override
        public void onDbDelete(DbXmDevice pDevice) {
            if (pDevice.getCameraId() == cameraId) {
                exitPlayback();
            }
        }
    };

    // Stream Rate Sampling
    private long[] rxRates = new long[3];
    /**
     * rxRates holds the last three video rates and txRates the matching audio rates, as ring
     * buffers. rateSampleIndex is the next slot to overwrite, and rateSampleCount counts every
     * sample since the last reset.
     */
    private long[] txRates = new long[3];
    private int rateSampleCount = 0;
    private int rateSampleIndex = 0;

    /**
     * Receives the activity with each message and handles the three MSG_ codes; any other code
     * falls through to the empty default.
     */
    private static class PlaybackHandler extends WeakHandler<CloudPlayBackActivity> {
        PlaybackHandler(CloudPlayBackActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(CloudPlayBackActivity activity, Message msg) {
            switch (msg.what) {
                case MSG_PORTRAIT:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return;
                case MSG_SENSOR:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);// 传感器控制横竖屏
                    return;
                case MSG_STREAM_OK:// 取到流则正常显示标题
                    // Keeps the decode warning if one is shown, and re-runs the control fragment's
                    // initView each time a stream comes up.
                    if (!activity.decodeSlow) {
                        activity.setTitleWithBack(activity.getDeviceTitle());
                    }
                    activity.playCtrlFragment.initView();
                    return;
                default:
            }
        }
    }

    /**
     * Runs after findViews, since it uses playContainer, playContainerOuter and modelLayout. It
     * creates the glView that every start path hands to the controllers.
     */
    private void initGlView() {
        setTitleWithBack(getDeviceTitle());
        lpShowLayout = (FrameLayout) findViewById(R.id.fl_lp_show);
        fullscreenImage = (ImageView) findViewByIdWithClick(R.id.img_fullscreen);
        exitFullImage = (ImageView) findViewByIdWithClick(R.id.img_exitfull);

        glView = new XmGlView(this, null);
        // Relies on xmFindDevice(cameraId) being non-null; onCreate has already finished the
        // activity when the device lookup fails.
        glView.setDeviceType(xmSystem.xmFindDevice(cameraId).getmDevType());
        findViewByIdWithClick(R.id.btn_play_model_switch);
        findViewByIdWithClick(R.id.play_model_ly);

        findViewByIdWithClick(R.id.btn_calibrate);
        findViewByIdWithClick(R.id.btn_ptzangel);
        findViewByIdWithClick(R.id.ipc_calibrate_ly);
        findViewByIdWithClick(R.id.btn_light);
        findViewByIdWithClick(R.id.img_exit_full);
        // Vertical layouts hide this button.
        if (verticalScreen) {
            findViewByIdWithClick(R.id.btn_hide_icon).setVisibility(View.GONE);
        }

        // The GL view reports whether display modes are available, and the answer is posted to the
        // UI thread to show or hide the mode switch.
        glView.setOnGLModelEnableListener(new OnGlModelEnableListener() {
            @Override
            public void onGlModelEnable(final boolean b) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (b) {
                            modelLayout.setVisibility(View.VISIBLE);
                        } else {
                            modelLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });

        // Hardware acceleration is switched on for the window before the GL view is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        playContainer.addView((View) glView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        playContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Captured here, before any rotation, so the portrait params can be restored later.
        portraitLayoutParams = (RelativeLayout.LayoutParams) playContainerOuter.getLayoutParams();
        landscapeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        findViewByIdWithClick(R.id.play_capture_ly);
        findViewByIdWithClick(R.id.btn_land_play_capture);
        // The vertical layouts and the standard layout pass different time offsets to the GL view.
        if (verticalScreen) {
            glView.setTimeOffinchY("0.43");
        } else {
            glView.setTimeOffinchY("0.15");
        }
        // The lens-rotate listener is installed only for cameras with that feature. Otherwise it
        // is cleared and lensAngle keeps its default of 0.
        if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, cameraId)) {
            glView.setOnGlLensRotateChangeListener(this);
        } else {
            glView.setOnGlLensRotateChangeListener(null);
        }

    }


    private String getDeviceTitle() {
        String ret = "";
        if (device != null) {
            if (device.getmOwnerType() != 3) {
                String name = device.getmName();

                if (device.getmOwnerType() == 1) {
                    int index = 0;
                    for (int i = 0; i < name.length(); i++) {
                        if (name.charAt(i) == '@') {
                            index = i;
                            break;
                        }
                    }
                    if (index != 0) {
                        name = name.substring(0, index);
                    }
                }
                ret = name;
            } else if (dbDevice != null) {
                ret = dbDevice.getName();
            }
        }
        return ret;
    }

    private void findViews() {
        playContainerOuter = (FrameLayout) findViewById(R.id.play_playcontainer_outer);
        playContainer = (FrameLayout) findViewById(R.id.play_playcontainer);
        ctrlContainer = (FrameLayout) findViewById(R.id.play_ctrlcontainer);
        timeLineContainer = (FrameLayout) findViewById(R.id.play_timelinecontainner);
        mainStreamRateText = (TextView) findViewById(R.id.tv_main_streamrate);
        audioStreamRateText = (TextView) findViewById(R.id.tv_audio_main_streamrate);
        titleBar = (RelativeLayout) findViewById(R.id.play_titlebar);
        captureLayout = (FrameLayout) findViewById(R.id.play_capture_ly);
        modelLayout = (FrameLayout) findViewById(R.id.play_model_ly);
        securityOkButton = (ImageButton) findViewById(R.id.security_psw_sure);
        securityInput = (EditText) findViewById(R.id.play_security_input);
        securityInputLayout = (ViewGroup) findViewById(R.id.play_security_input_layout);
        titleIcon = (ImageView) findViewById(R.id.iv_title_icon);
        rootContainer = (PlayRootFrameLayout) findViewById(R.id.play_root_container);
        encryptionTipLayout = (FrameLayout) findViewById(R.id.fm_encryptionTip);
        encryptionText = (AutoScrollTextView) findViewById(R.id.tv_encryption);
        modelSwitchButton = (ImageButton) findViewById(R.id.btn_play_model_switch);
        streamRateLayout = (LinearLayout) findViewById(R.id.fl_main_streamrate);
    }

    /**
     * Reads the system auto-rotate setting, where 1 means on. If the setting is missing, the
     * exception is printed and the default 0 makes the result false.
     */
    public static boolean isAutoRotateEnabled(Context context) {
        boolean isRotate = false;
        int sensorStatus = 0;
        try {
            sensorStatus = Settings.System.getInt(context.getContentResolver(), "accelerometer_rotation");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (sensorStatus == 1)
            isRotate = true;
        return isRotate;
    }

    /**
     * Clears both ring buffers and counters, so the first sample after a stop or a new start is
     * averaged over one slot instead of being mixed with old rates.
     */
    public void resetStreamRate() {
        for (int i = 0; i < rxRates.length; i++) {
            rxRates[i] = 0;
            txRates[i] = 0;
        }
        rateSampleCount = 0;
        rateSampleIndex = 0;
    }

    /**
     * Takes a still from whichever controller is playing, checking device playback first and the
     * cloud file second. The name, folder, mirror flag and 720p flag are worked out first. The
     * capturing flag is set just before the call and cleared by CaptureResultListener.
     */
    private void capturePicture() {
        PermissionType type = PermissionType.Storage;
        // Without storage permission it requests it through connectDevice with request code 109
        // and returns, so nothing is captured on this tap.
        if (!DeviceConnector.hasPermission(this, type)) {
            connectDevice(this, type, 109, true);// 存储权限
            return;
        }

        // A capture already in flight swallows this tap.
        if (capturing) {
            return;
        }
        Time now = new Time();
        now.setToNow();
        // The name is built from local time fields, none zero-padded. Time.month is 0-based, hence
        // the +1, so May at 9:07:02 gives a name containing "5M" and ending in "9h7m2s.jpg".
        String imageName = now.year + "y" + (now.month + 1) + "M" + now.monthDay + "d" + now.hour + "h" + now.minute + "m" + now.second + "s" + ".jpg";

        XmAccount curAccount = xmSystem.xmGetCurAccount();
        if (curAccount == null) {
            return;
        }
        String name = curAccount.getmUsername();
        String filePath = StoragePaths.getCaptureDir(name);
        // Mirroring is on for vertical-screen-H cameras, and also for lens-rotate cameras whose
        // last reported angle is 270.
        boolean mirror = xmSystem.xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId);

        if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, cameraId) && lensAngle == 270) {
            mirror = true;
        }
        // Support HD levels 1 and 2 are passed as the 720p flag.
        boolean is720p = device.getSupportHDLevel() == 1 || device.getSupportHDLevel() == 2;
        capturing = true;
        Logger.d("PlaySem", "------mRealplayCtrl.isPlaying()6--------");
        // Device playback takes precedence. If neither controller is playing, the flag is released
        // at once so the next tap can capture.
        if (playbackCtrl.isPlaying()) {
            playbackCtrl.xmCapture(filePath, imageName, mirror, new CaptureResultListener(name), is720p);
        } else if (filePlayCtrl.isCloudFileplaying()) {
            filePlayCtrl.xmCapture(filePath, imageName, mirror, new CaptureResultListener(name), is720p);
        } else {
            capturing = false;
        }
    }

    /**
     * Needs playbackCtrl, filePlayCtrl and deviceDao already assigned, so onCreate calls it only
     * after setting them. It also starts the shared StreamRateTimer, which onDestroy releases.
     */
    private void registerListeners() {
        IXmSysEventDistributor dist = xmSystem.xmGetSysEventDistributor();
        dist.registerOnDevDeleteListener(sysEventListener);
        dist.registerOnDevRenameListener(sysEventListener);
        dist.registerOnPlayDisconnectListener(sysEventListener);
        dist.registerOnDebugListener(this);
        dist.registerOnRealPlayWanToLanListener(sysEventListener);
        dist.registerOnXmFFmpegDecodeErrListener(decodeErrListener);
        playbackCtrl.xmSetPlaybackCachePosListener(this);
        playbackCtrl.setOnGetDetailStreamListener(this);
        filePlayCtrl.setOnGetDetailStreamListener(this);
        StreamRateTimer.getInstance().addRateListener(this);
        StreamRateTimer.getInstance().start();
        playbackCtrl.reigsterOnXmRecordEventListener(this);
        filePlayCtrl.reigsterOnXmRecordEventListener(this);
        deviceDao.registerOnDbChangeListener(dbChangeListener);
        playbackCtrl.xmAddSecurityListener(securityListener);
        filePlayCtrl.registerFileReadListener(fileReadListener);
    }

    /**
     * The controller and DAO removals are null-checked because onCreate can finish before
     * assigning them, and onDestroy still calls this.
     */
    private void unregisterListeners() {
        IXmSysEventDistributor dist = xmSystem.xmGetSysEventDistributor();
        dist.unregisterOnDevDeleteListener(sysEventListener);
        dist.unregisterOnDevRenameListener(sysEventListener);
        dist.unregisterOnPlayDisconnectListener(sysEventListener);
        dist.unregisterRealPlayWanToLanListener(sysEventListener);
        dist.unregisterOnXmFFmpegDecodeErrListener(decodeErrListener);
        dist.unregisterOnDebugListener(this);
        if (playbackCtrl != null) {
            playbackCtrl.xmSetPlaybackCachePosListener(null);
            playbackCtrl.unregisterOnXmRecordEventListener(this);
            playbackCtrl.xmRemoveSecurityListener(securityListener);
            playbackCtrl.setOnGetDetailStreamListener(null);
        }
        if (filePlayCtrl != null) {
            filePlayCtrl.unregisterFileReadListener(fileReadListener);
        }
        if (deviceDao != null) {
            deviceDao.unregisterOnDbChangeListener(dbChangeListener);
        }
    }

    /**
     * Attached to the cancelable loading dialog of playFile and playNextFile. Pressing back marks
     * the start as user-stopped, so StartPlaybackCallback.onErr leaves the screen instead of
     * retrying, and the play methods' guards refuse new starts.
     */
    class LoadingBackKeyListener implements LoadingDialog.KeyBackListener {

        private LoadingBackKeyListener() {
        }

        @Override
        public void onKeyBack(LoadingDialog pDialog) {
            Logger.d("PlayIpc", "====deviceplayActivity==onBackKeyPress==");
            userStopped = true;
        }

    }

    /**
     * Set only by exitPlayback and never cleared here. Once it is set, the play methods refuse to
     * start, and a late StartPlaybackCallback.onSuc stops the stream it just opened.
     */
    boolean stopping = false;
    /**
     * Set by exitPlayback and by the loading dialog's back key; playFile resets it to false after
     * its guards pass.
     */
    boolean userStopped = false;
    /**
     * Counts start failures with code 12005 for the current playFile call. playFile resets it to
     * 0, and StartPlaybackCallback gives up once it has gone past 3.
     */
    int retryCount = 0;
    /**
     * Handle of the stream from a successful xmStartPlayback, stored by StartPlaybackCallback.
     * stopPlayback uses it to stop the stream and playNextFile to continue it; it is -1 until the
     * first success.
     */
    int playHandle = -1;
    /**
     * One permit, so only one start or continue attempt is in flight at a time. playFile,
     * playFiles and playNextFile take it with tryAcquire, and whichever callback or early return
     * ends the attempt releases it. Retries from StartPlaybackCallback keep it held.
     */
    Semaphore playSemaphore = new Semaphore(1);
    LoadingBackKeyListener loadingDialogListener = new LoadingBackKeyListener();

    /**
     * Reacts to Wi-Fi changes during playback by posting the dialog that offers to leave the
     * screen.
     */
    class WifiStateListener implements WifiStateBroadcastReciever.WifiStateCallback {

        @Override
        public void onWifiStateChanged(boolean enabled) {
            // Wi-Fi turning off only matters when no other network is available.
            if (!enabled && !netHelper.isHaveAvailableNet()) {
                Logger.d("onWifiEnableChanged", "onWifiEnableChanged");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showWifiChangedDialog();
                    }
                });
            }
        }

        @Override
        public void onWifiConnectionChanged(boolean connected) {
            // Any SSID different from the remembered one shows the dialog. The remembered name is
            // refreshed on the UI thread just before the dialog opens.
            if (!netHelper.getSsid().equals(currentWifiName)) {
                Logger.d("onWifiConnectivityChanged", "==onWifiEnableChanged changewifi");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        currentWifiName = netHelper.getSsid();
                        showWifiChangedDialog();
                    }
                });
            }
        }
    }


    /**
     * Built once on first use and reused. Touching outside does not dismiss it, and confirming
     * leaves the playback screen.
     */
    private void showWifiChangedDialog() {
        if (wifiChangedDialog == null) {
            wifiChangedDialog = new PwInfoDialog(this);
            wifiChangedDialog.initDialog();
            wifiChangedDialog.setCanceledOnTouchOutside(false);
            wifiChangedDialog.setContentText(R.string.wifi_state_change_when_play);
            wifiChangedDialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    exitPlayback();
                }
            });
        }
        wifiChangedDialog.show();
    }

    /**
     * Uses the screen_band_switch preference read in onCreate. It is called after db updates and
     * configuration changes so the GL view redraws the band.
     */
    private void refreshBand() {
        glView.showBand(screenBandOn);
    }

    /**
     * Shows the scrolling encryption tip at most once per activity, since timerStarted is never
     * cleared. The flag is set inside the posted runnable, on the UI thread.
     */
    private void showEncryptionTip() {
        if (timerStarted) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                encryptionText.init(getWindowManager());
                timerStarted = true;
                encryptionTipLayout.setVisibility(View.VISIBLE);
                encryptionTimer = new EncryptionTipTimer();
                encryptionTimer.start(1000, true);
            }
        });
    }

    /**
     * Each tick posts to the UI thread. On the second tick the text starts scrolling; on the
     * eleventh, the first above 10, scrolling stops, the tip hides and the timer stops itself.
     */
    private class EncryptionTipTimer extends CountdownTimer {

        int tickCount;

        public EncryptionTipTimer() {
            super(true, "CloudPlayBackEncryptionTimer");
        }

        @Override
        public void onTick() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tickCount++;
                    if (tickCount == 2) {
                        getOuter().encryptionText.startScroll();
                    }
                    if (tickCount > 10) {
                        getOuter().encryptionText.stopScroll();
                        encryptionTipLayout.setVisibility(View.GONE);
                        EncryptionTipTimer.this.stop();
                    }
                }
            });
        }

        final CloudPlayBackActivity getOuter() {
            return CloudPlayBackActivity.this;
        }
    }

    /**
     * Shows a white-tinted lock icon in the title bar; if the icon is already visible, nothing is
     * reset.
     */
    private void showEncryptionLock() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (titleIcon.getVisibility() == View.VISIBLE) {
                    return;
                }
                titleIcon.setVisibility(View.VISIBLE);
                titleIcon.setImageResource(R.drawable.encryption_lock);
                titleIcon.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_IN);
            }
        });
    }

    /**
     * Hides the lock icon when the stream reports no encryption.
     */
    private void hideEncryptionLock() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (titleIcon.getVisibility() == View.VISIBLE) {
                    titleIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Delegates to StringUtils.isValidPassword. A failing password keeps the input open and shows
     * a format toast.
     */
    private boolean checkPassword(String pwd) {
        return StringUtils.isValidPassword(pwd);
    }

    /**
     * Opens the password panel with a hint and an empty field, then binds the OK button to this
     * ctrl. With ownerAccount true the password goes to setOwnerAccount together with cameraId,
     * otherwise to setSecurityPsw. On success the keyboard and panel are hidden. Each call rebinds
     * the button, so only the latest ctrl receives the password.
     */
    private void showPasswordInput(final IXmSecurityPlayCtrl ctrl, final int hintRes, final boolean ownerAccount) {
        securityInputLayout.setVisibility(View.VISIBLE);
        securityInput.setHint(hintRes);
        securityInput.setText("");
        securityOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String pwd = securityInput.getText().toString();
                if (checkPassword(pwd)) {
                    if (!ownerAccount) {
                        ctrl.setSecurityPsw(pwd);
                    } else {
                        ctrl.setOwnerAccount(cameraId, pwd);
                    }
                    hideKeyboardFor(securityInput);
                    securityInputLayout.setVisibility(View.GONE);
                } else {
                    ToastUtil.show(getContext(), R.string.psw_format_error);
                }
            }
        });
    }

    private void showPasswordHint(final int hintRes) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                securityInput.setHint(hintRes);
            }
        });
    }

    /**
     * Maps security events onto the password panel. Types 2, 3 and 4 each ask for a password with
     * their own hint; type 0 means no prompt is needed and hides the panel; any other type only
     * sets passwordShowing. When the panel is already open, only the hint is swapped through
     * showPasswordHint, because showPasswordInput would clear what the user has typed. The hint is
     * left alone if it already matches.
     */
    private void handleSecurityEvent(final INordaRenCtrl ctrl, final XmSecurityEvent event, final boolean ownerAccount) {
        passwordShowing = true;
        int hintRes = 0;

        // For type 2 the hint depends on the account: decryption_fail for an owner request on a
        // non-local account, otherwise play_file_default_psw_err. A panel already showing
        // play_file_default_psw_err is left unchanged.
        if (event.getmEventType() == 2) {
            if (securityInputLayout.getVisibility() != View.VISIBLE) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ownerAccount && !account.isLocal()) {
                            showPasswordInput(ctrl, R.string.decryption_fail, true);
                        } else {
                            showPasswordInput(ctrl, R.string.play_file_default_psw_err, true);
                        }
                    }
                });
            } else {
                if (!securityInput.getHint().equals(getString(R.string.play_file_default_psw_err))) {
                    if (ownerAccount && !account.isLocal()) {
                        hintRes = R.string.decryption_fail;
                    } else {
                        hintRes = R.string.play_file_default_psw_err;
                    }
                }
            }
        } else if (event.getmEventType() == 3) {
            if (securityInputLayout.getVisibility() != View.VISIBLE) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPasswordInput(ctrl, R.string.device_encryption_enter_psw, false);
                    }
                });
            } else {
                if (!securityInput.getHint().equals(getString(R.string.device_encryption_enter_psw))) {
                    hintRes = R.string.device_encryption_enter_psw;
                }
            }
        } else if (event.getmEventType() == 4) {
            if (securityInputLayout.getVisibility() != View.VISIBLE) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPasswordInput(ctrl, R.string.incorrect_password, false);
                    }
                });
            } else {
                if (!securityInput.getHint().equals(getString(R.string.incorrect_password))) {
                    hintRes = R.string.incorrect_password;
                }
            }
        } else if (event.getmEventType() == 0) {
            // Type 0 clears passwordShowing and returns before the hint update.
            passwordShowing = false;
            if (securityInputLayout.getVisibility() == View.VISIBLE) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (securityInputLayout != null) {
                            securityInputLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
            return;
        }
        if (hintRes != 0) {
            showPasswordHint(hintRes);
        }
    }

    /**
     * Same scheme as handleSecurityEvent, but for cloud file reads: types 6, 7 and 8 stand in for
     * 2, 3 and 4, and the file controller receives the password. Type 6 picks decryption_fail for
     * non-local accounts and play_file_default_psw_err for local ones, whatever the owner flag.
     */
    private void handleFileReadEvent(final IXmFilePlayCtrl ctrl, XmFileReadEvent event) {
        passwordShowing = true;
        int hintRes = 0;

        if (event.getmEventType() == 6) {
            if (securityInputLayout.getVisibility() != View.VISIBLE) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!account.isLocal()) {
                            showPasswordInput(ctrl, R.string.decryption_fail, true);
                        } else {
                            showPasswordInput(ctrl, R.string.play_file_default_psw_err, true);
                        }
                    }
                });
            } else {
                if (!securityInput.getHint().equals(getString(R.string.play_file_default_psw_err))) {
                    if (!account.isLocal()) {
                        hintRes = R.string.decryption_fail;
                    } else {
                        hintRes = R.string.play_file_default_psw_err;
                    }
                }
            }
        } else if (event.getmEventType() == 7) {
            if (securityInputLayout.getVisibility() != View.VISIBLE) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPasswordInput(ctrl, R.string.device_encryption_enter_psw, false);
                    }
                });
            } else {
                if (!securityInput.getHint().equals(getString(R.string.device_encryption_enter_psw))) {
                    hintRes = R.string.device_encryption_enter_psw;
                }
            }
        } else if (event.getmEventType() == 8) {
            if (securityInputLayout.getVisibility() != View.VISIBLE) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPasswordInput(ctrl, R.string.incorrect_password, false);
                    }
                });
            } else {
                if (!securityInput.getHint().equals(getString(R.string.incorrect_password))) {
                    hintRes = R.string.incorrect_password;
                }
            }
        } else if (event.getmEventType() == 0) {
            passwordShowing = false;
            if (securityInputLayout.getVisibility() == View.VISIBLE) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (securityInputLayout != null) {
                            securityInputLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
            return;
        }
        if (hintRes != 0) {
            showPasswordHint(hintRes);
        }
    }

    /**
     * Restores the normal controls after hideControls, in vertical layouts where the fullscreen
     * button hides controls rather than rotating. It also turns PTZ panorama off on the GL view.
     */
    private void showControls() {
        titleBar.setVisibility(View.VISIBLE);
        ctrlContainer.setVisibility(View.VISIBLE);
        timeLineContainer.setVisibility(View.VISIBLE);
        captureLayout.setVisibility(View.GONE);
        findViewById(R.id.ll_control_icons_left).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_control_icons_right).setVisibility(View.VISIBLE);
        findViewById(R.id.img_exit_full).setVisibility(View.GONE);
        fullscreenImage.setVisibility(View.VISIBLE);
        glView.setPTZPanoEnable(false);
    }

    /**
     * Full-screen view for vertical layouts: hides the title, timeline and controls, and shows the
     * capture button and the exit-full icon.
     */
    private void hideControls() {
        titleBar.setVisibility(View.GONE);

        timeLineContainer.setVisibility(View.GONE);
        ctrlContainer.setVisibility(View.GONE);
        captureLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_control_icons_left).setVisibility(View.GONE);
        findViewById(R.id.ll_control_icons_right).setVisibility(View.GONE);
        findViewById(R.id.img_exit_full).setVisibility(View.VISIBLE);
        fullscreenImage.setVisibility(View.INVISIBLE);

    }

    /**
     * Reuses fragments found by tag, as after a recreation, and adds only missing ones in one
     * transaction. The setters that follow act on the fragment objects themselves, which exist
     * whether or not the commit has run yet.
     */
    private void initFragments() {

        FragmentTransaction trans = fragmentManager.beginTransaction();
        playCtrlFragment = (XmPlayCtrlFragment) fragmentManager.findFragmentByTag("playctrl");
        if (playCtrlFragment == null) {
            playCtrlFragment = new XmPlayCtrlFragment();
            trans.add(R.id.play_ctrlcontainer, playCtrlFragment, "playctrl");
        }

        timeLineFragment = (XmTimeLineFragment) fragmentManager.findFragmentByTag("TimeLine");
        if (timeLineFragment == null) {
            timeLineFragment = new XmTimeLineFragment();
            trans.add(R.id.play_timelinecontainner, timeLineFragment, "TimeLine");
        }
        trans.commit();

        // The timeline gets this activity as its controller, so its requests come back to
        // playFile, playNextFile, playFiles, stopPlay and the other controller methods.
        timeLineFragment.setCameraId(cameraId);
        playCtrlFragment.setCameraId(cameraId);
        timeLineFragment.setCloudController(this);
        playCtrlFragment.setStreamMenuListener(new StreamModeListener());
        playCtrlFragment.setCaptureListener(new CaptureListener());
        playCtrlFragment.setRecordListener(new RecordListener());
        playCtrlFragment.setUnion360Listener(new StopPlaybackListener());
    }

    /**
     * Stops a stream the previous screen left running, identified by the "playid" extra (0 when
     * absent). Live play is checked before playback, and at most one of the two is stopped.
     */
    private void stopRunningPlay() {

        INordaRenCtrl xmRealplayController = xmSystem.xmGetRealplayController();

        if (xmRealplayController.isPlaying()) {
            Logger.d("checkIsOnRealPlay", "realplay:" + getIntent().getIntExtra("playid", 0));
            xmRealplayController.xmStop(getIntent().getIntExtra("playid", 0));
        } else if (playbackCtrl.isPlaying()) {
            Logger.d("checkIsOnRealPlay", "playback:" + getIntent().getIntExtra("playid", 0));
            playbackCtrl.xmStop(getIntent().getIntExtra("playid", 0));
        }
    }

    /**
     * Built once. It tells the user that storage permission is needed and opens the app's settings
     * page; outside touches do not dismiss it.
     */
    private void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new PwInfoDialog(this);
            permissionDialog.setContentText(R.string.permission_storage);
            permissionDialog.setConfirmButton(R.string.go_to_settings, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    ActivityUtils.openAppSettings(CloudPlayBackActivity.this);
                }
            });
            permissionDialog.initDialog();
            permissionDialog.setCanceledOnTouchOutside(false);
        }
        permissionDialog.show();
    }

    /**
     * Synchronized so that the worker-thread call from exitPlayback and UI-thread calls do not
     * overlap. For device playback it stops any recording, calls xmStop on playHandle and reports
     * the result to ModuleManager; the timeline's centre time stops following only when the stop
     * succeeds. For cloud playback it stops any recording and the centre-time updates.
     */
    private synchronized void stopPlayback() {
        INordaRenCtrl ctrl = playbackCtrl;
        if (ctrl == null) {
            return;
        }
        if (ctrl.isPlaying()) {
            stopRecordIfStarted(playbackCtrl);
            boolean stopped = playbackCtrl.xmStop(playHandle);
            ModuleManager.finishOutOfTime(ModuleType.Playback, stopped);
            if (stopped) {
                timeLineFragment.setCenterTimeUpdate(false);
            }
        }
        if (filePlayCtrl.isCloudFileplaying()) {
            stopRecordIfStarted(filePlayCtrl);
            if (timeLineFragment != null && timeLineFragment.isCenterTimeUpdate()) {
                timeLineFragment.setCenterTimeUpdate(false);
            }
        }
        // Every stop that gets past the null check forces portrait, stops the timeline's cloud
        // playback and clears the rate averages.
        uiHandler.sendEmptyMessage(MSG_PORTRAIT);
        if (timeLineFragment != null) {
            timeLineFragment.stopCloudPlayback();
        }
        resetStreamRate();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                mainStreamRateText.setText("0kB/s");
                audioStreamRateText.setText("0kB/s");
                if (securityInputLayout != null) {
                    securityInputLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Does nothing unless ctrl is recording. The stop is asynchronous: on success the temporary
     * file is inserted into the shared Movies collection under a per-user folder and then deleted.
     * A CaptureEvent carries the resulting Uri, which stays null if the file is gone or the insert
     * throws. Both callbacks close the loading dialog shown here.
     */
    private void stopRecordIfStarted(INordaRenRecordCtrl ctrl) {
        Logger.d("RecordFormat", "------stopRecordIfStarted----  " + ctrl.isRecording());
        if (!ctrl.isRecording()) {
            return;
        }
        showLoading();
        ctrl.xmStopRecord(new OnXmListener<String>() {
            @Override
            public void onSuc(String path) {
                closeLoading();
                ToastUtil.show(CloudPlayBackActivity.this, R.string.save_video_success);
                Uri uri = null;
                try {
                    String relativePath = String.format("%s/%s/%s/", Environment.DIRECTORY_MOVIES, "_360eyesPro",
                            xmSystem.xmGetCurAccount().getmUsername());
                    if (CacheUtil.exists(path)) {
                        uri = MediaDeleter.insertMedia(getApplicationContext(), path, relativePath);
                        CacheUtil.deleteFile(path);
                    }
                } catch (Exception e) {
                }
                final Uri savedUri = uri;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CaptureEvent event = new CaptureEvent(savedUri);
                        EventBus.getDefault().post(event);
                        playCtrlFragment.updateRecordBtn();
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo pXmErrInfo) {
                closeLoading();
                // Error 600012, when dispatchEvent has not already handled it, gets the
                // recording_time_is_too_short toast and a record-button refresh; other unhandled
                // codes only close the loading dialog.
                if (!dispatchEvent(pXmErrInfo.errId, pXmErrInfo.errCode) && pXmErrInfo.errCode == 600012L) {
                    ToastUtil.show(CloudPlayBackActivity.this, R.string.recording_time_is_too_short);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playCtrlFragment.updateRecordBtn();
                        }
                    });
                }
            }
        });
    }

    /**
     * Centres the GL view and picks its width. It is MATCH_PARENT (-1) in landscape, when the
     * outer box is at least as tall as it is wide, or when the box is at least twice as wide as
     * tall; otherwise it is the height minus 1. For example a 1080x720 box in portrait gives 719,
     * while 1600x720 gives full width. Params are written only when something differs, and any
     * exception leaves the layout unchanged.
     */
    private void updateGlLayout() {
        if (playContainer.getWidth() > 0 && playContainer.getHeight() > 0) {
            try {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) glView).getLayoutParams();
                int gravity = params.gravity;
                int width;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        || playContainerOuter.getWidth() <= playContainerOuter.getHeight()
                        || playContainerOuter.getWidth() >= playContainerOuter.getHeight() * 2) {
                    width = -1;
                } else {
                    width = playContainerOuter.getHeight() - 1;
                }
                if (Gravity.CENTER != params.gravity || width != params.width || -1 != params.height) {
                    params.gravity = Gravity.CENTER;
                    params.width = width;
                    params.height = -1;
                    ((View) glView).setLayoutParams(params);
                    playContainerOuter.requestLayout();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same rule as updateGlLayout, but the caller supplies the target orientation, because right
     * after setRequestedOrientation the configuration can still report the old one.
     */
    private void updateGlLayoutForOrientation(boolean landscape) {
        if (playContainer.getWidth() > 0 && playContainer.getHeight() > 0) {
            try {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) glView).getLayoutParams();
                int gravity = params.gravity;
                int width;
                if (landscape || playContainerOuter.getWidth() <= playContainerOuter.getHeight()
                        || playContainerOuter.getWidth() >= playContainerOuter.getHeight() * 2) {
                    width = -1;
                } else {
                    width = playContainerOuter.getHeight() - 1;
                }
                if (Gravity.CENTER != params.gravity || width != params.width || -1 != params.height) {
                    params.gravity = Gravity.CENTER;
                    params.width = width;
                    params.height = -1;
                    ((View) glView).setLayoutParams(params);
                    playContainerOuter.requestLayout();
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Record button: toggles recording on whichever controller is playing, the cloud file first
     * and then device playback. The file goes into the per-user record folder, named
     * yyyy-MM-dd-HH-mm-ss.mp4 from local time; Locale.US keeps the digits ASCII.
     */
    private class RecordListener implements com.pelrelio.activity.play.RecordListener {
        @Override
        public void onRecord() {
            boolean mirror = xmSystem.xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId);
            float defaultAngle = 270;
            if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, cameraId) && lensAngle == defaultAngle) {
                mirror = true;
            }
            // While a password prompt is active, a tap only stops any recording on either
            // controller.
            if (passwordShowing) {
                stopRecordIfStarted(playbackCtrl);
                stopRecordIfStarted(filePlayCtrl);
                return;
            }
            XmAccount curAccount = xmSystem.xmGetCurAccount();
            if (curAccount == null) {
                return;
            }
            String name = curAccount.getmUsername();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
            String recordName = format.format(new Date()) + ".mp4";
            if (filePlayCtrl.isCloudFileplaying()) {
                if (filePlayCtrl.isRecording()) {
                    stopRecordIfStarted(filePlayCtrl);
                } else {
                    // xmRecord returns false on an immediate failure, and the reason is read back
                    // through xmGetErrInfo and dispatched.
                    if (!filePlayCtrl.xmRecord(StoragePaths.getRecordDir(name), recordName, mirror)) {
                        XmErrInfo err = xmSystem.xmGetErrInfo();
                        dispatchEvent(err.errId, err.errCode);
                    }
                }
            } else if (playbackCtrl.isPlaying()) {
                if (playbackCtrl.isRecording()) {
                    stopRecordIfStarted(playbackCtrl);
                } else {
                    if (!playbackCtrl.xmRecord(StoragePaths.getRecordDir(name), recordName, mirror)) {
                        XmErrInfo err = xmSystem.xmGetErrInfo();
                        dispatchEvent(err.errId, err.errCode);
                    }
                }
            }
        }

    }


    /**
     * Shows a toast naming the new stream mode; modes not listed stay silent. Errors go to
     * dispatchEvent.
     */
    private class StreamModeListener implements StreamModeMenuListener {

        @Override
        public void onSwitched(XmStreamMode mode) {
            switch (mode) {
                case ModeAdapter:
                    ToastUtil.show(getContext(), R.string.ap_mode);
                    break;
                case ModeFhd:
                    ToastUtil.show(getContext(), R.string.str_definition_fhd);
                    break;
                case Mode2K:
                    ToastUtil.show(getContext(), R.string.str_definition_2k);
                    break;
                case Mode3MP:
                    ToastUtil.show(getContext(), R.string.str_definition_3mp);
                    break;
                case ModeHd:
                    ToastUtil.show(getContext(), R.string.hd_mode);
                    break;
                case ModelUltraHD_DR:
                    ToastUtil.show(getContext(), R.string.definition_uhd);
                    break;
                case ModeFluency:
                    ToastUtil.show(getContext(), R.string.sd_mode);
                    break;
                case ModeFluency_DR:
                    ToastUtil.show(getContext(), R.string.definition_smooth_model);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onErr(XmErrInfo pXmErrInfo) {
            dispatchEvent(pXmErrInfo.errId, pXmErrInfo.errCode);
        }

    }

    private class CaptureListener implements com.pelrelio.activity.play.CaptureListener {

        @Override
        public void onCapture() {
            Logger.d("OnCapture", "------OnCapture-------------");
            capturePicture();
        }

    }

    /**
     * The fragment's Union360 callback leaves playback with needGoUnion, which opens
     * GotoUnionActivity for this camera.
     */
    private class StopPlaybackListener implements Union360Listener {

        @Override
        public void onUnion360() {
            exitPlayback(true);
        }

    }

    /**
     * Completes a capture started by capturePicture. On success the picture moves into the shared
     * Pictures collection under a per-user folder, the temporary file is deleted, and a
     * CaptureEvent with the Uri is posted. On failure a toast is shown unless dispatchEvent
     * handled the error or the code is 500001. Both paths clear capturing.
     */
    private class CaptureResultListener implements OnXmListener<String> {
        private String username;

        public CaptureResultListener(String pUserName) {
            this.username = pUserName;
        }

        @Override
        public void onSuc(String pT) {
            capturing = false;
            ToastUtil.show(getContext(), R.string.save_picture_success);
            String albumName = "_360eyesPro";
            String path = String.format("%s/%s/%s/", Environment.DIRECTORY_PICTURES, albumName, this.username);
            Uri uri = MediaDeleter.insertMedia(getContext(), pT, path);
            CacheUtil.deleteFile(pT);
            CaptureEvent event = new CaptureEvent(uri);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onErr(XmErrInfo pXmErrInfo) {
            capturing = false;
            if (!dispatchEvent(pXmErrInfo.errId, pXmErrInfo.errCode)) {
                if (pXmErrInfo.errCode != 500001L) {
                    ToastUtil.show(getContext(), R.string.save_picture_failed);
                }
            }
        }

    }

    /**
     * Handles events from the system distributor for any device; rename and delete act only when
     * the camera id matches this screen's.
     */
    private class DeviceEventListener implements DevRenameListener, DevDeleteListener, PlayDisconnectListener, RealPlayWanToLanListener {

        @Override
        public void onDevRename(XmRenameDev pXmDev) {
            // The new name is written into the shared device model, and the title is redrawn
            // unless the decode warning is showing.
            if (pXmDev.getCameraId() == cameraId) {
                device.setmName(pXmDev.getNewName());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!decodeSlow) {
                            setTitleWithBack(getDeviceTitle());
                        }
                    }
                });
            }
        }

        @Override
        public void onPlayDisconnect() {// 回放状态下断开连接
            // Milliseconds since the last touch on the root layout. A disconnect while finishing,
            // or after more than 299 s without touches, leaves the screen. For example, a last
            // touch 300 s ago gives 300000 > 299000.
            long TimeOffinch = System.currentTimeMillis() - rootContainer.getLastTouchTime();
            ModuleManager.runAction(ModuleType.Playback, new StringPair("log", "#onDisconnect stream"));
            ModuleManager.runAction(ModuleType.Realplay, new StringPair("log", "#onDisconnect stream"));
            if (isFinishing()) {
                exitPlayback();
                return;
            } else if (TimeOffinch > 299 * 1000) {
                Logger.d("Disconnect", "==========Disconnect====onBackPress===");
                exitPlayback();
                return;
            }
            boolean isPlaying = playbackCtrl.isPlaying();
            boolean isPlayProcessing = playbackCtrl.isPlayProcessing();
            boolean b = isPlaying && !timeLineFragment.seekToCurrentFile();// 有流但不能跳到当前位置
            if (b) {
                // The timeline is locked before stopping, and only a later successful start
                // unlocks it again.
                timeLineFragment.setTimelineTouchable(false);
                stopPlayback();
            }
        }

        @Override
        public void onDevDelete(int pCameraId) {
            if (pCameraId == cameraId) {
                exitPlayback();
            }
        }

        /**
         * The stream switched from WAN to LAN: audio is closed, the title is restored through
         * MSG_STREAM_OK, and the change is reported to the live-play module.
         */
        @Override
        public void onChange() {
            playbackCtrl.closePlayAudio();
            uiHandler.sendEmptyMessage(MSG_STREAM_OK);
            ModuleManager.runAction(ModuleType.Realplay, new StringPair("local", "true"));
        }
    }

    /**
     * Leaves without opening the union screen.
     */
    final void exitPlayback() {
        exitPlayback(false);
    }

    /**
     * First sets stopping and userStopped, so no new start is accepted and a late start success
     * stops its stream, and detaches the timeline's listeners. It then runs stopPlayback on the
     * worker thread behind a loading dialog before finishing. With needGoUnion, it starts
     * GotoUnionActivity for this camera through the UI handler before finishing.
     */
    private void exitPlayback(final boolean needGoUnion) {
        stopping = true;
        userStopped = true;
        if (timeLineFragment != null) {
            timeLineFragment.clearTimelineListeners();
        }
        showLoading();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.d("StopReal", " cameraStop onBackPress " + this.hashCode());
                stopPlayback();
                closeLoading();
                if (needGoUnion) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(CloudPlayBackActivity.this, GotoUnionActivity.class);
                            intent.putExtra("device_camera_id", cameraId);
                            startActivity(intent);
                            finish();
                            applyExitTransition();
                        }
                    });
                } else {
                    finish();
                    applyEnterTransition();
                }
            }
        });
    }

    /**
     * Issues one start attempt while holding the permit. If the controller is already playing, or
     * if there is no network, the attempt ends here and the permit is released; no network also
     * leaves the screen. Otherwise StartPlaybackCallback takes over the permit and any retries,
     * and start lets a retry wait at least one second from this call.
     */
    final void startPlayback(XmRemoteFile file, int index) {
        long start = System.currentTimeMillis();
        if (playbackCtrl.isPlaying()) {
            closeLoadingDialogFor(loadingDialogListener);
            ModuleManager.finishOutOfTime(ModuleType.Playback, true, new StringPair("log", "#mPlaybackCtrl.isPlaying!! end play"));
            playSemaphore.release();
            return;
        }
        if (!netHelper.isHaveAvailableNet()) {
            closeLoadingDialogFor(loadingDialogListener);
            ToastUtil.show(getContext(), R.string.your_phone_have_no_net);
            ModuleManager.finishOutOfTime(ModuleType.Playback, true, new StringPair("log", "#no " +
                    "network valid!! end play"));
            exitPlayback();
            playSemaphore.release();
            return;
        }
        playbackCtrl.xmStartPlayback(glView, cameraId, file, index, new StartPlaybackCallback(this, file, index, start));
    }

    /**
     * Starts cloud playback of a list of files through the timeline. tryAcquire is the last
     * condition, so the permit is taken only when every other check passes, and either callback
     * releases it.
     */
    @Override
    public void playFiles(List<XmRemoteFile> files) {
        if (!destroyed && !stopping && !userStopped && xmSystem.isXmMgrConnected() && !playbackCtrl.isPlayProcessing()
                && playSemaphore.tryAcquire()) {
            stopPlayback();
            if (device != null) {
                // Seven key/value pairs describe the start for ModuleManager. account may be null
                // here, which gives an empty user name and user id -1.
                StringPair[] pairs = new StringPair[7];
                pairs[0] = new StringPair("cameraid", "" + device.getmCameraId());
                pairs[1] = new StringPair("mac", "" + device.getmUuid());
                pairs[2] = new StringPair("name", "" + device.getmName());
                pairs[3] = new StringPair("filelen", "" + files.size());
                pairs[4] = new StringPair("username", account == null ? "" : account.getmUsername());
                pairs[5] = new StringPair("userid", account == null ? "-1" : "" + account.getmUserId());
                pairs[6] = new StringPair("countryCode", xmSystem.xmGetUserLoginCountry());
                ModuleManager.startModule(ModuleType.CloudPlayback, pairs);
            }
            streaming = true;
            timeLineFragment.playCloudFiles(files, glView, cameraId, new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo pXmErrInfo) {
                    playSemaphore.release();
                }

                @Override
                public void onSuc() {
                    // Success restores the title through MSG_STREAM_OK and hides the rate bar
                    // before the permit is released.
                    uiHandler.sendEmptyMessage(MSG_STREAM_OK);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            streamRateLayout.setVisibility(View.INVISIBLE);
                        }
                    });
                    playSemaphore.release();
                }
            });
        }
    }

    /**
     * Starts device playback of one file at pos. Permission is checked before tryAcquire, so a
     * refused user never holds the permit, and a permit already taken makes the call a no-op.
     * After the current stream stops, userStopped is cleared, a back-cancelable loading dialog is
     * shown and retryCount is reset before startPlayback.
     */
    @Override
    public synchronized void playFile(XmRemoteFile file, int pos) {
        if (!destroyed && !stopping && !userStopped && xmSystem.isXmMgrConnected() && !playbackCtrl.isPlayProcessing()) {
            if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
                ToastUtil.show(this, R.string.you_do_not_have_this_permission);
                return;
            }
            if (!playSemaphore.tryAcquire()) {
                return;
            }
            // The timeline stays untouchable until StartPlaybackCallback succeeds.
            timeLineFragment.setTimelineTouchable(false);
            stopPlayback();
            userStopped = false;
            showLoadingDialogWithCancel(loadingDialogListener);
            retryCount = 0;
            if (device != null) {
                StringPair[] pairs = new StringPair[9];
                pairs[0] = new StringPair("cameraid", "" + device.getmCameraId());
                pairs[1] = new StringPair("mac", "" + device.getmUuid());
                pairs[2] = new StringPair("name", "" + device.getmName());
                pairs[3] = new StringPair("filename", file.getFileName());
                pairs[4] = new StringPair("filelen", "" + file.getFileSize());
                pairs[5] = new StringPair("playpos", "" + pos);
                pairs[6] = new StringPair("username", account == null ? "" : account.getmUsername());
                pairs[7] = new StringPair("userid", account == null ? "-1" : "" + account.getmUserId());
                pairs[8] = new StringPair("countryCode", xmSystem.xmGetUserLoginCountry());
                ModuleManager.startModule(ModuleType.Playback, pairs);
            }
            streaming = true;
            startPlayback(file, pos);
        }
    }

    /**
     * Continues the running stream, by playHandle, into the next file. On error the permit is
     * released first, so playFile's tryAcquire can succeed, and then playback restarts from
     * scratch.
     */
    @Override
    public void playNextFile(final XmRemoteFile file, final int pos) {
        if (!destroyed && !stopping && !userStopped && xmSystem.isXmMgrConnected() && !playbackCtrl.isPlayProcessing()) {
            if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
                ToastUtil.show(this, R.string.you_do_not_have_this_permission);
                return;
            }
            if (playSemaphore.tryAcquire()) {
                timeLineFragment.setTimelineTouchable(false);
                showLoadingDialogWithCancel(loadingDialogListener);
                Logger.d("ContinuePlayback", "==xmContinewPlayback begin======");
                playbackCtrl.xmContinewPlayback(playHandle, file, pos, new OnXmListener<Integer>() {
                    @Override
                    public void onSuc(Integer pT) {
                        Logger.d("ContinuePlayback", "==xmContinewPlayback onSuc:" + pT);
                        playSemaphore.release();
                        timeLineFragment.setTimelineTouchable(true);
                        closeLoading();
                    }

                    @Override
                    public void onErr(XmErrInfo pXmErrInfo) {
                        Logger.d("ContinuePlayback", "==xmContinewPlayback onErr:" + pXmErrInfo.errCode);
                        playSemaphore.release();
                        timeLineFragment.setTimelineTouchable(true);
                        closeLoading();
                        // Falls back to a full restart at the same file and position, which
                        // playFile's own guards can still refuse.
                        playFile(file, pos);
                    }
                });
            }
        }
    }

    /**
     * Ends any cloud file recording when the timeline refreshes.
     */
    @Override
    public void onRefresh() {
        stopRecordIfStarted(filePlayCtrl);
    }

    @Override
    public void stopPlay() {
        stopPlayback();
    }

    /**
     * This screen has no live view: reaching "now" on the timeline only stops the playback.
     */
    @Override
    public void enterRealplay() {
        stopPlayback();
    }

    /**
     * Leaves every error code unhandled here.
     */
    @Override
    public boolean onErrorCode(int errId, int errCode) {
        return false;
    }

    public void onNotify() {
    }

    @Override
    public void onDebug(XmSysEvent.XmSysDebugEventInfo info) {
    }

    /**
     * Kept for the mirror decision in capture and record.
     */
    @Override
    public void OnLensRotate(float angle) {
        lensAngle = angle;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Picks the layout and orientation from the camera's features. Vertical-screen-H and
     * lens-rotate cameras get the vertical layout in portrait fullscreen, and other cameras get
     * the cloud layout. Every case starts in portrait and, with auto-rotate on, hands rotation to
     * the sensor after 2000 ms. It then loads the account, device and db row, takes both
     * controllers, stops any stream passed in, builds the GL view and fragments, and registers
     * listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = xmSystem.xmGetCurAccount();
        // Camera id from the "ID" extra, 0 when absent.
        cameraId = getIntent().getIntExtra("ID", 0);
        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_play_vertical);
            if (isAutoRotateEnabled(this)) {
                uiHandler.sendEmptyMessageDelayed(MSG_SENSOR, 2000);
            }
            verticalScreen = true;
        } else if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, cameraId)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_play_vertical);

            if (isAutoRotateEnabled(this)) {
                uiHandler.sendEmptyMessageDelayed(MSG_SENSOR, 2000);
            }
            verticalScreen = true;
            lensRotateCamera = true;
        } else {
            setContentView(R.layout.activity_cloud_play_back);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (isAutoRotateEnabled(this)) {
                uiHandler.sendEmptyMessageDelayed(MSG_SENSOR, 2000);
            }
            verticalScreen = false;
        }
        // Without a current account, the activity finishes before any controller or listener is
        // set up.
        if (account == null) {
            Logger.d("relocate", "----mCurAccount==null--- ");
            finish();
            return;
        }

        wifiReceiver = new WifiStateBroadcastReciever(this);
        wifiReceiver.setCallback(new WifiStateListener());
        Logger.d("StopReal", " onCreateonCreate " + this.hashCode());
        Logger.d("PlayBug", "-----### playactivity oncreate");
        initWorkerHandler();
        netHelper = new DeviceHelper(this);
        currentWifiName = netHelper.getSsid();
        findViews();
        // Defaults to on when the preference has never been written.
        screenBandOn = prefs.getBoolean("screen_band_switch", true);
        device = xmSystem.xmFindDevice(cameraId);
        deviceDao = DeviceDaoProvider.getDeviceDao(this);
        account = xmSystem.xmGetCurAccount();
        if (account == null || device == null) {
            Logger.d("relocate", "----mCurAccount==null--- mCameraId:" + cameraId);
            finish();
            return;
        }
        // When no row exists for this user and camera, an in-memory row with the screen band on is
        // used in its place; it is not inserted.
        dbDevice = deviceDao.queryByKey(account.getmUserId(), cameraId);
        if (dbDevice == null) {
            dbDevice = new DbXmDevice(account.getmUserId(), cameraId, "", 1);
            dbDevice.setScreenBand(true);
        }
        fragmentManager = getSupportFragmentManager();
        // Both controllers must be set before stopRunningPlay and registerListeners, which call
        // into them.
        playbackCtrl = xmSystem.xmGetPlaybackController();
        filePlayCtrl = xmSystem.xmGetFilePlayController();
        filePlayCtrl.setCurCameraId(cameraId);
        // Runs before this screen starts anything, so a stream left by the previous screen is
        // stopped first.
        stopRunningPlay();
        initGlView();
        initFragments();
        addEventListener(this);
        registerListeners();
        registerEventTarget(this);
        refreshBand();
        keepScreenOn();
        glView.setPTZPanoEnable(false);
        ToastUtil.showLong(this, R.string.scroll_time_to_play);
    }

    /**
     * Undoes the registrations, stops playback, detaches the layout listener before releasing the
     * GL view, stops the tip timer and releases the shared StreamRateTimer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterListeners();
        Logger.d("StopReal", " cameraStop onDestroy " + hashCode());
        stopPlayback();
        // glView is null when onCreate finished early, in which case the layout listener was never
        // added.
        if (glView != null) {
            playContainer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            glView.onDestory();
        }
        if (playbackCtrl != null) {
            playbackCtrl.xmRemoveSecurityListener(securityListener);
        }
        if (filePlayCtrl != null) {
            filePlayCtrl.unregisterFileReadListener(fileReadListener);
            filePlayCtrl.setOnGetDetailStreamListener(null);
            filePlayCtrl.unregisterOnXmRecordEventListener(this);
        }
        if (encryptionTimer != null) {
            encryptionTimer.stop();
        }
        StreamRateTimer.release();
        unregisterEventTarget(this);
        Logger.d("PlayBug", "-----### playactivity ondestory");
    }

    /**
     * The GL view pauses and resumes with the activity; it is null if onCreate finished early.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (glView != null) {
            glView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (glView != null) {
            glView.onResume();
        }
    }

    /**
     * Request 1 coming back with result 1001 or 1002 leaves the playback screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && (resultCode == 1001 || resultCode == 1002)) {
            exitPlayback();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Landscape hides the title, timeline and controls, stretches the outer container to
     * MATCH_PARENT and shows the capture button. Portrait restores the saved params and the
     * controls. OrientationUtils is skipped for lens-rotate cameras, and the band is redrawn after
     * the base class handles the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!lensRotateCamera) {
                OrientationUtils.enterLandscape(this);
            }
            exitFullImage.setVisibility(View.VISIBLE);
            lpShowLayout.setVisibility(View.VISIBLE);
            fullscreenImage.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            timeLineContainer.setVisibility(View.GONE);
            ctrlContainer.setVisibility(View.GONE);
            landscapeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            playContainerOuter.setLayoutParams(landscapeLayoutParams);
            setFullScreen(false);
            captureLayout.setVisibility(View.VISIBLE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!lensRotateCamera) {
                OrientationUtils.enterPortrait(this);
            }
            exitFullImage.setVisibility(View.GONE);
            lpShowLayout.setVisibility(View.GONE);
            fullscreenImage.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            timeLineContainer.setVisibility(View.VISIBLE);
            ctrlContainer.setVisibility(View.VISIBLE);
            playContainerOuter.setLayoutParams(portraitLayoutParams);
            setFullScreen(true);
            captureLayout.setVisibility(View.GONE);
        }
        super.onConfigurationChanged(newConfig);
        refreshBand();
    }

    /**
     * Type 0 clears streaming. Encryption 0 hides the lock; 1 or 2 shows the lock and the one-time
     * tip; any other value changes nothing.
     */
    @Override
    public void onGetDetailStream(int type, int encryption, int value) {
        if (type == 0 && streaming) {
            streaming = false;
        }
        if (encryption == 0) {
            hideEncryptionLock();
        } else if (encryption == 1 || encryption == 2) {
            showEncryptionLock();
            showEncryptionTip();
        }
    }

    @Override
    public void onGetStream() {
    }

    /**
     * The back key leaves through exitPlayback, and every key-up is reported as handled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPlayback();
        }
        return true;
    }

    /**
     * Shows pos as a percentage in the title, so 42 gives "42%", while a negative pos restores the
     * device name. Nothing changes while the decode warning is showing.
     */
    @Override
    public void onPlaybackPos(final int pos) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!decodeSlow) {
                    if (pos < 0) {
                        setTitleWithBack(getDeviceTitle());
                    } else {
                        setTitleWithBack(pos + "%");
                    }
                }
            }
        });
    }

    /**
     * A record format change ends any device playback recording.
     */
    @Override
    public void onRecordFormatChange() {
        Logger.d("RecordFormat", "------onRecordFormatChange----");
        stopRecordIfStarted(playbackCtrl);
    }

    /**
     * Runs on the UI thread, so the ring buffer is touched from one thread only. Example after a
     * reset: samples of 30, 60 and 90 give averages of 30, 45 and 60. A fourth sample of 120
     * overwrites slot 0, giving (120+60+90)/3 = 90.
     */
    @Override
    public void onStreamRate(final long videoRate, final long audioRate) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                rxRates[rateSampleIndex] = videoRate;
                txRates[rateSampleIndex] = audioRate;
                rateSampleIndex++;
                rateSampleCount++;
                long videoSum = 0;
                long audioSum = 0;
                for (int i = 0; i < rxRates.length; i++) {
                    videoSum += rxRates[i];
                    audioSum += txRates[i];
                }
                // 未采满时按已采样数取平均
                long count = rateSampleCount <= rxRates.length ? rateSampleCount : rxRates.length;
                long videoAvg = videoSum / count;
                long audioAvg = audioSum / count;
                if (rateSampleIndex >= rxRates.length) {
                    rateSampleIndex = 0;
                }
                mainStreamRateText.setText(videoAvg + " kB/s");
                audioStreamRateText.setText(audioAvg + " kB/s");
            }
        });
    }

    /**
     * Switches the GL view to mode modelIndex % 5 and advances the index; from the start value 1,
     * taps give modes 1, 2, 3, 4, 0, 1 and so on.
     */
    public void sWitchModelFunction(View view) {
        glView.switchMode(modelIndex % 5);
        modelIndex++;
    }

    protected void onBackClicked() {
        Logger.d("PlayAc", "======");
        onBackPressed();
    }

    /**
     * Capture checks storage permission: if granted it captures; if not and
     * ActivityUtils.hasStoragePermission() is true it shows the settings dialog, and otherwise it
     * requests permission with code 100. Fullscreen hides the controls in vertical layouts and
     * rotates to landscape elsewhere. Fullscreen and exit-full both hand rotation back to the
     * sensor after 2000 ms when auto-rotate is on.
     */
    @Override
    protected void onViewClicked(int resId) {
        super.onViewClicked(resId);
        if (resId == R.id.btn_bar_back) {
            exitPlayback();
        } else if (resId == R.id.play_capture_ly || resId == R.id.btn_land_play_capture) {
            PermissionType type = PermissionType.Storage;
            if (DeviceConnector.hasPermission(this, type)) {
                capturePicture();
            } else {
                if (ActivityUtils.hasStoragePermission()) {
                    showPermissionDialog();
                } else {
                    connectDevice(this, type, 100, true);// 请求授权
                }
            }
        } else if (resId == R.id.play_model_ly || resId == R.id.btn_play_model_switch) {// 播放方式
            Logger.d("Capture", "play_model_ly");
            sWitchModelFunction(modelSwitchButton);
        } else if (resId == R.id.img_fullscreen) {
            if (verticalScreen) {
                hideControls();
            } else {
                // The GL layout is given the target orientation now, and the later configuration
                // change updates the surrounding views.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                updateGlLayoutForOrientation(true);
                if (isAutoRotateEnabled(this)) {
                    Logger.i("CloudPlayBackActivity", "isScreenAutoRotate:true");
                    uiHandler.sendEmptyMessageDelayed(MSG_SENSOR, 2000);
                }
            }
        } else if (resId == R.id.img_exitfull) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            updateGlLayoutForOrientation(false);
            if (isAutoRotateEnabled(this)) {
                uiHandler.sendEmptyMessageDelayed(MSG_SENSOR, 2000);
            }
        } else if (resId == R.id.img_exit_full) {// 横屏全屏显示控制按钮
            showControls();
        }
    }

}
