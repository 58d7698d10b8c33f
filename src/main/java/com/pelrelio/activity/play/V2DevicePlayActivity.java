package com.pelrelio.activity.play;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelrelio.R;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.OrientationUtils;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.sysInterface.INordaRenRecordCtrl;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmSecurityPlayCtrl;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;
import com.nordaren.core.view.decoderView.OnGlModelEnableListener;
import com.nordaren.core.view.decoderView.StreamRateTimer;
import com.nordaren.core.view.decoderView.XmGlView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.files.StoragePaths;
import bus.EventBus;
import common.CacheUtil;
import event.CaptureEvent;
import media.MediaDeleter;
import util.StringUtils;
import util.ToastUtil;

/**
 * Live view of one camera, whose id comes from the "ID" extra ("device_camera_id" from the
 * panorama screen). The camera plays through the SDK's realplay controller into glView;
 * XmPlayCtrlFragment holds the buttons and XmTimeLineFragment the TF-card / cloud timeline, which
 * reads the playback extras ("RemoteBeginTime", "NeedPlayBack", "NeedPlayCloud", "from_alarm")
 * from this intent and "alarm_type" from its arguments. When the timeline asks for a file, live
 * view stops and TF-card playback (playbackCtrl) or cloud playback (the timeline's file player)
 * takes its place; back at "now" live view starts again.
 */
public class V2DevicePlayActivity extends BaseActivity implements RemoteFileActionListener, OnStreamRateListener {

    private int cameraId;
    private XmAccount account;
    private XmDevice device;
    private XmGlView glView;
    private FrameLayout playContainer;
    private TextView mainStreamRateText, audioStreamRateText;
    private ViewGroup securityInputLayout;
    private EditText securityInput;
    private ImageButton securityOkButton;
    private ImageView titleIcon;
    private ImageView fullscreenImage, exitFullImage;
    private View modelLayout;
    /** Display modes cycle 1, 2, 3, 4, 0, … as on the playback screen. */
    private int modelIndex = 1;

    private XmPlayCtrlFragment playCtrlFragment;
    private XmTimeLineFragment timeLineFragment;
    private final XmVolumDisplayFragment volumeFragment = new XmVolumDisplayFragment();

    private IXmRealplayCameraCtrl realplayCtrl;
    private IXmPlaybackCameraCtrl playbackCtrl;
    private IXmFilePlayCtrl filePlayCtrl;
    /** Stream id of the live stream or play id of the TF playback, whichever runs. */
    private int playHandle;
    private boolean capturing;

    private final OnSecurityListener securityListener = new OnSecurityListener() {
        @Override
        public void onSecurityNotify(final XmSecurityEvent event) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleSecurityEvent(playbackCtrl.isPlaying() ? playbackCtrl : realplayCtrl, event);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = xmSystem.xmGetCurAccount();
        cameraId = getIntent().getIntExtra("ID", getIntent().getIntExtra("device_camera_id", 0));
        device = xmSystem.xmFindDevice(cameraId);
        if (account == null || device == null) {
            finish();
            return;
        }
        setContentView(xmSystem.xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId)
                ? R.layout.activity_play_vertical : R.layout.activity_cloud_play_back);
        setTitleWithBack(device.getmName());
        playContainer = (FrameLayout) findViewById(R.id.play_playcontainer);
        mainStreamRateText = (TextView) findViewById(R.id.tv_main_streamrate);
        audioStreamRateText = (TextView) findViewById(R.id.tv_audio_main_streamrate);
        securityInputLayout = (ViewGroup) findViewById(R.id.play_security_input_layout);
        securityInput = (EditText) findViewById(R.id.play_security_input);
        securityOkButton = (ImageButton) findViewById(R.id.security_psw_sure);
        titleIcon = (ImageView) findViewById(R.id.iv_title_icon);

