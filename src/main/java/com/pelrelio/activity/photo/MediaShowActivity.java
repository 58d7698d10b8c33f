/*
 * Displays one entry from a list of media items full-screen and lets the user swipe between
 * neighbours, play, share or delete it. onCreate takes the list from saved state or from the
 * registered MediaMonitor for the requested day. initViews then builds the GL view, the thumbnail
 * ImageView and the buttons inside the play container, and calls loadCurrentImage and
 * refreshPlayView. The shared IXmFilePlayCtrl reports progress and state through
 * FileReadEventHandler and JpgDecodedListener, whose UI changes are posted to uiHandler and switch
 * visibility between thumbnail, GL view, error text and password panel. Swiping in onTouchEvent
 * moves mediaPosition and repeats the load-and-refresh sequence, and onDestroy stops playback and
 * detaches both listeners.
 */
package com.pelrelio.activity.photo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bus.AppEventBus;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelrelio.R;
import com.pelrelio.activity.login.V2SpalshActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.EdgeToEdgeCompat;
import com.pelrelio.model.MdMediaInfo;
import com.pelrelio.myutil.ShareFileUtil;
import com.pelrelio.widget.ImageButton.XmImageButton;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.myScrollView.PwScrollView;
import com.pelrelio.widget.progressbar.PwLandProgressBar;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.OnJpgDecodedListener;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.view.decoderView.OnGlModelEnableListener;
import com.nordaren.core.view.decoderView.OnImagePlayListener;
import com.nordaren.core.view.decoderView.XmGlView;

import app.device.MediaMonitor;
import app.device.MonitorRegistry;

import event.MediaRemoveEvent;

import handler.WeakHandler;

import java.io.File;
import java.util.ArrayList;

import logging.Logger;

import media.MediaPathResolver;

import media.MediaDeleter;

import screen.ScreenUtil;
import util.ToastUtil;

public class MediaShowActivity extends BaseActivity {

    private XmGlView glView;
    private ImageButton transformButton;
    private RelativeLayout encryptionLayout;
    private TextView errorText;
    private Animation fadeAnimation;
    private ImageButton playControlButton;
    private TextView totalSecondText;
    private ProgressBar playProgress;
    private RelativeLayout playControlLayout;
    private RelativeLayout titleBar;
    private RelativeLayout playContainer;
    private PwLandProgressBar transProgress;
    private RelativeLayout transLayout;
    private RelativeLayout.LayoutParams containerParams;
    private ImageButton switchModeButton;
    private RelativeLayout.LayoutParams landscapeParams;
    private ImageButton playButton;
    private RelativeLayout shareLayout;
    private RelativeLayout deleteLayout;
    private PwInfoDialog confirmDialog;
    private ImageButton encryptionDownButton;
    private ImageButton cancelTransButton;
    private EditText passwordEditText;
    private FrameLayout rightContainer;
    /**
     * The media entries being paged through. mediaPosition indexes into it, and it is written to
     * the saved state so a recreated activity gets the same list back.
     */
    private ArrayList<MdMediaInfo> mediaList;
    private boolean loadPending;
    /**
     * Set when a share is started; onResume then closes the loading indicator shown for it.
     */
    private boolean shareInProgress;
    /**
     * Entry at mediaPosition, refreshed by loadCurrentImage; the play, share and delete paths read
     * its URI and type from here.
     */
    private MdMediaInfo currentMedia;
    private MediaMonitor mediaMonitor;
    private IXmFilePlayCtrl playController;
    /**
     * Set when playback is paused because a password prompt appeared mid-play. A later event of
     * type 0 that finds no decryption running restores the play controls and clears it.
     */
    private boolean resumeAfterUnlock;
    /**
     * Set when a JPG decode delivers no bitmap. While it is true, onImagePlayed makes no
     * visibility changes for images; resetPlayState clears it for the next item.
     */
    private boolean jpgDecodeFailed;
    /**
     * Width of the scroll container, taken in onWindowFocusChanged. Swipe thresholds in
     * onTouchEvent are fractions of it, and they are 0 until the window first gains focus.
     */
    private int screenWidth;
    /**
     * Path of a temporary file that stopDecrypting may delete after ending decryption.
     */
    private String tmpFilePath;

    // 文件读取listener
    private FileReadEventHandler fileReadHandler = new FileReadEventHandler();
    private JpgDecodedListener jpgHandler = new JpgDecodedListener();
    private VideoPlayClickListener videoPlayListener = new VideoPlayClickListener();

    /**
     * Ids handed to stopFile and stopJpg when the controller's file or JPG playback is stopped.
     */
    private int fileId = -1;
    private int jpgId = -1;

