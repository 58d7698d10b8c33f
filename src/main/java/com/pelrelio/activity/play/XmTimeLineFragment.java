/*
 * Drives a playback timeline for one camera: it loads a day's recordings either from cloud storage
 * or from the device's TF card, turns them into TimeRect bars on TimelineControl, and plays the
 * file under the timeline centre through the RemoteFileActionListener it is given. A cloud day
 * flows queryRecords → seekToTime → loadDayIndex → credential fetch → index download →
 * loadCloudIndex, which fills dayFileCache, timeSegments and the bars; a TF day flows through
 * checkCameraVersionAndQuery. Every play lookup (findFileAt, findNextFileByMillis, filesFrom)
 * reads the shared timeSegments list under its own lock. Start-up mode choice and timeline range
 * queries share the single firstTickLock permit, and delayed play requests travel as uiHandler
 * messages 100 to 103.
 */
package com.pelrelio.activity.play;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelrelio.R;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.CameraUtils;
import com.pelrelio.myutil.CloudAuthHelper;
import com.pelrelio.myutil.CloudIndexUtil;
import com.pelrelio.myutil.TimezoneUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.calendarview.CustomCalendarView;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudFileInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.model.XmNetTfIndexFileInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnCloudFileDownLoadListener;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.view.decoderView.IXmGlView;

import dateutil.DateUtil;
import handler.WeakHandler;
import listener.NetTfIndexFileInfoListener;
import listener.PlaybackCompleteListener;
import logging.Logger;
import app.device.DeviceController;
import app.device.MonitorRegistry;
import transition.ActivityHelper;
import app.files.StoragePaths;
import storage.StorageModeResolver;
import app.task.FetchTask;
import timelineapi.CtrlLifeListener;
import timelineapi.DrawFinishListener;
import timelineapi.FirstRectDrawedListener;
import timelineapi.InitTimeFinishListener;
import timelineapi.NoFileListener;
import timelineapi.NoSignListener;
import timelineapi.PlaybackListener;
import timelineapi.RealTimeListener;
import timelineapi.ScrollToTimeEndListener;
import timelineapi.TimeRect;
import timelineapi.TimelineControl;
import timer.CountdownTimer;
import screen.ScreenUtil;
import util.StringUtils;
import timeutil.TimeFormatter;
import util.ToastUtil;
import feature.CloudFeatureUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Semaphore;

/**
 * Receives timeline events (drag start and end, entering playback, no-file points, no-sign zones,
 * scroll end) and SDK events (file read, cloud next-file download, playback complete). The
 * timeline listeners are set in onViewCreated. The SDK listeners are registered in onCreate or
 * onViewCreated and removed again in onDestroy.
 */
