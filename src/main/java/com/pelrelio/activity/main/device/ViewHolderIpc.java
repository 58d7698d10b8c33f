/*
 * Caches the views of a device row so the adapter can bind device state without repeated lookups.
 * The constructor resolves each field from the row layout once. The first block casts explicitly
 * to the declared widget types; the second relies on findViewById type inference. In both blocks,
 * a layout whose id maps to a different widget class fails with a ClassCastException during
 * construction.
 */
package com.pelrelio.activity.main.device;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;
import com.pelrelio.myview.AutoFitTextView;

public class ViewHolderIpc extends BaseViewHolder {
    /**
     * Public mutable fields, read and set directly by the adapter. Each is null when the inflated
     * layout has no view with its id.
     */
    public LinearLayout displayRoot;
    public RelativeLayout playView;
    public TextView fromUserText;
    public TextView onlineText;
    public ImageView onlineIcon;
    public FrameLayout valueAddFrame;
    public FrameLayout cloudFrame;
    public ImageView ledOpenIcon;
    public ImageView shareIcon;       // 分享
    public ImageView alarmSwitch;     // 报警开关
    public LinearLayout detailLayout;
    public LinearLayout ctrlLayout; // 操作区域
    public RelativeLayout ctrl2Layout; // 操作区域2
    public FrameLayout ctrl2Frame;
    public RelativeLayout infoLayout;
    public RelativeLayout thumbLayout;
    public FrameLayout thumbnailFrame;
    /**
     * Three LED frames, resolved from ids fl_1 to fl_3 alongside the induction, open and close
     * icons in the constructor.
     */
    public FrameLayout ledFrame1;
    public FrameLayout ledFrame2;
    public FrameLayout ledFrame3;
    /**
     * AutoFitTextView is the app's own view class, and the casts below need the layout to declare
     * it for these ids.
     */
    public AutoFitTextView valueAddPrompt;
    public AutoFitTextView cloudPrompt;
    public ImageView ledCloseIcon;
    public ImageView deleteIcon;
    public ImageView settingIcon;
    public TextView nameText;
    public ImageView ledSettingIcon;
    public ImageView ledTimerIcon;
    public ImageView ledInductionIcon;
    public ImageView playIcon;
    public ImageView anotherServerIcon;
    public ImageView fourGIcon;
    public TextView timeRemainderText;
    public ImageView shakeGuideThumbnail;
    public ImageView valueAddPoint;
    public ImageView cloudPoint;
    public TextView countdownText;


    /**
     * Second group, filled by the inferred-type lookups at the end of the constructor. A type
     * mismatch there also surfaces as a ClassCastException at the assignment.
     */
    public LinearLayout fourGLayout;
    public LinearLayout panoramaLayout;
    public LinearLayout schedulersLayout;
    public LinearLayout alarmLayout;
    public LinearLayout shareLayout;
    public LinearLayout deleteLayout;
    public LinearLayout settingLayout;
    public AppCompatTextView settingText;
    public LinearLayout deleteOfflineLayout;

    /**
     * The view passed in must be the inflated device row, since every id is resolved only within
     * it.
     */
    public ViewHolderIpc(View view) {
        super(view);
        // Explicit casts here and inferred types below behave the same at runtime: both throw
        // ClassCastException when the view found is not of the field's type.
        displayRoot = (LinearLayout) view.findViewById(R.id.dev_display_root);
        playView = (RelativeLayout) view.findViewById(R.id.dev_play);
        shakeGuideThumbnail = (ImageView) view.findViewById(R.id.iv_shake_guide_thumbnail);
        thumbLayout = (RelativeLayout) view.findViewById(R.id.thumb_rly);
        thumbnailFrame = (FrameLayout) view.findViewById(R.id.dev_thumbnail_fram);
        playIcon = (ImageView) view.findViewById(R.id.dev_play_icon_iv);
        detailLayout = (LinearLayout) view.findViewById(R.id.dev_display_detail);
        nameText = (TextView) view.findViewById(R.id.dev_name);
        fromUserText = (TextView) view.findViewById(R.id.dev_from_user);
        onlineText = (TextView) view.findViewById(R.id.dev_online_text);
        onlineIcon = (ImageView) view.findViewById(R.id.dev_online_img);
        countdownText = (TextView) view.findViewById(R.id.dev_countdown);
        timeRemainderText = (TextView) view.findViewById(R.id.dev_time_remainder);
        // The v4G id maps to fourGIcon, while the separate fourGLayout below uses vLayout4G.
        fourGIcon = (ImageView) view.findViewById(R.id.v4G);
        infoLayout = (RelativeLayout) view.findViewById(R.id.dev_display_info);
        anotherServerIcon = (ImageView) view.findViewById(R.id.iv_another_server);
        ctrlLayout = (LinearLayout) view.findViewById(R.id.dev_display_ctrl);
        // The value-add and cloud views share an id pattern: one frame, one point image and one
        // prompt each.
        valueAddFrame = (FrameLayout) view.findViewById(R.id.fl_dev_valueadd);
        valueAddPoint = (ImageView) view.findViewById(R.id.img_valueadd_point);
        valueAddPrompt = (AutoFitTextView) view.findViewById(R.id.vValueaddPrompt);
        cloudFrame = (FrameLayout) view.findViewById(R.id.rl_dev_cloud);
        cloudPoint = (ImageView) view.findViewById(R.id.img_cloud_point);
        cloudPrompt = (AutoFitTextView) view.findViewById(R.id.vCloudPrompt);
        alarmSwitch = (ImageView) view.findViewById(R.id.dev_alarm_switch);
        shareIcon = (ImageView) view.findViewById(R.id.dev_share);
        deleteIcon = (ImageView) view.findViewById(R.id.dev_delete);
        settingIcon = (ImageView) view.findViewById(R.id.dev_setting);
        ctrl2Frame = (FrameLayout) view.findViewById(R.id.fl_dev_display_ctrl2);
        ctrl2Layout = (RelativeLayout) view.findViewById(R.id.dev_display_ctrl2);
        // The LED setting and timer icons are resolved before the frames; the order of these
        // independent lookups has no effect.
        ledSettingIcon = (ImageView) view.findViewById(R.id.img_led_ctrl_setting);
        ledTimerIcon = (ImageView) view.findViewById(R.id.img_led_ctrl_timer);
        ledFrame1 = (FrameLayout) view.findViewById(R.id.fl_1);
        ledInductionIcon = (ImageView) view.findViewById(R.id.img_led_ctrl_induction);
        ledFrame2 = (FrameLayout) view.findViewById(R.id.fl_2);
        ledOpenIcon = (ImageView) view.findViewById(R.id.img_led_ctrl_open);
        ledFrame3 = (FrameLayout) view.findViewById(R.id.fl_3);
        ledCloseIcon = (ImageView) view.findViewById(R.id.img_led_ctrl_close);

        panoramaLayout = view.findViewById(R.id.vLayoutPanorama);
        schedulersLayout = view.findViewById(R.id.vLayoutSchedulers);
        alarmLayout = view.findViewById(R.id.vLayoutAlarm);
        shareLayout = view.findViewById(R.id.vLayoutShare);
        deleteLayout = view.findViewById(R.id.vLayoutDelete);
        settingLayout = view.findViewById(R.id.vLayoutSetting);
        settingText = view.findViewById(R.id.vSettingText);
        fourGLayout = view.findViewById(R.id.vLayout4G);
        deleteOfflineLayout = view.findViewById(R.id.vLayoutDeleteOffline);
    }
}
