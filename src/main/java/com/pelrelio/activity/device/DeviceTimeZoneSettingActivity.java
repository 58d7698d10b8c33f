/*
 * Lets the user pick a device timezone from AppConstants.TIMEZONE_NAMES and writes the choice to
 * the camera. onCreate starts init, which reads the current timezone index and fills
 * selectedFlags, a Boolean list parallel to the names with only that index true. Only after that
 * does the handler's MSG_INIT_VIEWS build the list, since the adapter is given the filled flags.
 * Tapping a row makes it the only selected one, and the done button sends its index. On success
 * the handler returns that index with result code 101 and finishes.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrelio.R;
import com.pelrelio.base.AppConstants;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import adapter.LanguageAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import util.ToastUtil;

import logging.Logger;

import listener.ErrorCodeListener;

public class DeviceTimeZoneSettingActivity extends BaseActivity implements ErrorCodeListener {
    private String cameraVersion = "";
    private int cameraId;
    private ListView timeZoneList;
    private LanguageAdapter adapter;
    private String[] zoneNames;
    /**
     * One flag per timezone name, handed to the adapter; row clicks leave at most one flag true.
     */
    private ArrayList<Boolean> selectedFlags;

    private TimeZoneHandler timeZoneHandler;

    private void init() {

        // If this request fails, the error goes only to dispatchEvent and the list view is never
        // built.
        SdkRegistry.getInstance().xmGetInfoManager(cameraId).xmGetTimezoneType(new OnXmListener<XmTimezone>() {
            @Override
            public void onSuc(XmTimezone xmTimezone) {
                for (int i = 0; i < zoneNames.length; i++) {
                    // Appends one flag per name, in order; a zone type outside the range of the
                    // names leaves every flag false.
                    if (i == xmTimezone.getZoneType()) {
                        selectedFlags.add(i, true);
                    } else {
                        selectedFlags.add(i, false);
                    }
                }

                Message msg = timeZoneHandler.obtainMessage(TimeZoneHandler.MSG_INIT_VIEWS);
                timeZoneHandler.sendMessage(msg);

            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
            }
        });

    }

    private void initViews() {
        setTitleResWithBack(R.string.timezone);
        AutoFitTextView doneBtn = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setText(getResources().getString(R.string.done));
        doneBtn.setOnClickListener(this);
        findViewByIdWithClick(R.id.btn_bar_back);

        timeZoneList = (ListView) findViewById(R.id.lv_setting);
        adapter = new LanguageAdapter(zoneNames, selectedFlags, this);
        timeZoneList.setAdapter(adapter);

        // Selecting a row clears every other flag and notifies the adapter; nothing is sent to the
        // camera until the done button is pressed.
        timeZoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < selectedFlags.size(); i++) {
                    if (position == i) {
                        selectedFlags.set(i, true);
                    } else {
                        selectedFlags.set(i, false);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Uses the last true flag as the index, or 0 when none is set. For example, flags false,
     * false, true, false give 2.
     */
    private void saveTimezone() {
        int finalPosition = 0;
        for (int i = 0; i < selectedFlags.size(); i++) {
            if (selectedFlags.get(i)) {
                finalPosition = i;//Selected i item in lists.
            }
        }

        Logger.log("AAAAAfinalPosition", "finalPosition:" + finalPosition);

        // Copied to a final local so the success callback can pass the same index to the handler.
        final int selectedPosition = finalPosition;
        SdkRegistry.getInstance().xmGetInfoManager(cameraId).xmSetTimezoneType(new OnXmSimpleListener() {

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                boolean handled = dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
                Logger.log("AAAAAfinalPosition", "info:" + xmErrInfo.errCode);
                if (!handled) {
                    ToastUtil.showToast(DeviceTimeZoneSettingActivity.this, R.string.operate_err);
                }
            }

            @Override
            public void onSuc() {
                // The index goes to the handler, which applies the result on the main thread,
                // where onCreate created it.
                Message msg = timeZoneHandler.obtainMessage(TimeZoneHandler.MSG_DONE_SET);
                msg.obj = selectedPosition;
                timeZoneHandler.sendMessage(msg);
            }
        }, new XmTimezone(finalPosition));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                finish();
                applyEnterTransition();
                break;
            case R.id.btn_common_title_next:
                saveTimezone();
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_lan_setting);
        if (SdkRegistry.getInstance().xmGetCurAccount() == null) {
            finish();
            return;
        }

        cameraVersion = getIntent().getStringExtra("device_camera_version");
        // The camera id defaults to 0 when the extra is missing.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        addEventListener(this);
        // The handler and the empty flag list must exist before init, because its callback fills
        // the flags and sends a message to the handler.
        timeZoneHandler = new TimeZoneHandler(this);


        zoneNames = AppConstants.TIMEZONE_NAMES;

        selectedFlags = new ArrayList<Boolean>();

        init();

    }


    @Override
    public boolean onErrorCode(int errId, int errCode) {

        return false;

    }

    private static class TimeZoneHandler extends Handler {
        /**
         * Weak reference so pending messages do not keep a closed screen alive; dispatchMessage
         * drops messages once the reference is cleared.
         */
        WeakReference<DeviceTimeZoneSettingActivity> activityRef;
        static final int MSG_INIT_VIEWS = 0;
        static final int MSG_DONE_SET = 1;

        TimeZoneHandler(DeviceTimeZoneSettingActivity activity) {
            activityRef = new WeakReference<DeviceTimeZoneSettingActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_INIT_VIEWS:

                    activityRef.get().initViews();
                    break;

                case MSG_DONE_SET:

                    // The intent only carries the result passed to setResult and is never started.
                    // Its extra holds the saved index, unboxed from the message object.
                    Intent intent = new Intent(activityRef.get(), DeviceTimeZoneWithLnaguageActivity.class);

                    intent.putExtra("RESULTCODE_TIMEZONE_VALUE", (int) msg.obj);

                    activityRef.get().setResult(101, intent);

                    activityRef.get().finish();
                    activityRef.get().applyEnterTransition();
                    break;


            }


        }

    }


}
