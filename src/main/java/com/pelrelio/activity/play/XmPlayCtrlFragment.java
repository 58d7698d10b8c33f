/*
 * Builds and drives the control bar shown under a camera's live or recorded video: intercom,
 * capture, sound, light, stream mode, record and union360 buttons. onViewCreated fetches the
 * realplay, playback, file-play and talk controllers from SdkRegistry, then initView inflates the
 * control page and wires whichever buttons that layout contains. Clicks either call the callbacks
 * that the host set through the setters, or toggle audio on the controllers directly.
 * Press-and-hold on the intercom button starts and stops talking through the talk manager. Results
 * from the talk manager and stream-mode changes are posted to PlayHandler, and the UI is updated
 * there rather than inside the callbacks.
 */
package com.pelrelio.activity.play;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.widget.ImageButton.XmImageButton;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnStreamModeChangeListener;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.core.sysInterface.OnXmEndTalkListener;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;

import java.util.ArrayList;
import java.util.List;

import handler.WeakHandler;
import logging.Logger;
import permission.DeviceConnector;
import util.ActivityUtils;
import common.ByteUtil;

/**
 * Play control bar: intercom, capture, sound, light, stream mode, record and union360 buttons,
 * laid out on the pages of a ViewPager.
 */
public class XmPlayCtrlFragment extends BaseFragment implements View.OnClickListener, OnStreamModeChangeListener {

    /**
     * Every intercom, sound-restore and stream-icon update goes through this handler;
     * handleMessage receives the fragment as t.
     */
    private Handler handler23 = new PlayHandler(this);

    /**
     * Inflated control pages, in pager order; initPageViews replaces the contents and the pager
     * adapter copies them.
     */
    private List<View> pageViews = new ArrayList<View>();

    /**
     * Indicator dots, one per page, but only when there is more than one page; otherwise the list
     * stays empty.
     */
    private List<ImageView> pointViews = new ArrayList<ImageView>();

    private int cameraId;
    private IXmRealplayCameraCtrl realplayCtrl;
    private IXmPlaybackCameraCtrl playbackCtrl;
    private IXmFilePlayCtrl filePlayCtrl;

    /**
     * 1 selects the "_lp" layouts; any other value, including the default 2, selects the plain
     * layouts.
     */
    private int layoutType;

    /**
     * The fragment's root view, used as the stream menu anchor when layoutType is not 1.
     */
    private View anchorView;

    private XmImageButton union360Btn, intercomBtn, soundBtn, lightBtn, streamBtn, recordBtn;

    private TextView intercomStateTip;
    private ImageButton captureBtn;
    public StreamModePopup streamMenu;
    private PlayCallback lightListener;
    private StreamModeMenuListener streamMenuListener;
    private Union360Listener union360Listener;
    private RecordListener recordListener;
    private CaptureListener captureListener;

    /**
     * Written only by updateSoundBtn, and read by HD_INTERCOM_CHECK_SOUND to reopen or keep closed
     * the play audio once a talk ends.
     */
    private boolean soundOpen = false;// play audio state, restored after talking

    /**
     * True from ACTION_DOWN to ACTION_UP/CANCEL on the intercom button; the delayed start and the
     * post-talk audio restore both check it.
     */
    private boolean talking = false;
    private XmDevice device;
    private IXmTalkManager talkManager;
    private com.pelrelio.activity.play.IntercomListener intercomListener;
    private OnXmTalkVolumListener volumeListener;

    private ViewPager pager;
    private LinearLayout pointContainer;
    private PwInfoDialog pwInfoDialog;

    /**
     * Returns true if storage permission is granted; otherwise points to the settings or requests it.
     */
    private boolean checkStoragePermission() {
        boolean gsp = DeviceConnector.hasPermission(activity, DeviceConnector.PermissionType.Storage);
        if(!gsp) {
            if (ActivityUtils.isPermanentlyDenied()) {
                showPwDialog(R.string.permission_storage);
            } else {
                activity.connectDevice(activity, DeviceConnector.PermissionType.Storage, 100, true);
            }
            // Returns false even when a request was just launched, so the click that asked is
            // dropped and the user must tap again after granting.
            return false;
        }
        return true;
    }

