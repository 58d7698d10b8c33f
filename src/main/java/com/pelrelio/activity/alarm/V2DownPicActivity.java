/*
 * Shows the picture attached to an alarm, downloading it from the camera when no local copy
 * exists, and offers to jump to recorded or live video around the alarm. onCreate builds the views
 * and either plays the stored file or calls startDownload. Download progress and outcomes arrive
 * on SDK callbacks and are turned into what-codes for UiHandler, which updates the progress bar,
 * popup and buttons on the main thread. A finished file goes through checkJpgAndShow, which plays
 * it in the GL view or asks for a password when it is encrypted. The play button starts the
 * version-dependent recording search handled by the listener classes in this package.
 */
package com.pelrelio.activity.alarm;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.MdXmAlarm;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AlarmTimeUtil;
import com.pelrelio.myutil.ShareFileUtil;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.model.XmNetTfIndexFileInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmSecurityPlayCtrl;
import com.nordaren.core.sysInterface.OnJpgDecodedListener;
import com.nordaren.core.sysInterface.OnXmAlarmDownloadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.view.decoderView.OnGlModelEnableListener;
import com.nordaren.core.view.decoderView.OnImagePlayListener;
import com.nordaren.core.view.decoderView.XmGlView;

import listener.AlarmDownListener;
import listener.NetTfIndexFileInfoListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import dateutil.DateUtil;
import util.StringUtils;
import screen.ScreenUtil;
import util.ToastUtil;

import app.files.StoragePaths;
import bus.EventBus;
import event.AlarmDeleteEvent;
import app.puwell.util.log.LogUtil;
import dao.DeviceDaoProvider;
import app.device.DeviceController;
import app.device.MonitorRegistry;

/**
 * Shows an alarm picture, downloading it from the device when needed.
 */
