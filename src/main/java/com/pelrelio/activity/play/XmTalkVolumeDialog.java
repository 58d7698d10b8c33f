/*
 * Shows live talk volume in a dialog. As an OnXmTalkVolumListener, each onVolumeChange stores the
 * dB value on the talk view and sends message 111, and VolumeHandler then redraws the view from
 * handleMessage. The window neither dims what is behind it nor takes focus.
 */
package com.pelrelio.activity.play;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.pelrelio.R;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;
import com.nordaren.core.view.widget.talkview.XmPwTalkView;

import handler.WeakHandler;

public class XmTalkVolumeDialog extends Dialog implements OnXmTalkVolumListener{

    private View contentView;
    private XmPwTalkView talkView;

    public XmTalkVolumeDialog(@NonNull Context context, View view) {
        this(context, R.style.Dialogstyle);
        contentView = view;
        this.setContentView(view);

        // Without dimming and focus, the video stays visible and pointer events outside the dialog
        // go to the window behind it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        this.setCanceledOnTouchOutside(true);

        talkView = (XmPwTalkView)contentView.findViewById(R.id.talk_volume);
        volumeHandler = new VolumeHandler(this);
    }

    private VolumeHandler volumeHandler;
    @Override
    public void onVolumeChange(int db) {
        // The value is stored first, so the redraw queued next draws the new level.
        talkView.setmVolumeDB(db);
        volumeHandler.sendEmptyMessage(111);
    }

    class VolumeHandler extends WeakHandler<XmTalkVolumeDialog> {
        public VolumeHandler(XmTalkVolumeDialog t) {
            super(t);
        }

        @Override
        public void handleMessage(XmTalkVolumeDialog t, Message msg) {
            super.handleMessage(t, msg);
            switch (msg.what) {
                case 111:
                    t.talkView.invalidate();
                    break;
            }
        }

    }

    /**
     * Used only by the public constructor, to apply the theme before the view is set.
     */
    private XmTalkVolumeDialog( @NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