    /**
     * Returns true if microphone permission is granted; otherwise points to the settings or requests it.
     */
    private boolean checkMicPermission() {
        boolean gmp = DeviceConnector.hasPermission(activity, DeviceConnector.PermissionType.Micro);
        if(!gmp) {
            if (ActivityUtils.isPermanentlyDenied()) {
                showPwDialog(R.string.permission_microphone);
            } else {
                activity.connectDevice(activity, DeviceConnector.PermissionType.Micro, 100, true);
            }
            return false;
        }
        return true;
    }

    /**
     * Starts talking; the results are posted to the handler.
     */
    private void startTalk() {
        // Posted before xmBeginTalk, so the listener hears onIntercomStart before any result
        // message.
        handler23.sendEmptyMessage(HD_INTERCOM_START);
        talkManager.xmBeginTalk(new OnXmBeginTalkListener() {
            @Override
            public void onIPCIsTalking() {
                // The device is already in a talk elsewhere; this reaches the listener as
                // onIntercomRequest.
                Message message = handler23.obtainMessage(HD_INTERCOM_REQUEST);
                handler23.sendMessage(message);
            }

            // Nothing is posted here, so the tip text and the listener keep their current state.
            @Override
            public void onAlreadyTalking() {
            }

            @Override
            public void onNoRecordPermission() {
                handler23.sendEmptyMessage(HD_INTERCOM_ERROR);
            }

            @Override
            public void onOpenTalkErr(XmErrInfo obj) {
                Message message = handler23.obtainMessage(HD_INTERCOM_ERROR);
                message.obj = obj;
                handler23.sendMessage(message);
            }

            @Override
            public void onSuc() {
                // Cancels a restore queued by an earlier stopTalk, so play audio is not reopened
                // 1500 ms into this new talk.
                handler23.removeMessages(HD_INTERCOM_CHECK_SOUND);
                // If either controller is playing with audio open, audio is closed on both.
                // soundOpen keeps the earlier state for the restore.
                if ((realplayCtrl.isPlaying() && realplayCtrl.isPlayAudioOpen()) || (playbackCtrl.isPlaying() && playbackCtrl.isPlayAudioOpen())) {
                    realplayCtrl.closePlayAudio();
                    playbackCtrl.closePlayAudio();
                }
                handler23.sendEmptyMessage(HD_INTERCOM_START_SUCCESS);
            }
        }, new OnXmTalkVolumListener() {
            @Override
            public void onVolumeChange(int db) {
                if (volumeListener != null) {
                    volumeListener.onVolumeChange(db);
                }
            }
        });
    }

    /**
     * Ends talking and restores the play audio state afterwards.
     */
    private void stopTalk() {
        // Every outcome posts HD_INTERCOM_CLOSED, so the tip returns to "press" even when closing
        // fails.
        talkManager.xmEndTalk(new OnXmEndTalkListener() {
            @Override
            public void onSuc() {
                handler23.sendEmptyMessage(HD_INTERCOM_CLOSED);
                if (!talking) {
                    // The 1500 ms audio restore is queued only if talking is false when this
                    // callback runs. onAlreadyClosed and onTalkClosing never queue it.
                    handler23.sendEmptyMessageDelayed(HD_INTERCOM_CHECK_SOUND, 1500);
                }
            }

            @Override
            public void onAlreadyClosed() {
                handler23.sendEmptyMessage(HD_INTERCOM_CLOSED);
            }

            @Override
            public void onTalkClosing() {
                handler23.sendEmptyMessage(HD_INTERCOM_CLOSED);
            }

            @Override
            public void onCloseTalkErr(XmErrInfo obj) {
                handler23.sendEmptyMessage(HD_INTERCOM_CLOSED);
                if (!talking) {
                    handler23.sendEmptyMessageDelayed(HD_INTERCOM_CHECK_SOUND, 1500);
                }
            }
        });
    }

