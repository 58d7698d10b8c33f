/*
 * Lets the user pick the camera's display language and hands the chosen position back to the
 * calling screen. onCreate runs a feature-version check to choose one of two language-type tables
 * and a matching label list. init then reads the camera's current language, builds parallel name
 * and value arrays plus one selected flag per entry, and posts message 0 so LanguageHandler builds
 * the list. Tapping a row keeps a single flag set. The done button writes the selected value to
 * the camera, and on success message 1 sets result code 100 with the index and closes the screen.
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
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import util.ToastUtil;

import listener.ErrorCodeListener;

import adapter.LanguageAdapter;

public class DeviceLanSettingActivity extends BaseActivity implements ErrorCodeListener {
    private int cameraId;
    private ListView listView;
    private LanguageAdapter languageAdapter;
    private int[] langTypes;
    private int[] langValues;
    private String cameraVersion;
    private String[] languageNames;
    private String[] languageLabels;
    private ArrayList<Boolean> selectedStates;
    private LanguageHandler languageHandler;

    /**
     * Labels for the older table, paired by position with XmLanguage.SupportLangType when init
     * copies them into languageNames.
     */
    private int[] defaultLabelResIds = new int[]{R.string.english, R.string.chinese, R.string.japanese, R.string.portuguese};

    /**
     * Labels for the newer table, paired by position with XmLanguage.SupportLangType2; init reads
     * languageLabels[i] for every index of langTypes, so this list must be at least as long as
     * that table.
     */
    private int[] extendedLabelResIds = new int[]{R.string.english, R.string.chinese, R.string.spanish, R.string.japanese, R.string.french, R.string.german, R.string.portuguese, R.string.korean};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_lan_setting);
        // Without a current account the screen closes at once, and the return skips reading extras
        // and querying the device.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        cameraVersion = getIntent().getStringExtra("device_camera_version");
        addEventListener(this);
        // The handler holds only a weak reference, so messages that arrive after the activity is
        // collected are dropped in dispatchMessage.
        languageHandler = new LanguageHandler(this);
        selectedStates = new ArrayList<>();
        showLoading();
        // The outcome picks the table and labels; on error the screen closes before any list is
        // built.
        xmSystem.xmGetInfoManager(cameraId).xmCheckIsValidFeatureVersion(XmVersionFeature.Version_V31270, new OnXmListener<Boolean>() {

            @Override
            public void onSuc(Boolean bool) {
                closeLoading();
                if (bool) {
                    langTypes = XmLanguage.SupportLangType2;
                    languageLabels = new String[extendedLabelResIds.length];
                    for (int i = 0; i < extendedLabelResIds.length; i++) {
                        languageLabels[i] = getString(extendedLabelResIds[i]);
                    }
                } else {
                    langTypes = XmLanguage.SupportLangType;
                    languageLabels = new String[defaultLabelResIds.length];
                    for (int i = 0; i < defaultLabelResIds.length; i++) {
                        languageLabels[i] = getString(defaultLabelResIds[i]);
                    }
                }
                // init must run only after langTypes and languageLabels are set, because it
                // indexes both.
                init();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                closeLoading();
                finish();
            }
        });
    }

    private void initView() {
        setTitleResWithBack(R.string.language_setting);
        AutoFitTextView autoFitTextView = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        autoFitTextView.setVisibility(View.VISIBLE);
        autoFitTextView.setText(getResources().getString(R.string.done));
        autoFitTextView.setOnClickListener(this);
        findViewByIdWithClick(R.id.btn_bar_back);
        listView = (ListView) findViewById(R.id.lv_setting);
        // selectedStates is changed in place by the click listener below, and notifyDataSetChanged
        // tells the adapter to redraw from it.
        languageAdapter = new LanguageAdapter(languageNames, selectedStates, this);
        listView.setAdapter(languageAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Makes the flags act like radio buttons, e.g. tapping position 2 of four rows
                // gives [false, false, true, false].
                for (int index = 0; index < selectedStates.size(); index++) {
                    if (position == index) {
                        selectedStates.set(index, true);
                    } else {
                        selectedStates.set(index, false);
                    }
                }
                languageAdapter.notifyDataSetChanged();
            }
        });
    }

    private void saveLanguage() {
        // Stays 0 when no flag is true, for example when the camera's current type matched no
        // table entry and nothing was tapped, so the first language is sent.
        int selIndex = 0;
        for (int i = 0; i < selectedStates.size(); i++) {
            if (selectedStates.get(i)) {
                selIndex = i;
            }
        }
        // Copied into a final local so the anonymous listener can capture it for the result
        // message.
        final int finalIndex = selIndex;
        OnXmSimpleListener onSimpleListener = new OnXmSimpleListener() {

            @Override
            public void onSuc() {
                // Going through languageHandler (bound to the main looper in onCreate) runs
                // setResult and finish on the main thread, whatever thread calls onSuc.
                Message message = languageHandler.obtainMessage(1);
                message.obj = finalIndex;
                languageHandler.sendMessage(message);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // A toast is shown only when dispatchEvent returns false for this error.
                if (!dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastUtil.showToast(DeviceLanSettingActivity.this, R.string.operate_err);
                }
            }
        };
        // Sends the device-side value at the chosen position, not the list position itself.
        xmSystem.xmGetInfoManager(cameraId).xmSetLanguageType(onSimpleListener, new XmLanguage(langValues[selIndex]));
    }

    private void init() {
        xmSystem.xmGetInfoManager(cameraId).xmGetLanguage(new OnXmListener<XmLanguage>() {

            @Override
            public void onSuc(XmLanguage xmLanguage) {
                // Both arrays take langTypes' length, so position i means the same language in
                // names, values and flags.
                languageNames = new String[langTypes.length];
                langValues = new int[langTypes.length];
                for (int i = 0; i < langTypes.length; i++) {
                    languageNames[i] = languageLabels[i];
                    langValues[i] = langTypes[i];
                }
                // Adds one flag per entry, true where the stored value equals the camera's current
                // language type.
                for (int i = 0; i < languageNames.length; i++) {
                    if (langValues[i] == xmLanguage.getLangType()) {
                        selectedStates.add(true);
                    } else {
                        selectedStates.add(false);
                    }
                }
                // Message 0 builds the view only after languageNames exists, since the adapter is
                // created from it.
                Message message = languageHandler.obtainMessage(0);
                languageHandler.sendMessage(message);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // On error no message is posted, so the list is never built.
                dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_bar_back) {
            finish();
            applyEnterTransition();
        } else if (id == R.id.btn_common_title_next) {
            saveLanguage();
        }
    }

    @Override
    public boolean onErrorCode(int errId, int errCode) {
        // Returns false for every error code.
        return false;
    }

    /**
     * Moves view building and result delivery onto the main thread, holding the activity only
     * weakly.
     */
    private static class LanguageHandler extends Handler {
        WeakReference<DeviceLanSettingActivity> activityRef;

        LanguageHandler(DeviceLanSettingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message message) {
            // The null check here is what lets handleMessage dereference activityRef.get() without
            // checking again.
            if (activityRef.get() != null) {
                super.dispatchMessage(message);
            }
        }

        @Override
        public void handleMessage(Message message) {
            int i = message.what;
            if (i == 0) {
                activityRef.get().initView();
            } else if (i == 1) {
                Intent intent = new Intent(activityRef.get(), DeviceTimeZoneWithLnaguageActivity.class);
                // message.obj holds the boxed index from saveLanguage, unboxed here for the extra.
                intent.putExtra("RESULTCODE_LAN_VALUE_POSITION", (int) message.obj);
                activityRef.get().setResult(100, intent);
                activityRef.get().finish();
                activityRef.get().applyEnterTransition();
            }
        }
    }
}