public class XmTimeLineFragment extends BaseFragment implements PlaybackListener, RealTimeListener,
        NoSignListener, NoFileListener, CtrlLifeListener, ScrollToTimeEndListener,
        OnXmFileReadListener, OnCloudFileDownLoadListener, PlaybackCompleteListener {
    /**
     * Refreshed from the device monitor in refreshSignColor; while it is false, queryRecords
     * refuses TF queries, shows a toast and leaves the screen.
     */
    private boolean deviceOnline;
    /**
     * Id returned by playCloudFile; stopCloudPlayback passes it back so that exactly this cloud
     * playback is stopped.
     */
    private int fileplayId;
    /**
     * Start of the clip to open, in millis, read from the intent extra "RemoteBeginTime"; while
     * playbackPending is set, every query and scroll centres on it.
     */
    long remoteBeginTime;
    /**
     * End of that clip in millis; queryRecords widens it by four hours for the TF search window.
     */
    private long remoteEndTime;
    /**
     * Set only when the server returns a non-zero provider id; the second "|"-separated field of
     * its config is read as a number of days, and cloud files that ended before now minus that
     * many days are left off the bars.
     */
    XmCloudeOrderInfo cloudOrderInfo;
    /**
     * Last store state from CameraUtils.getStoreState; both selector buttons in
     * bindStoreSelectClicks branch on it, so it must be set before their listeners fire.
     */
    private int storeType;
    private PwInfoDialog pwInfoDialog;
    private XmDevice device;
    private boolean credentialRefreshing;
    /**
     * Set once the first automatic switch to cloud or TF has been made, so later store-state
     * updates only refresh the selector; onRangeChanged also treats it as permission to query.
     */
    boolean storeSelected;
    TimelineControl timeline;
    int cameraId;
    private RemoteFileActionListener cloudFileController;
    private View rootView;
    private TimeSelectPopup dialogHelper;
    private TextView timeText;
    LinearLayout storeLocationLayout;
    AutoFitTextView tfStoreText;
    AutoFitTextView cloudStoreText;
    Time lastCenterTime;
    /**
     * Centre time in epoch seconds as last written to the time label; showCalendar opens the
     * calendar on this date.
     */
    private long currentSeconds;
    int retryTimes;
    private IXmFilePlayCtrl filePlayCtrl;
    /**
     * Retries of the index download currently running; shared by all downloads and reset to 0 on
     * success or on final failure.
     */
    int retryCount;
    boolean tfMode;
    /**
     * Picks the source for every query and play call; lastRequestedMode 1 or 2 overrides it each
     * time queryRecords or jumpToTime runs.
     */
    boolean cloudMode;
    XmCloudCredentialInfo credentialInfo;
    /**
     * Set from the intent extra "NeedPlayBack"; while true, queries centre on remoteBeginTime and
     * stopCamera and onEnterRealplay leave the player alone. It is cleared once a file list for
     * that range has been handled.
     */
    boolean playbackPending;
    private int purchaseCameraId;
    /**
     * Keeps the starting "NeedPlayBack" value after playbackPending is cleared; onMessageQueueIdle
     * skips the store selector while it is true.
     */
    private boolean playbackFlag;
    /**
     * Used for the playback permission checks in onNoFile and the first-rect guide.
     */
    IXmSystem xmSystem5 = SdkRegistry.getInstance();
    /**
     * One-shot requests from the intent; updateStoreSelect honours them when the store state
     * allows and then clears them.
     */
    private boolean needPlayCloud = false;
    private boolean needPlayTf = false;
    /**
     * From the intent extra "from_alarm"; makes refreshSignColor colour the timeline by the
     * current mode without a camera version check.
     */
    private boolean fromAlarm = false;
    private boolean firstRectPending = true;
    /**
     * From the intent; hides the store selector, lets onRangeChanged query every range, and makes
     * loadCloudIndex queue message 101 for the newest file.
     */
    private boolean cloudPlayBack = false;
    /**
     * From the intent; loadCloudIndex queues message 102 for the newest file and handleMessage
     * plays it.
     */
    boolean v2DevicePlay = false;
    /**
     * Flags so that messages 101 and 102 start a file only once; they are set in handleMessage and
     * checked in loadCloudIndex.
     */
    private boolean pushedStartFile = false;
    private boolean pushedLastFile = false;
    boolean seekPushed = false;
    /**
     * 1 when the intent or switchToCloud asks for cloud, 0 after switchToTf, -1 otherwise;
     * refreshSignColor goes straight to cloud mode when it is 1.
     */
    private int pendingStoreMode = -1;
    private boolean pendingAuto = true;
    /**
     * Read from the fragment argument "alarm_type"; 1 forces cloud and 2 forces TF in queryRecords
     * and jumpToTime, and any non-zero value lets onRangeChanged query at once.
     */
    int lastRequestedMode = 0;
    /**
     * Time of the last timeline scroll caused by a file-read event; events closer than 100 ms to
     * it are dropped.
     */
    private long lastFileEventTime = 0L;
    private LoadingCallback loadingCallback = new LoadingCallback();
    /**
     * One entry per distinct file (by start and end millis) across all days loaded since the last
     * clear; guarded by synchronizing on the list itself because background tasks read it.
     */
    private List<TimeSegment> timeSegments = new ArrayList<>();
    /**
     * Lets the first auto-play tick in cloud mode pass without playing.
     */
    private boolean firstTick = true;
    /**
     * Plain weak handler used for posts that must survive uiHandler.removeCallbacksAndMessages,
     * which jumps and drags call.
     */
    Handler mainHandler2 = new WeakHandler<>(this);
    /**
     * Carries the delayed play requests; clearing it in onCtrlStart, jumpToTime and onNoFile
     * cancels every queued play at once.
     */
    Handler uiHandler = new WeakHandler<XmTimeLineFragment>(this) {
        @Override
        public void handleMessage(XmTimeLineFragment fragment, Message msg) {
            switch (msg.what) {
                // Auto-play at the timeline centre, queued 1 s after an index load, a cached-day
                // jump or a TF scroll; senders call removeMessages(100) first so only the newest
                // tick fires.
                case 100: {
                    if (firstTick && cloudMode) {
                        firstTick = false;
                        return;
                    }
                    // Any playback already running wins: the tick never interrupts realplay,
                    // device playback or a cloud file that is playing.
                    Time curr = timeline.getCenterTime();
                    boolean isRealPlaying = xmSystem.xmGetRealplayController().isPlaying();
                    if (isRealPlaying) {
                        return;
                    }
                    boolean isPlayBacking = xmSystem.xmGetPlaybackController().isPlaying();
                    if (isPlayBacking) {
                        return;
                    }
                    boolean isCloudFilePlaying = xmSystem.xmGetFilePlayController().isCloudFileplaying();
                    if (isCloudFilePlaying) {
                        return;
                    }
                    // Cloud mode plays the segment under the centre followed by all later files;
                    // TF mode plays one file from the centre's percentage position.
                    if (cloudMode) {
                        curr.toString();
                        playFileAt(curr);
                    } else {
                        curr.toString();
                        playTfFileAt(null, null, curr.toMillis(false));
                    }
                    return;
                }
                // Starts the newest cloud file once for the cloud playback screen; loadCloudIndex
                // queues it only while pushedStartFile is still false.
                case 101: {
                    if (cloudPlayBack) {
                        pushedStartFile = true;
                        Time dayTime = (Time) msg.obj;
                        playFileAt(dayTime);
                    }
                    break;
                }
                // Same one-shot start for the V2 device screen, guarded by pushedLastFile.
                case 102: {
                    if (v2DevicePlay) {
                        pushedLastFile = true;
                        Time dayTime = (Time) msg.obj;
                        playFileAt(dayTime);
                        return;
                    }
                    break;
                }
                // Plays TF at the given time for the V2 device screen and records that with
                // seekPushed.
                case 103: {
                    if (v2DevicePlay) {
                        seekPushed = true;
                        Time dayTime = (Time) msg.obj;
                        dayTime.toMillis(false);
                        playTfFileAt(null, null, dayTime.toMillis(false));
                        return;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Started by setCenterTimeUpdate(true) with a 60000 ms period; each tick moves the centre one
     * minute forward so the timeline keeps up with the clock, and sets todayPending, which
     * loadDayIndex and loadCloudIndex check for today's date.
     */
    private CountdownTimer timerTask = new CountdownTimer(false, "TimeLineFragmentXmTimer") {
        @Override
        public void onTick() {
            Thread.currentThread().setName("TimerLine");
            Logger.trace();
            // Once the fragment is detached the timer stops itself on the next tick instead of
            // touching the timeline.
            if (!XmTimeLineFragment.this.detached) {
                todayPending = true;
                timeline.scrollByCenterTime(timeline.getCenterTime().toMillis(false) + 60000L);
                return;
            }
            stop();
        }
    };
    private boolean guideShown = false;
    /**
     * Single permit shared by the start-up mode choice (refreshSignColor through
     * checkCameraVersion) and onRangeChanged; whoever fails tryAcquire retries after 1 s, so range
     * queries wait until cloud or TF mode is settled.
     */
    Semaphore firstTickLock = new Semaphore(1);
    /**
     * Attempt count passed to checkCameraVersion.
     */
    int versionRequestMode = 0;
    /**
     * True from onCtrlStart until onCtrlEnd, onScrollToTimeEnd or onNoSign; while true, file-read
     * events do not scroll the timeline under the user's finger.
     */
    private boolean playbackStopping = false;
    private boolean indexLoaded = false;
    boolean created = false;
    Time pendingStart = null;
    Time pendingEnd = null;
    /**
     * Newest day requested while an index task was running; guarded by the fragment's monitor and
     * replayed when that task ends.
     */
    private Time pendingSeekTime = null;
    /**
     * The TF index arrives in packets; it is parsed only when the packet number equals the total
     * and the device id matches this camera.
     */
    private NetTfIndexFileInfoListener indexListener = new NetTfIndexFileInfoListener() {
        @Override
        public void onNetTfIndexFileInfo(XmNetTfIndexFileInfo indexFileInfo) {
            if (indexFileInfo == null) {
                Logger.log("[PwLog]OnXmNetTfIndexFileInfoListener onCallback() indexFileInfo is null.");
                return;
            }
            Logger.log("[PwLog]OnXmNetTfIndexFileInfoListener packet=" + indexFileInfo.getCurrentPacketNum());
            if (indexFileInfo.getDevice_id() == cameraId && indexFileInfo.getCurrentPacketNum() == indexFileInfo.getTotalPacketNum()) {
                Logger.log("[PwLog]OnXmNetTfIndexFileInfoListener is receive all packet=[" + indexFileInfo.getTotalPacketNum() + "], dayTime=[" + indexFileInfo.getDayTime() + "].");
                XmAllNetTfIndexFile indexFile = new XmAllNetTfIndexFile();
                indexFile.setDevice_id(indexFileInfo.getDevice_id());
                indexFile.setUser_id(indexFileInfo.getUser_id());
                indexFile.setDayTime(indexFileInfo.getDayTime());
                indexFile.setFileIndexPath(indexFileInfo.getFileIndexPath());
                // The index is parsed only while TF mode is still active, so an index that arrives
                // after a switch to cloud is dropped.
                if (!cloudMode) {
                    parseTfIndex(indexFile);
                }
            }
        }
    };
    int loadCounter = 0;
    /**
     * Compared against XmAlarmFile times, which are seconds here (they are multiplied by 1000
     * before Time.set), so 600 is ten minutes.
     */
    private int mergeThreshold = 600;
    /**
     * Day string from TimezoneUtils.formatDay mapped to the files parsed from that day's cloud
     * index; loadDayIndex skips any day already present, including days cached as empty after a
     * missing index.
     */
    private HashMap<String, List<XmRemoteFile>> dayFileCache = new HashMap<>();
    /**
     * Running day-index task; loadDayIndex allows one at a time and nulls it when the task ends.
     */
    private FetchTask.ChainedFuture indexLoadTask = null;
    /**
     * Set by jumps and switchToCloud so queryRecords keeps the requested begin instead of the
     * centre; cleared when the day's index finishes or is found in the cache.
     */
    boolean jumpPending = false;
    /**
     * Written from the timer's onTick as well as from UI code; volatile makes each write visible
     * to other threads.
     */
    volatile boolean todayPending = false;
    /**
     * Last file handed to playFile; seekToCurrentFile and onPlaybackComplete use it to find what
     * plays next.
     */
    private XmRemoteFile currentRemoteFile = null;
    /**
     * Running seekByCenterTime task; while it is unfinished, new seeks are refused.
     */
    private FetchTask.ChainedFuture timeSeekTask = null;
    private int playIndex = 0;
    /**
     * Equal to the message codes 101 and 102 that handleMessage handles.
     */
    public final int msgPlayCloudBack;
    public final int msgPlayV2Device;
    boolean jumpInProgress;
    /**
     * Orders file lists by start time before playFiles; created once in the constructor.
     */
    private TimeComparator timeComparator;

    public XmTimeLineFragment() {
        msgPlayCloudBack = 101;
        msgPlayV2Device = 102;
        jumpInProgress = false;
        timeComparator = new TimeComparator();
    }

    /**
     * Builds 23:59:59 of the calendar day held in day's fields as a new Time, leaving day
     * unchanged; jumpToTime, switchToTf and switchToLocalToday pair it with a day start.
     */
    private Time endOfDay(Time day) {
        Time endTime = new Time();
        endTime.set(59, 59, 23, day.monthDay, day.month, day.year);
        return endTime;
    }

    /**
     * Asks the camera for its version and opens the purchase screen only when CloudFeatureUtils
     * accepts it; a refusal shows a toast, and a failure is dispatched to the activity before the
     * timeout toast. The loading dialog is closed on every path.
     */
    private void openCloudPurchase(final int cameraId) {
        activity.showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(final String s) {
                if (CloudFeatureUtils.isVersionAtLeast(CloudFeatureUtils.CLOUD_STORAGE, s)) {
                    activity.closeLoading();
                    Intent intent = new Intent(getActivity(), ActivityCloudStoragePurchase.class);
                    intent.putExtra("device_camera_id", cameraId);
                    intent.putExtra("needGuide", true);
                    // Request code 101; purchaseCameraId records which camera the result belongs
                    // to.
                    XmTimeLineFragment.this.startActivityForResult(intent, 101);
                    purchaseCameraId = cameraId;
                    ActivityHelper.applyTransition(getActivity());
                    return;
                }
                activity.closeLoading();
                ToastUtil.show(activity, R.string.this_device_does_not_support_this_feature);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                activity.closeLoading();
                activity.dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
                ToastUtil.show(activity, R.string.connect_timeout);
            }
        });
    }

    /**
     * Repeats downloadCloudFile with the same arguments after 1 s; the last argument is passed
     * through as given, and the retry in downloadCloudFile supplies a freshly looked-up server
     * value there.
     */
    private void retryDownloadLater(final String date, final String indexPath, final String indexDir, final Time begin1, final Time end2, final Time centerTime, final String credentialTime) {
        Logger.trace();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadCloudFile(date, indexPath, indexDir, begin1, end2, centerTime, credentialTime);
            }
        }, 1000L);
    }

    /**
     * Still waits 1000 ms, by delegating to playRangeLater.
     */
    final void playRangeNow(final Time begin, final Time end) {
        Logger.trace();
        playRangeLater(begin, end, 1000L);
    }

    /**
     * Queries the range after the given delay on uiHandler, so onCtrlStart and jumps can cancel
     * it.
     */
    final void playRangeLater(final Time begin, final Time end, long millis) {
        Logger.trace();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryRecords(begin, end);
            }
        }, millis);
    }

    /**
     * Used to replay a parked day request 1 s after the previous index task finishes.
     */
    private void seekLater(final Time centertime) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekToTime(centertime);
            }
        }, 1000L);
    }

    /**
     * Called once the timeline reports its initial time: shows the time selector row and fills the
     * label and currentSeconds from the centre.
     */
    private void initTimeText() {
        Logger.trace();
        rootView.findViewById(R.id.rv_selectTime).setVisibility(View.VISIBLE);
        long centerMillis = timeline.getCenterTime().toMillis(false);
        timeText.setText(TimezoneUtils.formatTime(centerMillis));
        currentSeconds = centerMillis / 1000L;
    }

    /**
     * Must run before any other method touches the timeline or the selector views.
     */
    private void bindViews(View view) {
        timeline = (TimelineControl) view.findViewById(R.id.play_timeline);
        timeText = (TextView) view.findViewById(R.id.tv_time);
        storeLocationLayout = (LinearLayout) view.findViewById(R.id.vStoreLocationSelect);
        tfStoreText = (AutoFitTextView) view.findViewById(R.id.vStoreTf);
        cloudStoreText = (AutoFitTextView) view.findViewById(R.id.vStoreCloud);
    }

    /**
     * Looks the device up once and caches it; an unknown device gives false, and only owner type 1
     * gives true. With true, queries draw empty bars and no-sign and no-file events show a
     * permission toast.
     */
    private boolean isOwnerDevice() {
        if (device == null) {
            device = xmSystem.xmFindDevice(cameraId);
        }
        if (device == null) {
            return false;
        }
        return device.getmOwnerType() == 1;
    }

    /**
     * Moves the timeline to a chosen instant and loads from there to the end of that day.
     */
    private void jumpToTime(long seconds) {
        int mode = lastRequestedMode;
        if (mode == 1) {
            cloudMode = true;
        } else if (mode == 2) {
            cloudMode = false;
        }
        activity.showLoading();
        // Drops every queued uiHandler message and callback, including auto-play ticks, so nothing
        // from the old position plays after the jump.
        uiHandler.removeCallbacksAndMessages(null);
        final Time start = new Time();
        start.set(seconds * 1000L);
        final Time end = endOfDay(start);
        timeline.scrollToTime(start);
        // jumpPending makes queryRecords use start rather than the centre, and makes loadDayIndex
        // queue an auto-play tick when the day is already cached.
        jumpPending = true;
        jumpInProgress = true;
        stopCamera();
        // Cloud queries at once; TF waits 400 ms on mainHandler2, which the uiHandler reset above
        // does not clear.
        if (cloudMode) {
            queryRecords(start, end);
            return;
        }
        mainHandler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryRecords(start, end);
            }
        }, 400L);
    }

    /**
     * Converts cloud index entries to XmRemoteFile, keeping only entries with a file path and
     * alarm type 100 or higher; times go from seconds to millis, so a begintime of 100 becomes a
     * Time at 100000 ms.
     */
    private List<XmRemoteFile> toRemoteFiles(List<XmCloudInfo> cloudInfos) {
        Logger.trace();
        List<XmRemoteFile> remoteFiles = new ArrayList<>();
        if (cloudInfos != null) {
            for (int i = 0; i < cloudInfos.size(); i++) {
                if (!TextUtils.isEmpty(cloudInfos.get(i).getCloudFilePath()) && cloudInfos.get(i).getAlarmType() >= 100) {
                    Time startTime = new Time();
                    startTime.set(cloudInfos.get(i).getBegintime() * 1000L);
                    Time endTime = new Time();
                    endTime.set(cloudInfos.get(i).getEndtime() * 1000L);
                    XmRemoteFile remoteFile = new XmRemoteFile();
                    remoteFile.setStartTime(startTime);
                    remoteFile.setEndTime(endTime);
                    remoteFile.setStartTimeLong(startTime.toMillis(false));
                    remoteFile.setEndTimeLong(endTime.toMillis(false));
                    // The file name is the last path segment of the cloud path; the size is
                    // unknown here and set to 0.
                    remoteFile.setFileName(new File(cloudInfos.get(i).getCloudFilePath()).getName());
                    remoteFile.setFilePath(cloudInfos.get(i).getCloudFilePath());
                    remoteFile.setFileSize(0);
                    remoteFiles.add(remoteFile);
                }
            }
        }
        return remoteFiles;
    }

    /**
     * Hands the complete TF index to the SDK parser; TfIndexFileListener receives the result
     * together with the index it came from.
     */
    final void parseTfIndex(final XmAllNetTfIndexFile indexFile) {
        Logger.log("TimeLineFragment parseTfIndexFile=" + indexFile);
        xmSystem.xmParseAllNetTfIndexFile(indexFile, new TfIndexFileListener(this, indexFile));
    }

    /**
     * Builds one bar per cloud index entry and widens the given bounds to cover them before
     * handing everything to the timeline's updateTimeRects.
     */
    private List<TimeRect> addCloudIndexRects(Time begin1, Time end1, List<XmCloudInfo> cloudInfo) {
        List<TimeRect> timeRectList = new ArrayList<>();
        long beginTime = begin1.toMillis(false);
        long endTime = end1.toMillis(false);
        long order_end_time;
        if (cloudOrderInfo != null) {
            // For a config whose second field is 30, the cutoff is now minus 2,592,000,000 ms;
            // with no order info the cutoff is 0 and nothing is dropped.
            String days = cloudOrderInfo.getConfig().split("\\|")[1];
            long days2 = Long.valueOf(days);
            order_end_time = System.currentTimeMillis() - days2 * 24 * 60 * 60 * 1000;
            cloudOrderInfo.getConfig();
            cloudOrderInfo.getOrder_start_time();
        } else {
            order_end_time = 0L;
        }
        if (cloudInfo != null) {
            for (XmCloudInfo fileInfo : cloudInfo) {
                int alarmType = fileInfo.getAlarmType();
                Logger.debug("PwLog", "alarmType:" + alarmType);
                // Only alarm types above 100 become index bars.
                if (alarmType == 100 || alarmType < 100) {
                    continue;
                }
                long beginFileTime = fileInfo.getBegintime();
                long endFileTime = fileInfo.getEndtime();
                if (endFileTime * 1000 < order_end_time) {
                    continue;
                }
                Time startTime = new Time();
                startTime.set(beginFileTime * 1000);
                Time endTime2 = new Time();
                endTime2.set(endFileTime * 1000);
                TimeRect timeRect = new TimeRect(startTime, endTime2);
                timeRectList.add(timeRect);
                // File times are seconds, so both sides are compared in millis; minTime and
                // maxTime end up spanning the request and every kept file.
                if (beginTime > beginFileTime * 1000) {
                    beginTime = beginFileTime * 1000;
                }
                if (endTime < endFileTime * 1000) {
                    endTime = endFileTime * 1000;
                }
            }
        }
        Time minTime = new Time();
        minTime.set(beginTime);
        Time maxTime = new Time();
        maxTime.set(endTime);
        Logger.debug("TFandCloudDebugA", "addIndexAlarmTimeRect2:" + timeRectList.size() + "; beginTime " + minTime.hour + ":" + minTime.minute + ":" + minTime.second
                + "; endTime " + maxTime.hour + ":" + maxTime.minute + ":" + maxTime.second);
        timeRectList.size();
        timeline.updateTimeRects(timeRectList, minTime, maxTime);
        return timeRectList;
    }

    /**
     * Draws merged cloud segments with addTimeRects, passing the request bounds as given; null
     * files still calls the timeline with an empty list.
     */
    private List<TimeRect> addCloudRects(Time begin1, Time end1, List<XmRemoteFile> files) {
        List<TimeRect> timeRectList = new ArrayList<>();
        if (files != null) {
            List<TimeSegment> segmentList = mergeCloudSegments(files);
            for (TimeSegment segment : segmentList) {
                TimeRect timeRect = new TimeRect(segment.startTime, segment.endTime);
                timeRectList.add(timeRect);
            }
        }
        Logger.debug("TFandCloudDebugA", "addCloudTimeRect:" + timeRectList.size() + "; beginTime " + begin1.hour + ":" + begin1.minute + ":" + begin1.second
                + "; endTime " + end1.hour + ":" + end1.minute + ":" + end1.second);
        timeline.addTimeRects(timeRectList, begin1, end1);
        return timeRectList;
    }

    /**
     * Same as addCloudRects but uses appendTimeRects; loadCloudIndex picks it for today's reload
     * while todayPending is set.
     */
    private List<TimeRect> addCloudRectsToday(Time begin1, Time end1, List<XmRemoteFile> files) {
        List<TimeRect> timeRectList = new ArrayList<>();
        if (files != null) {
            List<TimeSegment> segmentList = mergeCloudSegments(files);
            files.size();
            segmentList.size();
            for (TimeSegment segment : segmentList) {
                TimeRect timeRect = new TimeRect(segment.startTime, segment.endTime);
                timeRectList.add(timeRect);
            }
        }
        Logger.debug("TFandCloudDebugA", "addCloudTimeRectToday1:" + timeRectList.size() + "; beginTime " + begin1.hour + ":" + begin1.minute + ":" + begin1.second
                + "; endTime " + end1.hour + ":" + end1.minute + ":" + end1.second);
        timeRectList.size();
        timeline.appendTimeRects(timeRectList, begin1, end1);
        return timeRectList;
    }

    /**
     * Draws merged segments for a TF or cloud file list and, when a playback request is pending,
     * also starts it.
     */
    final List<TimeRect> addTimeRects(Time begin, Time end, List<XmRemoteFile> remoteFiles) {
        if (remoteFiles != null && remoteFiles.size() > 0) {
            DateUtil.format(remoteFiles.get(0).getStartTimeLong());
            DateUtil.format(remoteFiles.get(0).getEndTimeLong());
        }
        List<TimeRect> timeRectList = new ArrayList<>();
        long beginTime = begin.toMillis(false);
        long endTime = end.toMillis(false);
        if (remoteFiles != null) {
            List<TimeSegment> segmentList = mergeCloudSegments(remoteFiles);
            // The pending request is consumed here only when a non-null list arrives; an empty
            // list means no recording at the requested time.
            if (playbackPending) {
                playbackPending = false;
                Time centerTime = new Time();
                centerTime.set(remoteBeginTime);
                if (remoteFiles.size() == 0) {
                    ToastUtil.showTip(activity, R.string.recoed_searching_result_none);
                    Time start = new Time();
                    Time end2 = new Time();
                    long centerTime2 = timeline.getCenterTime().toMillis(false);
                    // Twelve hours either side of the centre: a centre at 12:00 gives 00:00 to
                    // 24:00.
                    start.set(centerTime2 - 12 * 3600 * 1000);
                    end2.set(centerTime2 + 12 * 3600 * 1000);
                    queryRecords(start, end2);
                    onEnterRealplay();
                } else {
                    // Scrolls to remoteBeginTime and plays the file containing it at the matching
                    // percentage.
                    timeline.scrollToTime(centerTime);
                    playFromFiles(remoteFiles, centerTime);
                }
            }
            for (TimeSegment segment : segmentList) {
                // Segments whose start or end year is 1970 are not drawn and do not widen the
                // bounds.
                if (segment.startTime.year != 1970 && segment.endTime.year != 1970) {
                    TimeRect timeRect = new TimeRect(segment.startTime, segment.endTime);
                    timeRectList.add(timeRect);
                    if (beginTime > segment.startTime.toMillis(false)) {
                        beginTime = segment.startTime.toMillis(false);
                    }
                    if (endTime < segment.endTime.toMillis(false)) {
                        endTime = segment.endTime.toMillis(false);
                    }
                }
            }
        }
        Time minTime = new Time();
        minTime.set(beginTime);
        Time maxTime = new Time();
        maxTime.set(endTime);
        Logger.debug("TFandCloudDebugA", "addTimeRect1:" + timeRectList.size() + "; beginTime " + minTime.hour + ":" + minTime.minute + ":" + minTime.second
                + "; endTime " + maxTime.hour + ":" + maxTime.minute + ":" + maxTime.second);
        timeRectList.size();
        timeline.addTimeRects(timeRectList, minTime, maxTime);
        return timeRectList;
    }

    /**
     * Builds one bar per alarm file, skipping only alarm type 100, widens the bounds in millis
     * from second values, and passes them to updateTimeRects.
     */
    final List<TimeRect> addAlarmIndexRects(Time begin1, Time end1, List<XmAlarmFile> alarmFiles) {
        List<TimeRect> timeRectList = new ArrayList<>();
        long beginTime = begin1.toMillis(false);
        long endTime = end1.toMillis(false);
        if (alarmFiles != null) {
            for (XmAlarmFile alarmFile : alarmFiles) {
                int alarmType = alarmFile.getAlarm_type();
                if (alarmType == 100) {
                    continue;
                }
                long beginFileTime = alarmFile.getStartTime();
                long endFileTime = alarmFile.getEndTime();
                Time startTime = new Time();
                startTime.set(beginFileTime * 1000);
                Time endTime2 = new Time();
                endTime2.set(endFileTime * 1000);
                TimeRect timeRect = new TimeRect(startTime, endTime2);
                timeRectList.add(timeRect);
                if (beginTime > beginFileTime * 1000) {
                    beginTime = beginFileTime * 1000;
                }
                if (endTime < endFileTime * 1000) {
                    endTime = endFileTime * 1000;
                }
            }
        }
        Time minTime = new Time();
        minTime.set(beginTime);
        Time maxTime = new Time();
        maxTime.set(endTime);
        Logger.debug("TFandCloudDebugA", "addIndexAlarmTimeRect1:" + timeRectList.size() + "; beginTime H:" + minTime.hour + " m:" + minTime.minute + " s:" + minTime.second
                + "; endTime H:" + maxTime.hour + " m:" + maxTime.minute + " s:" + maxTime.second);
        timeRectList.size();
        timeline.updateTimeRects(timeRectList, minTime, maxTime);
        return timeRectList;
    }

    /**
     * Moves playback to file; playOver is true when called after the previous file finished.
     */
    private void scrollToFile(final XmRemoteFile file, boolean playOver) {
        if (file != null) {
            file.getFileName();
        }
        // With no file the player returns to live view, unless a playback request is still
        // pending.
        if (file == null) {
            if (!playbackPending) {
                onEnterRealplay();
            }
            return;
        }
        if (cloudFileController != null) {
            // TF mode scrolls the timeline to the file start on the UI thread and queues an
            // auto-play tick 1 s later.
            if (!cloudMode) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("PwLog", "mTimelineVeiw.ScrollToCenterTime(file.getStartTime())" + file.getStartTime());
                        DateUtil.format(file.getStartTimeLong());
                        DateUtil.format(timeline.getCenterTime().toMillis(false));
                        timeline.scrollToTime(file.getStartTime());
                        Logger.debug("PwLog", "isPlayBack():" + isPlaybackMode());
                    }
                });
                uiHandler.removeMessages(100);
                uiHandler.sendEmptyMessageDelayed(100, 1000L);
            }
            // After a finished file, TF uses playNextFile and cloud replays the file plus every
            // later segment in start order.
            if (playOver) {
                if (!cloudMode) {
                    cloudFileController.playNextFile(file, 0);
                } else {
                    List<XmRemoteFile> files = filesFrom(file);
                    if (timeComparator != null) {
                        Collections.sort(files, timeComparator);
                        cloudFileController.playFiles(files);
                    }
                }
            } else {
                if (cloudMode) {
                    List<XmRemoteFile> files = filesFrom(file);
                    if (timeComparator != null) {
                        Collections.sort(files, timeComparator);
                        cloudFileController.playFiles(files);
                    }
                } else {
                    // TF plays just this file from its start and remembers it for
                    // seekToCurrentFile and onPlaybackComplete.
                    currentRemoteFile = file;
                    DateUtil.format(currentRemoteFile.getStartTimeLong());
                    DateUtil.format(currentRemoteFile.getEndTimeLong());
                    cloudFileController.playFile(file, 0);
                }
            }
        }
    }

    /**
     * Sizes the selector to the timeline scale height and sets both button listeners again;
     * setOnClickListener replaces any earlier listener, so repeated calls from updateStoreSelect
     * do not stack.
     */
    private void bindStoreSelectClicks() {
        ViewGroup.LayoutParams params = storeLocationLayout.getLayoutParams();
        params.height = timeline.getScaleHeight();
        storeLocationLayout.setLayoutParams(params);
        cloudStoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // States 102 and 105 open the purchase flow; 103 and 106 switch to cloud unless
                // the saved mode is already 1; other states do nothing.
                switch (storeType) {
                    case 102:
                        openCloudPurchase(cameraId);
                        break;
                    case 103:
                        if (StorageModeResolver.getMode(activity, cameraId) == 1) {
                            return;
                        }
                        switchToCloud();
                        break;
                    case 105:
                        openCloudPurchase(cameraId);
                        break;
                    case 106:
                        if (StorageModeResolver.getMode(activity, cameraId) == 1) {
                            return;
                        }
                        switchToCloud();
                        break;
                    default:
                        break;
                }
            }
        });
        tfStoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // States 102 and 103 switch to TF unless the saved mode is already 0; 105 offers
                // cloud purchase; 106 explains that no TF card is available.
                switch (storeType) {
                    case 102:
                        if (StorageModeResolver.getMode(activity, cameraId) == 0) {
                            return;
                        }
                        switchToTf();
                        break;
                    case 103:
                        if (StorageModeResolver.getMode(activity, cameraId) == 0) {
                            return;
                        }
                        switchToTf();
                        break;
                    case 105:
                        showBuyCloudDialog();
                        break;
                    case 106:
                        showNoTfCardDialog();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Returns merged segments for drawing and, as a side effect, records each kept file once in
     * timeSegments for play lookups. Example: A 10:00–10:05, B 10:05–10:10 and C 10:20–10:25 give
     * two drawn segments, 10:00–10:10 (holding B) and 10:20–10:25, while timeSegments gains A, B
     * and C separately.
     */
    private List<TimeSegment> mergeCloudSegments(List<XmRemoteFile> files) {
        List<TimeSegment> segmentList;
        synchronized (timeSegments) {
            segmentList = new ArrayList<>();
            long orderEndTime;
            if (cloudOrderInfo != null) {
                long days = Long.valueOf(cloudOrderInfo.getConfig().split("\\|")[1]);
                orderEndTime = System.currentTimeMillis() - days * 86400000L;
                cloudOrderInfo.getConfig();
                cloudOrderInfo.getOrder_start_time();
            } else {
                orderEndTime = 0L;
            }
            files.size();
            XmRemoteFile previous = null;
            for (int i = 0; i < files.size(); i++) {
                // In cloud mode files that ended before the order cutoff are dropped; TF keeps
                // every file.
                if (!cloudMode || files.get(i).getEndTimeLong() >= orderEndTime) {
                    // The first kept file opens a segment, and the same object is stored in
                    // timeSegments unless a stored file has identical start and end millis.
                    if (previous == null) {
                        TimeSegment segment = new TimeSegment();
                        segment.startTime = files.get(i).getStartTime();
                        segment.endTime = files.get(i).getEndTime();
                        segment.remoteFile = files.get(i);
                        segmentList.add(segment);
                        timeSegments.size();
                        if (timeSegments.size() == 0) {
                            timeSegments.add(segment);
                        } else {
                            // append only when no stored segment has the same file times
                            for (int k = 0; k < timeSegments.size() && (files.get(i).getStartTimeLong()
                                    != timeSegments.get(k).remoteFile.getStartTimeLong()
                                    || files.get(i).getEndTimeLong() != timeSegments.get(k).remoteFile.getEndTimeLong()); k++) {
                                if (k == timeSegments.size() - 1) {
                                    timeSegments.add(segment);
                                }
                            }
                        }
                    } else {
                        // Merges when the previous file's end lies within this file's span; a file
                        // lying wholly inside the previous one has an earlier end, so it opens a
                        // new segment.
                        if (previous.getEndTimeLong() >= files.get(i).getStartTimeLong()
                                && previous.getEndTimeLong() <= files.get(i).getEndTimeLong()) {
                            TimeSegment segment = new TimeSegment();
                            segment.startTime = segmentList.get(segmentList.size() - 1).startTime;
                            segmentList.remove(segmentList.size() - 1);
                            segment.endTime = files.get(i).getEndTime();
                            segment.remoteFile = files.get(i);
                            segmentList.add(segment);
                        } else {
                            TimeSegment segment = new TimeSegment();
                            segment.startTime = files.get(i).getStartTime();
                            segment.endTime = files.get(i).getEndTime();
                            segment.remoteFile = files.get(i);
                            segmentList.add(segment);
                        }
                        // Stored segments are never merged: each holds one file, so findFileAt and
                        // findNextFileByMillis work per file.
                        if (timeSegments.size() == 0) {
                            timeSegments.add(new TimeSegment(files.get(i).getStartTime(), files.get(i).getEndTime(), files.get(i)));
                        } else {
                            for (int k = 0; k < timeSegments.size() && (files.get(i).getStartTimeLong()
                                    != timeSegments.get(k).remoteFile.getStartTimeLong()
                                    || files.get(i).getEndTimeLong() != timeSegments.get(k).remoteFile.getEndTimeLong()); k++) {
                                if (k == timeSegments.size() - 1) {
                                    timeSegments.add(new TimeSegment(files.get(i).getStartTime(), files.get(i).getEndTime(), files.get(i)));
                                }
                            }
                        }
                    }
                    // Only kept files count as previous, so a dropped file never bridges two
                    // segments.
                    previous = files.get(i);
                }
            }
        }
        return segmentList;
    }

    /**
     * Entry point for loading records for a range in the current mode; lastRequestedMode 1 or 2
     * resets the mode first.
     */
    private void queryRecords(Time begin, Time end) {
        TimeFormatter.format(begin);
        TimeFormatter.format(end);
        Logger.trace();
        int mode = lastRequestedMode;
        if (mode == 1) {
            cloudMode = true;
        } else if (mode == 2) {
            cloudMode = false;
        }
        if (!cloudMode) {
            if (deviceOnline) {
                if (xmSystem.xmFindDevice(cameraId) != null) {
                    // When isOwnerDevice is true, empty bars are drawn and no device query is
                    // made.
                    if (isOwnerDevice()) {
                        addTimeRects(begin, end, null);
                        addAlarmIndexRects(begin, end, null);
                        activity.closeLoading();
                        return;
                    }
                    // A pending playback searches four hours either side of the clip: a clip
                    // 10:00–10:30 gives 06:00 to 14:30.
                    if (playbackPending) {
                        Time newStart = new Time();
                        Time newEnd = new Time();
                        Time newCenter = new Time();
                        newStart.set(remoteBeginTime - 60 * 60 * 1000 * 4);
                        newEnd.set(remoteEndTime + 60 * 60 * 1000 * 4);
                        newCenter.set(remoteBeginTime);
                        seekWithinFiles(newStart, newEnd);
                        return;
                    }
                    seekWithinFiles(begin, end);
                }
                return;
            }
            // Offline TF gives a toast and leaves the screen after 2 s.
            activity.closeLoading();
            ToastUtil.show(activity, R.string.camera_is_not_online);
            mainHandler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().onBackPressed();
                }
            }, 1000 * 2);
            return;
        } else {
            new Time();
            // Only begin is used in cloud mode; loadDayIndex derives the day bounds from it.
            if (!jumpPending) {//不是跳转 就是原来的取中值
                begin = timeline.getCenterTime();
            }
            // When isOwnerDevice is true, empty cloud bars are drawn for the centre's day and
            // nothing is downloaded.
            if (isOwnerDevice()) {
                Time day = timeline.getCenterTime();
                Time d1 = new Time();
                Time d2 = new Time();
                d1.set(0, 0, 0, day.monthDay, day.month, day.year);
                d2.set(59, 59, 23, day.monthDay, day.month, day.year);
                addCloudRects(d1, d2, null);
                addCloudIndexRects(d1, d2, null);
                activity.closeLoading();
                return;
            }
            seekToTime(begin);
            return;
        }
    }

    /**
     * Queries from today's 00:00:00 to 23:59:59 with todayPending set, so loadCloudIndex appends
     * today's bars instead of adding them.
     */
    private void resetToToday() {
        long currentTimeMillis = System.currentTimeMillis();
        todayPending = true;
        Time start = dayStartTime(currentTimeMillis);
        queryRecords(start, endOfDay(start));
    }

    /**
     * The version picks cloud or TF mode (CloudVersionListener); the chain gives back the start-up
     * permit. requestMode counts the attempts made so far.
     */
    final void checkCameraVersion(final int requestMode) {
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new CloudVersionListener(this, requestMode));
    }

    /**
     * Shows at most one info dialog at a time; confirm runs no action of its own.
     */
    private void showNoTfCardDialog() {
        if (pwInfoDialog != null && pwInfoDialog.isShowing()) {
            return;
        }
        pwInfoDialog = new PwInfoDialog(activity);
        pwInfoDialog.setMessage(R.string.no_tf_card_use_cloud);
        pwInfoDialog.hideNegativeButton();
        pwInfoDialog.setPositiveButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onConfirm() {

            }
        });
        pwInfoDialog.setCancelable(false);
        pwInfoDialog.show();
    }

    /**
     * Same single-dialog guard; confirm goes on to the purchase flow.
     */
    private void showBuyCloudDialog() {
        if (pwInfoDialog != null && pwInfoDialog.isShowing()) {
            return;
        }
        pwInfoDialog = new PwInfoDialog(activity);
        pwInfoDialog.setMessage(R.string.no_tf_card_suggest_buy_cloud);
        pwInfoDialog.hideNegativeButton();
        pwInfoDialog.setPositiveButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                openCloudPurchase(cameraId);
            }
        });
        pwInfoDialog.setCancelable(false);
        pwInfoDialog.show();
    }

    /**
     * Hides the store selector for the cloud playback screen, when isOwnerDevice is true, or for a
     * local account; otherwise fetches the store state and applies it on the UI thread. A failed
     * fetch leaves the selector as it is.
     */
    private void updateStoreVisibility() {
        if (cloudPlayBack) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    storeLocationLayout.setVisibility(View.GONE);
                }
            });
            return;
        }
        if (isOwnerDevice()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    storeLocationLayout.setVisibility(View.GONE);
                }
            });
            return;
        }
        if (xmSystem.xmGetCurAccount().isLocal()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    storeLocationLayout.setVisibility(View.GONE);
                }
            });
            return;
        }
        CameraUtils.getStoreState(cameraId, new OnXmListener<Integer>() {
            @Override
            public void onSuc(final Integer integer) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        storeType = integer;
                        updateStoreSelect(integer);
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {

            }
        });
    }

    /**
     * Opens the calendar on the date shown in the time label.
     */
    private void showCalendar() {
        Date date = new Date(currentSeconds * 1000L);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        showCalendarPopup(calendar);
    }

    /**
     * Start-up mode choice: runs only while holding firstTickLock and retries every 1 s until the
     * permit is free. It refreshes deviceOnline from the device monitor, then either settles the
     * mode here and releases the permit, or passes the permit on to checkCameraVersion.
     */
    private void refreshSignColor() {
        Logger.trace();
        if (!firstTickLock.tryAcquire()) {
            mainHandler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshSignColor();
                }
            }, 1000L);
            return;
        }
        DeviceController monitor = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (monitor != null) {
            MdXmDevice mdDevice = monitor.getDeviceByCameraId(cameraId);
            if (mdDevice != null) {
                if (!mdDevice.isOnline()) {
                    deviceOnline = false;
                } else {
                    deviceOnline = true;
                }
            }
        }
        // Owner type 3 is forced to TF without a version check.
        XmDevice xmDevice = xmSystem.xmFindDevice(cameraId);
        if (xmDevice != null && xmDevice.getmOwnerType() == 3) {
            tfMode = true;
            cloudMode = false;
            firstTickLock.release();
            return;
        }
        if (pendingStoreMode == 1) {
            cloudMode = true;
            mainHandler2.post(new Runnable() {
                @Override
                public void run() {
                    timeline.setSignColor(ContextCompat.getColor(AppContextHolder.getInstance().getContext(),
                            R.color.color_green));
                }
            });
            firstTickLock.release();
            return;
        }
        // Coming from an alarm keeps the current mode and only sets the bar colour to match it.
        if (fromAlarm) {
            if (cloudMode) {
                mainHandler2.post(new Runnable() {
                    @Override
                    public void run() {
                        timeline.setSignColor(ContextCompat.getColor(AppContextHolder.getInstance().getContext(),
                                R.color.color_green));
                    }
                });
            } else {
                mainHandler2.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same translucent colour that switchToTf sets.
                        timeline.setSignColor(Color.argb(153, 99, 184, 255));
                    }
                });
            }
            firstTickLock.release();
            return;
        }
        // The permit is not released here; the version chain releases it.
        checkCameraVersion(versionRequestMode);
    }

    /**
     * Shows a full-width calendar above the time label; picking a date dismisses the popup and
     * jumps to that instant.
     */
    private void showCalendarPopup(Calendar calendar) {
        Resources resources = AppContextHolder.getInstance().getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        final CustomCalendarView view = new CustomCalendarView(this.getContext(), calendar);
        List<String> weekList = new ArrayList<>();
        // The week row starts on Sunday.
        weekList.add(resources.getString(R.string.sunday));
        weekList.add(resources.getString(R.string.monday));
        weekList.add(resources.getString(R.string.tuesday));
        weekList.add(resources.getString(R.string.wednesday));
        weekList.add(resources.getString(R.string.thursday));
        weekList.add(resources.getString(R.string.friday));
        weekList.add(resources.getString(R.string.saturday));
        view.setWeekStr(weekList);

        final PopupWindow calendarPop = new PopupWindow(view, displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        calendarPop.setOutsideTouchable(true);
        calendarPop.setFocusable(true);
        calendarPop.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_white)));
        view.setOnClickListener(new CustomCalendarView.CalendarViewListener() {
            @Override
            public void onCalendarChanged(Calendar calendar) {
            }

            @Override
            public void onMonthChanged(int direction, String dateShow) {

            }

            @Override
            public void onNextMonth() {
                view.changeMonth(1);
            }

            @Override
            public void onDateSelected(Calendar c) {
                calendarPop.dismiss();
                // jumpToTime takes seconds and loads from this instant to the end of the chosen
                // day.
                long seconds = c.getTimeInMillis() / 1000L;
                jumpToTime(seconds);
            }

            @Override
            public void onPreviousMonth() {
                view.changeMonth(-1);
            }
        });
        calendarPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        calendarPop.showAtLocation(timeText, Gravity.TOP, 0, 300);
    }

    /**
     * Ends a failed index download: clears the jump and, when begin is today, the today flag, then
     * queues an auto-play tick and closes loading.
     */
    private void onDownloadFail(String indexPath, String indexDir, Time begin, Time end) {
        if (jumpPending) {
            jumpPending = false;
        }
        if (todayPending && TimezoneUtils.formatDay(begin.toMillis(false))
                .equals(TimezoneUtils.formatDay(System.currentTimeMillis()))) {
            todayPending = false;
        }
        uiHandler.removeMessages(100);
        uiHandler.sendEmptyMessageDelayed(100, 1000L);
        activity.closeLoading();
    }

    /**
     * Parses the downloaded index before queuing the auto-play tick, so timeSegments is filled
     * when message 100 fires.
     */
    private void onDownloadSuccess(String indexPath, String indexDir, Time begin, Time end) {
        if (jumpPending) {
            jumpPending = false;
        }
        loadCloudIndex(indexPath, indexDir, begin, end);
        uiHandler.removeMessages(100);
        uiHandler.sendEmptyMessageDelayed(100, 1000L);
        activity.closeLoading();
    }

    /**
     * Saves cloud as this camera's mode, clears all segments and bars, colours the timeline and
     * asks resetToToday to query from today's start; jumpPending keeps that start instead of the
     * centre.
     */
    private void switchToCloud() {
        StorageModeResolver.setMode(activity, cameraId, 1);
        cloudMode = true;
        tfMode = false;
        updateStoreBackground();
        pendingStoreMode = 1;
        jumpPending = true;
        todayPending = true;
        synchronized (timeSegments) {
            timeSegments.clear();
        }
        timeline.clearAll();
        timeline.setSignColor(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_green));
        activity.showLoading();
        resetToToday();
    }

    /**
     * Parses the day's cloud index for begin to end (in seconds), caches the files by day, draws
     * the bars and starts whichever play the screen asked for.
     */
    private void loadCloudIndex(String indexPath, String indexDir, Time begin, Time end) {
        File file = new File(indexPath);
        if (file.exists()) {
            System.currentTimeMillis();
            TimezoneUtils.formatUtc(begin.toMillis(false));
            TimezoneUtils.formatUtc(end.toMillis(false));
            List<XmCloudInfo> cloudInfo = xmSystem.parseCloudFileByIndex(indexDir, begin.toMillis(false) / 1000L, end.toMillis(false) / 1000L);
            System.currentTimeMillis();
            if (cloudInfo != null) {
                cloudInfo.size();
                Logger.debug("PwLog", "QQQQQ downIndexSucToDraw cloudInfos:" + cloudInfo.size());
                List<XmRemoteFile> remoteFiles = toRemoteFiles(cloudInfo);
                if (remoteFiles != null) {
                    // The day is cached even when the list is empty, so loadDayIndex will not
                    // fetch it again.
                    dayFileCache.put(TimezoneUtils.formatDay(begin.toMillis(false)), remoteFiles);
                    TimezoneUtils.formatDay(begin.toMillis(false));
                    remoteFiles.size();
                    // V2 device screen: draws the bars and queues message 102 for the newest
                    // file's start, once.
                    if (v2DevicePlay) {
                        addCloudRects(begin, end, remoteFiles);
                        addCloudIndexRects(begin, end, cloudInfo);
                        if (remoteFiles.size() > 0) {
                            Logger.log("downIndexSucToDraw: isPlayedPushCloudFileOnce: " + pushedLastFile);
                            if (!pushedLastFile) {
                                Message msg = uiHandler.obtainMessage();
                                msg.what = 102;
                                msg.obj = remoteFiles.get(remoteFiles.size() - 1).getStartTime();
                                uiHandler.sendMessageDelayed(msg, 1000L);
                            }
                        }
                    } else if (todayPending && TimezoneUtils.formatDay(begin.toMillis(false))
                            .equals(TimezoneUtils.formatDay(System.currentTimeMillis()))) {
                        todayPending = false;
                        addCloudRectsToday(begin, end, remoteFiles);
                        addCloudIndexRects(begin, end, cloudInfo);
                    } else {
                        System.currentTimeMillis();
                        addCloudRects(begin, end, remoteFiles);
                        addCloudIndexRects(begin, end, cloudInfo);
                        // Cloud playback screen: queues message 101 for the newest file's start
                        // until one has been pushed.
                        if (cloudPlayBack && remoteFiles.size() > 0 && !pushedStartFile) {
                            Message msg = uiHandler.obtainMessage();
                            msg.what = 101;
                            msg.obj = remoteFiles.get(remoteFiles.size() - 1).getStartTime();
                            uiHandler.sendMessageDelayed(msg, 1000L);
                        }
                        System.currentTimeMillis();
                    }
                    // A pending playback request is consumed here: no files gives a toast, a ±12 h
                    // requery and live view; otherwise the timeline scrolls to remoteBeginTime and
                    // plays there.
                    if (playbackPending) {
                        playbackPending = false;
                        TimeFormatter.formatSeconds(begin.toMillis(false) / 1000L);
                        TimeFormatter.formatSeconds(end.toMillis(false) / 1000L);
                        if (remoteFiles.size() == 0) {
                            ToastUtil.showTip(activity, R.string.recoed_searching_result_none);
                            Time start = new Time();
                            Time end2 = new Time();
                            long centerTime = timeline.getCenterTime().toMillis(false);
                            start.set(centerTime - 12 * 3600 * 1000);
                            end2.set(centerTime + 12 * 3600 * 1000);
                            queryRecords(start, end2);
                            onEnterRealplay();
                        } else {
                            Time centerTime = new Time();
                            centerTime.set(remoteBeginTime);
                            timeline.scrollToTime(centerTime);
                            playFileAt(centerTime);
                        }
                    }
                } else {
                    TimezoneUtils.formatDay(begin.toMillis(false));
                    dayFileCache.put(TimezoneUtils.formatDay(begin.toMillis(false)), new ArrayList<XmRemoteFile>());
                    addCloudRects(begin, end, null);
                    addCloudIndexRects(begin, end, null);
                    TimezoneUtils.formatDay(begin.toMillis(false));
                }
            } else {
                // A null parse result caches the day as empty and draws empty bars.
                TimezoneUtils.formatDay(begin.toMillis(false));
                dayFileCache.put(TimezoneUtils.formatDay(begin.toMillis(false)), new ArrayList<XmRemoteFile>());
                addCloudRects(begin, end, null);
                addCloudIndexRects(begin, end, null);
                TimezoneUtils.formatDay(begin.toMillis(false));
            }
        } else {
            // A missing index file is handled the same way, so the day is not downloaded again.
            TimezoneUtils.formatDay(begin.toMillis(false));
            dayFileCache.put(TimezoneUtils.formatDay(begin.toMillis(false)), new ArrayList<XmRemoteFile>());
            addCloudRects(begin, end, null);
            addCloudIndexRects(begin, end, null);
            TimezoneUtils.formatDay(begin.toMillis(false));
        }
        if (dayFileCache.get(TimezoneUtils.formatDay(begin.toMillis(false))) == null) {
            dayFileCache.remove(TimezoneUtils.formatDay(begin.toMillis(false)));
            TimezoneUtils.formatDay(begin.toMillis(false));
        }
    }

    /**
     * Reloads today in whatever mode is active, after clearing all segments and bars; used for
     * store states 104 and 105.
     */
    private void switchToLocalToday() {
        todayPending = true;
        synchronized (timeSegments) {
            timeSegments.clear();
        }
        Time start = dayStartTime(System.currentTimeMillis());
        Time end = endOfDay(start);
        timeline.clearAll();
        activity.showLoading();
        queryRecords(start, end);
    }

    /**
     * Downloads the day's index "date/indexName" to indexPath with the current credential, then
     * parses it on success. Errors other than 60001 are retried twice, 1 s apart, so there are
     * three attempts in all; a third error reports failure and resets the count.
     */
    final void downloadCloudFile(final String date, final String indexPath, final String indexDir, final Time begin1, final Time end2, final Time centerTime, final String credentialTime) {
        credentialInfo.getCredential_lose_time();
        credentialInfo.getEffective_video_start_time();
        credentialInfo.getEffective_video_end_time();
        credentialInfo.getDevice_id();
        Logger.debug("PwLog", "==credentialInfo== lose_time:" + credentialInfo.getCredential_lose_time() + ",start_time:" + credentialInfo.getEffective_video_start_time()
                + ",end_time:" + credentialInfo.getEffective_video_end_time() + ",Device_id:" + credentialInfo.getDevice_id());
        String index_name = CloudIndexUtil.getIndexName(date);
        String cloudFileName = date + "/" + index_name;
        Logger.debug("PwLog", "QQQQQ mCameraId:" + cameraId + ", credentialInfo:" + credentialInfo.getCloud_provider_id() + ", cloudFileName:" + cloudFileName + ", indexPath:" + indexPath);
        credentialInfo.getCloud_provider_id();

        xmSystem.xmDowncloudFile(cameraId, credentialInfo, cloudFileName, indexPath, credentialTime, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                retryCount = 0;
                onDownloadSuccess(indexPath, indexDir, begin1, end2);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                long errCode = errInfo.errCode;
                Logger.debug("PwLog", "QQQQQ xmDowncloudFile is onErr!===============================" + errInfo.errCode);
                // 60001 goes down the success path, so whatever is at indexPath is parsed.
                if (errInfo.errCode == 60001) {
                    onDownloadSuccess(indexPath, indexDir, begin1, end2);
                    return;
                }
                if (retryCount < 2) {
                    retryCount++;
                    // Codes 6 and 7 reset the stored server before the retry looks it up again.
                    if (errInfo.errCode == 6 || errInfo.errCode == 7) {
                        CloudAuthHelper.resetServer(activity, xmSystem.xmGetUserLoginCountry());
                    }
                    retryDownloadLater(date, indexPath, indexDir, begin1, end2, centerTime,
                            CloudAuthHelper.getServer(activity, xmSystem.xmGetUserLoginCountry()));
                    return;
                }
                retryCount = 0;
                onDownloadFail(indexPath, indexDir, begin1, end2);
            }
        });
    }

    /**
     * Saves TF as this camera's mode, clears all segments and bars, sets the TF colour and queries
     * today from 00:00:00 to 23:59:59.
     */
    private void switchToTf() {
        StorageModeResolver.setMode(activity, cameraId, 0);
        cloudMode = false;
        tfMode = true;
        updateStoreBackground();
        pendingStoreMode = 0;
        todayPending = true;
        synchronized (timeSegments) {
            timeSegments.clear();
        }
        Time start = dayStartTime(System.currentTimeMillis());
        Time end = endOfDay(start);
        timeline.clearAll();
        timeline.setSignColor(Color.argb(153, 99, 184, 255));
        activity.showLoading();
        queryRecords(start, end);
    }

    /**
     * Returns file (when it has a path) followed by every stored file starting at or after file's
     * end, in timeSegments order; callers sort the result by start time.
     */
    private List<XmRemoteFile> filesFrom(XmRemoteFile file) {
        List<XmRemoteFile> remoteFiles = new ArrayList<>();
        if (file != null && file.getFilePath() != null && !file.getFilePath().isEmpty()) {
            remoteFiles.add(file);
        }
        long endFileTime = file.getEndTime().toMillis(false);
        synchronized (timeSegments) {
            for (int i = 0; i < timeSegments.size(); i++) {
                if (timeSegments.get(i).startTime.toMillis(false) >= endFileTime) {
                    remoteFiles.add(timeSegments.get(i).remoteFile);
                }
            }
        }
        return remoteFiles;
    }

    /**
     * Returns the stored file with the earliest start strictly after millis, or null. TF searches
     * from 2 s earlier: for a file ending at 10:05:00 the search starts at 10:04:58, so a next
     * file starting at 10:05:00 is found, whereas cloud mode would skip it.
     */
    private XmRemoteFile findNextFileByMillis(long millis) {
        Time time = new Time();
        if (cloudMode) {
            time.set(millis);
        } else {
            time.set(millis - 2000L);
        }
        synchronized (timeSegments) {
            Time nearestStart = null;
            int nearestIndex = -1;
            for (int i = 0; i < timeSegments.size(); i++) {
                Time startTime = timeSegments.get(i).startTime;
                if (startTime.after(time) && (nearestStart == null || startTime.before(nearestStart))) {
                    nearestIndex = i;
                    nearestStart = startTime;
                }
            }
            if (nearestIndex != -1) {
                return timeSegments.get(nearestIndex).remoteFile;
            }
        }
        return null;
    }

    /**
     * Highlights the button of the active mode; skipped while the fragment is not added, since the
     * views may be gone.
     */
    private void updateStoreBackground() {
        isAdded();
        isDetached();
        if (isAdded()) {
            if (!cloudMode) {
                cloudStoreText.setBackgroundColor(ContextCompat.getColor(
                        AppContextHolder.getInstance().getContext(), R.color.color_transparent));
                tfStoreText.setBackgroundColor(ContextCompat.getColor(
                        AppContextHolder.getInstance().getContext(), R.color.color_primary));
            } else {
                cloudStoreText.setBackgroundColor(ContextCompat.getColor(
                        AppContextHolder.getInstance().getContext(), R.color.color_primary));
                tfStoreText.setBackgroundColor(ContextCompat.getColor(
                        AppContextHolder.getInstance().getContext(), R.color.color_transparent));
            }
        }
    }

    /**
     * The next file is searched from the given file's end millis.
     */
    private XmRemoteFile findNextFile(XmRemoteFile file) {
        return findNextFileByMillis(file.getEndTimeLong());
    }

    /**
     * Applies a store state: the first call picks a mode (guarded by storeSelected) and every call
     * sets selector visibility and, where the selector is shown, its listeners.
     */
    private void updateStoreSelect(int state) {
        Resources resource;
        if (AppContextHolder.getInstance().getContext() != null) {
            resource = AppContextHolder.getInstance().getContext().getResources();
        } else {
            resource = null;
        }
        // An intent request for cloud wins when the state is 106 or 103; it is cleared after one
        // use.
        if (needPlayCloud && (state == 106 || state == 103)) {
            if (!storeSelected) {
                storeSelected = true;
                Logger.log("updateStoreSelect: switchCloud");
                switchToCloud();
            }
            if (storeLocationLayout.getVisibility() == View.GONE) {
                storeLocationLayout.setVisibility(View.VISIBLE);
            }
            needPlayCloud = false;
            bindStoreSelectClicks();
            return;
        }
        // An intent request for TF wins when the state is 103, 102 or 101.
        if (needPlayTf && (state == 103 || state == 102 || state == 101)) {
            if (!storeSelected) {
                storeSelected = true;
                Logger.log("updateStoreSelect: switchTFCard");
                switchToTf();
            }
            if (storeLocationLayout.getVisibility() == View.GONE) {
                storeLocationLayout.setVisibility(View.VISIBLE);
            }
            needPlayTf = false;
            bindStoreSelectClicks();
            return;
        }
        Logger.log("updateStoreSelect: state=" + state);
        switch (state) {
            case 101:
                if (!storeSelected) {
                    storeSelected = true;
                    switchToTf();
                }
                storeLocationLayout.setVisibility(View.GONE);
                return;
            case 102:
                if (!storeSelected) {
                    storeSelected = true;
                    switchToTf();
                }
                storeLocationLayout.setVisibility(View.VISIBLE);
                bindStoreSelectClicks();
                return;
            // State 103 offers both stores and keeps this camera's saved choice, defaulting to TF.
            case 103:
                if (StorageModeResolver.getMode(activity, cameraId) == 1) {
                    if (!storeSelected) {
                        storeSelected = true;
                        switchToCloud();
                    }
                } else if (!storeSelected) {
                    storeSelected = true;
                    switchToTf();
                }
                storeLocationLayout.setVisibility(View.VISIBLE);
                bindStoreSelectClicks();
                return;
            case 104:
                if (!storeSelected) {
                    storeSelected = true;
                    switchToLocalToday();
                }
                storeLocationLayout.setVisibility(View.GONE);
                return;
            // State 105 leaves neither button highlighted and reloads today in the current mode.
            case 105:
                if (resource != null) {
                    cloudStoreText.setBackgroundColor(resource.getColor(R.color.color_transparent));
                    tfStoreText.setBackgroundColor(resource.getColor(R.color.color_transparent));
                }
                if (!storeSelected) {
                    storeSelected = true;
                    switchToLocalToday();
                }
                storeLocationLayout.setVisibility(View.VISIBLE);
                bindStoreSelectClicks();
                return;
            case 106:
                if (!storeSelected) {
                    storeSelected = true;
                    switchToCloud();
                }
                storeLocationLayout.setVisibility(View.VISIBLE);
                bindStoreSelectClicks();
                return;
            default:
                return;
        }
    }

    /**
     * Fetches a cloud credential for centerTime, stores it in credentialInfo and starts the index
     * download; an error only closes loading.
     */
    final void getCloudCredentialBeforeDown(final String date, final String indexPath, final String indexDir, final Time begin1, final Time end2, final Time centerTime, boolean isSeekTime) {
        Logger.trace();
        Logger.debug("PwLog", "TESTcloud =====getCloudCredentialInfoBeforeDown=====:" + centerTime.toString() + ",int:" + (int) (centerTime.toMillis(false) / 1000L));
        xmSystem.xmGetInfoManager(cameraId).xmGetCloudCredentialInfo(new OnXmListener<XmCloudCredentialInfo>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                activity.closeLoading();
            }

            @Override
            public void onSuc(final XmCloudCredentialInfo info) {
                credentialInfo = info;
                downloadCloudFile(date, indexPath, indexDir, begin1, end2, centerTime,
                        CloudAuthHelper.getServer(activity, xmSystem.xmGetUserLoginCountry()));
            }
        }, centerTime, isSeekTime);
    }

    /**
     * Merges adjacent alarm files and converts their second times to millis; the results have no
     * name or path.
     */
    final List<XmRemoteFile> convertAlarmFiles(List<XmAlarmFile> alarmFiles) {
        List<XmAlarmFile> alarmFileList = mergeAlarmFiles(alarmFiles);
        List<XmRemoteFile> remoteFiles = new ArrayList<>();
        for (int i = 0; i < alarmFileList.size(); i++) {
            XmAlarmFile alarmFile = alarmFileList.get(i);
            XmRemoteFile remoteFile = new XmRemoteFile();
            Time startTime = new Time();
            Time endTime = new Time();
            startTime.set(alarmFile.getStartTime() * 1000L);
            endTime.set(alarmFile.getEndTime() * 1000L);
            remoteFile.setStartTime(startTime);
            remoteFile.setEndTime(endTime);
            // mergeCloudSegments tells files apart by these millis.
            remoteFile.setStartTimeLong(startTime.toMillis(false));
            remoteFile.setEndTimeLong(endTime.toMillis(false));
            remoteFiles.add(remoteFile);
        }
        return remoteFiles;
    }

    /**
     * Returns the first stored file whose span contains time, ends included, or null when none
     * does.
     */
    private XmRemoteFile findFileAt(Time time) {
        timeSegments.size();
        XmRemoteFile remoteFile;
        synchronized (timeSegments) {
            Iterator<TimeSegment> iterator = timeSegments.iterator();
            TimeSegment segment;
            long startMillis;
            long endMillis;
            long targetMillis;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                segment = iterator.next();
                startMillis = segment.startTime.toMillis(false);
                endMillis = segment.endTime.toMillis(false);
                targetMillis = time.toMillis(false);
            } while (startMillis > targetMillis || endMillis < targetMillis);
            remoteFile = segment.remoteFile;
        }
        return remoteFile;
    }

    /**
     * Joins back-to-back alarm files until a run reaches mergeThreshold. Example: 1000–1300,
     * 1300–1600, 1600–1700 gives 1000–1600 (it reached 600 s) and 1600–1700. Files with a gap are
     * never joined.
     */
    private List<XmAlarmFile> mergeAlarmFiles(List<XmAlarmFile> alarmFiles) {
        List<XmAlarmFile> alarmFileList = new ArrayList<>();
        XmAlarmFile alarmFile = new XmAlarmFile();
        for (int i = 0; i < alarmFiles.size(); i++) {
            if (alarmFile.getStartTime() == 0) {
                alarmFile.setStartTime(alarmFiles.get(i).getStartTime());
                alarmFile.setEndTime(alarmFiles.get(i).getEndTime());
            } else {
                if (alarmFile.getEndTime() - alarmFile.getStartTime() >= mergeThreshold) {
                    alarmFileList.add(alarmFile);
                    alarmFile = new XmAlarmFile();
                    alarmFile.setStartTime(alarmFiles.get(i).getStartTime());
                    alarmFile.setEndTime(alarmFiles.get(i).getEndTime());
                } else {
                    if (alarmFile.getEndTime() == alarmFiles.get(i).getStartTime()) {
                        alarmFile.setEndTime(alarmFiles.get(i).getEndTime());
                    } else {
                        alarmFileList.add(alarmFile);
                        alarmFile = new XmAlarmFile();
                        alarmFile.setStartTime(alarmFiles.get(i).getStartTime());
                        alarmFile.setEndTime(alarmFiles.get(i).getEndTime());
                    }
                }
            }
        }
        // The open run is always added, so an empty input still yields one entry that was never
        // filled.
        alarmFileList.add(alarmFile);
        return alarmFileList;
    }

    /**
     * Refreshes the cloud order: a non-zero provider id keeps it for the cutoff in
     * mergeCloudSegments and addCloudIndexRects; otherwise owner type 0 with order start -1
     * switches to TF. Errors are ignored.
     */
    private void updateCloudInfo() {
        xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                long errCode = xmErrInfo.errCode;
            }

            @Override
            public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                xmCloudeOrderInfo.getCloud_provider_id();
                Logger.info("AAAAAEEEEEE", "TESTcloud " + "XmCloudeOrderInfo:" + xmCloudeOrderInfo.getCloud_provider_id() + "," + xmCloudeOrderInfo.getOrder_start_time() + "," + xmCloudeOrderInfo.getOrder_end_time());
                if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
                    cloudOrderInfo = xmCloudeOrderInfo;
                    return;
                }
                XmDevice xmDevice = xmSystem.xmFindDevice(cameraId);
                if (xmDevice != null && xmDevice.getmOwnerType() == 0 && xmCloudeOrderInfo.getOrder_start_time() == -1) {
                    tfMode = true;
                    cloudMode = false;
                }
            }
        });
    }

    /**
     * Reads a time from a file name: StringUtils.cut(name, 5) is parsed as epoch seconds; a parse
     * failure returns null, which onNoFile treats as nothing to look for.
     */
    private Time parseFileTime(String remoteFile) {
        Logger.trace();
        File file = new File(remoteFile);
        String fileName = file.getName();
        fileName = StringUtils.cut(fileName, 5);
        try {
            long utcTime = TimezoneUtils.parseSeconds(fileName);
            long localTime = utcTime * 1000L;
            Time destTime = new Time();
            destTime.set(localTime);
            return destTime;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * While a playback request is pending, the given Time is overwritten with remoteBeginTime, the
     * timeline scrolls there and the day's index loads 1.6 s later.
     */
    private void seekToTime(final Time centerTime) {
        if (playbackPending) {
            activity.showLoading();
            centerTime.set(remoteBeginTime);
            timeline.scrollToTime(centerTime);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadDayIndex(centerTime);
                }
            }, 1600L);
            return;
        }
        loadDayIndex(centerTime);
    }

    /**
     * Loads the cloud index for centerTime's day unless the day is cached or today's load is
     * already flagged; only one load runs at a time.
     */
    private void loadDayIndex(final Time centerTime) {
        String dayString = TimezoneUtils.formatDay(centerTime.toMillis(false));
        String todayString = TimezoneUtils.formatDay(System.currentTimeMillis());
        if (dayString.equals(todayString) && todayPending) { //已经在查询当天录像
            activity.closeLoading();
        } else if (dayFileCache.containsKey(TimezoneUtils.formatDay(centerTime.toMillis(false)))) {
            // A cached day still owes a jump its auto-play tick.
            if (jumpPending) {
                activity.closeLoading();
                jumpPending = false;
                uiHandler.removeMessages(100);
                uiHandler.sendEmptyMessageDelayed(100, 1000L);
                return;
            }
            TimezoneUtils.formatDay(centerTime.toMillis(false));
            activity.closeLoading();
            return;
        }
        synchronized (this) {
            // A request arriving during a running load is parked; only the newest one is kept.
            if (indexLoadTask != null && !indexLoadTask.isDone()) {
                pendingSeekTime = centerTime;
                return;
            }

            // Runs on a FetchTask thread, so the credential and download calls start off the UI
            // thread.
            indexLoadTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    Time begin = new Time();
                    Time end = new Time();
                    String dayString = TimezoneUtils.formatDay(centerTime.toMillis(false));
                    begin.set(0, 0, 0, centerTime.monthDay, centerTime.month, centerTime.year);
                    end.set(59, 59, 23, centerTime.monthDay, centerTime.month, centerTime.year);
                    String index_name = CloudIndexUtil.getIndexName(dayString);
                    // Without an index name nothing is downloaded and loading is not closed here.
                    if (!TextUtils.isEmpty(index_name)) {
                        String indexDir = StoragePaths.getCloudFilePath(xmSystem.xmGetCurAccount().getmUsername(), cameraId, dayString) + File.separator;
                        String indexFile = indexDir + index_name;
                        getCloudCredentialBeforeDown(dayString, indexFile, indexDir, begin, end, centerTime, false);
                    }
                    // Replays the parked day through seekLater, then frees the slot.
                    synchronized (XmTimeLineFragment.this) {
                        if (pendingSeekTime != null) {
                            seekLater(pendingSeekTime);
                            pendingSeekTime = null;
                        }
                        indexLoadTask = null;
                    }
                }
            });
        }
    }

    /**
     * While a playback request is pending, the timeline scrolls to remoteBeginTime and the version
     * check runs 1 s later.
     */
    private void seekWithinFiles(final Time begin, final Time end) {
        if (playbackPending) {
            Time centertime = new Time();
            centertime.set(remoteBeginTime);
            timeline.scrollToTime(centertime);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkCameraVersionAndQuery(begin, end);
                }
            }, 1000L);
            return;
        }
        checkCameraVersionAndQuery(begin, end);
    }

    /**
     * The version picks the TF index search or the remote file list (CameraVersionListener).
     */
    private void checkCameraVersionAndQuery(final Time begin, final Time end) {
        TimeFormatter.format(begin);
        TimeFormatter.format(end);
        Logger.trace();
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new CameraVersionListener(this, begin, end));
    }

    /**
     * Returns 00:00:00 of the local day containing millis.
     */
    private Time dayStartTime(long millis) {
        Time time = new Time();
        time.set(millis);
        time.set(0, 0, 0, time.monthDay, time.month, time.year);
        return time;
    }

    public boolean isPlaybackMode() {
        return playbackPending;
    }

    /**
     * Moves TF playback one minute forward: if the current file is longer than 60 s and more than
     * 60 s remain after the centre, a copy starting at centre + 60 s is played; otherwise the next
     * file plays. Example: file 10:00–10:10 with centre 10:03 plays the copy from 10:04. Returns
     * false with no current file.
     */
    public boolean seekToCurrentFile() {
        Logger.trace();
        if (currentRemoteFile != null) {
            long currentPos = timeline.getCenterTime().toMillis(false);
            DateUtil.format(currentPos);
            DateUtil.format(currentRemoteFile.getStartTimeLong());
            DateUtil.format(currentRemoteFile.getEndTimeLong());
            long fileDuration = currentRemoteFile.getEndTimeLong() - currentRemoteFile.getStartTimeLong();
            if (fileDuration > 60 * 1000 && currentRemoteFile.getEndTimeLong() - currentPos > 60 * 1000) {
                currentPos += 60 * 1000;
                DateUtil.format(currentPos);
                Time time = new Time();
                time.set(currentPos);
                XmRemoteFile file1 = new XmRemoteFile(currentRemoteFile.getFileName(), currentRemoteFile.getFilePath(), time, currentRemoteFile.getEndTime(), currentRemoteFile.getStartTimeLong(), currentRemoteFile.getEndTimeLong(), currentRemoteFile.getFileSize());
                scrollToFile(file1, false);
            } else {
                scrollToFile(findNextFile(currentRemoteFile), false);
            }
            return true;
        }
        return false;
    }

    /**
     * Plays at timeValue on a background task; returns false and does nothing while the previous
     * seek is still running.
     */
    public boolean seekByCenterTime(final Time begin, final Time end, final long timeValue) {
        if (timeSeekTask != null && !timeSeekTask.isDone()) {
            return false;
        }
        timeSeekTask = FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                if (cloudMode) {
                    Time time = new Time();
                    time.set(timeValue);
                    playFileAt(time);
                } else {
                    playTfFileAt(begin, end, timeValue);
                }
                timeSeekTask = null;
            }
        });
        return true;
    }

    /**
     * Plays the stored file containing time plus every later one, in start order; no file falls
     * through to onNoFile, which looks for the next file.
     */
    public void playFileAt(Time time) {
        XmRemoteFile fileTime = findFileAt(time);
        Objects.toString(fileTime);
        if (fileTime != null) {
            List<XmRemoteFile> remoteFiles = filesFrom(fileTime);
            if (timeComparator != null) {
                Collections.sort(remoteFiles, timeComparator);
                cloudFileController.playFiles(remoteFiles);
            }
            return;
        }
        onNoFile(time);
    }

    /**
     * Plays the last file whose span contains the centre, at the centre's percentage: 10:02:30 in
     * a 10:00–10:10 file gives 150000 / 600000 × 100 = 25. With no match the first file plays from
     * 0.
     */
    void playFromFiles(List<XmRemoteFile> remoteFiles, Time centerTime) {
        if (!remoteFiles.isEmpty()) {
            int index = 0;
            int progress = 0;
            for (int i = 0; i < remoteFiles.size(); i++) {
                long centerMillis = centerTime.toMillis(false);
                if (centerMillis >= remoteFiles.get(i).getStartTime().toMillis(false)
                        && centerMillis <= remoteFiles.get(i).getEndTime().toMillis(false)) {
                    progress = (int) ((centerMillis - remoteFiles.get(i).getStartTime().toMillis(false)) * 1.0F
                            / (remoteFiles.get(i).getEndTime().toMillis(false) - remoteFiles.get(i).getStartTime().toMillis(false))
                            * 100.0F);
                    index = i;
                }
            }
            currentRemoteFile = remoteFiles.get(index);
            DateUtil.format(currentRemoteFile.getStartTimeLong());
            DateUtil.format(currentRemoteFile.getEndTimeLong());
            cloudFileController.playFile(remoteFiles.get(index), progress);
        }
    }

    /**
     * Plays the stored file containing the centre at its percentage position, clamped to 0..100;
     * no file or no controller falls through to onNoFile.
     */
    public void playTfFileAt(Time begin, Time end, long mCenterTimeMs) {
        DateUtil.format(mCenterTimeMs);
        Logger.debug("PwLog", "===playTFFileBackAtPositionTime===,mCenterTimeMs:" + mCenterTimeMs);
        Time time = new Time();
        time.set(mCenterTimeMs);
        XmRemoteFile file = findFileAt(time);
        if (file != null && cloudFileController != null) {
            long duration = file.getEndTime().toMillis(false) - file.getStartTime().toMillis(false);
            // Example: a 10:00–10:10 file with the centre at 10:06 gives 60.
            int playPostionProgress = (int) (((mCenterTimeMs - file.getStartTime().toMillis(false)) * 1.f) / duration * 100);
            if (playPostionProgress < 0) {
                playPostionProgress = 0;
            }
            if (playPostionProgress > 100) {
                playPostionProgress = 100;
            }
            Logger.debug("PwLog", "===playTFFileBackAtPositionTime===,file:" + file.getStartTime() + "," + file.getEndTime() + ",,," + "pos:" + playPostionProgress);
            cloudFileController.playFile(file, playPostionProgress);
            currentRemoteFile = file;
            DateUtil.format(currentRemoteFile.getStartTimeLong());
            DateUtil.format(currentRemoteFile.getEndTimeLong());
            return;
        }
        onNoFile(time);
    }

    public void hideStoreSelect() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                storeLocationLayout.setVisibility(View.GONE);
            }
        });
    }

    public void setCameraId(int id) {
        Logger.trace();
        cameraId = id;
    }

    /**
     * A drag starts: file-read scrolling is paused, the controller refreshes, and every queued
     * play message is dropped so the drag is not overridden.
     */
    @Override
    public void onCtrlStart() {
        Logger.trace();
        playbackStopping = true;
        if (cloudFileController != null) {
            cloudFileController.onRefresh();
        }
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The end of a drag changes the centre, so file-read scroll events follow playback again.
     */
    @Override
    public void onCtrlEnd() {
        playbackStopping = false;
    }

    public void setCloudController(RemoteFileActionListener controller) {
        Logger.trace();
        cloudFileController = controller;
    }

    /**
     * The timeline reached a recording: playback seeks to timeValue within the rect, unless a seek
     * is still running.
     */
    @Override
    public void onEnterPlayback(TimeRect rect, long timeValue) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
        seekByCenterTime(rect.beginTime, rect.endTime, timeValue);
    }

    public void stopTimeLine() {
        timeline.scrollToCurrentTime();
    }

    /**
     * The centre has no file. Without playback permission, live view returns after 1 s (the toast
     * shows only when isOwnerDevice is true); otherwise the next file after time is played after 1
     * s, and a missing one leads to live view through scrollToFile.
     */
    @Override
    public void onNoFile(Time time) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

        Objects.toString(time);
        if (!xmSystem5.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
            if (isOwnerDevice()) {
                ToastUtil.show(activity, R.string.you_do_not_have_this_permission);
            }
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopTimeLine();
                    onEnterRealplay();
                }
            }, 1000L);
            return;
        }
        XmRemoteFile nextFile = null;
        if (time != null) {
            Logger.debug("PwLog", "findNextRemoteFile :" + time.toMillis(false));
            Logger.debug("PwLog", "CenterTime onNoFile findNextRemoteFile :" + DateUtil.format(time.toMillis(false)));
            nextFile = findNextFileByMillis(time.toMillis(false));
        }
        uiHandler.removeCallbacksAndMessages(null);
        final XmRemoteFile target = nextFile;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToFile(target, false);
            }
        }, 1000L);
    }

    /**
     * Starts or stops the one-minute timer that advances the centre.
     */
    public void setCenterTimeUpdate(boolean on_off) {
        Logger.debug("PwLog", "setTimelineCenterTimeUpdate :" + on_off + ", " + Logger.trace());
        centerTimeUpdate = on_off;
        if (on_off) {
            timerTask.start(60000L, true);
            return;
        }
        timerTask.stop();
    }

    /** The first TF file-list load asks for the whole day (CameraVersionListener). */
    boolean firstRangeLoad = true;
    /** A first 500001 on the file list is retried once (RemoteFileListListener). */
    boolean firstAttempt = true;
    /** Set while a TF result answers a search, so it queues no play at the centre. */
    boolean searchFlag;

    /** Whether the centre follows the clock, as last set by setCenterTimeUpdate. */
    private boolean centerTimeUpdate;

    public boolean isCenterTimeUpdate() {
        return centerTimeUpdate;
    }

    /**
     * Events for other cameras are ignored; for this one the file after the last one played is
     * started.
     */
    @Override
    public void onPlaybackComplete(XmRemotePlayOver over) {
        if (over.getmCameraId() == cameraId) {
            XmRemoteFile playedFile = currentRemoteFile;
            if (playedFile != null) {
                scrollToFile(findNextFile(playedFile), true);
            }
        }
    }

    public void setTimelineTouchable(boolean touchable) {
        Logger.trace();
        if (timeline != null) {
            timeline.setTouchable(touchable);
        }
    }

    /**
     * Returns to live view and reloads today in cloud mode. The cloud playback screen always goes
     * live; otherwise a pending playback request keeps the player as it is.
     */
    @Override
    public void onEnterRealplay() {
        Logger.debug("PwLog", "onEnterRealplay");
        if (cloudPlayBack) {
            timeline.scrollToCurrentTime();
            cloudFileController.enterRealplay();
            return;
        }
        if (cloudFileController != null && !playbackPending) {
            timeline.scrollToCurrentTime();
            cloudFileController.enterRealplay();
        }
        if (cloudMode) {
            resetToToday();
        }
        updateStoreVisibility();
    }

    /**
     * Returns the stop result, or false when nothing is playing.
     */
    public boolean stopCloudPlayback() {
        Logger.trace();
        if (filePlayCtrl == null) {
            return false;
        }
        if (filePlayCtrl.isCloudFileplaying()) {
            return filePlayCtrl.stopCloudFile(fileplayId);
        }
        return false;
    }

    /**
     * The timeline asks for a range; queries wait for firstTickLock and retry every 1 s. Before
     * any store choice is made and without an override, the range is ignored, because the store
     * switch loads the day itself.
     */
    public void onRangeChanged(final Time begin, final Time end) {
        TimeFormatter.format(begin);
        TimeFormatter.format(end);
        Logger.trace();
        TimeFormatter.format(begin);
        TimeFormatter.format(end);
        if (!firstTickLock.tryAcquire()) {
            mainHandler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRangeChanged(begin, end);
                }
            }, 1000L);
            return;
        }
        if (xmSystem.xmGetCurAccount().isLocal() || cloudPlayBack || lastRequestedMode != 0 || storeSelected) {
            queryRecords(begin, end);
        }
        firstTickLock.release();
    }

    /**
     * The scroll has settled: file-read scrolling resumes and the label and currentSeconds follow
     * the centre.
     */
    @Override
    public void onScrollToTimeEnd(final Time centerTime) {
        playbackStopping = false;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                long centerMilis = centerTime.toMillis(false);
                timeText.setText(TimezoneUtils.formatTime(centerMilis));
                currentSeconds = centerMilis / 1000L;
            }
        });
    }

    public void clearTip() {
        if (timeline != null) {
            timeline.setTipStr("");
        }
    }

    /**
     * Plays files as one cloud sequence: fetches a credential for the first file's start, stops
     * any cloud file already playing, and reports onSuc only when playCloudFile returns a positive
     * id. An empty list or a credential error reports onErr.
     */
    public void playCloudFiles(final List<XmRemoteFile> mFiles, final IXmGlView glView, final int cameraId, final OnXmSimpleListener listener) {
        Logger.trace();

        if (mFiles == null || mFiles.size() <= 0) {
            listener.onErr(new XmErrInfo());
        } else {
            xmSystem.xmGetInfoManager(cameraId).xmGetCloudCredentialInfo(new OnXmListener<XmCloudCredentialInfo>() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    listener.onErr(new XmErrInfo());
                }

                @Override
                public void onSuc(XmCloudCredentialInfo credentialInfo) {
                    hideStoreSelect();
                    Logger.debug("AAAAAEEEEEE", "TESTcloud ==credentialInfo== video_start_time:" + credentialInfo.getEffective_video_start_time()
                            + ",video_end_time:" + credentialInfo.getEffective_video_end_time()
                            + ",mFiles.get(0).getStartTime:" + mFiles.get(0).getStartTime());
                    credentialRefreshing = false;
                    if (filePlayCtrl == null) {
                        filePlayCtrl = xmSystem.xmGetFilePlayController();
                        filePlayCtrl.setCurCameraId(cameraId);
                    }
                    boolean isPlayCloud = filePlayCtrl.isCloudFileplaying();
                    if (isPlayCloud) {
                        boolean stopSuc = filePlayCtrl.stopCloudFile(fileplayId);
                        if (!stopSuc) {
                            listener.onErr(new XmErrInfo());
                        }
                    }
                    XmCloudFileInfo fileInfo = new XmCloudFileInfo();
                    fileInfo.setXmRemoteFiles(mFiles);
                    fileInfo.setJustPlayOneFile(false);
                    XmRemoteFile item = mFiles.get(0);
                    if (item.getFilePath() == null) {
                        listener.onErr(new XmErrInfo());
                        return;
                    }
                    File file = new File(item.getFilePath());
                    // The index directory is the first file's path with its file name removed, so
                    // ".../day/file" gives ".../day/".
                    String indexPath = item.getFilePath().replaceAll(file.getName(), "");
                    fileInfo.setIndexPath(indexPath);
                    fileInfo.setCameraId(cameraId);
                    fileInfo.setmCredentialInfo(credentialInfo);
                    fileplayId = filePlayCtrl.playCloudFile(glView, fileInfo);
                    if (fileplayId > 0) {
                        Logger.debug("AAAAASSSSS", "TESTcloud fileplayId:" + fileplayId + ",XmCloudFileInfo:" + credentialInfo.toString());
                        listener.onSuc();
                    }
                }
            }, mFiles.get(0).getStartTime());
        }
    }

    /**
     * The timeline reaches a range whose records are not loaded yet (on its first layout, the day
     * before now): they are queried.
     */
    @Override
    public void onEnterNoSignZone(Time begin, Time end) {
        onRangeChanged(begin, end);
    }

    /**
     * The centre left the recorded area: with isOwnerDevice true the timeline returns to now after
     * 1 s; otherwise the player stops and the label shows the centre.
     */
    public void onNoSign() {
        Logger.trace();
        playbackStopping = false;
        if (isOwnerDevice()) {
            ToastUtil.show(activity, R.string.you_do_not_have_this_permission);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeline.scrollToCurrentTime();
                }
            }, 1000L);
            return;
        }
        stopCamera();

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                long centerTime = timeline.getCenterTime().toMillis(false);
                timeText.setText(TimezoneUtils.formatTime(centerTime));
                currentSeconds = centerTime / 1000L;
            }
        });
    }

    /**
     * Skipped while a playback request is pending, so the requested clip keeps playing.
     */
    public void stopCamera() {
        Logger.debug("PwLog", "stopCamera");
        if (cloudFileController != null && !playbackPending) {
            cloudFileController.stopPlay();
        }
    }

    /**
     * Clears five timeline listeners; the scroll-end, init, draw and first-rect listeners stay
     * set.
     */
    public void clearTimelineListeners() {
        Logger.trace();
        if (timeline != null) {
            timeline.setOnEnterNosignZoneListener(null);
            timeline.setOnEnterRealTimeListener(null);
            timeline.setOnEnterPlaybackListener(null);
            timeline.setOnEnterNoFilePointListener(null);
            timeline.setOnCtrlLifeListener(null);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Logger.trace();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.trace();
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The calendar opens only with playback permission.
        if (v.getId() == R.id.vSelectTime) {
            if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
                ToastUtil.show(activity, R.string.you_do_not_have_this_permission);
                return;
            }
            showCalendar();
        }
    }

    /**
     * Registers the SDK listeners here, so they are active even before the view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.trace();
        super.onCreate(savedInstanceState);
        SdkRegistry.getInstance().xmGetSysEventDistributor().registerOnPlaybackCompleteListener(this);
        SdkRegistry.getInstance().xmGetSysEventDistributor().registerOnNetTfIndexFileInfoListener(indexListener);
        created = true;
        try {
            // Missing arguments throw and are ignored, leaving lastRequestedMode at 0.
            lastRequestedMode = getArguments().getInt("alarm_type");
        } catch (Exception ignore) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timeline, container, false);
    }

    @Override
    public void onDestroy() {
        Logger.trace();
        super.onDestroy();
        // Unregisters everything registered in onCreate and onViewCreated.
        SdkRegistry.getInstance().xmGetSysEventDistributor().unregisterOnPlaybackCompleteListener(this);
        SdkRegistry.getInstance().xmGetSysEventDistributor().unregisterOnNetTfIndexFileInfoListener(indexListener);
        if (filePlayCtrl != null) {
            filePlayCtrl.unregisterFileReadListener(this);
            filePlayCtrl.unregisterOnCloudFileDownListener();
        }
    }

    @Override
    public void onDetach() {
        Logger.trace();
        super.onDetach();
    }

    /**
     * Event 10 stops cloud playback and treats the last file's time as a no-file point, so the
     * next file is looked up; event 13 moves the timeline to the next file's time.
     */
    @Override
    public void onFileReadEvent(final XmFileReadEvent event) {
        Logger.log("onFileReadEvent" + event.getmEventType());
        switch (event.getmEventType()) {
            case 10:
                stopCloudPlayback();
                Time lastTime = parseFileTime(event.getmLastFileName());
                onNoFile(lastTime);
                break;
            case 13:
                if (!playbackStopping) {
                    final Time time = parseFileTime(event.getmNextExitFileName());
                    // At most one scroll per 100 ms, and none during a drag.
                    if (System.currentTimeMillis() - lastFileEventTime >= 100L) {
                        lastFileEventTime = System.currentTimeMillis();
                        mainHandler2.post(new Runnable() {
                            @Override
                            public void run() {
                                timeline.scrollToTime(time);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The next cloud file is ready: touch is enabled again and loading closed.
     */
    @Override
    public void onNextFileDownLoadSuc() {
        Logger.trace();
        setTimelineTouchable(true);
        activity.closeLoading();
    }

    @Override
    public void onNextFileDownloading() {
        Logger.trace();
    }

    /**
     * Binds views and timeline listeners, reads the launch extras and registers for file events;
     * cameraId must be set before this runs.
     */
    @Override
    public void onViewCreated(View content, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(content, savedInstanceState);
        bindViews(content);
        device = xmSystem.xmFindDevice(cameraId);
        rootView = content;

        timeline.setOnEnterNosignZoneListener(this);
        timeline.setOnEnterRealTimeListener(this);
        timeline.setOnEnterPlaybackListener(this);
        timeline.setOnEnterNoFilePointListener(this);
        timeline.setOnCtrlLifeListener(this);
        timeline.setOnScrollToTimeEndListener(this);
        timeline.setOnInitTimeFinishListener(new InitTimeFinishListener() {
            @Override
            public void onInitTimeFinish() {
                Logger.trace();
                initTimeText();
            }
        });
        timeline.setCannotGotoColor(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_translucent));
        dialogHelper = new TimeSelectPopup((BaseActivity) getActivity());
        // Runs once: the listener removes itself, then, for a valid camera, starts the cloud info
        // fetch and the start-up mode choice unless isOwnerDevice is true.
        timeline.setOnDrawFinishListener(new DrawFinishListener() {
            @Override
            public void onDrawFinish() {
                Logger.trace();
                timeline.setOnDrawFinishListener(null);
                if (cameraId < 0) {
                    return;
                }
                if (!isOwnerDevice()) {
                    updateCloudInfo();
                    refreshSignColor();
                }
            }
        });

        timeline.setOnFirstTimeRectDrawedListener(new FirstRectDrawedListener() {
            @Override
            public boolean onFirstTimeRectDrawed(final RectF rectF, TimeRect timeRect) {
                Logger.trace();
                if (!xmSystem5.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
                    return false;
                }
                if (firstRectPending) {
                    firstRectPending = false;
                }

                float rectLeft = rectF.left;
                // The guide is shown only for a fully visible rect lasting at least ten minutes
                // (600000 ms); true tells the timeline the rect was used.
                if (rectF.left > 0.0F && rectF.right <= ((View) timeline).getMeasuredWidth()
                        && timeRect.endTime.toMillis(false) - timeRect.beginTime.toMillis(false) >= 600_000L) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BaseActivity activity = (BaseActivity) getActivity();
                            // The "TimelineGuide" preference makes the guide appear once across
                            // launches, and guideShown once per fragment.
                            if (!guideShown && !activity.getBooleanPref("TimelineGuide", false)) {
                                activity.putBooleanPref("TimelineGuide", true);
                                guideShown = true;
                                HighLight highLight = activity.getHighLight();
                                final int screenWidth = ScreenUtil.getScreenSize(XmTimeLineFragment.this.activity).width;
                                // A rect centred in the left half uses the left layout; otherwise
                                // the right one.
                                if (rectF.left + rectF.width() / 2.0F <= screenWidth / 2) {
                                    highLight.anchor(activity.findViewById(R.id.play_root_container)).addHighLight(R.id.play_timeline, rectF, R.layout.hight_timeline_guide_left, new HighLight.OnPosCallback() {
                                        @Override
                                        public void getPos(float leftMargin, float topMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                            marginInfo.leftMargin = screenWidth - leftMargin - rectF.width() / 2.0F;
                                            marginInfo.bottomMargin = topMargin + rectF.height();
                                        }
                                    });
                                } else {
                                    highLight.anchor(activity.findViewById(R.id.play_root_container)).addHighLight(R.id.play_timeline, rectF, R.layout.hight_timeline_guide_right, new HighLight.OnPosCallback() {
                                        @Override
                                        public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                            marginInfo.rightMargin = rightMargin + rectF.width() / 2.0F;
                                            marginInfo.bottomMargin = bottomMargin + rectF.height();
                                        }
                                    });
                                }
                                highLight.show();
                            }
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        Intent intent = getActivity().getIntent();
        // Extras are read inside try so a bad intent leaves the defaults.
        try {
            remoteBeginTime = intent.getLongExtra("RemoteBeginTime", 0L);
            remoteEndTime = intent.getLongExtra("RemoteEndTime", 0L);
            if (intent.getBooleanExtra("NeedPlayCloud", false)) {
                pendingStoreMode = 1;
            }
            cloudPlayBack = intent.getBooleanExtra("CloudPlayBackActivity", false);
            v2DevicePlay = intent.getBooleanExtra("V2DevicePlayActivity", false);
            needPlayCloud = intent.getBooleanExtra("NeedPlayCloud", false);
            needPlayTf = intent.getBooleanExtra("NeedPlayTfCard", false);
            // Both flags start from "NeedPlayBack"; only playbackPending is cleared later.
            playbackFlag = playbackPending = intent.getBooleanExtra("NeedPlayBack", false);
            fromAlarm = intent.getBooleanExtra("from_alarm", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reuses the controller if playCloudFiles already fetched one, and registers this fragment
        // for file-read and download events.
        if (filePlayCtrl == null) {
            filePlayCtrl = xmSystem.xmGetFilePlayController();
            filePlayCtrl.setCurCameraId(cameraId);
        }
        filePlayCtrl.registerFileReadListener(this);
        filePlayCtrl.registerOnCloudFileDownListener(this);

        initHandler();
        findViewByIdAndBindClick(R.id.vSelectTime);
    }

    /**
     * Once the UI is idle, the store selector is set up, except for launches that asked for
     * playback.
     */
    @Override
    protected void onMessageQueueIdle() {
        if (!playbackFlag) {
            updateStoreVisibility();
        }
    }

    public void setTipRes(int resId) {
        timeline.setTipStr(resId);
    }

    /**
     * Back on the loading dialog abandons the wait: cloud playback stops, live view returns and
     * the timeline goes to now.
     */
    private class LoadingCallback implements LoadingDialog.KeyBackListener {

        @Override
        public void onKeyBack(LoadingDialog dialog) {
            Logger.trace();
            credentialRefreshing = true;
            stopCloudPlayback();
            onEnterRealplay();
            mainHandler2.post(new Runnable() {
                @Override
                public void run() {
                    Logger.trace();
                    timeline.scrollToCurrentTime();
                }
            });
        }
    }

    /**
     * Orders files by start millis ascending; returning the sign instead of the long difference
     * avoids overflow when it is cast to int.
     */
    private class TimeComparator implements Comparator {
        //升序比较器
        @Override
        public int compare(Object o1, Object o2) {
            XmRemoteFile time1 = (XmRemoteFile) o1;
            XmRemoteFile time2 = (XmRemoteFile) o2;
            long timeValue = time1.getStartTime().toMillis(false) - time2.getStartTime().toMillis(false);
            if (timeValue > 0L) {
                return 1;
            }
            if (timeValue < 0L) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * In timeSegments each entry spans one file; in the lists from mergeCloudSegments it may span
     * several merged files and hold the last of them.
     */
    private class TimeSegment {
        public Time startTime;
        public Time endTime;
        public XmRemoteFile remoteFile;

        TimeSegment() {

        }

        TimeSegment(Time startTime, Time endTime, XmRemoteFile remoteFile) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.remoteFile = remoteFile;
        }
    }

}
