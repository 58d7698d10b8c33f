/*
 * Plays video while sizing itself to the clip's aspect ratio. setVideoPath reads the clip's pixel
 * width and height from its metadata, and onMeasure fits that ratio into the space the parent
 * offers. Until real dimensions are read, both stay 1 and the stock VideoView measuring is used
 * instead.
 */
package com.pelrelio.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

    private int measuredWidth = 480;   //宽度
    private int measuredHeight = 480;  //高度
    /**
     * A value of 1 keeps the ratio divisions in onMeasure away from zero and marks the size as not
     * yet known.
     */
    private int videoWidth = 1;
    private int videoHeight = 1;

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureW = View.getDefaultSize(0, widthMeasureSpec); //计算得到的宽度
        int measureH = View.getDefaultSize(0, heightMeasureSpec);//计算得到的高度
        // Trace: portrait space of 1080x1920 with a 1920x1080 video keeps the width of 1080 and
        // sets the height to 1080*1080/1920 = 607. Landscape space with a portrait video keeps the
        // height and scales the width the same way. When the space and the video have the same
        // orientation, the whole space is used.
        if (measureH > measureW) {
            if (videoHeight > videoWidth) {
                measuredHeight = measureH;
                measuredWidth = measureW;
            } else {
                measuredWidth = measureW;
                measuredHeight = (int) (measureW * ((float) videoHeight / videoWidth));
            }
        } else {
            if (videoHeight > videoWidth) {
                measuredHeight = measureH;
                measuredWidth = (int) (measureH * ((float) videoWidth / videoHeight));
            } else {
                measuredHeight = measureH;
                measuredWidth = measureW;
            }
        }
        // This is false only when both sizes are 1, meaning no metadata has been parsed yet, or
        // the clip is 1x1.
        if (videoHeight != videoWidth || videoHeight != 1) {
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(path);
        String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT); // 视频高度
        String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);   // 视频宽度
        try {
            retr.release();
        } catch (Exception e) {
        }
        // If either value is missing, parseInt(null) throws NumberFormatException. If only the
        // width fails, the new height is already set while the width keeps its old value.
        try {
            videoHeight = Integer.parseInt(height);
            videoWidth = Integer.parseInt(width);
        } catch (NumberFormatException e) {
        }
    }
}