    /**
     * Finds a view by id in any of the pages.
     */
    private View findViewInPages(int id) {
        // Returns the first match in page order, or null when no page has the id; buttons absent
        // from a layout therefore come back null.
        int pageSize = pageViews.size();
        for (int i = 0; i < pageSize; i++) {
            View pageview = pageViews.get(i);
            View view = pageview.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Builds the page indicator points.
     */
    private void initPoints(int pageSize) {
        // Clears the old dots before rebuilding, so calling this again does not add dots on top of
        // the old ones.
        pointViews.clear();
        pointContainer.removeAllViews();
        for (int i = 0; i < pageSize; i++) {
            ImageView pointImg = new ImageView(activity);
            pointImg.setImageResource(R.drawable.point_grey);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            // 1 dp on each side, and a weight of 1 so the dots share the container width evenly.
            int margin = ByteUtil.dp(activity, 1);
            params.setMargins(margin, 0, margin, 0);
            // The ImageView is still created but is never added; with pageSize 1 or 0, pointViews
            // stays empty.
            if (pageSize <= 1) {
                // a single page shows no points
            } else {
                pointContainer.addView(pointImg, params);
                pointViews.add(pointImg);
            }
        }
    }

    /**
     * Inflates the control page for realplay or playback.
     */
    private void initPageViews() {
        // Exactly one page is added. It is chosen by whether realplay is playing (live versus
        // playback layout) and by layoutType (lp or plain).
        List<View> views = new ArrayList<View>();

        if (realplayCtrl.isPlaying()) {
            if (layoutType == 1) {
                views.add(LayoutInflater.from(activity).inflate(R.layout.fragment_playctrl_lp, null, false));
            } else {
                views.add(LayoutInflater.from(activity).inflate(R.layout.fragment_playctrl, null, false));
            }
        } else {
            if (layoutType == 1) {
                views.add(LayoutInflater.from(activity).inflate(R.layout.fragment_playctrl_playback_lp, null, false));
            } else {
                views.add(LayoutInflater.from(activity).inflate(R.layout.fragment_playctrl_playback, null, false));
            }
        }

        // The list is replaced as one step under its own lock, so a reader that locks on pageViews
        // never sees it half-filled.
        synchronized (pageViews) {
            pageViews.clear();
            pageViews.addAll(views);
        }
    }

    private class XmOnPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the dot highlight in step with swipes; with one page there are no dots to
            // change.
            updatePointIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private class XmPlayctrlPageAdapter extends PagerAdapter {

        /**
         * A copy, so later changes to pageViews do not reach this adapter until a new adapter is
         * set.
         */
        private List<View> views = new ArrayList<View>();

        XmPlayctrlPageAdapter(List<View> views) {
            this.views.addAll(views);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Items are the page views themselves (instantiateItem returns the view), so identity
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            try {
                // An out-of-range position is caught and logged instead of thrown.
                View view = views.get(position);
                container.removeView(view);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns null and adds nothing when the position is out of range.
            View view = null;
            try {
                view = views.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (view != null) {
                container.addView(view);
            }
            return view;
        }

    }


    private void bindViews(View contentView) {
        // Must run before initView, which calls setAdapter on pager and fills pointContainer.
        pager = (ViewPager) contentView.findViewById(R.id.playctrls_containner);
        pointContainer = (LinearLayout) contentView.findViewById(R.id.ll_pager_cur_imgs);
    }

    private void updatePointIndicator(int pageIndex) {
        // Highlights only pageIndex; for example, with 3 dots and pageIndex 1, dot 1 turns orange
        // and dots 0 and 2 turn grey. An index outside the range leaves every dot grey.
        for (int i = 0; i < pointViews.size(); i++) {
            if (i != pageIndex) {
                pointViews.get(i).setImageResource(R.drawable.point_grey);
            } else {
                pointViews.get(i).setImageResource(R.drawable.point_orange);
            }
        }
    }

    /**
     * Play mode from the stream menu, or -1 if the menu is not created yet.
     */
    public int getStreamMode() {
        if (streamMenu != null) {
            // Defers to the menu, which initView creates, so this returns -1 before the view has
            // been set up.
            return streamMenu.applyDevicePlayMode();
        }
        return -1;
    }

    /**
     * Shows the icon of the given stream mode.
     * @param streamMode XmStreamMode
     */
    private void updateStreamIcon(XmStreamMode streamMode) {

        // Every branch applies the same tint and differs only in the drawable. A mode not listed
        // here leaves the current icon unchanged.
        if (streamMode == XmStreamMode.ModeAdapter) {
            streamBtn.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            streamBtn.setImageResource(R.drawable.fluency_a);
        } else if (streamMode == XmStreamMode.ModeHd) {
            streamBtn.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            streamBtn.setImageResource(R.drawable.fluency_hd);
        } else if (streamMode == XmStreamMode.ModeFluency || streamMode == XmStreamMode.ModeFluency_DR) {
            streamBtn.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            streamBtn.setImageResource(R.drawable.fluency_sd);
        } else if (streamMode == XmStreamMode.ModeFhd) {
            streamBtn.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            streamBtn.setImageResource(R.drawable.fluency_fhd);
        } else if (streamMode == XmStreamMode.Mode2K) {
            streamBtn.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            streamBtn.setImageResource(R.drawable.fluency_2k);
        } else if (streamMode == XmStreamMode.Mode3MP) {
            streamBtn.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            streamBtn.setImageResource(R.drawable.fluency_3mp);
        } else if (streamMode == XmStreamMode.ModelUltraHD_DR) {
            streamBtn.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.color_primary_play_icon));
            streamBtn.setImageResource(R.drawable.fluency_uhd);
        }
    }

    public XmPlayCtrlFragment() {
        // Default layoutType 2, which picks the plain, non-lp layouts.
        this.layoutType = 2;
    }

    /**
     * @param type 1 selects the "_lp" layouts
     */
    public XmPlayCtrlFragment(int type) {
        this.layoutType = type;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setLightListener(PlayCallback lightListener) {
        this.lightListener = lightListener;
    }

    public void setStreamMenuListener(StreamModeMenuListener streamMenuListener) {
        // Can be called before or after initView: the listener is stored for the menu that
        // initView creates, and also applied to a menu that already exists.
        if (streamMenu != null) {
            streamMenu.setListener(streamMenuListener);
        }
        this.streamMenuListener = streamMenuListener;
    }

    public void setUnion360Listener(Union360Listener union360Listener) {
        this.union360Listener = union360Listener;
    }

    public void setCaptureListener(CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setIntercomListener(com.pelrelio.activity.play.IntercomListener l) {
        intercomListener = l;
    }

    public void setVolumeListener(OnXmTalkVolumListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        // Only buttons whose listener was set to this fragment in initView arrive here; the
        // intercom button uses TalkTouchListener instead.
        switch (v.getId()) {
            case R.id.btn_light:
                if (lightListener != null) {
                    lightListener.update();
                }
                break;
            case R.id.btn_stream:
                // The stream menu opens only during live play. It is anchored at half the width of
                // the stream button in the lp layout, or of the whole control view otherwise.
                if (realplayCtrl.isPlaying()) {
                    if (layoutType == 1) {
                        streamMenu.showAtAnchor(streamBtn, streamBtn.getWidth()/2, 0);
                    } else {
                        streamMenu.showAtAnchor(anchorView, anchorView.getWidth()/2, 0);
                    }
                }
                break;
            case R.id.btn_capture:
                // Without storage permission the permission flow starts, and the capture callback
                // is not called.
                if (!checkStoragePermission()) return;
                if (captureListener != null) {
                    captureListener.onCapture();
                }
                break;
            case R.id.btn_sound:
                //open/close play audio
                if ((realplayCtrl.isPlaying() && realplayCtrl.isPlayAudioOpen())
                        || (playbackCtrl.isPlaying() && playbackCtrl.isPlayAudioOpen())
                        || (filePlayCtrl.isCloudFileplaying() && filePlayCtrl.isPlayAudioOpen())) {
                    // If any one controller is playing with audio open, all three close their
                    // audio; otherwise all three open it. For example, live play with audio on
                    // closes the audio, and a second tap opens all three.
                    realplayCtrl.closePlayAudio();
                    playbackCtrl.closePlayAudio();
                    filePlayCtrl.closePlayAudio();
                } else {
                    realplayCtrl.openPlayAudio();
                    playbackCtrl.openPlayAudio();
                    filePlayCtrl.openPlayAudio();
                }
                // Reads the new state back, which refreshes the icon and soundOpen for the
                // post-talk restore.
                updateSoundBtn();
                break;
            case R.id.rev_record:
            case R.id.btn_record:
                // Both record ids share this path and are gated on storage permission like
                // capture.
                if (!checkStoragePermission()) return;
                if(recordListener != null) {
                    Logger.warn("AAAAA", "case R.id.btn_record");
                    recordListener.onRecord();
                    // Refreshed right after onRecord so the icon shows the state that the callback
                    // just changed.
                    updateRecordBtn();
                }
                break;
            case R.id.btn_union360:
                if (union360Listener != null) {
                    union360Listener.onUnion360();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterEventTarget in onDestroyView.
        activity.registerEventTarget(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (layoutType == 1) {
            return inflater.inflate(R.layout.fragment_playctrl_container_lp, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_playctrl_container, container, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also removes the stream-mode listener added at the end of onViewCreated, so a destroyed
        // view gets no more icon updates.
        activity.unregisterEventTarget(this);
        if (realplayCtrl != null) {
            realplayCtrl.unregisterOnStreamModeChangeListener(this);
        }
    }

    @Override
    public void onStreamModeChange(final XmStreamMode streamMode) {
        // The change may arrive from the SDK's callback; posting moves the icon update onto the
        // handler.
        handler23.post(new Runnable() {
            @Override
            public void run() {
                // Layouts without btn_stream leave streamBtn null.
                if(streamBtn != null) {
                    updateStreamIcon(streamMode);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: pager and pointContainer must be bound, and the controllers fetched,
        // before initView, because initPageViews calls realplayCtrl.isPlaying.
        bindViews(view);
        anchorView = view;
        realplayCtrl = SdkRegistry.getInstance().xmGetRealplayController();
        playbackCtrl = SdkRegistry.getInstance().xmGetPlaybackController();
        filePlayCtrl = SdkRegistry.getInstance().xmGetFilePlayController();
        // Uses the cameraId set by setCameraId, which therefore has to be called before the view
        // is created.
        filePlayCtrl.setCurCameraId(cameraId);
        talkManager = SdkRegistry.getInstance().xmGetTalkManager(cameraId);
        device = SdkRegistry.getInstance().xmFindDevice(cameraId);
        initView();
        // Registered last, so onStreamModeChange cannot run before streamBtn is bound.
        realplayCtrl.registerOnStreamModeChangeListener(this);
    }

    /**
     * Builds the pages, binds the buttons and creates the stream menu.
     */
    public void initView() {
        Logger.info("RecordFormat","-----initViewinitView----  "+ realplayCtrl.isRecording()+" "+playbackCtrl.isRecording());
        // The page list is built first; the dots, the adapter and the findViewInPages lookups
        // below all read it.
        initPageViews();

        // With the single page built above, no dots are created, and updatePointIndicator(0) has
        // nothing to change.
        initPoints(pageViews.size());

        updatePointIndicator(0);

        intercomStateTip = (TextView) findViewInPages(R.id.intercom_state_tip);

        // The adapter takes its own copy of pageViews at this point.
        pager.setAdapter(new XmPlayctrlPageAdapter(pageViews));
        pager.setOnPageChangeListener(new XmOnPageListener());

        intercomBtn = (XmImageButton) findViewInPages(R.id.btn_intercom);
        captureBtn = (XmImageButton) findViewInPages(R.id.btn_capture);
        soundBtn = (XmImageButton) findViewInPages(R.id.btn_sound);
        lightBtn = (XmImageButton) findViewInPages(R.id.btn_light);
        streamBtn = (XmImageButton) findViewInPages(R.id.btn_stream);
        recordBtn = (XmImageButton) findViewInPages(R.id.btn_record);
        union360Btn = (XmImageButton) findViewInPages(R.id.btn_union360);

        // Each button is optional per layout, so each one is wired only if its id was found in a
        // page.
        if (intercomBtn != null) {
            intercomBtn.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(),R.color.color_primary_play_icon));
            intercomBtn.setOnTouchListener(new TalkTouchListener());
        }
        if (lightBtn != null) {
            lightBtn.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(),R.color.color_primary_play_icon));
            lightBtn.setOnClickListener(this);
        }
        if (streamBtn != null) {
            streamBtn.setOnClickListener(this);
            // Shows the current realplay mode right away instead of waiting for the next change
            // callback.
            updateStreamBtn();
        }
        if (captureBtn != null) {
            captureBtn.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(),R.color.color_primary_play_icon));
            captureBtn.setOnClickListener(this);
        }
        if (soundBtn != null) {
            soundBtn.setOnClickListener(this);
            updateSoundBtn();
        }
        if (recordBtn != null) {
            recordBtn.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(),R.color.color_primary_play_icon));
            recordBtn.setOnClickListener(this);
            updateRecordBtn();
        }
        if (union360Btn != null) {
            union360Btn.setOnClickListener(this);
        }
        // A new menu is built on each initView; a listener already stored through
        // setStreamMenuListener is reapplied to it.
        streamMenu = new StreamModePopup((BaseActivity) getActivity(), xmSystem.xmGetCurAccount().getmUserId(), cameraId,  xmSystem);
        if (streamMenuListener != null) {
            streamMenu.setListener(streamMenuListener);
        }
    }

    /**
     * Shows the recording icon while any controller is recording.
     */
    public void updateRecordBtn() {
        Logger.debug("RecordFormat","-----updateRecordBtnSrc----real:"+ realplayCtrl.isRecording()+",playback:"+playbackCtrl.isRecording()+",file:"+filePlayCtrl.isRecording());
        // Any one of the three controllers recording shows the untinted "recording" icon;
        // otherwise the tinted "record" icon is shown.
        if(realplayCtrl.isRecording() || playbackCtrl.isRecording() || filePlayCtrl.isRecording()) {
            recordBtn.clearColorFilter();
            recordBtn.setImageResource(R.drawable.recording);
            recordBtn.invalidate();
        } else {
            Logger.debug("RecordFormat","-----R.drawable.record----  ");
            recordBtn.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(),R.color.color_primary_play_icon));
            recordBtn.setImageResource(R.drawable.record);
            recordBtn.invalidate();
        }
    }

    /**
     * Updates the sound icon and remembers whether play audio is open.
     */
    public void updateSoundBtn() {
        Logger.verbose("-----updateSoundBtnSrc---isPlayAudioOpen: "+ realplayCtrl.isPlayAudioOpen());
        // The same condition as the sound click, so the icon and soundOpen match what the next
        // click will toggle.
        if ((realplayCtrl.isPlaying() && realplayCtrl.isPlayAudioOpen()) || (playbackCtrl.isPlaying() && playbackCtrl.isPlayAudioOpen()) || (filePlayCtrl.isCloudFileplaying() && filePlayCtrl.isPlayAudioOpen())) {
            soundBtn.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(),R.color.color_primary_play_icon));
            soundOpen = true;
            soundBtn.setImageResource(R.drawable.soundopen);
        } else {
            soundBtn.setColorFilter(ContextCompat.getColor(AppContextHolder.getInstance().getContext(),R.color.color_primary_play_icon));
            soundOpen = false;
            soundBtn.setImageResource(R.drawable.soundclose);
        }
    }

    /**
     * Updates the stream icon from the realplay stream mode.
     */
    public void updateStreamBtn() {

        // Reads only the realplay controller's mode.
        updateStreamIcon(realplayCtrl.getStreamMode());
    }

    /**
     * Press to talk, release to stop talking.
     */
    private class TalkTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consuming every event (returning true) means this button never produces a click;
            // pressing and releasing drive the talk.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setPressed(true);

                talking = true;
                if (checkMicPermission()) {
                    // Starting is delayed by 300 ms. A release at 200 ms removes the message and
                    // clears talking, so a short tap never opens a talk.
                    handler23.sendEmptyMessageDelayed(HD_INTERCOM_START_DELAY, 300);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setPressed(false);

                // Cleared before stopTalk, so its onSuc sees talking false and queues the 1500 ms
                // audio restore.
                talking = false;
                handler23.removeMessages(HD_INTERCOM_START_DELAY);
                // stopTalk is called only when a talk is open or opening; a release after a
                // cancelled start does nothing more.
                if (talkManager.getCurState() == IXmTalkManager.TalkState.Opened ||
                        talkManager.getCurState() == IXmTalkManager.TalkState.Opening) {
                    stopTalk();
                }
            }
            return true;
        }
    }

    /**
     * Handles intercom and sound messages for the fragment it holds.
     */
    private static class PlayHandler extends WeakHandler<XmPlayCtrlFragment> {
        PlayHandler(XmPlayCtrlFragment t) {
            super(t);
        }
        @Override
        public void handleMessage(XmPlayCtrlFragment t, Message msg) {
            // Runs on the handler with the fragment passed in as t; every branch that calls the
            // listener first checks it for null.
            switch (msg.what) {
                case HD_INTERCOM_START:
                    if (t.intercomListener != null) {
                        t.intercomListener.onIntercomStart();
                    }
                    break;
                case HD_INTERCOM_START_SUCCESS:
                    if (t.intercomListener != null) {
                        t.intercomListener.onIntercomOpened();
                        // The tip text changes only when an intercom listener is set, and is
                        // switched back to "press" by HD_INTERCOM_CLOSED.
                        t.intercomStateTip.setText(AppContextHolder.getInstance().getContext().getResources().getText(R.string.release_intercom));
                    }
                    break;
                case HD_INTERCOM_CLOSED:
                    if (t.intercomListener != null) {
                        t.intercomListener.onIntercomClosed();
                        t.intercomStateTip.setText(AppContextHolder.getInstance().getContext().getResources().getText(R.string.press_intercom));
                    }
                    break;
                case HD_INTERCOM_ERROR:
                    if (t.intercomListener != null) {
                        t.intercomListener.onIntercomError((XmErrInfo) msg.obj);
                    }
                    break;
                // Restores play audio to the soundOpen state recorded before talking, on realplay
                // and playback only.
                case HD_INTERCOM_CHECK_SOUND:
                    if (t.soundOpen) {
                        t.realplayCtrl.openPlayAudio();
                        t.playbackCtrl.openPlayAudio();
                    } else {
                        t.realplayCtrl.closePlayAudio();
                        t.playbackCtrl.closePlayAudio();
                    }
                    break;
                case HD_INTERCOM_START_DELAY:
                    // Skipped when the button was released during the 300 ms delay.
                    if (t.talking) {
                        t.startTalk();
                    }
                    break;
                case HD_INTERCOM_REQUEST:
                    if (t.intercomListener != null) {
                        t.intercomListener.onIntercomRequest();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Message codes for PlayHandler; each value must stay distinct, since removeMessages and the
     * switch match on them.
     */
    private static final int HD_INTERCOM_START = 0;
    private static final int HD_INTERCOM_START_SUCCESS = 1;
    private static final int HD_INTERCOM_ERROR = 2;
    private static final int HD_INTERCOM_CLOSED = 3;
    private static final int HD_INTERCOM_CHECK_SOUND = 4;
    private static final int HD_INTERCOM_START_DELAY = 5;
    private static final int HD_INTERCOM_REQUEST = 6;

    private void showPwDialog(int resID) {
        // The dialog is built once and reused; later calls only swap the message text.
        if(pwInfoDialog == null) {
            pwInfoDialog = new PwInfoDialog(activity);
            pwInfoDialog.setButton(R.string.go_to_settings, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    ActivityUtils.openAppSettings(activity);
                }
            });
            pwInfoDialog.build();
            pwInfoDialog.setCanceledOnTouchOutside(false);
        }
        // resID names which permission is missing, storage or microphone.
        pwInfoDialog.setMessage(resID);
        pwInfoDialog.show();
    }
}
