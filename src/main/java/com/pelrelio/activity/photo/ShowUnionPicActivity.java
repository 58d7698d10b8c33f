/*
 * Shows one picture full screen, chosen by the FromID extra. From V2ShakeMashineActivity it is a
 * file at FromPath with pinch zoom and a live-view button. From GotoUnionActivity it is the demo
 * asset, and the button is hidden. When isFromAddFinish is set, the button counts down from five
 * through CountdownTicker and then opens V2DevicePlayActivity. A tap during the countdown stops it
 * and turns the button back into a plain live-view button.
 */
package com.pelrelio.activity.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.img.AreaSetButton;

import java.io.IOException;
import java.io.InputStream;

import zoom.ImageZoomHelper;

import timer.CountdownTimer;

public class ShowUnionPicActivity extends BaseActivity {
    private int cameraId;
    /**
     * Passes the camera id under "ID" and finishes, so this picture screen drops out of the back
     * stack once live view opens.
     */
    private void startPlayActivity() {
        Intent i = new Intent(this, V2DevicePlayActivity.class);
        i.putExtra("ID", cameraId);
        i.putExtra("FromID", V2ShakeMashineActivity.class.getName());
        startActivity(i);
        finish();
        applyEnterTransition();
    }

    private AreaSetButton gotoPlayButton;
    private RelativeLayout rootLayout;
    private String picPath;
    private ImageView problemPic;
    private ImageZoomHelper zoomHelper;
    private String demoPicName = "ptz_pano_demo.jpg";
    private boolean fromAddFinish;
    /**
     * Created in onCreate before initViews, which starts it; stopped by a tap, by reaching zero,
     * or in onDestroy.
     */
    private CountdownTicker countdown;

    private void initViews() {

        try {
            findViewByIdWithClick(R.id.show_back_btn);
            gotoPlayButton = (AreaSetButton) findViewById(R.id.goto_play);
            rootLayout = (RelativeLayout) findViewById(R.id.activity_show_problem_union_pic);
            // Default action; replaced below while a countdown is running.
            gotoPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPlayActivity();
                }
            });
            gotoPlayButton.setText(getResources().getString(R.string.realTime));
            String fromID = getIntent().getStringExtra("FromID");
            problemPic = (ImageView) findViewById(R.id.problem_pic);

            // A FromID matching neither class leaves the button visible with the realTime text and
            // no picture loaded.
            if (fromID.equals(V2ShakeMashineActivity.class.getName())) {
                gotoPlayButton.setVisibility(View.VISIBLE);
                picPath = getIntent().getStringExtra("FromPath");
                // An empty or missing path skips decoding, so no picture and no zoom helper are
                // set up.
                if (!TextUtils.isEmpty(picPath)) {
                    Bitmap bm = BitmapFactory.decodeFile(picPath);
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
                    problemPic.setImageDrawable(drawable);
                    zoomHelper = new ImageZoomHelper(problemPic);
                    // Allows zooming in up to eight times the fitted size.
                    zoomHelper.setMaxScale(8.0F);
                    zoomHelper.update();
                }

            } else if (fromID.equals(GotoUnionActivity.class.getName())) {
                gotoPlayButton.setVisibility(View.GONE);
                // Same half-size decode as in GotoUnionActivity, but set as the image content on a
                // black root instead of as a background.
                rootLayout.setBackgroundResource(R.color.color_primary_black);
                InputStream is = null;
                try {
                    is = getAssets().open(demoPicName);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                    problemPic.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (fromAddFinish) {
                // countdown to the live view after adding a device
                gotoPlayButton.setText("5");
                gotoPlayButton.setTextSize(23);
                countdown.start(1000L, true);
                // The first tap cancels the countdown and installs the plain listener, so opening
                // live view then takes a second tap.
                gotoPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        countdown.stop();
                        gotoPlayButton.setText(getResources().getString(R.string.realTime));
                        gotoPlayButton.setTextSize(15);
                        gotoPlayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startPlayActivity();
                            }
                        });
                    }
                });
            }
        } finally {
        }
    }

    @Override
    protected void onViewClicked(int viewId) {
        if (viewId == R.id.show_back_btn) {
            this.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_problem_union_pic);
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        setFullScreen(false);
        fromAddFinish = getIntent().getBooleanExtra("isFromAddFinish", false);
        // Must exist before initViews, which starts it when fromAddFinish is set.
        countdown = new CountdownTicker(true);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the early return in onCreate, where the ticker is never created.
        if (countdown != null) {
            countdown.stop();
        }
        this.onBackPressed();
    }

    private class CountdownTicker extends CountdownTimer {
        /**
         * Decremented before each display, so after the initial "5" set by initViews the button
         * shows 4, 3, 2, 1 and then 0.
         */
        private int remainingSeconds = 5;

        public CountdownTicker(boolean attachToMainLooper) {
            super(attachToMainLooper);
        }

        @Override
        public void onTick() {
            // Posted through handler so the counter change and the text update run on the
            // handler's thread, one tick at a time.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    remainingSeconds--;
                    gotoPlayButton.setText(String.valueOf(remainingSeconds));
                    // On the fifth tick the value reaches 0, ticking stops, and the play screen
                    // opens 100 ms later.
                    if (remainingSeconds < 1) {
                        countdown.stop();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startPlayActivity();
                            }
                        }, 100L);
                    }
                }
            });
        }
    }
}