        glView = new XmGlView(this, null);
        glView.setDeviceType(device.getmDevType());
        playContainer.addView(glView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fullscreenImage = (ImageView) findViewByIdWithClick(R.id.img_fullscreen);
        exitFullImage = (ImageView) findViewByIdWithClick(R.id.img_exitfull);
        modelLayout = findViewByIdWithClick(R.id.play_model_ly);
        findViewByIdWithClick(R.id.btn_play_model_switch);
        glView.setOnGLModelEnableListener(new OnGlModelEnableListener() {
            @Override
            public void onGlModelEnable(final boolean b) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        modelLayout.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
                    }
                });
            }
        });

        realplayCtrl = xmSystem.xmGetRealplayController();
        playbackCtrl = xmSystem.xmGetPlaybackController();
        filePlayCtrl = xmSystem.xmGetFilePlayController();
        realplayCtrl.xmAddSecurityListener(securityListener);
        playbackCtrl.xmAddSecurityListener(securityListener);
        StreamRateTimer.getInstance().addRateListener(this);
        StreamRateTimer.getInstance().start();

        initFragments();
        // With "NeedPlayBack" the timeline starts the playback once the day's records are in.
        if (!getIntent().getBooleanExtra("NeedPlayBack", false)) {
            startRealplay();
        }
    }

    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        playCtrlFragment = new XmPlayCtrlFragment();
        timeLineFragment = new XmTimeLineFragment();
        Bundle args = new Bundle();
        args.putInt("alarm_type", getIntent().getIntExtra("alarm_type", 0));
        timeLineFragment.setArguments(args);
        playCtrlFragment.setCameraId(cameraId);
        timeLineFragment.setCameraId(cameraId);
        timeLineFragment.setCloudController(this);
        playCtrlFragment.setCaptureListener(new CaptureListener() {
            @Override
            public void onCapture() {
                capturePicture();
            }
        });
        playCtrlFragment.setRecordListener(new RecordListener() {
            @Override
            public void onRecord() {
                toggleRecord();
            }
        });
        playCtrlFragment.setStreamMenuListener(new StreamModeMenuListener() {
            @Override
            public void onSwitched(XmStreamMode mode) {
                // Told on the SDK's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateStreamRate(0, 0);
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                dispatchEvent(errInfo.errId, errInfo.errCode);
            }
        });
        playCtrlFragment.setUnion360Listener(new Union360Listener() {
            @Override
            public void onUnion360() {
                stopAll();
                Intent intent = new Intent(V2DevicePlayActivity.this, GotoUnionActivity.class);
                intent.putExtra("device_camera_id", cameraId);
                startActivity(intent);
                finish();
                applyExitTransition();
            }
        });
        playCtrlFragment.setIntercomListener(new TalkStateListener());
        playCtrlFragment.setVolumeListener(new OnXmTalkVolumListener() {
            @Override
            public void onVolumeChange(int db) {
                // The wave shows over the timeline while talking, once its view exists.
                if (volumeFragment.getView() != null) {
                    volumeFragment.onVolumeChange(db);
                }
            }
        });
        playCtrlFragment.setLightListener(new PlayCallback() {
            @Override
            public void update() {
                toggleLightCtrl();
            }
        });
        fm.beginTransaction()
                .add(R.id.play_ctrlcontainer, playCtrlFragment, "playctrl")
                .add(R.id.play_timelinecontainner, timeLineFragment, "TimeLine")
                .commit();
    }

    /**
     * The brightness slider shows over the timeline while the light button is on.
     */
    private void toggleLightCtrl() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment light = fm.findFragmentByTag("light");
        if (light != null) {
            fm.beginTransaction().remove(light).commit();
        } else {
            XmLightCtrlFragment lightCtrl = new XmLightCtrlFragment();
            lightCtrl.setChannel(cameraId);
            fm.beginTransaction().add(R.id.play_timelinecontainner, lightCtrl, "light").commit();
        }
    }

    private void startRealplay() {
        if (realplayCtrl.isPlaying()) {
            return;
        }
        showLoading();
        realplayCtrl.xmStart(glView, cameraId, 0, new OnXmStartResultListener() {
            @Override
            public void onStartSuc(boolean bPlayVoice, int bindIp, int streamID) {
                playHandle = streamID;
                closeLoading();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        timeLineFragment.setCenterTimeUpdate(true);
                        refreshControls();
                    }
                });
            }

            @Override
            public void onStartErr(XmErrInfo errInfo) {
                closeLoading();
                if (errInfo.errCode == 12005L) {
                    ToastUtil.show(getContext(), R.string.camera_is_not_online);
                } else {
                    dispatchEvent(errInfo.errId, errInfo.errCode);
                }
            }
        });
    }

    /**
     * Stops whatever plays (live, TF card, cloud file), finishing a running record first.
     */
    private void stopAll() {
        if (realplayCtrl.isPlaying()) {
            stopRecord(realplayCtrl);
            realplayCtrl.xmStop(playHandle);
        }
        if (playbackCtrl.isPlaying()) {
            stopRecord(playbackCtrl);
            playbackCtrl.xmStop(playHandle);
        }
        if (filePlayCtrl.isCloudFileplaying()) {
            stopRecord(filePlayCtrl);
            timeLineFragment.stopCloudPlayback();
        }
        timeLineFragment.setCenterTimeUpdate(false);
        // Also called on the timeline's threads (a drag's playback, back to live): the rate is
        // shown on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateStreamRate(0, 0);
            }
        });
    }

    @Override
    public void playFile(final XmRemoteFile file, int position) {
        stopAll();
        showLoading();
        timeLineFragment.setTimelineTouchable(false);
        playbackCtrl.xmStartPlayback(glView, cameraId, file, position, new PlaybackStartListener());
    }

    /**
     * Continues the running TF playback with the next file; starts anew if that fails.
     */
    @Override
    public void playNextFile(final XmRemoteFile file, final int position) {
        if (!playbackCtrl.isPlaying()) {
            playFile(file, position);
            return;
        }
        playbackCtrl.xmContinewPlayback(playHandle, file, position, new OnXmListener<Integer>() {
            @Override
            public void onSuc(Integer playId) {
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                playFile(file, position);
            }
        });
    }

    @Override
    public void playFiles(List<XmRemoteFile> files) {
        stopAll();
        timeLineFragment.playCloudFiles(files, glView, cameraId, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                timeLineFragment.setCenterTimeUpdate(true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshControls();
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                dispatchEvent(errInfo.errId, errInfo.errCode);
            }
        });
    }

    @Override
    public void enterRealplay() {
        stopAll();
        startRealplay();
    }

    @Override
    public void stopPlay() {
        stopAll();
    }

    /**
     * The user starts dragging the timeline: a record of the playing file ends here.
     */
    @Override
    public void onRefresh() {
        stopRecord(playbackCtrl.isPlaying() ? playbackCtrl : filePlayCtrl);
    }

    private class PlaybackStartListener implements OnXmListener<Integer> {
        @Override
        public void onSuc(Integer playId) {
            playHandle = playId;
            closeLoading();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    timeLineFragment.setTimelineTouchable(true);
                    timeLineFragment.setCenterTimeUpdate(true);
                    timeLineFragment.setTipRes(R.string.playback);
                    refreshControls();
                }
            });
        }

        @Override
        public void onErr(XmErrInfo errInfo) {
            closeLoading();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    timeLineFragment.setTimelineTouchable(true);
                }
            });
            dispatchEvent(errInfo.errId, errInfo.errCode);
        }
    }

    /**
     * The control page depends on what plays (live or playback). Before the fragment has its view,
     * its own onViewCreated builds the page.
     */
    private void refreshControls() {
        if (playCtrlFragment.getView() != null) {
            playCtrlFragment.initView();
        }
    }

    /** The controller that plays now, live first; null when nothing plays. */
    private INordaRenRecordCtrl playingCtrl() {
        if (realplayCtrl.isPlaying()) {
            return realplayCtrl;
        }
        if (playbackCtrl.isPlaying()) {
            return playbackCtrl;
        }
        return filePlayCtrl.isCloudFileplaying() ? filePlayCtrl : null;
    }

    /**
     * The picture goes to Pictures/_360eyesPro/&lt;username&gt;/, like the playback screen's.
     */
    private void capturePicture() {
        final INordaRenRecordCtrl ctrl = playingCtrl();
        if (ctrl == null || capturing) {
            return;
        }
        capturing = true;
        final String name = account.getmUsername();
        String imageName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".jpg";
        boolean mirror = xmSystem.xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId);
        boolean hd = device.getSupportHDLevel() == 1 || device.getSupportHDLevel() == 2;
        ctrl.xmCapture(StoragePaths.getCaptureDir(name), imageName, mirror, new OnXmListener<String>() {
            @Override
            public void onSuc(String path) {
                capturing = false;
                ToastUtil.show(getContext(), R.string.save_picture_success);
                saveToMedia(path, Environment.DIRECTORY_PICTURES, name);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                capturing = false;
                if (!dispatchEvent(errInfo.errId, errInfo.errCode)) {
                    ToastUtil.show(getContext(), R.string.save_picture_failed);
                }
            }
        }, hd);
    }

    private void toggleRecord() {
        INordaRenRecordCtrl ctrl = playingCtrl();
        if (ctrl == null) {
            return;
        }
        if (ctrl.isRecording()) {
            stopRecord(ctrl);
            return;
        }
        String recordName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".mp4";
        boolean mirror = xmSystem.xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId);
        if (!ctrl.xmRecord(StoragePaths.getRecordDir(account.getmUsername()), recordName, mirror)) {
            XmErrInfo err = xmSystem.xmGetErrInfo();
            dispatchEvent(err.errId, err.errCode);
        }
    }

    /**
     * The finished file goes to Movies/_360eyesPro/&lt;username&gt;/. Does nothing when not recording.
     */
    private void stopRecord(INordaRenRecordCtrl ctrl) {
        if (!ctrl.isRecording()) {
            return;
        }
        final String name = account.getmUsername();
        ctrl.xmStopRecord(new OnXmListener<String>() {
            @Override
            public void onSuc(String path) {
                ToastUtil.show(getContext(), R.string.save_video_success);
                saveToMedia(path, Environment.DIRECTORY_MOVIES, name);
                refreshRecordButton();
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                // 600012: the record was too short to keep.
                if (!dispatchEvent(errInfo.errId, errInfo.errCode) && errInfo.errCode == 600012L) {
                    ToastUtil.show(getContext(), R.string.recording_time_is_too_short);
                }
                refreshRecordButton();
            }
        });
    }

    private void refreshRecordButton() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playCtrlFragment.updateRecordBtn();
            }
        });
    }

    /**
     * Copies the temporary file into the media store for the user and deletes it.
     */
    private void saveToMedia(String path, String directory, String username) {
        String relativePath = String.format("%s/%s/%s/", directory, "_360eyesPro", username);
        Uri uri = MediaDeleter.insertMedia(getApplicationContext(), path, relativePath);
        CacheUtil.deleteFile(path);
        EventBus.getDefault().post(new CaptureEvent(uri));
    }

    /**
     * Types 2 (owner password), 3 (device password) and 4 (wrong password) ask for the password;
     * type 0 hides the panel.
     */
    private void handleSecurityEvent(final IXmSecurityPlayCtrl ctrl, XmSecurityEvent event) {
        int type = event.getmEventType();
        if (type == 0) {
            securityInputLayout.setVisibility(View.GONE);
            titleIcon.setVisibility(View.GONE);
            return;
        }
        if (type != 2 && type != 3 && type != 4) {
            return;
        }
        final boolean ownerAccount = type == 2;
        titleIcon.setVisibility(View.VISIBLE);
        titleIcon.setImageResource(R.drawable.encryption_lock);
        titleIcon.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_IN);
        securityInputLayout.setVisibility(View.VISIBLE);
        securityInput.setHint(type == 2 ? R.string.decryption_fail
                : type == 3 ? R.string.device_encryption_enter_psw : R.string.incorrect_password);
        securityInput.setText("");
        securityOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = securityInput.getText().toString();
                if (!StringUtils.isValidPassword(pwd)) {
                    ToastUtil.show(getContext(), R.string.psw_format_error);
                    return;
                }
                if (ownerAccount) {
                    ctrl.setOwnerAccount(cameraId, pwd);
                } else {
                    ctrl.setSecurityPsw(pwd);
                }
                hideKeyboardFor(securityInput);
                securityInputLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Push-to-talk: loading while the talk opens, the volume wave while it is open, errors
     * through dispatchEvent.
     */
    private class TalkStateListener implements IntercomListener {
        @Override
        public void onIntercomStart() {
            showLoading();
        }

        @Override
        public void onIntercomOpened() {
            closeLoading();
            if (!volumeFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.play_timelinecontainner, volumeFragment, "volume").commit();
            }
        }

        @Override
        public void onIntercomClosed() {
            closeLoading();
            hideVolume();
        }

        @Override
        public void onIntercomError(XmErrInfo errInfo) {
            closeLoading();
            hideVolume();
            if (errInfo != null) {
                dispatchEvent(errInfo.errId, errInfo.errCode);
            }
        }

        @Override
        public void onIntercomRequest() {
            closeLoading();
            ToastUtil.show(getContext(), R.string.play_talk_busy);
        }
    }

    private void hideVolume() {
        if (volumeFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(volumeFragment).commit();
        }
    }

    @Override
    public void onStreamRate(final long videoRate, final long audioRate) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateStreamRate(videoRate, audioRate);
            }
        });
    }

    /** Rates in kB per second, as StreamRateTimer reports them. */
    private void updateStreamRate(long videoRate, long audioRate) {
        mainStreamRateText.setText(videoRate + "kB/s");
        audioStreamRateText.setText(audioRate + "kB/s");
    }

    @Override
    protected void onViewClicked(int resId) {
        super.onViewClicked(resId);
        if (resId == R.id.btn_bar_back) {
            onBackPressed();
        } else if (resId == R.id.play_model_ly || resId == R.id.btn_play_model_switch) {
            glView.switchMode(modelIndex % 5);
            modelIndex++;
        } else if (resId == R.id.img_fullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (resId == R.id.img_exitfull) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Landscape shows only the picture, with the exit button; portrait brings back the title,
     * controls and timeline.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape) {
            OrientationUtils.enterLandscape(this);
        } else {
            OrientationUtils.enterPortrait(this);
        }
        int portraitOnly = landscape ? View.GONE : View.VISIBLE;
        exitFullImage.setVisibility(landscape ? View.VISIBLE : View.GONE);
        fullscreenImage.setVisibility(portraitOnly);
        findViewById(R.id.play_titlebar).setVisibility(portraitOnly);
        findViewById(R.id.play_ctrlcontainer).setVisibility(portraitOnly);
        findViewById(R.id.play_timelinecontainner).setVisibility(portraitOnly);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        stopAll();
        super.onBackPressed();
        applyEnterTransition();
    }

    /**
     * Request 1 returning 1001 or 1002 (the camera was deleted or reset) closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && (resultCode == 1001 || resultCode == 1002)) {
            stopAll();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (realplayCtrl != null) {
            stopAll();
            realplayCtrl.xmRemoveSecurityListener(securityListener);
            playbackCtrl.xmRemoveSecurityListener(securityListener);
            glView.onDestory();
            StreamRateTimer.release();
        }
        super.onDestroy();
    }
}