    /**
     * Finger x at ACTION_DOWN and at the previous MOVE. Their differences decide drag direction,
     * the per-step scroll and whether a page turn happened.
     */
    float downX;
    float lastX;
    private String mediaDay;
    private PwScrollView parentScroll;
    /**
     * Zero-based index into mediaList of the shown entry; the title shows it plus one.
     */
    private int mediaPosition;
    /**
     * Thumbnail view stacked over the GL view with the same layout params. Glide loads and decoded
     * JPG bitmaps are drawn into it.
     */
    private ImageView imageView;


    /**
     * Builds the views in a fixed order. The GL view must exist before applyOrientation calls
     * showBand, and playContainer must be resolved before the orientation is applied. The views
     * touched by resetPlayState must be bound before loadCurrentImage and refreshPlayView run at
     * the end.
     */
    private void initViews() {
        // Title counts from one, e.g. mediaPosition 2 in a list of 10 shows "3/10".
        this.setTitleWithBack((mediaPosition + 1) + "/" + mediaList.size());
        this.findViewByIdWithClick(R.id.btn_bar_back);
        //glview创建
        glView = new XmGlView(this, null);
        glView.showBand(bandSwitchOn);
        rightContainer = (FrameLayout) this.findViewById(R.id.tv_bar_right_container);

        encryptionDownButton = (ImageButton) this.findViewByIdWithClick(R.id.encryption_down);
        switchModeButton = new XmImageButton(this);
        encryptionLayout = (RelativeLayout) this.findViewById(R.id.rev_encryption_psw);

        this.findViewByIdWithClick(R.id.encryption_down);
        passwordEditText = (EditText) this.findViewById(R.id.ev_psw);

        switchModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // modeIndex starts at 1 and grows on each click, so successive clicks pass modes
                // 1, 2, 3, 4, 0, 1 and so on.
                glView.switchMode(modeIndex % 5);
                modeIndex++;
            }
        });
        transformButton = new XmImageButton(this);
        transformButton.setBackground(null);
        transformButton.setImageDrawable(getResources().getDrawable(R.drawable.decodetransform));
        transformButton.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.color_text_privary), PorterDuff.Mode.SRC_IN));
        transformButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Hands the container over to the transfer panel. Each media view is
                        // hidden, the button removes itself from the right container, and a
                        // running file playback is stopped and its frame cleared before
                        // resetTransformState runs.
                        transLayout.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.INVISIBLE);
                        rightContainer.removeView(transformButton);
                        glView.setVisibility(View.INVISIBLE);
                        playButton.setVisibility(View.GONE);
                        playControlLayout.setVisibility(View.GONE);
                        encryptionLayout.setVisibility(View.INVISIBLE);
                        errorText.setVisibility(View.INVISIBLE);

                        if (playController.isFileplaying()) {
                            playController.stopFile(fileId);
                            glView.clearImg();
                        }
                        resetTransformState();
                    }
                });

            }
        });


        // The GL view reports whether its alternate display modes can be used, and the mode button
        // is shown or hidden to match, on uiHandler.
        glView.setOnGLModelEnableListener(new OnGlModelEnableListener() {
            @Override
            public void onGlModelEnable(boolean enable) {
                if (enable) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            switchModeButton.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            switchModeButton.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });

        // For videos, a play callback brings the GL view in front of the thumbnail. For images,
        // play false shows the GL view, while play true shows the thumbnail, stops the JPG stream
        // and clears the GL frame. Nothing changes once a JPG decode has failed.
        glView.setOnPtzPlayListener(new OnImagePlayListener() {
            @Override
            public void onImagePlayed(final boolean play) {
                if (currentMedia.isVideo()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            errorText.setVisibility(View.GONE);
                            imageView.setVisibility(View.INVISIBLE);
                            glView.setVisibility(View.VISIBLE);
                        }
                    });
                } else if (currentMedia.isImage()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!jpgDecodeFailed) {
                                if (!play) {
                                    imageView.setVisibility(View.INVISIBLE);
                                    glView.setVisibility(View.VISIBLE);
                                } else {
                                    imageView.setVisibility(View.VISIBLE);
                                    playController.stopJpg(jpgId);
                                    glView.clearImg();
                                }
                            }
                        }
                    });
                }
            }
        });

        parentScroll = (PwScrollView) findViewById(R.id.mParentScroll);
        titleBar = (RelativeLayout) findViewById(R.id.photo_image_titlebar);
        playContainer = (RelativeLayout) findViewById(R.id.play_container);
        // Kept so the pre-draw listener can later set the portrait height on this same params
        // object.
        containerParams = (RelativeLayout.LayoutParams) playContainer.getLayoutParams();

        // Runs before the GL view is added to the container, so at this point it only sizes the
        // container and title bar for the starting orientation.
        applyOrientation(this.getResources().getConfiguration());

        playControlLayout = (RelativeLayout) findViewById(R.id.play_control);
        // Children stack in add order: GL view, mode button, thumbnail (sharing the GL view's
        // params so it covers the same area), then the centred play button on top.
        playContainer.addView(glView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playContainer.addView(switchModeButton, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) switchModeButton.getLayoutParams();
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Pins the mode button 20 px from the bottom-right corner. It stays hidden until the GL
        // view reports that its modes are enabled.
        layoutParams1.rightMargin = 20;
        layoutParams1.bottomMargin = 20;
        switchModeButton.setLayoutParams(layoutParams1);
        switchModeButton.setImageResource(R.drawable.switch_model);
        switchModeButton.setBackground(getResources().getDrawable(R.drawable.switch_model_background));
        switchModeButton.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        switchModeButton.setPadding(10, 10, 10, 10);
        switchModeButton.setVisibility(View.GONE);
        imageView = new ImageView(this.getContext());
        fadeAnimation = new AlphaAnimation(0.1f, 1.0f);
        fadeAnimation.setDuration(1000);

        playContainer.addView(imageView, glView.getLayoutParams());

        playButton = new ImageButton(this.getContext());
        playButton.setBackground(getResources().getDrawable(R.drawable.btn_play));
        playContainer.addView(playButton, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playButton.setLayoutParams(layoutParams);
        playButton.setVisibility(View.INVISIBLE);

        errorText = (TextView) findViewById(R.id.tv_err);
        errorText.setVisibility(View.INVISIBLE);
        playControlButton = (ImageButton) findViewById(R.id.playcontrl_btn);
        playControlButton.setBackground(null);
        playControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause and resume act only while a file is playing. paused tracks which icon is
                // shown and which call comes next; the share and delete buttons also set it when
                // they pause.
                if (playController.isFileplaying()) {
                    if (!paused) {
                        playControlButton.setImageResource(R.drawable.play_control);
                        playControlButton.setColorFilter(getResources().getColor(R.color.color_primary));
                        playController.pause();
                        paused = true;
                    } else {
                        playControlButton.setImageResource(R.drawable.video_pause);
                        playControlButton.setColorFilter(getResources().getColor(R.color.color_primary));
                        playController.resume();
                        paused = false;
                    }
                }
            }
        });
        playButton.setOnClickListener(videoPlayListener);
        totalSecondText = (TextView) findViewById(R.id.total_second);

        playProgress = (ProgressBar) findViewById(R.id.play_progress);

        transProgress = (PwLandProgressBar) findViewById(R.id.trans_progress);
        transProgress.setShowText(true);

        transLayout = (RelativeLayout) findViewById(R.id.rev_trans);
        cancelTransButton = (ImageButton) findViewById(R.id.cancel_trans);
        // Cancelling the transfer resets the views (ending any decryption) and then shows the
        // video thumbnail and play button again. Nothing happens without a controller.
        cancelTransButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playController != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resetPlayState();
                            showVideoPlayback();
                        }
                    });
                }
            }
        });

        shareLayout = (RelativeLayout) findViewById(R.id.imgbtn_share);
        shareLayout.setOnClickListener(this);

        deleteLayout = (RelativeLayout) findViewById(R.id.imgbtn_delete);
        deleteLayout.setOnClickListener(this);

        // loadCurrentImage resolves currentMedia and resets the views. refreshPlayView then stops
        // any earlier playback and shows the item according to its type.
        loadCurrentImage();
        refreshPlayView();
    }

    /**
     * Landscape gives the container full-size params, hides the title bar, drops the pre-draw
     * sizing listener and scrolls the pager back to offset 0. Portrait shows the title bar and
     * re-registers the listener, which recomputes the container height on the next draw. Band
     * display is reapplied for every orientation value, including neither of these two.
     */
    private void applyOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            titleBar.setVisibility(View.GONE);
            playContainer.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            playContainer.setLayoutParams(landscapeParams);
            parentScroll.scrollByOffset(-parentScroll.getScrollerX(), 0);
            setFullScreen(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleBar.setVisibility(View.VISIBLE);
            registerPreDraw();
            setFullScreen(true);
        }
        glView.showBand(bandSwitchOn);
    }

    /**
     * Shows the thumbnail for the current URI with the play button over it and the controls
     * hidden. Glide caching is off in memory and on disk, so each call reads the image from the
     * URI. Paths containing "ptz" also hide the GL view. needDecrypt false hides the thumbnail
     * again after the load starts, and a null URI leaves it hidden.
     */
    private void loadCurrentMedia(boolean needDecrypt) {
        glView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        playControlLayout.setVisibility(View.GONE);
        Uri selectedFileUri = currentMedia.getUri();
        String path = MediaPathResolver.resolve(this.getContext(), selectedFileUri);
        if (selectedFileUri != null) {
            if (!TextUtils.isEmpty(path) && path.contains("ptz")) {
                glView.setVisibility(View.INVISIBLE);
            }
            Glide.with(getContext()).load(selectedFileUri).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).apply(RequestOptions.skipMemoryCacheOf(true))
                    .into(imageView);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
        if (!needDecrypt) {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Decode callback of the controller; the result is applied on uiHandler. A null bitmap counts
     * as an error: it sets jpgDecodeFailed and shows the playback error text.
     */
    private class JpgDecodedListener implements OnJpgDecodedListener {

        @Override
        public void onJpgDecoded(final Bitmap bmp) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null == bmp) {
                        jpgDecodeFailed = true;
                        onPlayError();
                    } else {
                        imageView.setImageBitmap(bmp);
                    }
                }
            });
        }
    }


    private class VideoPlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Plays the video outside this screen by handing its URI to whatever activity handles
            // ACTION_VIEW for video/mp4. startActivity throws ActivityNotFoundException if none
            // does.
            Uri videoUri = mediaList.get(mediaPosition).getUri();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(videoUri, "video/mp4");
            startActivity(intent);

        }
    }


    /**
     * Maps controller events to view state by their event type number. Each event is handled on
     * uiHandler, and some cases post once more so they run after other queued UI work.
     */
    private class FileReadEventHandler implements OnXmFileReadListener {


        @Override
        public void onFileReadEvent(final XmFileReadEvent fileReadEvent) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (fileReadEvent.getmEventType()) {
                        // If the password panel is up during playback, the panel and error text
                        // are removed and the play view returns. After a prompt that paused
                        // playback, the controls come back once no decryption is running, and
                        // resumeAfterUnlock is cleared. Otherwise only the panel and error text
                        // are hidden.
                        case 0:
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (playController.isFileplaying() && encryptionLayout.getVisibility() == View.VISIBLE) {
                                        playControlLayout.setVisibility(View.VISIBLE);
                                        errorText.setVisibility(View.GONE);
                                        encryptionLayout.setVisibility(View.GONE);
                                        glView.setVisibility(View.VISIBLE);
                                        errorText.setVisibility(View.GONE);
                                    } else if (resumeAfterUnlock && !playController.isDecrypting()
                                    ) {
                                        playControlLayout.setVisibility(View.VISIBLE);
                                        encryptionLayout.setVisibility(View.GONE);
                                        errorText.setVisibility(View.GONE);
                                        glView.setVisibility(View.VISIBLE);
                                        resumeAfterUnlock = false;
                                    } else {
                                        errorText.setVisibility(View.GONE);
                                        encryptionLayout.setVisibility(View.GONE);
                                    }
                                }
                            });
                            break;
                        // When nothing is playing, checkNeedDecrypt runs on a new thread behind
                        // the loading indicator, and its answer goes to loadCurrentMedia back on
                        // uiHandler. When a file is playing, a video item is treated as finished.
                        case 1:
                            if (!playController.isFileplaying()) {
                                showLoading();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final boolean needDecrypt = checkNeedDecrypt();
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                closeLoading();
                                                loadCurrentMedia(needDecrypt);
                                            }
                                        });

                                    }
                                }).start();
                            } else {
                                if (currentMedia.isVideo()) {
                                    onPlayFinished();
                                }
                            }
                            break;
                        // Both types show the playback error text.
                        case 3:
                        case 9:
                            onPlayError();
                            break;
                        case 2: {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Percent done, e.g. 4500 of 9000 ms gives 4.5 / 9.0 * 100 =
                                    // 50. A total of 0 makes the division NaN or Infinity, which
                                    // the int cast turns into 0 or Integer.MAX_VALUE.
                                    float position = fileReadEvent.getCurMs();
                                    float duration = fileReadEvent.getTotalMs();
                                    int progress = (int) Math.rint((position / 1000) / (duration / 1000) * 100);
                                    playProgress.setProgress(progress);
                                    totalSecondText.setText(fileReadEvent.getCurMs() / 1000 + "/" + fileReadEvent.getTotalMs() / 1000 + "s");
                                }
                            });
                            break;
                        }
                        case 4:
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Same percent formula as type 2, but fed to the transfer
                                    // progress bar.
                                    float position = fileReadEvent.getCurMs();
                                    float duration = fileReadEvent.getTotalMs();
                                    int progress = (int) Math.rint((position / 1000) / (duration / 1000) * 100);
                                    transProgress.setProgress(progress);
                                }
                            });
                            break;
                        // Skipped while the password panel is visible, so a repeated event neither
                        // resets the hint nor pauses again. If a file is playing, the
                        // decrypt-failed panel replaces the video and playback pauses with
                        // resumeAfterUnlock set. If decryption is running, the GL view, thumbnail
                        // and play button are hidden.
                        case 5:
                        case 6:
                            if (encryptionLayout.getVisibility() != View.VISIBLE) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (playController.isFileplaying()) {
                                            showDecryptFailed(false, false);
                                            playControlLayout.setVisibility(View.INVISIBLE);
                                            glView.setVisibility(View.INVISIBLE);
                                            playController.pause();
                                            resumeAfterUnlock = true;
                                        } else if (playController.isDecrypting()) {
                                            showDecryptFailed(false, false);
                                            glView.setVisibility(View.INVISIBLE);
                                            imageView.setVisibility(View.GONE);
                                            playButton.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                            break;
                        // Same handling as types 5 and 6, but shows the locked-file prompt, whose
                        // hint asks for the password.
                        case 7:
                        case 8:
                            if (encryptionLayout.getVisibility() != View.VISIBLE) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (playController.isFileplaying()) {
                                            showEncryptedView(false, false);
                                            playControlLayout.setVisibility(View.INVISIBLE);
                                            glView.setVisibility(View.INVISIBLE);
                                            playController.pause();
                                            resumeAfterUnlock = true;
                                        } else if (playController.isDecrypting()) {
                                            showEncryptedView(false, false);
                                            glView.setVisibility(View.INVISIBLE);
                                            imageView.setVisibility(View.GONE);
                                            playButton.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Next GL display mode to request; see the mode button's click handler.
     */
    int modeIndex = 1;


    /**
     * Stops whatever the controller is playing, then shows the current entry. A missing URI shows
     * the not-exist text, a video shows its thumbnail and play button, and an image shows its
     * preview. The video and image views are posted to uiHandler, so they run after the current
     * message. Does nothing without a controller.
     */
    private void refreshPlayView() {
        if (null == playController) {
            return;
        }

        if (playController.isFileplaying()) {
            Logger.d("PLayVIew", "-stopFile-setPlayView-- " + this.hashCode());
            playController.stopFile(fileId);
            glView.clearImg();
        }
        if (playController.isJpgPlaying()) {
            playController.stopJpg(jpgId);
            glView.clearImg();
        }

        if (null == currentMedia.getUri()) {
            playButton.setVisibility(View.INVISIBLE);
            playControlLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.INVISIBLE);
            showFileNotExist();
            return;
        }

        // isVideo and isImage are checked separately, so an entry reporting both would post both
        // views.
        if (currentMedia.isVideo()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showVideoPlayback();
                }
            });
        }
        if (currentMedia.isImage()) {
            imageView.setVisibility(View.INVISIBLE);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showImagePreview();
                }
            });
        }
        loadPending = false;
    }


    private boolean shouldDecrypt() {
        return false;
    }


    /**
     * Points currentMedia at mediaPosition and starts loading its thumbnail; resetPlayState then
     * hides the views. The image appears once a later step makes imageView visible.
     */
    private void loadCurrentImage() {
        currentMedia = mediaList.get(mediaPosition);

        Glide.with(getContext()).load(currentMedia.getUri()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).apply(RequestOptions.skipMemoryCacheOf(true))
                .into(imageView);
        resetPlayState();
    }


    /**
     * Runs when a video's playback ends. It stops the file, clears progress, hides the mode button
     * and controls, shows the thumbnail and play button again through showVideoPlayback, and locks
     * portrait.
     */
    private void onPlayFinished() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                playProgress.setProgress(0);
                Logger.d("PLayVIew", "-playFinish-stopFile-- " + MediaShowActivity.this.hashCode());
                playController.stopFile(fileId);
                glView.clearImg();
                playControlLayout.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.VISIBLE);
                playProgress.setProgress(0);
                switchModeButton.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.VISIBLE);
                showVideoPlayback();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });


    }


    /**
     * Shows the playback error text and locks portrait; the media views keep their current
     * visibility.
     */
    private void onPlayError() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                errorText.setText(MediaShowActivity.this.getResources().getString(R.string.mp4_play_err));
                errorText.setVisibility(View.VISIBLE);
                playControlLayout.setVisibility(View.INVISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    /****解密处理*****/

    private void showEncryptedView(boolean needPwLead, boolean needShowProgress) {
        // Rebinds the unlock button on each call, replacing its previous listener, so it calls
        // applyUnlock with needPwLead false. Here needPwLead only chooses whether the hint reports
        // a wrong password or asks for one. The media views are hidden behind the locked-file text
        // and the password panel.
        encryptionDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyUnlock(false, needShowProgress);
                    }
                });
            }
        });
        errorText.setText(getResources().getString(R.string.file_locked));
        errorText.setVisibility(View.VISIBLE);
        glView.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.INVISIBLE);
        encryptionLayout.setVisibility(View.VISIBLE);
        if (needPwLead) {
            passwordEditText.setHint(getResources().getString(R.string.incorrect_password));
        } else {
            passwordEditText.setHint(getResources().getString(R.string.device_encryption_enter_psw));
        }
    }

    /**
     * Posts a MediaRemoveEvent on AppEventBus carrying the list as it is now and the given string
     * as the transfer time.
     */
    private void postMediaChanged(String hideId) {
        MediaRemoveEvent event = new MediaRemoveEvent();
        event.setMediaList(mediaList);
        event.setTransTime(hideId);
        AppEventBus.getInstance().post(event);
    }


    final void applyUnlock(boolean needPwLead, boolean needShowProgress) {
    }

    /**
     * Clears the password panel and error text, then shows the thumbnail and play button through
     * loadCurrentMedia with needDecrypt true.
     */
    private void showVideoPlayback() {
        encryptionLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        loadCurrentMedia(true);
    }

    /**
     * Shows an image through the thumbnail view with caching off and hides the GL view and any
     * prompt. It also unlocks orientation so the image can rotate, unlike the video paths, which
     * lock portrait.
     */
    private void showImagePreview() {
        glView.setVisibility(View.INVISIBLE);
        Glide.with(getContext())
                .load(currentMedia.getUri())
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(imageView);
        imageView.setVisibility(View.VISIBLE);

        encryptionLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Like showEncryptedView, but the unlock button passes needPwLead true and the hint comes from
     * play_file_default_psw_err.
     */
    private void showDecryptFailed(boolean needPwLead, boolean needShowProgress) {
        encryptionDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyUnlock(true, needShowProgress);
                    }
                });
            }
        });
        errorText.setText(MediaShowActivity.this.getResources().getString(R.string.file_locked));
        errorText.setVisibility(View.VISIBLE);
        String devicePswHint = getResources().getString(R.string.play_file_default_psw_err);
        passwordEditText.setHint(devicePswHint);
        glView.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.INVISIBLE);
        encryptionLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Shows the not-exist text and hides the play controls; the other views keep their state.
     */
    private void showFileNotExist() {
        errorText.setText(MediaShowActivity.this.getResources().getString(R.string.file_notexit));
        errorText.setVisibility(View.VISIBLE);
        playControlLayout.setVisibility(View.INVISIBLE);
    }


    /**
     * Hides the media views, panels, error text and controls, and empties the progress bars, the
     * time text and the password. It also removes every view from the right container, clears
     * jpgDecodeFailed and locks portrait. A running decryption is ended first, on a background
     * thread.
     */
    private void resetPlayState() {
        stopDecrypting();
        imageView.setVisibility(View.GONE);
        glView.setVisibility(View.INVISIBLE);
        switchModeButton.setVisibility(View.INVISIBLE);
        errorText.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        playControlLayout.setVisibility(View.GONE);
        playProgress.setProgress(0);
        totalSecondText.setText("");
        transProgress.setProgress(0);
        passwordEditText.setText("");
        encryptionLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        transLayout.setVisibility(View.GONE);
        rightContainer.removeAllViews();
        jpgDecodeFailed = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Runs only while the controller reports decrypting. finishDecryptionFile and the file
     * deletion happen on a new thread, so the method returns before they complete.
     */
    private void stopDecrypting() {
        if (playController != null && playController.isDecrypting()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    playController.finishDecryptionFile();
                    int percent = transProgress.getProgress();
                    // The temporary file, when one is set, is deleted only when progress is at
                    // most 90 percent, e.g. cancelled at 50 it is removed, at 95 it is kept.
                    if (percent <= 90 && tmpFilePath != null) {
                        File tmp = new File(tmpFilePath);
                        if (tmp.exists()) {
                            tmp.delete();
                        }
                    }
                }
            }).start();
        }
    }

    private void resetTransformState() {
    }

    private boolean checkNeedDecrypt() {
        return shouldDecrypt();
    }

    /**
     * Handler for the deferred UI work in this class; only post and postDelayed are used on it.
     */
    ActivityHandler uiHandler = new ActivityHandler(this);
    /**
     * True after a pause from the control button, share or delete. It decides whether the control
     * button resumes or pauses next.
     */
    private boolean paused = false;
    /**
     * Band display flag for the GL view. onCreate loads it from prefs key "screen_band_switch"
     * (default true), and initViews and applyOrientation apply it.
     */
    private boolean bandSwitchOn = true;

    /**
     * Share and delete first pause a playing video and switch the control icon to play, so paused
     * stays in step with the button.
     */
    @Override
    protected void onViewClicked(int viewID) {
        if (viewID == R.id.btn_bar_back) {
            onBackPressed();
        } else if (viewID == R.id.imgbtn_share) {
            if (playController.isFileplaying() && !paused) {
                playControlButton.setImageResource(R.drawable.play_control);
                playControlButton.setColorFilter(getResources().getColor(R.color.color_primary));
                playController.pause();
                paused = true;
            }
            Uri uri = currentMedia.getUri();
            if (null == uri) {
                ToastUtil.show(this, R.string.operate_err);
            }
            // The loading indicator stays until onResume sees shareInProgress, which is when the
            // user comes back from the share target.
            shareInProgress = true;
            showLoading();
            ShareFileUtil.shareFile(this, uri);

        } else if (viewID == R.id.imgbtn_delete) {
            if (playController.isFileplaying() && !paused) {
                playControlButton.setImageResource(R.drawable.play_control);
                playControlButton.setColorFilter(getResources().getColor(R.color.color_primary));
                playController.pause();
                paused = true;
            }
            // On confirm, the entry is deleted through MediaDeleter by id and MIME type, removed
            // from mediaList and announced with postMediaChanged. The screen then closes through a
            // posted onBackPressed. currentMedia still refers to the removed entry when its
            // transfer time is read.
            confirmDialog = createInfoDialog(R.string.reminder, R.string.are_you_sure_you_want_to_delete_these_items, null,
                    null, new DialogConfirmListener() {
                        @Override
                        public void onConfirm() {
                            MediaDeleter.delete(MediaShowActivity.this.getContext(), currentMedia.getId(), currentMedia.getMimeType());
                            mediaList.remove(currentMedia);
                            postMediaChanged(currentMedia.getTransTime());
                            confirmDialog.dismiss();
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MediaShowActivity.this.onBackPressed();
                                }
                            });
                        }
                    }, null);
            confirmDialog.show();
        }
    }

    @Override
    protected void applySystemInsets() {
        EdgeToEdgeCompat.applySystemInsets(findViewById(R.id.media_root), true, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout is switched before the superclass handles the change.
        applyOrientation(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller and its two listeners are attached first, then the list is found and the
        // views are built. With no list, initViews is skipped and the view fields stay null.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_v2_photo_image);
        if (xmSystem.xmGetCurAccount() == null) {
            this.finish();
            launchActivity(V2SpalshActivity.class);
        }

        playController = xmSystem.xmGetFilePlayController();
        if (null != playController) {
            playController.registerFileReadListener(fileReadHandler);
            playController.registerOnJpgDecodedListener(jpgHandler);
        }
        final Intent intent = this.getIntent();
        //获取列表位置
        mediaPosition = intent.getIntExtra("media_position", 0);
        //获取天数
        mediaDay = intent.getStringExtra("media_day");

        // A saved list takes precedence over the monitor, so a recreated activity shows the same
        // entries. mediaPosition is always read again from the intent.
        if (null != savedInstanceState && null != savedInstanceState.<MdMediaInfo>getParcelableArrayList("mMediaList")) {
            mediaList = savedInstanceState.getParcelableArrayList("mMediaList");
        } else {
            mediaMonitor = (MediaMonitor) MonitorRegistry.get("TAG_Media_MONITOR");
            if (null != mediaMonitor) {
                mediaList = mediaMonitor.getMediaList(mediaDay);
            }

        }

        if (null != mediaList) {
            currentMedia = mediaList.get(mediaPosition);
            bandSwitchOn = prefs.getBoolean("screen_band_switch", true);
            initViews();
        }
        Logger.d("PLayVIew", "-onCreate=== " + this.hashCode());

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops file, JPG and decryption work where they are running, then detaches both listeners
        // so the controller no longer calls into this activity. The GL view is released last.
        if (playController != null) {

            if (playController.isFileplaying()) {
                Logger.d("PLayVIew", "-onDestroy-stopFile-- " + this.hashCode());
                playController.stopFile(fileId);
                Logger.d("FileSHow", "mPlayControl.isFileplaying 1");
            }
            if (playController.isJpgPlaying()) {
                playController.stopJpg(jpgId);
            }
            if (playController.isDecrypting()) {
                stopDecrypting();
            }
            playController.unregisterFileReadListener(fileReadHandler);
            playController.unregisterOnJpgDecodedListener(jpgHandler);
        }
        if (glView != null) {
            glView.setOnGLModelEnableListener(null);
            glView.onDestory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The GL view follows the activity's pause, and onResume resumes it.
        if (glView != null) {
            glView.onPause();
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the loading indicator raised for sharing.
        if (shareInProgress) {
            this.closeLoading();
        }
        if (glView != null) {
            glView.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate reads this back under the same key.
        outState.putParcelableArrayList("mMediaList", mediaList);
        super.onSaveInstanceState(outState);
    }


    /**
     * Horizontal paging: ACTION_DOWN records the start, ACTION_MOVE drags the scroll view, and
     * ACTION_UP either turns the page or snaps back. The event is then passed to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging left: for every entry but the last, the view follows the finger once
                // the drag passes 30 px. On the last entry it follows until the drag exceeds a
                // third of screenWidth (360 px at 1080) and then snaps back to 0.
                if (lastX > event.getX()) {
                    if (mediaPosition != mediaList.size() - 1) {
                        if (downX - (event.getX()) > 30) {
                            parentScroll.scrollByOffset((int) (lastX - event.getX()), 0);
                        }
                    } else {
                        if (downX - (event.getX()) > screenWidth / 3) {
                            parentScroll.scrollByOffset(-parentScroll.getScrollerX(), 0);
                        } else {
                            parentScroll.scrollByOffset((int) -(event.getX() - lastX), 0);
                        }
                    }
                }
                // Dragging right mirrors this, with the first entry as the edge.
                if (lastX <= event.getX()) {
                    if (mediaPosition != 0) {
                        if (event.getX() - downX > 30) {
                            parentScroll.scrollByOffset((int) -(event.getX() - lastX), 0);
                        }
                    } else {
                        if (event.getX() - downX > screenWidth / 3) {
                            parentScroll.scrollByOffset(-parentScroll.getScrollerX(), 0);
                        } else {
                            parentScroll.scrollByOffset((int) -(event.getX() - lastX), 0);
                        }
                    }
                }
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // A release left of the start point moves forward. At the last entry, or when the
                // scroll offset is at most screenWidth / 5 (216 px at 1080), the view snaps back;
                // otherwise mediaPosition advances.
                if (downX > event.getX()) {
                    if (mediaPosition == mediaList.size() - 1) {
                        parentScroll.scrollByOffset(-parentScroll.getScrollerX(), 0);
                    } else if ((Math.abs(parentScroll.getScrollerX()) > (screenWidth / 5))) {
                        //向后翻页
                        mediaPosition += 1;
                        parentScroll.scrollByOffset(screenWidth, 0);
                        parentScroll.scrollByOffset(-parentScroll.getScrollerX() - screenWidth, 0);
                        parentScroll.scrollByOffset(-parentScroll.getScrollerX(), 0);


                        this.setTitleWithBack((mediaPosition + 1) + "/" + mediaList.size());
                        // fileReadHandler is detached during the switch and reattached 300 ms
                        // later, right after refreshPlayView has stopped the previous item's
                        // playback.
                        playController.unregisterFileReadListener(fileReadHandler);
                        loadCurrentImage();
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshPlayView();
                                playController.registerFileReadListener(fileReadHandler);
                            }
                        }, 300);

                    } else {
                        parentScroll.scrollByOffset(-parentScroll.getScrollerX(), 0);
                    }
                } else if (downX <= event.getX()) {
                    if (mediaPosition == 0) {
                        parentScroll.scrollByOffset(-parentScroll.getScrollerX(), 0);
                    } else if ((Math.abs(parentScroll.getScrollerX()) > (screenWidth / 5))) {
                        //向前翻页
                        mediaPosition -= 1;
                        parentScroll.scrollByOffset(-screenWidth, 0);
                        parentScroll.scrollByOffset(-parentScroll.getScrollerX() + screenWidth, 0);
                        parentScroll.scrollByOffset(-parentScroll.getScrollerX(), 0);

                        this.setTitleWithBack((mediaPosition + 1) + "/" + mediaList.size());
                        playController.unregisterFileReadListener(fileReadHandler);
                        loadCurrentImage();
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshPlayView();
                                playController.registerFileReadListener(fileReadHandler);
                            }
                        }, 300);

                    } else {
                        parentScroll.scrollByOffset(-parentScroll.getScrollerX(), 0);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Clears preDrawDone so the listener sizes the container once more on the next draw.
     */
    private void registerPreDraw() {
        preDrawDone = false;
        playContainer.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The width is read when focus arrives, after layout, so it reflects the measured scroll
        // view.
        if (hasFocus) {
            if (parentScroll != null)
                this.screenWidth = parentScroll.getWidth();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private boolean preDrawDone = false;
    /**
     * Sets the container height once per registerPreDraw from ScreenUtil's ratio scaled by 1.01.
     * Returning true lets the draw go ahead.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (!preDrawDone) {
                preDrawDone = true;
                int imageWidth = playContainer.getMeasuredWidth();
                int imageHeight = (int) (ScreenUtil.getMetrics(MediaShowActivity.this.getContext()).ratio * 1.01F);

                containerParams.height = imageHeight;
                playContainer.setLayoutParams(containerParams);
            }
            return true;
        }
    };

    /**
     * Handler bound to this activity. Its messages go to WeakHandler's handling, and this class
     * adds nothing to them.
     */
    class ActivityHandler extends WeakHandler<MediaShowActivity> {
        public ActivityHandler(MediaShowActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(MediaShowActivity context, Message msg) {
            super.handleMessage(context, msg);
        }
    }
}
