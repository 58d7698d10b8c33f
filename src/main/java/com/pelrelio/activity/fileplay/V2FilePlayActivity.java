/*
 * Plays media in a GL decoder view placed inside the file play container, driven by the file play
 * controller that xmSystem provides. onCreate exits early when no account is signed in; otherwise
 * it binds the buttons, adds the GL view and registers a read listener that only logs events. The
 * stop, pause and resume buttons call the controller's cloud playback methods, while back press
 * and onDestroy stop file and JPEG playback through the fileHandle and jpgHandle fields.
 */
package com.pelrelio.activity.fileplay;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.XmGlView;

import app.files.StoragePaths;

import app.puwell.util.log.LogUtil;

public class V2FilePlayActivity extends BaseActivity {
    private IXmFilePlayCtrl filePlayCtrl;
    private FrameLayout fileContainer;
    Button startButton;
    Button stopButton;
    Button pauseButton;
    Button resumeButton;
    ImageView logoImage;
    private IXmGlView glView;
    /**
     * Handles passed to the controller's stop calls; both start at -1.
     */
    private int fileHandle = -1;
    private int jpgHandle = -1;
    private boolean playFlag = false;

    private void initViews() {
        fileContainer = (FrameLayout) findViewById(R.id.file_playcontainer);
        startButton = (Button)findViewById(R.id.start);
        stopButton = (Button)findViewById(R.id.stop);
        pauseButton = (Button)findViewById(R.id.pause);
        resumeButton = (Button)findViewById(R.id.resume);

        logoImage = findViewById(R.id.iv_bnmp);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed and stops both file and JPEG playback whether or not
        // anything is playing.
        filePlayCtrl.stopFile(fileHandle);
        filePlayCtrl.stopJpg(jpgHandle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView; finishing here leaves filePlayCtrl null, which the guard
        // in onDestroy allows for.
        if(xmSystem.xmGetCurAccount()==null)
        {
            finish();
            return;
        }
        setContentView(R.layout.acitivity_file_play);
        initViews();
        glView = new XmGlView(this,null) ;
        // The GL view is cast to View and added so that it fills the container in both directions.
        fileContainer.addView((View) glView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        filePlayCtrl = xmSystem.xmGetFilePlayController();
        LogUtil.d("Demo","path"+StoragePaths.getBaseDir());

        // Logs the event type together with the missing file name reported by the event.
        filePlayCtrl.registerFileReadListener(new OnXmFileReadListener() {
            @Override
            public void onFileReadEvent(XmFileReadEvent event) {
                LogUtil.d("onFileReadEvent","onFileReadEvent"+event.getmEventType()+event.getmNotExitFileName());
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop button stops cloud playback with stopCloudFile, not the stopFile call
                // used on back press.
                filePlayCtrl.stopCloudFile(fileHandle);
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filePlayCtrl.pauseCloud();
            }
        });

        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filePlayCtrl.resumeCloud();
            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback only when a controller was obtained and it reports a file still playing.
        if(filePlayCtrl!=null&&filePlayCtrl.isFileplaying())
        {
            filePlayCtrl.stopFile(fileHandle);
            filePlayCtrl.stopJpg(jpgHandle);
        }
    }

}
