/*
 * Edits a camera's recording time window and storage mode and writes them back to the device.
 * onCreate builds and wires the views, then loadRecordTime reads the current XmRecordTime, and
 * refreshTimeSet highlights the preset matching its begin and end hours and applies the storage
 * mode kept in reserve1. Preset buttons and the custom-hours popup all go through setTimeRange,
 * and the loop and event buttons go through setStorageMode. Both edit the shared recordTime field
 * and create it if the load has not filled it yet. The done button sends that object with
 * xmSetRecordTime, and both outcomes show a toast and go back.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.ArrayList;
import java.util.List;

import util.ToastUtil;

import logging.Logger;

public class DeviceRecordTimeSettingActivity extends BaseActivity implements NumberPicker.Formatter {
    private TextView loopModeText;
    private TextView eventModeText;
    private List<Button> modeButtons;
    private Button dayButton;
    private Button nightButton;
    private Button allDayButton;
    private Button defaultModeButton;
    private ImageView dayIcon;
    private ImageView nightIcon;
    private ImageView allDayIcon;
    private ImageView defaultIcon;
    private AutoFitTextView doneButton;
    private TextView defaultModeText;
    private PopupWindow timePopup;
    private View timePopupView;
    private TextView dayInfoText;
    private TextView nightInfoText;
    private TextView allDayInfoText;
    private TextView storageModeText;
    private LinearLayout storageModeLayout;
    /**
     * Null until the load succeeds or a button creates it; the done button with null just goes
     * back without saving.
     */
    XmRecordTime recordTime;
    /**
     * Hours last chosen by a preset or the popup, kept in 0..24 by the pickers and presets.
     */
    int beginHour;
    int endHour;
    private int cameraId;
    /**
     * Created on the main thread, so runnables posted here update views there, including from
     * device callbacks.
     */
    private Handler uiHandler = new Handler();

    private void loadRecordTime() {
        showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmGetRecordTime(new OnXmListener<XmRecordTime>() {
            @Override
            public void onSuc(XmRecordTime xmRecordTime) {
                closeLoading();
                xmRecordTime.getReserve1();
                recordTime = xmRecordTime;
                // The view refresh is posted to uiHandler so it runs on the main thread after the
                // loaded object is stored.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshTimeSet();
                    }
                });

            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                closeLoading();
                // After an error recordTime stays null unless the user picks a time or a storage
                // mode.
                Logger.error("AAAAA", "xmGetRecordTime err");
                ToastUtil.showToast(DeviceRecordTimeSettingActivity.this, R.string.connect_timeout);
            }
        });
    }


    /**
     * Hours come from integer division of seconds by 3600, e.g. 30600 gives 8. Checks run in
     * order: 8–18 is day, 18–8 is night, any other pair except 0–24 is custom, and 0–24 is all
     * day. Begin 7200 and end 72000 give 2 and 20, so the custom text reads "02:00 -20:00".
     */
    private void refreshTimeSet() {
        Logger.info("AAAAA", "getTimeSet");
        if (recordTime == null) {
            return;
        }
        if (recordTime.getBegin_time() / 3600 == 8 && recordTime.getEnd_time() / 3600 == 18) {
            Logger.info("AAAAA", "day");
            highlightModeButton(dayButton);
            highlightModeIcon(dayIcon);
        } else if (recordTime.getBegin_time() / 3600 == 18 && recordTime.getEnd_time() / 3600 == 8) {
            Logger.info("AAAAA", "night");
            highlightModeButton(nightButton);
            highlightModeIcon(nightIcon);
        } else if (recordTime.getBegin_time() / 3600 != 0 || recordTime.getEnd_time() / 3600 != 24) {
            Logger.info("AAAAA", "default");
            highlightModeButton(defaultModeButton);
            highlightModeIcon(defaultIcon);
            // Made visible after highlightModeButton, which hides this text when another mode is
            // selected; reversing the order would not matter here since custom is the chosen
            // button.
            defaultModeText.setVisibility(View.VISIBLE);
            defaultModeText.setText(format(recordTime.getBegin_time() / 3600) + ":00 -" + format(recordTime.getEnd_time() / 3600) + ":00");
            Logger.info("AAAAA", "mTv_default.visible:" + defaultModeText.getVisibility() + ",time:" + format(recordTime.getBegin_time() / 3600) + ":00 -" + format(recordTime.getEnd_time() / 3600) + ":00");
        } else {
            Logger.info("AAAAA", "all day");
            highlightModeButton(allDayButton);
            highlightModeIcon(allDayIcon);
        }
        // The storage mode from reserve1 is applied whichever time mode was matched.
        setStorageMode(recordTime.getReserve1());
    }

    /**
     * Builds the custom-hours popup once: two 0..24 pickers shown as two-digit hours by format,
     * and a confirm that stores the picked hours and shows them under the custom button.
     */
    private void initTimePopup() {
        timePopupView = LayoutInflater.from(this).inflate(R.layout.timerpicker_popupwindoe, null);
        // -1 and -2 are the MATCH_PARENT width and WRAP_CONTENT height values.
        timePopup = new PopupWindow(timePopupView, -1, -2);
        final NumberPicker startNumberPicker = (NumberPicker) timePopupView.findViewById(R.id.timepicker_start);
        final NumberPicker endNumberPicker = (NumberPicker) timePopupView.findViewById(R.id.timepicker_end);
        ((TextView) timePopupView.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.set_record_time));
        Button timeConfirmBtn = (Button) timePopupView.findViewById(R.id.time_set_sure);
        ((Button) timePopupView.findViewById(R.id.time_set_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timePopup.isShowing()) {
                    timePopup.dismiss();
                }
            }
        });
        timeConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginHour = startNumberPicker.getValue();
                endHour = endNumberPicker.getValue();
                // Hours are stored as picked with no ordering check, e.g. start 20 and end 6 store
                // 72000 and 21600.
                setTimeRange(beginHour, endHour);
                defaultModeText.setVisibility(View.VISIBLE);
                defaultModeText.setText(format(beginHour) + ":00 -" + format(endHour) + ":00");
                if (timePopup.isShowing()) {
                    timePopup.dismiss();
                }
            }
        });
        startNumberPicker.setMaxValue(24);
        startNumberPicker.setMinValue(0);
        endNumberPicker.setMaxValue(24);
        endNumberPicker.setMinValue(0);
        startNumberPicker.setFormatter(this);
        endNumberPicker.setFormatter(this);
        // A focusable popup takes touches and the back key; outside touches do not dismiss it.
        timePopup.setFocusable(true);
        timePopup.setOutsideTouchable(false);
        timePopup.update();
        // Restores full window opacity after showTimePopup dimmed it to 0.7, whichever way the
        // popup closes.
        timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }

    private void initView() {
        setTitleResWithBack(R.string.setting_record_time);
        findViewByIdWithClick(R.id.btn_bar_back);
        doneButton = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText(R.string.done);
        doneButton.setOnClickListener(this);
        dayButton = (Button) findViewById(R.id.btn_day);
        nightButton = (Button) findViewById(R.id.btn_night);
        allDayButton = (Button) findViewById(R.id.btn_all_day);
        defaultModeButton = (Button) findViewById(R.id.btn_default);
        defaultModeText = (TextView) findViewById(R.id.tv_default);
        dayIcon = (ImageView) findViewById(R.id.iv_day);
        nightIcon = (ImageView) findViewById(R.id.iv_night);
        allDayIcon = (ImageView) findViewById(R.id.iv_allday);
        defaultIcon = (ImageView) findViewById(R.id.iv_default);
        // The order here is the order highlightModeButton walks when recoloring.
        modeButtons = new ArrayList<>();
        modeButtons.add(dayButton);
        modeButtons.add(nightButton);
        modeButtons.add(allDayButton);
        modeButtons.add(defaultModeButton);
        // Each preset sets the hours, writes them as seconds into recordTime and highlights its
        // button and icon; only custom opens the popup.
        dayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginHour = 8;
                endHour = 18;
                setTimeRange(beginHour, endHour);
                highlightModeButton(dayButton);
                highlightModeIcon(dayIcon);
            }
        });
        nightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginHour = 18;
                endHour = 8;
                setTimeRange(beginHour, endHour);
                highlightModeButton(nightButton);
                highlightModeIcon(nightIcon);
            }
        });
        allDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginHour = 0;
                endHour = 24;
                setTimeRange(beginHour, endHour);
                highlightModeButton(allDayButton);
                highlightModeIcon(allDayIcon);
            }
        });
        defaultModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Custom only highlights and opens the picker; the stored range changes only when
                // the popup is confirmed.
                highlightModeButton(defaultModeButton);
                highlightModeIcon(defaultIcon);
                showTimePopup();
            }
        });
        dayInfoText = (TextView) findViewById(R.id.alarm_time_day_info);
        dayInfoText.setText("08:00 - 18:00");
        nightInfoText = (TextView) findViewById(R.id.alarm_time_night_info);
        nightInfoText.setText("18:00 - 08:00");
        allDayInfoText = (TextView) findViewById(R.id.alarm_time_all_day_info);
        allDayInfoText.setText("00:00 - 24:00");
        // The popup must exist before the custom button can be pressed, since showTimePopup uses
        // timePopup.
        initTimePopup();
        storageModeText = (TextView) findViewById(R.id.tv_storagemode);
        storageModeLayout = (LinearLayout) findViewById(R.id.ll_storagemode);
        loopModeText = (TextView) findViewByIdWithClick(R.id.tvbtn_loop);
        eventModeText = (TextView) findViewByIdWithClick(R.id.tvbtn_event);
        // The storage-mode row is made visible only when the version check returns true; both
        // error callbacks do nothing.
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String cameraVersion) {
                xmSystem.xmGetInfoManager(cameraId).xmCheckIsValidFeatureVersion(XmVersionFeature.Version_V31270, new OnXmListener<Boolean>() {
                    @Override
                    public void onSuc(Boolean aBoolean) {
                        if (aBoolean) {
                            storageModeText.setVisibility(View.VISIBLE);
                            storageModeLayout.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {

                    }
                });
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
            }
        });
    }

    /**
     * Gives the chosen button the normal color and every other listed button the disable color,
     * hiding the custom time text when custom is not chosen; INVISIBLE keeps its layout space. A
     * button outside modeButtons changes nothing.
     */
    private void highlightModeButton(Button button) {
        for (int i = 0; i < modeButtons.size(); i++) {
            if (modeButtons.contains(button)) {
                if (modeButtons.get(i).equals(button)) {
                    button.setBackgroundColor(getResources().getColor(R.color.color_btn_normal));
                } else {
                    if (modeButtons.get(i).equals(defaultModeButton)) {
                        defaultModeText.setVisibility(View.INVISIBLE);
                    }
                    modeButtons.get(i).setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
                }
            }
        }
    }

    /**
     * Each branch sets all four icon backgrounds, highlighting only the given one; an icon that is
     * none of the four leaves them unchanged.
     */
    private void highlightModeIcon(ImageView imageView) {
        if (imageView.equals(dayIcon)) {
            dayIcon.setBackground(getResources().getDrawable(R.drawable.dayhighlight));
            allDayIcon.setBackground(getResources().getDrawable(R.drawable.allday));
            nightIcon.setBackground(getResources().getDrawable(R.drawable.night));
            defaultIcon.setBackground(getResources().getDrawable(R.drawable.custom));
        }
        if (imageView.equals(allDayIcon)) {
            dayIcon.setBackground(getResources().getDrawable(R.drawable.day));
            allDayIcon.setBackground(getResources().getDrawable(R.drawable.alldayhighlight));
            nightIcon.setBackground(getResources().getDrawable(R.drawable.night));
            defaultIcon.setBackground(getResources().getDrawable(R.drawable.custom));
        }
        if (imageView.equals(nightIcon)) {
            dayIcon.setBackground(getResources().getDrawable(R.drawable.day));
            allDayIcon.setBackground(getResources().getDrawable(R.drawable.allday));
            nightIcon.setBackground(getResources().getDrawable(R.drawable.nighthighlight));
            defaultIcon.setBackground(getResources().getDrawable(R.drawable.custom));
        }
        if (imageView.equals(defaultIcon)) {
            dayIcon.setBackground(getResources().getDrawable(R.drawable.day));
            allDayIcon.setBackground(getResources().getDrawable(R.drawable.allday));
            nightIcon.setBackground(getResources().getDrawable(R.drawable.night));
            defaultIcon.setBackground(getResources().getDrawable(R.drawable.customhighlight));
        }
    }

    /**
     * Both outcomes close the loading view, show a result toast and go back, so a failed save is
     * not retried here.
     */
    private void saveRecordTime(XmRecordTime recordtime) {
        showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmSetRecordTime(recordtime, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                closeLoading();
                ToastUtil.showResultToast(DeviceRecordTimeSettingActivity.this, R.string.set_success);
                onBackPressed();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                closeLoading();
                ToastUtil.showResultToast(DeviceRecordTimeSettingActivity.this, R.string.operate_err);
                onBackPressed();
            }
        });
    }

    /**
     * Creates recordTime when needed so a storage mode can be set before the load finishes or
     * after it fails.
     */
    private void setReserveValue(int value) {
        if (recordTime == null) {
            recordTime = new XmRecordTime();
        }
        recordTime.setReserve1(value);
    }

    /**
     * 0 highlights loop and 1 highlights event; any other value is stored in reserve1 but leaves
     * both buttons unchanged.
     */
    private void setStorageMode(int value) {
        setReserveValue(value);
        if (value == 0) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    loopModeText.setBackgroundColor(getResources().getColor(R.color.color_btn_normal));
                    eventModeText.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
                }
            });
        } else if (value == 1) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    loopModeText.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
                    eventModeText.setBackgroundColor(getResources().getColor(R.color.color_btn_normal));
                }
            });
        }
    }

    /**
     * Converts hours to seconds, e.g. 18 becomes 64800, creating recordTime first if the load has
     * not set it.
     */
    private void setTimeRange(int start, int end) {
        if (recordTime == null) {
            recordTime = new XmRecordTime();
        }
        recordTime.setBegin_time(start * 3600);
        recordTime.setEnd_time(end * 3600);
    }

    /**
     * Centers the popup with a 20-pixel y offset and dims the window to 0.7 until the dismiss
     * listener restores it.
     */
    private void showTimePopup() {
        timePopup.showAtLocation(dayButton, Gravity.CENTER, 0, 20);
        getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
    }

    /**
     * Formatter for the pickers and the custom text: values under 10 get a leading zero, e.g. 8
     * becomes "08" and 24 stays "24".
     */
    @Override
    public String format(int value) {
        String tempString = String.valueOf(value);
        if (value < 10) {
            return "0" + tempString;
        }
        return tempString;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_bar_back) {
            onBackPressed();
        } else if (id == R.id.btn_common_title_next) {
            // Without a loaded or edited recordTime there is nothing to send, so the screen just
            // goes back.
            if (recordTime == null) {
                onBackPressed();
                return;
            }
            saveRecordTime(recordTime);
        } else if (id == R.id.tvbtn_loop) {
            setStorageMode(0);
        } else if (id == R.id.tvbtn_event) {
            setStorageMode(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_time);
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        // Views are built before the load starts, because refreshTimeSet and setStorageMode touch
        // them.
        initView();
        loadRecordTime();
    }

}