@Deprecated
public class V2DownPicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * isDownloading blocks leaving the screen while an attempt runs. isCancelled makes late SDK
     * callbacks, timer ticks and the started state return early once the success event has been
     * taken.
     */
    private boolean isDownloading = false, isCancelled = false;
    /**
     * Set when an attempt ends in an error, a missing picture, a missing card, a timeout or the
     * alarm time check; AlarmDownCallback.onSuc ignores success events after that.
     */
    private boolean isFinished = false;
    /**
     * Handle of the JPG being played, replaced with each positive handle from playJpg and passed
     * to every stopJpg call.
     */
    private int playHandle = 1;
    /**
     * Shown after search failures, dismissed dialogs and whenever a picture is displayed; a click
     * starts searchRemoteFileToPlay.
     */
    ImageButton playButton;
    private IAlarmDao alarmDao;
    private INewAlarmDao newAlarmDao;
    /**
     * Counter for the GL view display mode. Each switch-button click applies playMode % 5 and then
     * increments it, so the modes cycle 1, 2, 3, 4, 0, 1.
     */
    int playMode;
    ImageButton landscapeSwitchButton;
    /* ViewGroups */

    private RelativeLayout shareLayout, playContainer, titleBar;

    /* TextViews */
    private TextView popupResultText, errorText;
    /**
     * Counts ten ticks after a download request is accepted; running out reports a failure through
     * UiHandler.
     */
    CountdownTimer downloadTimer;
    /* ImageViews */
    private ImageView defaultImageView, localImageView;
    private LinearLayout shareDeleteBar;
    private LinearLayout encryptionLayout;
    private Button refreshButton;
    private PwRoundProgressBar downloadProgressBar;
    private EditText passwordEdit;
    /* Controllers and Handlers */
    private IXmFilePlayCtrl filePlayCtrl;
    /**
     * Main-thread handler created in onCreate; it holds the activity only weakly and drops work
     * once the activity is gone.
     */
    UiHandler uiHandler;
    private MdXmAlarm alarm;
    private AlarmDownCallback alarmDownCallback;
    /**
     * Registered in onCreate for index file packets from the SDK. It acts only on the last packet,
     * when the current packet number equals the total, by asking the SDK to parse the whole index
     * for that day.
     */
    private NetTfIndexFileInfoListener netTfIndexListener = new NetTfIndexFileInfoListener() {
        @Override
        public void onNetTfIndexFileInfo(XmNetTfIndexFileInfo xmNetTfIndexInfo) {
            if (xmNetTfIndexInfo.getCurrentPacketNum() == xmNetTfIndexInfo.getTotalPacketNum()) {
                XmAllNetTfIndexFile xmAllNetTfIndexFile = new XmAllNetTfIndexFile();
                xmAllNetTfIndexFile.setDevice_id(xmNetTfIndexInfo.getDevice_id());
                xmAllNetTfIndexFile.setUser_id(xmNetTfIndexInfo.getUser_id());
                xmAllNetTfIndexFile.setDayTime(xmNetTfIndexInfo.getDayTime());
                Time time = new Time();
                time.set(xmNetTfIndexInfo.getDayTime() * 1000L);
                // The parse result drives the same choice as the plain list search: a
                // go-to-playback dialog when a file covers the alarm start, otherwise the realtime
                // dialog.
                xmSystem.xmParseAllNetTfIndexFile(xmAllNetTfIndexFile, new OnXmListener<List<XmAlarmFile>>() {
                    @Override
                    public void onSuc(List<XmAlarmFile> xmAlarmFiles) {
                        // Refreshing lastProgressTime here is what stops
                        // SearchTimeoutCheckRunnable from treating this search as timed out.
                        lastProgressTime = System.currentTimeMillis();
                        V2DownPicActivity.this.closeLoading();
                        if (xmAlarmFiles != null) {
                            final List<XmRemoteFile> remoteFile = toRemoteFiles(xmAlarmFiles);
                            Calendar ca = Calendar.getInstance();
                            // Zone plus DST offset in milliseconds for the current moment,
                            // subtracted from the alarm's second-based times. For example, at an
                            // offset of 7,200,000 ms a begin of 10,000 s becomes 10,000,000 −
                            // 7,200,000 = 2,800,000 ms.
                            int totalOffSet = ca.get(Calendar.ZONE_OFFSET)
                                    + ca.get(Calendar.DST_OFFSET);
                            final long beginTime = alarm.getmAlarm().getBeginTime() * 1000L - totalOffSet;
                            final long endTime = alarm.getmAlarm().getEndTime() * 1000L - totalOffSet;
                            Time startTime = new Time();
                            startTime.set(beginTime);
                            // Only the unpadded alarm start is matched against the parsed files;
                            // the merged remote list is what the dialog passes on.
                            XmAlarmFile xmAlarmFile = findFileAtTime(xmAlarmFiles, startTime);
                            if (xmAlarmFile != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showGotoLookDialog(alarm.getmAlarm(), remoteFile, beginTime, endTime);
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showRealtimeDialog();
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showRealtimeDialog();
                                }
                            });
                        }

                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        // A failed parse ends the wait like the other search failures: the loading
                        // dialog closes, a toast is shown and the play button comes back.
                        closeLoading();
                        ToastUtil.showToast(V2DownPicActivity.this, R.string.record_searching_fail);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                playButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        }
    };

    private PopupWindow popupWindow;
    private JpgDecodedCallback jpgDecodedCallback;
    private RelativeLayout.LayoutParams playContainerParams, fullScreenParams;
    /**
     * mergeMaxSeconds is the run length, set to 600 in onCreate, at which mergeAlarmFiles stops
     * extending a merged span.
     */
    private int cameraId, mergeMaxSeconds;
    /* Configuration and Flags */
    private boolean screenBandEnabled, useOwnerAccount, retriedDownload,
            jpgPlayFailed, encryptionErrorShown, isEncryptedJpg;

    private FrameLayout playModeContainer;
    XmGlView glView;

    /**
     * Download target directory and base name, the record id; the file is always
     * <saveDir>/<fileName>.jpg.
     */
    private String saveDir, fileName;

    /* Time Fields */
    private long alarmBeginTime, alarmEndTime;
    /**
     * Time of the last parsed index result, read by SearchTimeoutCheckRunnable; zero means no
     * result yet, so the first check after five seconds always times out unless a parse arrived.
     */
    long lastProgressTime = 0;
    /**
     * Set from the search begin when RemoteSearchVersionListener takes the index search route.
     */
    Time lastRemoteTime;

    /**
     * The realtime and go-to-look dialogs are built on first use and reused afterwards; the delete
     * dialog is rebuilt on each click.
     */
    private PwInfoDialog deleteDialog, realtimeDialog, goToLookDialog;

    /**
     * Turns what-codes from SDK callbacks into view changes on the main thread. The codes are: 0
     * progress from arg1, 1 download failure, 2 download success, 3 picture missing on the device,
     * 4 no TF card, 5 download started, and 6 the alarm time check.
     */
    static class UiHandler extends Handler {
        WeakReference<V2DownPicActivity> activityRef;

        UiHandler(V2DownPicActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Handler.dispatchMessage also runs posted Runnables, so returning here drops both
            // messages and posted steps, such as the delete-and-finish step, once the activity has
            // been collected.
            if (activityRef.get() == null) return;
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) return;
            switch (msg.what) {
                case 0:
                    // arg1 carries the percentage from AlarmDownCallback.onDownPos; the bar's
                    // maximum is set to 100 in initViews.
                    activityRef.get().downloadProgressBar.setProgress(msg.arg1);
                    break;
                case 1:
                    activityRef.get().popupResultText.setText(R.string.alert_picture_downloading_failure);
                    // Dismissing first makes the togglePopup below always show the failure popup
                    // rather than hide one already open.
                    if (activityRef.get().popupWindow.isShowing()) {
                        activityRef.get().popupWindow.dismiss();
                    }
                    activityRef.get().togglePopup();
                    activityRef.get().downloadProgressBar.setProgress(0);
                    activityRef.get().downloadProgressBar.setVisibility(View.GONE);
                    activityRef.get().showRefreshButton(true);
                    activityRef.get().playButton.setVisibility(View.VISIBLE);
                    activityRef.get().isDownloading = false;
                    break;
                case 2:
                    if (activityRef.get().popupWindow.isShowing()) {
                        activityRef.get().popupWindow.dismiss();
                    }
                    activityRef.get().downloadProgressBar.setVisibility(View.GONE);
                    // onDownloadSuccess resets isDownloading, stores the path and starts showing
                    // the file.
                    activityRef.get().onDownloadSuccess();
                    activityRef.get().shareDeleteBar.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    activityRef.get().popupResultText.setText(R.string.alert_picture_downloading_failure_overficeday);
                    activityRef.get().togglePopup();
                    activityRef.get().downloadProgressBar.setProgress(0);
                    activityRef.get().downloadProgressBar.setVisibility(View.GONE);
                    activityRef.get().showRefreshButton(true);
                    activityRef.get().isDownloading = false;
                    activityRef.get().playButton.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    activityRef.get().popupResultText.setText(R.string.unable_to_download_as_no_sd_card_was_found);
                    activityRef.get().togglePopup();
                    activityRef.get().downloadProgressBar.setProgress(0);
                    activityRef.get().downloadProgressBar.setVisibility(View.GONE);
                    activityRef.get().showRefreshButton(true);
                    activityRef.get().isDownloading = false;
                    activityRef.get().playButton.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    // Skipped when a success event has already set isCancelled, so the started
                    // state cannot cover the result.
                    if (activityRef.get().isCancelled) return;
                    activityRef.get().downloadProgressBar.setProgress(0);
                    activityRef.get().refreshButton.setVisibility(View.GONE);
                    activityRef.get().downloadProgressBar.setVisibility(View.VISIBLE);
                    activityRef.get().defaultImageView.setBackground(activityRef.get().getResources().getDrawable(R.drawable.camera_offline_default));
                    activityRef.get().defaultImageView.setVisibility(View.VISIBLE);
                    break;
                // Like code 3, but the play button is left as it is.
                case 6:
                    activityRef.get().popupResultText.setText(R.string.alert_picture_downloading_failure_overficeday);
                    activityRef.get().togglePopup();
                    activityRef.get().downloadProgressBar.setProgress(0);
                    activityRef.get().downloadProgressBar.setVisibility(View.GONE);
                    activityRef.get().showRefreshButton(true);
                    activityRef.get().isDownloading = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows share and delete only when the stored path names an existing file; a null path or a
     * missing file leaves the bar unchanged.
     */
    private void showShareBarIfFileExists() {
        if (alarm.getmAlarm().getPath() == null) return;
        if (!new File(alarm.getmAlarm().getPath()).exists()) return;
        shareDeleteBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the first file whose span strictly contains the target second, or null. For example,
     * for a file spanning 100–200, a target of 150 matches but 100 or 200 does not.
     */
    private XmAlarmFile findFileAtTime(List<XmAlarmFile> files, Time targetTime) {
        int targetSeconds = (int) (targetTime.toMillis(false) / 1000);
        for (int i = 0; i < files.size(); i++) {
            if (targetSeconds > files.get(i).getStartTime() && targetSeconds < files.get(i).getEndTime()) {
                return files.get(i);
            }
        }
        return null;
    }

    private void deleteLocalFile(String path) {
        new File(path).delete();
    }

    /**
     * The path is always <saveDir>/<fileName>.jpg; for example, record id 42 gives
     * <saveDir>/42.jpg. It is saved to the alarm row before the file is checked, so the row
     * records the path even when the file is absent.
     */
    private void onDownloadSuccess() {
        isDownloading = false;
        File downloadedFile = new File(saveDir + "/" + fileName + ".jpg");
        alarm.getmAlarm().setPath(saveDir + "/" + fileName + ".jpg");
        alarmDao.updateInfo(alarm.getmAlarm());
        if (downloadedFile.exists()) {
            checkJpgAndShow(downloadedFile.getPath());
        }
    }

    /**
     * Starts two requests at once: a camera version query that runs the alarm time check, and the
     * picture download itself. Both report through UiHandler codes, and each of their failure
     * outcomes sets isFinished so a later success event is ignored.
     */
    private void startDownload() {
        // Refresh stays hidden for the attempt; failure codes 1, 3, 4 and 6 bring it back.
        refreshButton.setVisibility(View.GONE);
        // Resetting the flags lets a retry accept callbacks that the previous attempt's
        // isCancelled or isFinished would have blocked.
        isDownloading = true;
        isFinished = false;
        isCancelled = false;
        IXmInfoManager infoManager = xmSystem.xmGetInfoManager(alarm.getmAlarm().getCameraId());

        // The SDK download takes its own alarm model, so the stored row's fields are copied into
        // it.
        XmAlarm xmAlarm = new XmAlarm();
        xmAlarm.setmAlarmCode(alarm.getmAlarm().getAlarmCode());
        xmAlarm.setmAlarmMode(alarm.getmAlarm().getAlarmMode());
        xmAlarm.setmAlarmType(alarm.getmAlarm().getAlarmType());
        xmAlarm.setmBeginTime(alarm.getmAlarm().getBeginTime());
        xmAlarm.setmCameraId(alarm.getmAlarm().getCameraId());
        xmAlarm.setmCcid(alarm.getmAlarm().getCcid());
        xmAlarm.setmClientId(alarm.getmAlarm().getClientId());
        xmAlarm.setmRecordId(alarm.getmAlarm().getRecordId());
        xmAlarm.setmTfState(alarm.getmAlarm().getTfState());
        xmAlarm.setmEndTime(alarm.getmAlarm().getEndTime());
        xmAlarm.setmDeviceId(alarm.getmAlarm().getDeviceId());

        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String s) {
                // Cameras with the Version_MinCloudIPCVersion6 feature get their day limit from
                // the cloud order config; others use AlarmTimeUtil.isInAlarmTime without a config.
                if (xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, s)) {
                    xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {
                        @Override
                        public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                            try {
                                String config = xmCloudeOrderInfo.getConfig();
                                // The config is split on '|' and its second field is read as the
                                // day count; for example, "a|7" gives 7. A missing or non-numeric
                                // field throws, and the exception is only printed, so the download
                                // carries on.
                                String[] configs = config.split("\\|");
                                int dayCount = Integer.valueOf(configs[1]);
                                // When the helper reports true, isFinished blocks any later
                                // success event and code 6 shows the popup after 100 ms.
                                if (AlarmTimeUtil.isInAlarmTimeWithConfig(Long.parseLong(String.valueOf(alarm.getmAlarm().getBeginTime())), dayCount)) {
                                    isFinished = true;
                                    Message msg = uiHandler.obtainMessage(6);
                                    uiHandler.sendMessageDelayed(msg, 100);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            // An error after isCancelled is ignored. Otherwise the SDK error ids
                            // go to dispatchEvent and code 1 shows the failure popup.
                            if (isCancelled) return;
                            V2DownPicActivity.this.dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
                            isFinished = true;
                            Message msg = uiHandler.obtainMessage(1);
                            uiHandler.sendMessage(msg);
                            downloadTimer.stop();
                        }
                    });
                } else {
                    try {
                        if (AlarmTimeUtil.isInAlarmTime(Long.parseLong(String.valueOf(alarm.getmAlarm().getBeginTime())))) {
                            isFinished = true;
                            Message msg = uiHandler.obtainMessage(6);
                            uiHandler.sendMessageDelayed(msg, 100);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                if (isCancelled) return;
                V2DownPicActivity.this.dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
                isFinished = true;
                Message msg = uiHandler.obtainMessage(1);
                uiHandler.sendMessage(msg);
                downloadTimer.stop();
            }
        });

        // The download callbacks run independently of the version check above, so either one can
        // end the attempt first.
        infoManager.xmDownloadAlarmPic(saveDir, fileName, xmAlarm, new OnXmAlarmDownloadListener() {
            @Override
            public void onErr(XmErrInfo errorInfo) {
                if (isCancelled) return;
                V2DownPicActivity.this.dispatchEvent(errorInfo.errId, errorInfo.errCode);
                isFinished = true;
                Message msg = uiHandler.obtainMessage(1);
                uiHandler.sendMessage(msg);
                downloadTimer.stop();
            }

            @Override
            public void onPicNotExist() {
                // A picture missing on the device ends the attempt with code 3; a missing TF card
                // below ends it with code 4.
                if (isCancelled) return;
                isFinished = true;
                Message msg = uiHandler.obtainMessage(3);
                uiHandler.sendMessage(msg);
                downloadTimer.stop();
            }

            @Override
            public void onSuccess() {
                if (isCancelled) return;
                Message msg = uiHandler.obtainMessage(5);
                uiHandler.sendMessage(msg);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Started through uiHandler so the timer is started from the main thread.
                        startDownloadTimer();
                    }
                });
            }

            @Override
            public void onTfCardNotExist() {
                if (isCancelled) return;
                downloadTimer.stop();
                isFinished = true;
                Message msg = uiHandler.obtainMessage(4);
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Checks the typed password's format and hands it to the play controller. It then clears the
     * field and re-runs checkJpgAndShow on the downloaded file so the new password is tried.
     */
    private void submitPassword() {
        if (!StringUtils.isValidPassword(passwordEdit.getText().toString())) {
            ToastUtil.showToast(V2DownPicActivity.this, R.string.psw_format_error);
            return;
        }
        IXmSecurityPlayCtrl ctrl = filePlayCtrl;
        if (ctrl == null) {
            return;
        }
        // useOwnerAccount is set by checkJpgAndShow for decrypt error 100002; with no alarm, the
        // owner account goes to camera id 0.
        if (useOwnerAccount) {
            if (alarm != null) {
                ctrl.setOwnerAccount(alarm.getmAlarm().getCameraId(), passwordEdit.getText().toString());
            } else {
                ctrl.setOwnerAccount(0, passwordEdit.getText().toString());
            }
        } else {
            ctrl.setSecurityPsw(passwordEdit.getText().toString());
        }
        passwordEdit.setText("");
        File downloadedFile = new File(saveDir + "/" + fileName + ".jpg");
        if (downloadedFile.exists()) {
            checkJpgAndShow(downloadedFile.getPath());
        }
    }

    /**
     * Keeps the first two date parts and the time: an input "A/B/C T" becomes "A/B/ T". Input
     * without a space, or with fewer than two '/' parts, throws ArrayIndexOutOfBoundsException.
     */
    private String formatTimeText(String raw) {
        String[] dateTime = raw.split(" ");
        String[] datePart = dateTime[0].split("/");
        return datePart[0] + "/" + datePart[1] + "/ " + dateTime[1];
    }

    /**
     * Opens the device play screen in playback mode for the unpadded alarm span and closes this
     * one. It does nothing when the device monitor or the camera's device cannot be found.
     */
    private void gotoRemotePlayback(final DbXmAlarm dbXmAlarm, final List<XmRemoteFile> remoteFiles, final long alarmBeginTime, final long alarmEndTime) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DeviceController manager = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
                if (manager == null) return;
                MdXmDevice device = manager.getDeviceByCameraId(dbXmAlarm.getCameraId());
                if (device == null) return;
                Intent intent = new Intent(getContext(), V2DevicePlayActivity.class);
                intent.putExtra("ID", dbXmAlarm.getCameraId());
                intent.putExtra("RemoteBeginTime", alarmBeginTime);
                intent.putExtra("RemoteEndTime", alarmEndTime);
                intent.putExtra("NeedPlayBack", true);
                startActivity(intent);
                V2DownPicActivity.this.finish();
                applyEnterTransition();
            }
        });
    }

    /**
     * Opens the device play screen for the cameraId from the intent, with no playback extras, and
     * closes this one.
     */
    private void gotoRealtimePlay() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), V2DevicePlayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("ID", cameraId);
                intent.putExtras(bundle);
                startActivity(intent);
                V2DownPicActivity.this.finish();
                applyEnterTransition();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                // While a download is running, leaving is refused and the download_progress popup
                // is toggled instead; onKeyDown does the same for the hardware back key.
                if (!isDownloading) {
                    onBackPressed();
                } else {
                    popupResultText.setText(getResources().getString(
                            R.string.download_progress));
                    togglePopup();
                }
                break;
            case R.id.imgbtn_share:
                if (alarm.getmAlarm().getPath() == null) return;
                File shareFile = new File(alarm.getmAlarm().getPath());
                // isSharing makes onResume close the loading dialog shown here when the user comes
                // back from sharing.
                isSharing = true;
                showLoading();
                ShareFileUtil.share(V2DownPicActivity.this, shareFile);
                break;
            case R.id.imgbtn_delete:
                if (alarm.getmAlarm().getPath() == null) return;
                // Confirming removes the local file and the alarm row, notifies listeners with
                // AlarmDeleteEvent, then finishes with result code 101 on uiHandler.
                deleteDialog = createInfoDialog(R.string.reminder, R.string.are_you_sure_you_want_to_delete_these_items,
                        null, null, new DialogConfirmListener() {
                            @Override
                            public void onConfirm() {
                                deleteLocalFile(alarm.getmAlarm().getPath());
                                List<DbXmAlarm> list = new ArrayList<DbXmAlarm>();
                                list.add(alarm.getmAlarm());
                                alarmDao.remove(list);
                                EventBus.getInstance().post(new AlarmDeleteEvent());
                                V2DownPicActivity.this.uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setResult(101);
                                        finish();
                                        applyExitTransition();
                                    }
                                });
                            }
                        }, null);
                deleteDialog.show();
                break;
            case R.id.encryption_down:
                submitPassword();
                hideKeyboardFor(passwordEdit);
                LogUtil.d("EncryptionDown", "====hideSoftInputMethod==========");
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The rotation is applied to the existing views by updateLayoutForOrientation using the
        // new configuration.
        updateLayoutForOrientation(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_down_pic);
        Intent intent = getIntent();
        // The alarm extra is required, because initViews and the listeners read alarm.getmAlarm()
        // without a null check.
        alarm = (MdXmAlarm) intent.getSerializableExtra("cur_alarm");
        alarmBeginTime = intent.getLongExtra("alarm_begin_time", 0);
        alarmEndTime = intent.getLongExtra("alarm_end_time", 0);
        cameraId = intent.getIntExtra("device_camera_id", 0);
        mergeMaxSeconds = 600;
        jpgDecodedCallback = new JpgDecodedCallback();
        playMode = 1;

        // The handler and timer must exist before initViews, because initViews may call
        // startDownload, which uses both.
        uiHandler = new UiHandler(this);
        downloadTimer = new CountdownTimer(false);
        filePlayCtrl = xmSystem.xmGetFilePlayController();
        // Without a file play controller the screen closes before any view is set up.
        if (filePlayCtrl == null) {
            finish();
            return;
        }
        filePlayCtrl.setCurCameraId(cameraId);
        screenBandEnabled = getPrefs().getBoolean("screen_band_switch", true);
        filePlayCtrl.registerOnJpgDecodedListener(jpgDecodedCallback);
        initViews();
        // The popup is created after initViews, but messages sent during initViews are handled on
        // the main looper only after onCreate returns, when the popup exists.
        initPopupWindow();
        registerAlarmDownListener();
        showShareBarIfFileExists();
        // Paired with the unregister call in onDestroy.
        SdkRegistry.getInstance().xmGetSysEventDistributor().registerOnNetTfIndexFileInfoListener(netTfIndexListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkRegistry.getInstance().xmGetSysEventDistributor().unregisterOnNetTfIndexFileInfoListener(netTfIndexListener);
        try {
            unregisterAlarmDownListener();
        } catch (Exception e) {

        }
        if (glView != null) {
            glView.setOnGLModelEnableListener(null);
            glView.setOnPtzPlayListener(null);
            glView.onDestory();
        }
        // Stops a playing JPG and clears the decode listener registered in onCreate.
        if (filePlayCtrl != null) {
            if (filePlayCtrl.isJpgPlaying()) {
                filePlayCtrl.stopJpg(playHandle);
            }
            filePlayCtrl.registerOnJpgDecodedListener(null);
        }
        if (downloadTimer != null) {
            downloadTimer.stop();
        }
    }

    /**
     * Returns true to consume back while downloading; other keys, and back when idle, go to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!isDownloading) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    popupResultText.setText(getResources().getString(
                            R.string.download_progress));
                    togglePopup();
                }
                break;
                default:
                    return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the current JPG by its handle once the back press has been handled.
        filePlayCtrl.stopJpg(playHandle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (glView != null) {
            glView.onPause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redisplays the stored file when the local image is not already showing, for example
        // after returning from another screen.
        if (localImageView.getVisibility() != View.VISIBLE) {
            if (alarm.getmAlarm().getPath() != null) {
                if (new File(alarm.getmAlarm().getPath()).exists()) {
                    checkJpgAndShow(alarm.getmAlarm().getPath());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the loading dialog opened by the share action.
        if (isSharing) {
            closeLoading();
        }

        if (glView != null) {
            glView.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Asks the controller whether the file is encrypted and whether it can be decrypted. Security
     * type 0, or a passing check, plays the file. Otherwise the decrypt error code chooses the
     * message: 100001 and 100002 show decryption_fail, and 100003 and 100004 show file_locked.
     * 100002 and 100004 switch to the incorrect-password hint once an error was already shown, and
     * 100005 or 100006 fall back to a plain bitmap. Other codes change nothing.
     */
    private void checkJpgAndShow(String filePath) {
        if (filePlayCtrl == null) return;
        if (alarm == null) return;
        if (alarm.getmAlarm() == null) return;
        XmJpgCheckAck r = filePlayCtrl.checkAlarmJpg(alarm.getmAlarm().getCameraId(), filePath);
        if (r.getSecurityType() != 0) {
            isEncryptedJpg = true;
            if (r.isCheckRet()) {
                useOwnerAccount = false;
                playDecryptedJpg();
            } else {
                switch (r.getDecriptErrCode()) {
                    case 100001: {
                        showEncryptionError(false, true);
                        encryptionErrorShown = true;
                    }
                    break;
                    case 100002: {
                        // Marks that the next password goes through setOwnerAccount.
                        useOwnerAccount = true;
                        if (encryptionErrorShown)
                            showEncryptionError(true, true);
                        else
                            showEncryptionError(false, true);
                        encryptionErrorShown = true;
                    }
                    break;
                    case 100003: {
                        showEncryptionError(false, false);
                        encryptionErrorShown = true;
                    }
                    break;
                    case 100004: {
                        if (encryptionErrorShown)
                            showEncryptionError(true, false);
                        else
                            showEncryptionError(false, false);
                        encryptionErrorShown = true;
                    }
                    break;
                    case 100005:
                    case 100006: {
                        showLocalBitmap(alarm.getmAlarm().getPath());
                    }
                    break;
                }
            }
        } else {
            useOwnerAccount = false;
            playDecryptedJpg();
        }
    }

    /**
     * False when the device monitor is not registered, the camera is unknown, or the device
     * reports offline.
     */
    private boolean isCameraOnline(int cameraId) {
        DeviceController deviceManager = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (deviceManager != null) {
            MdXmDevice mdXmDevice = deviceManager.getDeviceByCameraId(cameraId);
            if (mdXmDevice != null && mdXmDevice.isOnline()) return true;
            return false;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Builds the play area in code. The GL view, portrait switch button, local image view and
     * error text are stacked in playContainer in that order, so later views draw above earlier
     * ones. It then applies the current orientation, opens the DAOs, sets the title, and either
     * shows the stored file or starts a download.
     */
    private void initViews() {
        findViewByIdWithClick(R.id.btn_bar_back);
        findViewByIdWithClick(R.id.imgbtn_share);
        findViewByIdWithClick(R.id.imgbtn_delete);
        shareDeleteBar = (LinearLayout) findViewById(R.id.ll_share_and_delete);
        shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
        shareLayout.setOnClickListener(this);

        refreshButton = (Button) findViewById(R.id.btn_refresh);

        portraitSwitchButton = new ImageButton(this);
        portraitSwitchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click shows mode playMode % 5 and advances the counter; both switch buttons
                // share that counter.
                glView.switchMode(playMode % 5);
                playMode++;
            }
        });

        playModeContainer = (FrameLayout) findViewById(R.id.play_model_ly);
        landscapeSwitchButton = (ImageButton) findViewById(R.id.btn_play_model_switch);
        landscapeSwitchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                glView.switchMode(playMode % 5);
                playMode++;
            }
        });

        titleBar = (RelativeLayout) findViewById(R.id.alarm_titlebar);
        defaultImageView = (ImageView) findViewById(R.id.alarm_imageview_def);
        defaultImageView.setBackground(
                getResources().getDrawable(R.drawable.camera_offline_default));

        localImageView = new ImageView(this);
        localImageView.setVisibility(View.INVISIBLE);

        errorText = new TextView(this);
        errorText.setText(getResources().getString(R.string.mp4_play_err));
        errorText.setTextColor(0xffffffff);
        errorText.setVisibility(View.INVISIBLE);

        glView = new XmGlView(this, null);
        glView.showBand(screenBandEnabled);
        glView.setVisibility(View.INVISIBLE);
        glView.setOnGLModelEnableListener(glModelEnableListener);
        glView.setOnPtzPlayListener(imagePlayListener);

        playContainer = (RelativeLayout) findViewById(R.id.fm_playJpg);
        playContainerParams = (RelativeLayout.LayoutParams) playContainer
                .getLayoutParams();
        fullScreenParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        playContainer.addView(glView,
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        playContainer.addView(portraitSwitchButton,
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) portraitSwitchButton
                .getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Pins the portrait switch button 20 px from the bottom-right corner; it stays hidden
        // until glModelEnableListener reports that GL modes are available.
        lp.rightMargin = 20;
        lp.bottomMargin = 20;
        portraitSwitchButton.setLayoutParams(lp);

        portraitSwitchButton.setPadding(10, 10, 10, 10);
        portraitSwitchButton.setImageResource(R.drawable.switch_model);
        portraitSwitchButton.setBackground(getResources().getDrawable(R.drawable.switch_model_background));
        portraitSwitchButton.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        portraitSwitchButton.setVisibility(View.GONE);

        playContainer.addView(localImageView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playContainer.addView(errorText, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) errorText
                .getLayoutParams();
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        errorText.setLayoutParams(lp1);
        Configuration cfg = getResources().getConfiguration();
        // updateLayoutForOrientation needs the title bar, share bar, mode container, play
        // container and GL view, all assigned above.
        updateLayoutForOrientation(cfg);
        newAlarmDao = DeviceDaoProvider.getNewAlarmDao(this);
        alarmDao = DeviceDaoProvider.getAlarmDao(this);
        setTitleWithBack(formatTimeText(DateUtil.formatDateTime(alarm.getmAlarm().getBeginTime())));
        downloadProgressBar = (PwRoundProgressBar) findViewById(R.id.down_pic_progressbar);
        downloadProgressBar.setMax(100);
        downloadProgressBar.setProgress(0);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retryDownload();
            }
        });

        playButton = (ImageButton) findViewById(R.id.btn_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchRemoteFileToPlay();
            }
        });
        // saveDir and fileName must be set before startDownload below, which passes them to the
        // SDK and later rebuilds the file path from them.
        saveDir = StoragePaths.getAlarmPicPath(alarm.getmAlarm().getCameraId(), alarm.getmAlarm().getRecordId());
        fileName = alarm.getmAlarm().getRecordId() + "";
        encryptionLayout = (LinearLayout) findViewById(R.id.rev_encryption_psw);
        findViewByIdWithClick(R.id.encryption_down);
        passwordEdit = (EditText) findViewById(R.id.ev_psw);

        //已下载，直接播放
        if (alarm.getmAlarm().getPath() != null) {
            File downloadedFile = new File(alarm.getmAlarm().getPath());
            if (downloadedFile.exists()) {
                checkJpgAndShow(alarm.getmAlarm().getPath());
            } else {
                startDownload();

            }
        } else {
            //未下载，开始下载
            startDownload();

        }
    }

    /**
     * The first flag picks the password hint, incorrect_password or the enter-password prompt; the
     * second picks the error text, decryption_fail or file_locked.
     */
    private void showEncryptionError(boolean encryptionError,
                                     boolean securityTypeError) {
        playContainer.setVisibility(View.VISIBLE);
        encryptionLayout.setVisibility(View.VISIBLE);
        TextView tv_err = (TextView) findViewById(R.id.tv_err);
        if (securityTypeError)
            tv_err.setText(getResources().getString(R.string.decryption_fail));
        else
            tv_err.setText(getResources().getString(R.string.file_locked));
        if (encryptionError)
            passwordEdit.setHint(getResources().getString(R.string.incorrect_password));
        else
            passwordEdit.setHint(getResources().getString(R.string.device_encryption_enter_psw));
    }

    /**
     * Landscape gives the play area the full-screen parameters and hides the title and share bars,
     * removing the pre-draw listener so it cannot reset the height. Portrait restores the bars and
     * re-arms the pre-draw listener, which sets the play area to 67% of the screen height.
     */
    private void updateLayoutForOrientation(Configuration cfg) {
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            playModeContainer.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.GONE);
            playContainer.getViewTreeObserver().removeOnPreDrawListener(
                    preDrawListener);
            playContainer.setLayoutParams(fullScreenParams);
            setFullScreen(false);
            shareDeleteBar.setVisibility(View.GONE);
        } else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏

            playModeContainer.setVisibility(View.INVISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            addPreDrawListener();
            setFullScreen(true);
            showShareBarIfFileExists();
        }
        glView.showBand(screenBandEnabled);
    }

    /**
     * Added to the play area in initViews; its visibility follows glModelEnableListener while in
     * portrait.
     */
    ImageButton portraitSwitchButton;
    /**
     * Shows only the switch button that belongs to the current orientation when GL modes become
     * available, and hides both otherwise. Posting to uiHandler keeps the view changes on the main
     * thread.
     */
    OnGlModelEnableListener glModelEnableListener = new OnGlModelEnableListener() {
        @Override
        public void onGlModelEnable(boolean isEnable) {
            if (isEnable) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            portraitSwitchButton.setVisibility(View.VISIBLE);
                        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            landscapeSwitchButton.setVisibility(View.VISIBLE);
                        }
                    }
                });

            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        portraitSwitchButton.setVisibility(View.INVISIBLE);
                        landscapeSwitchButton.setVisibility(View.INVISIBLE);
                    }
                });

            }
        }
    };

    /**
     * Plays the stored path into the GL view. A positive handle is kept for stopJpg, and for an
     * encrypted file decryption starts on a new thread. A non-positive handle falls back to
     * decoding the file as a bitmap, and an undecodable file triggers one redownload.
     */
    private void playDecryptedJpg() {
        encryptionLayout.setVisibility(View.GONE);
        defaultImageView.setVisibility(View.GONE);
        showRefreshButton(false);
        // Only one JPG plays at a time, so a running one is stopped first.
        if (filePlayCtrl.isJpgPlaying())
            filePlayCtrl.stopJpg(playHandle);

        int handle = filePlayCtrl.playJpg(glView, alarm.getmAlarm().getPath());
        // The play button is shown whichever way the picture ends up displayed.
        playButton.setVisibility(View.VISIBLE);
        if (handle > 0) {
            playHandle = handle;
            playContainer.setVisibility(View.VISIBLE);
            glView.setVisibility(View.VISIBLE);
            if (isEncryptedJpg) {
                new Thread(new Runnable() {
                    // Decryption runs on its own thread so the main thread is not held while the
                    // controller works on the file.
                    public void run() {
                        decryptJpgInBackground();
                    }
                }).start();
            }
        } else {
            playContainer.setVisibility(View.VISIBLE);
            glView.setVisibility(View.INVISIBLE);
            Bitmap bitmapSrc = BitmapFactory.decodeFile(alarm.getmAlarm().getPath());
            // A null bitmap means the file could not be decoded. Only the first such failure
            // triggers a redownload; later ones leave the play area empty.
            if (bitmapSrc == null) {
                if (!retriedDownload) {
                    retriedDownload = true;
                    retryDownload();
                }
                return;
            }
            localImageView.setVisibility(View.VISIBLE);
            localImageView.setImageBitmap(bitmapSrc);
        }
    }

    /**
     * Used for decrypt error codes 100005 and 100006. A file that cannot be decoded is
     * redownloaded once, and on a second failure code 1 shows the failure popup.
     */
    private void showLocalBitmap(String path) {
        Bitmap bitmapSrc = BitmapFactory.decodeFile(path);
        if (bitmapSrc != null) {
            playContainer.setVisibility(View.VISIBLE);
            glView.setVisibility(View.INVISIBLE);
            localImageView.setImageBitmap(bitmapSrc);
            localImageView.setVisibility(View.VISIBLE);
        } else {
            if (!retriedDownload) {
                retriedDownload = true;
                retryDownload();
            } else {
                Message msg = uiHandler.obtainMessage(1);
                uiHandler.sendMessage(msg);
            }

        }
    }

    /**
     * Deletes the local copy, clears the stored path in the database and hides the play area
     * before starting a fresh download, so the row no longer points at the removed file.
     */
    private void retryDownload() {
        File fileToDelete = new File(saveDir + "/" + fileName + ".jpg");
        if (fileToDelete.exists()) {
            fileToDelete.delete();
        }
        alarm.getmAlarm().setPath(null);
        alarmDao.updateInfo(alarm.getmAlarm());
        playContainer.setVisibility(View.GONE);
        glView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        startDownload();
    }

    private void registerAlarmDownListener() {
        alarmDownCallback = new AlarmDownCallback();
        xmSystem.xmGetSysEventDistributor().registerOnAlarmDownListener(alarmDownCallback);
    }

    /**
     * Starts the recording search behind the play button; an offline camera only gets a toast.
     * Otherwise the alarm span is converted to milliseconds with the zone and DST offset removed
     * and widened by 20 seconds on each side. The camera version query then hands everything to
     * RemoteSearchVersionListener, which picks the index or list search.
     */
    private void searchRemoteFileToPlay() {
        final DbXmAlarm dbXmAlarm = this.alarm.getmAlarm();
        if (!isCameraOnline(dbXmAlarm.getCameraId())) {
            ToastUtil.showToast(V2DownPicActivity.this, R.string.camera_is_not_online);
            return;
        }

        Calendar ca = Calendar.getInstance();
        int totalOffSet = ca.get(Calendar.ZONE_OFFSET)
                + ca.get(Calendar.DST_OFFSET);
        final long beginTime = dbXmAlarm.getBeginTime() * 1000L - totalOffSet;
        final long endTime = dbXmAlarm.getEndTime() * 1000L - totalOffSet;

        Time startTime = new Time();
        // For example, a begin of 2,800,000 ms gives a search start of 2,780,000 ms; the end is
        // extended by the same 20 seconds.
        startTime.set(beginTime - 20000);
        Time stopTime = new Time();
        stopTime.set(endTime + 20000);
        showLoadingDialog2(R.string.record_searching, false, 0);
        new StringBuilder()
                .append("AAAAA V2DownoPicActivity->searchRemoteFileToPlay->xmGetRemoteDeviceListFromNet->beginTime:")
                .append(startTime).append(",endTime:").append(stopTime);
        // The unpadded begin and end travel with the padded Time values so the dialogs can pass
        // the exact alarm span on.
        xmSystem.xmGetInfoManager(dbXmAlarm.getCameraId()).xmGetCameraVersion(new RemoteSearchVersionListener(this, dbXmAlarm, beginTime, startTime, stopTime, endTime));
    }

    /**
     * Refresh and share swap places: one is visible exactly when the other is gone.
     */
    private void showRefreshButton(boolean isShow) {
        if (isShow) {
            refreshButton.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
        } else {
            refreshButton.setVisibility(View.GONE);
            shareLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog and its listeners are built on the first call only, so later calls show it again
     * with the alarm, files and times captured then; cancel brings back the play button.
     */
    final void showGotoLookDialog(final DbXmAlarm dbXmAlarm, final List<XmRemoteFile> remoteFiles, final long alarmBeginTime, final long alarmEndTime) {
        if (goToLookDialog == null) {
            goToLookDialog = new PwInfoDialog(V2DownPicActivity.this);
            goToLookDialog.setConfirmButton(R.string.record_goto_look, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    gotoRemotePlayback(dbXmAlarm, remoteFiles, alarmBeginTime, alarmEndTime);
                }
            }).setCancelButton(R.string.cancel, new DialogCancelListener() {
                @Override
                public void onCancel() {
                    playButton.setVisibility(View.VISIBLE);
                }
            }).setMessage(R.string.recoed_search_finish_tip);
        }
        goToLookDialog.show();
    }

    /**
     * Built once like the go-to-look dialog; confirming opens live view for the intent's cameraId,
     * and cancel brings back the play button.
     */
    final void showRealtimeDialog() {
        if (realtimeDialog == null) {
            realtimeDialog = new PwInfoDialog(V2DownPicActivity.this);
            realtimeDialog.setConfirmButton(R.string.realTime, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    gotoRealtimePlay();
                }
            }).setCancelButton(R.string.cancel, new DialogCancelListener() {
                @Override
                public void onCancel() {
                    playButton.setVisibility(View.VISIBLE);
                }
            }).setMessage(R.string.recoed_searching_result_none);
        }
        realtimeDialog.show();

    }

    /**
     * initialize Popup Window
     */
    private void initPopupWindow() {
        // Builds the result popup used for download messages. Its dismiss listener restores full
        // window alpha, undoing the dimming that togglePopup applies when showing it.
        View contentView = LayoutInflater.from(this).inflate(R.layout.result_popupwindow_layout, null);
        popupResultText = (TextView) contentView.findViewById(R.id.tv_result);
        popupResultText.setGravity(Gravity.CENTER);
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        ColorDrawable dw = new ColorDrawable(0x00);
        // set the color background color for the PopupWindow
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Hides the popup when it is showing; otherwise dims the window to 0.7 alpha and shows the
     * popup centred over the title bar. Showing is posted to the title bar so it runs after that
     * view is attached. With no popup yet, it only resets the progress bar and shows refresh.
     */
    private void togglePopup() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                findViewById(R.id.alarm_titlebar).post(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.showAtLocation((View) findViewById(R.id.alarm_titlebar),
                                Gravity.CENTER, 0, 0);
                    }

                });
            }
        }else {
            downloadProgressBar.setProgress(0);
            downloadProgressBar.setVisibility(View.GONE);
            showRefreshButton(true);
        }
    }






    /**
     * Restarts the timer and gives it ten ticks; the eleventh tick, when the count falls below
     * zero, reports a timeout.
     */
    private void startDownloadTimer() {
        downloadTimer.start(1000, true);
        downloadTimer.setRemainingSeconds(10);
    }

    /**
     * Extends the library timer with a per-download tick count. On timeout, onTick stops the
     * timer, then sends code 1 and sets isFinished unless a success event already set isCancelled.
     */
    private class CountdownTimer extends timer.CountdownTimer {
        int remainingSeconds;

        public CountdownTimer(boolean enable) {
            super(enable, "DownPicTimer");
        }

        @Override
        public void onTick() {
            remainingSeconds--;
            if (remainingSeconds < 0) {
                downloadTimer.stop();
                // The timer is stopped before the cancel check, so it stops ticking once the count
                // runs out whether or not failure is reported.
                if (isCancelled) return;
                LogUtil.d("V2Down", "timeout down fail");
                Message msg = uiHandler.obtainMessage(1);
                uiHandler.sendMessage(msg);
                isFinished = true;
            }
        }

        public void setRemainingSeconds(int remainingSeconds) {
            this.remainingSeconds = remainingSeconds;
        }
    }

    /**
     * Registered with the event distributor in onCreate: progress goes to UiHandler as code 0 and
     * completion as code 2.
     */
    private class AlarmDownCallback implements AlarmDownListener {
        @Override
        public void onFail() {
        }

        @Override
        public void onDownPos(int progress) {
            Message msg = uiHandler.obtainMessage(0);
            msg.arg1 = progress;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onSuc() {
            // Accepts the first success only. isFinished means the attempt already failed or timed
            // out, and setting isCancelled makes this attempt's later callbacks and timer ticks
            // return early.
            if (isFinished || isCancelled) return;
            isCancelled = true;
            Message msg = uiHandler.obtainMessage(2);
            uiHandler.sendMessage(msg);
        }
    }

    private boolean isSharing = false;

    private void unregisterAlarmDownListener() {
        xmSystem.xmGetSysEventDistributor().unregisterOnAlarmDownListener(alarmDownCallback);
    }

    /**
     * Merges contiguous index entries first, then turns each merged span of seconds into a remote
     * file whose start and end Time values are set from milliseconds.
     */
    private List<XmRemoteFile> toRemoteFiles(List<XmAlarmFile> files) {
        files = mergeAlarmFiles(files);
        List<XmRemoteFile> remoteFiles = new ArrayList<XmRemoteFile>();
        for (int i = 0; i < files.size(); i++) {
            XmRemoteFile remoteFile = new XmRemoteFile();
            Time startTime = new Time();
            Time stopTime = new Time();
            startTime.set(files.get(i).getStartTime() * 1000L);
            stopTime.set(files.get(i).getEndTime() * 1000L);
            remoteFile.setStartTime(startTime);
            remoteFile.setEndTime(stopTime);
            remoteFiles.add(remoteFile);
        }

        return remoteFiles;
    }

    /**
     * Runs on its own thread after playback starts and asks the controller to decrypt the stored
     * file, passing the same path as both source and destination.
     */
    private void decryptJpgInBackground() {
        IXmFilePlayCtrl ctrl = filePlayCtrl;
        if (ctrl == null) {
            return;
        }
        if (alarm == null) {
            return;
        }
        String currentFile = alarm.getmAlarm().getPath();
        if (!ctrl.decryptionJpg(currentFile, currentFile)) {
            long errId = xmSystem.xmGetErrInfo().errCode;
        }
    }

    /**
     * video files beyond mergeMaxSeconds will not be merged
     */
    private List<XmAlarmFile> mergeAlarmFiles(List<XmAlarmFile> files) {
        // Joins files whose start equals the current span's end until the span reaches
        // mergeMaxSeconds. For example, 100–200, 200–300 and 400–500 give 100–300 and 400–500, and
        // a span already 600 seconds long is closed even if the next file follows on. A start of 0
        // marks the current span as empty, so an empty input yields one entry with zero times.
        List<XmAlarmFile> newFiles = new ArrayList<XmAlarmFile>();
        XmAlarmFile file = new XmAlarmFile();
        for (int i = 0; i < files.size(); i++) {
            if (file.getStartTime() == 0) {
                file.setStartTime(files.get(i).getStartTime());
                file.setEndTime(files.get(i).getEndTime());
            } else if (file.getEndTime() - file.getStartTime() >= mergeMaxSeconds) {
                newFiles.add(file);
                file = new XmAlarmFile();
                file.setStartTime(files.get(i).getStartTime());
                file.setEndTime(files.get(i).getEndTime());
            } else if (file.getEndTime() == files.get(i).getStartTime()) {
                file.setEndTime(files.get(i).getEndTime());
            } else {
                newFiles.add(file);
                file = new XmAlarmFile();
                file.setStartTime(files.get(i).getStartTime());
                file.setEndTime(files.get(i).getEndTime());
            }

        }
        newFiles.add(file);
        return newFiles;
    }

    /**
     * Lets the pre-draw listener resize the play area only once for each switch to portrait.
     */
    private boolean preDrawHandled = false;

    private void addPreDrawListener() {
        preDrawHandled = false;
        playContainer.getViewTreeObserver().addOnPreDrawListener(
                preDrawListener);

    }

    /**
     * On the first pre-draw after arming, sets the play area height to 67% of the screen height;
     * for example, 1920 px gives 1286. Returning true lets the frame draw.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (!preDrawHandled) {
                preDrawHandled = true;
                int w = playContainer.getMeasuredWidth();
                int h = (int) (ScreenUtil.getScreenInfo(getContext()).height * 0.67f);
                // set layout parameters
                playContainerParams.height = h;
                playContainer.setLayoutParams(playContainerParams);

            }
            return true;
        }
    };

    /**
     * Registered with the file play controller, with results posted to handler for the main
     * thread. A null bitmap triggers one redownload, and after that marks jpgPlayFailed, stops
     * playback and shows the failure popup; a decoded bitmap replaces the local image.
     */
    private class JpgDecodedCallback implements OnJpgDecodedListener {
        @Override
        public void onJpgDecoded(final Bitmap bitmap) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (bitmap == null) {
                        if (!retriedDownload) {
                            retriedDownload = true;
                            retryDownload();
                        } else {
                            jpgPlayFailed = true;
                            if (filePlayCtrl.isJpgPlaying()) {
                                filePlayCtrl.stopJpg(playHandle);
                            }
                            Message msg = uiHandler.obtainMessage(1);
                            uiHandler.sendMessage(msg);

                        }
                    } else {
                        localImageView.setImageBitmap(bitmap);
                    }
                }
            });

        }
    }

    /**
     * When the GL view reports the image was played, playback is stopped, the GL image is cleared,
     * and the local image view is shown, or the error text if the file has gone. A not-played
     * report hides the local image, and nothing happens once jpgPlayFailed is set.
     */
    private OnImagePlayListener imagePlayListener = new OnImagePlayListener() {
        @Override
        public void onImagePlayed(boolean isPlayed) {
            if (jpgPlayFailed)
                return;
            if (isPlayed) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        filePlayCtrl.stopJpg(playHandle);
                        glView.clearImg();
                        File file = new File(alarm.getmAlarm().getPath());
                        defaultImageView.setVisibility(View.GONE);
                        if (!file.exists()) {
                            errorText.setVisibility(View.VISIBLE);
                        } else {
                            localImageView.setVisibility(View.VISIBLE);
                        }

                    }
                });

            } else {
                localImageView.setVisibility(View.GONE);
            }
        }
    };
}
