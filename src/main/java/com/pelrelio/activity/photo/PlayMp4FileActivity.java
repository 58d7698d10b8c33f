/*
 * Plays a video file full screen. The path arrives as the "mp4_path" string extra of the launching
 * intent, is handed to a VideoView with a MediaController attached, and is shown as text in
 * path_tv.
 */
package com.pelrelio.activity.photo;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.RequiresApi;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

public class PlayMp4FileActivity extends BaseActivity {

    private static String mp4Path;
    TextView pathText;
    VideoView videoView;
    MediaController mediaController;

     @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_play_mp4_file);
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);

         mp4Path = getIntent().getExtras().getString("mp4_path");
         pathText = (TextView) findViewById(R.id.path_tv);
         videoView = (VideoView) findViewById(R.id.video_view);
         mediaController = new MediaController(this);
         // With a null or empty path nothing is loaded or started, and path_tv keeps its layout
         // text.
         if (!TextUtils.isEmpty(mp4Path)){
             videoView.setVideoPath(mp4Path);
             videoView.setMediaController(mediaController);
             // The path and controller are set before seekTo(0) and start, so playback begins at
             // the start of the file just set.
             videoView.seekTo(0);

             videoView.requestFocus();
             videoView.start();
             pathText.setText(mp4Path);
         }

     }


}
