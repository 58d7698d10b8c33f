/*
 * Shows the control screen for one lamp, identified by the camera id in the launching intent's
 * extras. An idle hook starts a background load. It fetches the device config, merges it with a
 * JSON copy kept in shared preferences under that id, and then shows either the power-switch page
 * or the page for the stored mode. A tab bar swaps four fragments in one container; each fragment
 * is created once and then only hidden and shown. The fragments call back through
 * ColorPickCallback to send values to the device and to save the accepted ones, all sharing
 * lampModel, which stays null until the first load finishes.
 */
package com.pelrelio.activity.iot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.tab.FixTabLayout;
import com.pelrelio.widget.common.tab.tab_item.StateControlTabItemLayout;
import com.pelrelio.widget.common.tab.tab_item.TwoStateSwitchItemLayout;
import com.pelrelio.widget.common.tab.tab_item.TwoStateTabItemLayout;
import com.nordaren.core.model.XmIotControlModel;

import java.util.ArrayList;
import java.util.List;

import ui.binding.OnTabEventListener;
import ui.binding.ViewBinder;
import handler.WeakHandler;
import params.LampEditRequest;
import params.LampInfo;
import navigation.ActivityNavigator;
import result.LampResultData;
import result.ResultCode;
import util.ToastUtil;

public class IotControlActivity extends BaseActivity implements ColorPickCallback {

    /**
     * Lamp identity read from the launching extras; its name changes after a rename in settings
     * and is handed back to the caller by returnResult.
     */
    LampInfo lampInfo;
    IotControlViews viewHolder;
    /**
     * Current lamp state. loadConfigAsync fills it, the callbacks and the switch toggle change it
     * on the UI thread, and saveConfig writes all of it to preferences.
     */
    XmIotControlModel lampModel;
    /**
     * Banner that uiHandler hides on message 101 and shows on message 102.
     */
    private TextView disconnectedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_control);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        viewHolder = new IotControlViews();
        viewHolder.bindViews(getWindow().getDecorView());
        lampInfo = new LampInfo();
        // Must run before initViews and bindListeners, since the title and every device call use
        // the name and cameraId read here.
        lampInfo.fromBundle(getIntent().getExtras());
        viewHolder.titleText.setText(lampInfo.name);

        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    /**
     * Config loading starts from the base class idle hook, and its result decides which page is
     * shown first.
     */
    @Override
    protected void onIdle() {
        loadConfigAsync();
    }

    private void bindListeners() {
        viewHolder.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult();
            }
        });
        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request carries lampModel.mVersion, so this click relies on loadConfigAsync
                // having already set lampModel.
                final LampEditRequest request = new LampEditRequest(
                        lampInfo.cameraId,
                        3, lampModel.mVersion, lampInfo.name, lampInfo.type
                );
                ActivityNavigator.launchLampSetting(IotControlActivity.this, request, new ActivityResultListener() {
                    @Override
                    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                        // A returned name, if any, renames the lamp here and is later handed back
                        // by returnResult.
                        if (data != null) {
                            LampResultData result = new LampResultData();
                            result.fromBundle(data.getExtras());
                            if (result.name != null) {
                                lampInfo.name = result.name;
                                viewHolder.titleText.setText(lampInfo.name);
                            }
                        }

                        // A delete result from settings is passed unchanged to this screen's
                        // caller, and the screen closes without the extras that returnResult would
                        // add.
                        final int deleteCode = ActivityNavigator.ordinalOf(ResultCode.RESULT_LAMP_DELETE);
                        if (resultCode == deleteCode) {
                            setResult(deleteCode);
                            finish();
                        }
                    }
                });
            }
        });

        // The switch tab ignores the event index and always runs the background open/close toggle.
        viewHolder.switchItem.setOnTabEvent(new OnTabEventListener() {
            @Override
            public void onTabEvent(int index) {
                toggleSwitch();
            }
        });
        List<StateControlTabItemLayout> items = new ArrayList<>();
        items.add(viewHolder.whiteLightItem);
        items.add(viewHolder.colorLightItem);
        items.add(viewHolder.colorRunItem);
        // tabIndex is the list position (0 white light, 1 single color, 2 color run), which
        // becomes the mode given to showPage and matches the cases in showFragment; an event whose
        // own index is 1 is ignored.
        for (int i = 0; i < items.size(); i++) {
            final int tabIndex = i;
            items.get(i).setOnTabEvent(new OnTabEventListener() {
                @Override
                public void onTabEvent(int index) {
                    if (index == 1) {
                        return;
                    }
                    showPage(tabIndex, false);
                }
            });
        }
    }

    private void initViews() {
        disconnectedView = (TextView) findViewById(R.id.tv_mgr_disconnected);

        viewHolder.titleLayout.setBackgroundColor(getResources().getColor(R.color.color_iot_trans_background));
        viewHolder.initTabs(getContext());
    }


    /**
     * Sends one HSV color for this lamp in a fresh model that holds only the camera id and that
     * color, so no other field of lampModel is sent; the boolean is the device call's outcome.
     */
    @Override
    public boolean onColorChanged(float[] pickedColor) {
        XmIotControlModel config = new XmIotControlModel();
        config.setCameraId(lampInfo.cameraId);
        config.setSingleHsvColor(pickedColor);
        return xmSystem.xmIotSetDeviceColor(config);
    }

    /**
     * IotLampBrightFragment calls this from doInBackground and commits the pair locally only when
     * it returns true.
     */
    @Override
    public boolean onGridTouched(int colorTemp, int brightness) {
        XmIotControlModel config = new XmIotControlModel();
        config.setCameraId(lampInfo.cameraId);
        config.setColorTempKelvin(colorTemp);
        config.setTempBrightness(brightness);
        return xmSystem.xmIotSetColorTemperatureBrightness(config);
    }

    @Override
    public boolean onGridChanged(float[][] hsv) {
        XmIotControlModel config = new XmIotControlModel();
        config.setCameraId(lampInfo.cameraId);
        config.setMuiltColors(hsv);
        return xmSystem.xmIotSetColorRun(config);
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }

    /**
     * Ends with RESULT_DEFAULT and the current name in the extras, so a rename made in settings
     * reaches the caller; the back button and system back both end here.
     */
    public void returnResult() {
        LampResultData result = new LampResultData();
        result.name = lampInfo.name;
        Intent intent = new Intent();
        intent.putExtras(result.toBundle());
        setResult(ActivityNavigator.ordinalOf(ResultCode.RESULT_DEFAULT), intent);
        finish();
    }

    /**
     * These three run after the device accepted a value: each copies it into lampModel, saves the
     * whole model, and marks the lamp on in the model and on the switch tab.
     */
    @Override
    public void onValueUpdated(float[] value) {
        lampModel.setSingleHsvColor(value);
        saveConfig();
        markOpened();
    }

    @Override
    public void onMatrixUpdated(float[][] value) {
        lampModel.setMuiltColors(value);
        saveConfig();
        markOpened();
    }

    @Override
    public void onCoordinateChanged(int colorTemp, int brightness) {
        lampModel.setColorTempKelvin(colorTemp);
        lampModel.setTempBrightness(brightness);
        saveConfig();
        markOpened();
    }

    /**
     * Serializes all of lampModel with Gson under the camera id as key, giving one entry per lamp;
     * apply() writes asynchronously. loadLocalConfig also calls this from the load's background
     * thread.
     */
    public void saveConfig() {
        SharedPreferences sp = getSharedPreferences("SP_IOT_CONFIG", MODE_PRIVATE);
        String fullJson = new Gson().toJson(lampModel);
        sp.edit().putString(String.valueOf(lampInfo.cameraId), fullJson).apply();
    }

    /**
     * The null check covers calls before the load finishes; the switch tab is set to on either
     * way.
     */
    public void markOpened() {
        if (lampModel != null) {
            lampModel.setOpenState(1);
        }
        viewHolder.switchItem.setState(1);
    }

    /**
     * Selecting -1 matches none of the three mode tabs, so all are cleared, and showFragment
     * treats -1 as the switch page. Unlike showPage, this leaves the model's mode alone, so
     * turning the lamp on again returns to the last mode.
     */
    public void showSwitchPage() {
        viewHolder.selectTab(-1);
        syncSwitchState();
        showFragment(-1, false);
    }

    /**
     * Records the mode in lampModel first, so the next saveConfig stores it and toggleSwitch
     * reopens it. loadStored only matters for a fragment that this call creates.
     */
    public void showPage(int mode, boolean loadStored) {
        lampModel.setMode(mode);
        viewHolder.selectTab(mode);
        syncSwitchState();
        showFragment(mode, loadStored);
    }

    /**
     * Hides every fragment the manager holds, then shows the one for mode, creating and adding it
     * under its tag only on first use. An existing fragment is not given the new loadStored or
     * lampModel values. A mode outside -1..2 just hides everything. commitAllowingStateLoss lets
     * the AsyncTask callbacks commit even after state has been saved.
     */
    public void showFragment(int mode, boolean loadStored) {
        final FragmentManager fm = getSupportFragmentManager();
        final List<Fragment> fragments = fm.getFragments();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment frag : fragments) {
                if (frag != null) {
                    ft.hide(frag);
                }
            }
        }

        Fragment target;
        switch (mode) {
            // -1 is the power-switch page; 0, 1 and 2 are the white light, single color and color
            // run pages.
            case -1:
                target = fm.findFragmentByTag("IotLampSwitchFragment");
                if (target == null) {
                    target = IotLampSwitchFragment.newInstance();
                    ft.add(R.id.vFragContainer, target, "IotLampSwitchFragment");
                }
                ft.show(target);
                break;
            case 0:
                target = fm.findFragmentByTag("IotLampBrightFragment");
                if (target == null) {
                    target = IotLampBrightFragment.newInstance(new IotLampBrightFragment.ColorTempArgs(
                            lampModel.getColorTempKelvin(), lampModel.getTempBrightness()), loadStored);
                    ft.add(R.id.vFragContainer, target, "IotLampBrightFragment");
                }
                ft.show(target);
                break;
            case 1:
                target = fm.findFragmentByTag("IotLampColorControlFragment");
                if (target == null) {
                    target = IotLampColorControlFragment.newInstance(
                            new IotLampColorControlFragment.ControlConfig(lampModel.getSingleHsvColor()),
                            loadStored
                    );
                    ft.add(R.id.vFragContainer, target, "IotLampColorControlFragment");
                }
                ft.show(target);
                break;
            case 2:
                target = fm.findFragmentByTag("IotLampColorAutoChangeFragment");
                if (target == null) {
                    target = IotLampColorAutoChangeFragment.newInstance(
                            new IotLampColorAutoChangeFragment.AutoChangeConfig(lampModel.getMuiltColors()),
                            loadStored
                    );
                    ft.add(R.id.vFragContainer, target, "IotLampColorAutoChangeFragment");
                }
                ft.show(target);
                break;
        }

        ft.commitAllowingStateLoss();
    }

    /**
     * Holds the screen's views. bindViews must run before initTabs, which inflates the tab items
     * into tabLayout and assigns the four item fields.
     */
    private static class IotControlViews {
        private View titleLayout;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private ImageButton moreButton;
        private FrameLayout fragContainer;
        private FixTabLayout tabLayout;

        TwoStateSwitchItemLayout switchItem;
        StateControlTabItemLayout whiteLightItem;
        StateControlTabItemLayout colorLightItem;
        StateControlTabItemLayout colorRunItem;

        /**
         * Indexed in the same order as allItems in initTabs: switch, white light, color light,
         * color run.
         */
        private final int[] tabIcons = {R.drawable.iot_lamp_switch, R.drawable.iot_lamp_whitelight, R.drawable.iot_lamp_colorlight, R.drawable.iot_lamp_circle};
        private final int[] tabLabels = {R.string.iot_tab_switch, R.string.iot_tab_bright, R.string.iot_tab_hsb, R.string.iot_tab_auto_change};

        public void bindViews(View rootView) {
            titleLayout = rootView.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) rootView.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) rootView.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView) rootView.findViewById(R.id.tv_bar_title);
            moreButton = (ImageButton) rootView.findViewById(R.id.vMore);
            fragContainer = (FrameLayout) rootView.findViewById(R.id.vFragContainer);
            tabLayout = (FixTabLayout) rootView.findViewById(R.id.vTab);
        }

        public void initTabs(final Context context) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final Resources resources = context.getResources();

            inflater.inflate(R.layout.iot_tab, tabLayout, true);
            tabLayout.setBackgroundColor(resources.getColor(R.color.color_iot_trans_background));

            switchItem = (TwoStateSwitchItemLayout) tabLayout.findViewById(R.id.vItemSwitch);
            whiteLightItem = (TwoStateTabItemLayout) tabLayout.findViewById(R.id.vItemWhiteLight);
            colorLightItem = (TwoStateTabItemLayout) tabLayout.findViewById(R.id.vItemColorLight);
            colorRunItem = (TwoStateTabItemLayout) tabLayout.findViewById(R.id.vItemColorRun);
            List<StateControlTabItemLayout> allItems = new ArrayList<>();
            allItems.add(switchItem);
            allItems.add(whiteLightItem);
            allItems.add(colorLightItem);
            allItems.add(colorRunItem);

            // Each of the four items gets a binder that inflates its icon and label once and
            // recolors them grey for state 0 or highlighted for any other state; every item starts
            // at state 0.
            for (int i = 0; i < tabIcons.length; i++) {
                StateControlTabItemLayout target = allItems.get(i);
                final int index = i;
                target.setFuncUpdateStateUI(new ViewBinder() {
                    @Override
                    public void prepareGroup(ViewGroup group) {
                        inflater.inflate(R.layout.iot_tab_item, group, true);
                        ImageView iconImage = (ImageView) group.findViewById(R.id.tab_item_img);
                        TextView label = (TextView) group.findViewById(R.id.tab_item_name);
                        iconImage.setImageResource(tabIcons[index]);
                        label.setText(tabLabels[index]);
                    }

                    @Override
                    public void bindView(View view, int state) {
                        ImageView iconImage = (ImageView) view.findViewById(R.id.tab_item_img);
                        TextView label = (TextView) view.findViewById(R.id.tab_item_name);
                        if (state == 0) {
                            iconImage.setColorFilter(resources.getColor(R.color.color_primary_grey));
                            label.setTextColor(resources.getColor(R.color.color_primary_grey));
                        } else {
                            iconImage.setColorFilter(resources.getColor(R.color.color_other_icon_primary));
                            label.setTextColor(resources.getColor(R.color.color_other_icon_primary));
                        }
                    }
                });
                target.init();
                target.setState(0);
            }
        }

        /**
         * index is a mode: 0, 1 or 2 highlights that tab and clears the other two, and any other
         * value, such as -1, clears all three. The switch tab is set by syncSwitchState instead.
         */
        public void selectTab(int index) {
            List<StateControlTabItemLayout> items = new ArrayList<>();
            items.add(whiteLightItem);
            items.add(colorLightItem);
            items.add(colorRunItem);
            for (int i = 0; i < items.size(); i++) {
                StateControlTabItemLayout target = items.get(i);
                if (i == index) {
                    target.setState(1);
                } else {
                    target.setState(0);
                }
            }
        }
    }

    /**
     * Runs on a background thread. Turning on while the mode is 1 sends the stored HSV color
     * instead of an open command. Every other case sends the inverse of the current open state,
     * e.g. open state 1 sends 0. lampModel is not changed here; toggleSwitch flips it only if this
     * returns true.
     */
    private boolean toggleOpenState() {
        int currentOpenState = lampModel.getOpenState();
        int mode = lampModel.getMode();
        if (mode == 1 && currentOpenState == 0) {
            XmIotControlModel config = new XmIotControlModel();
            config.setCameraId(lampInfo.cameraId);
            config.setSingleHsvColor(lampModel.getSingleHsvColor());
            return xmSystem.xmIotSetDeviceColor(config);
        } else {
            XmIotControlModel config = new XmIotControlModel();
            config.setCameraId(lampInfo.cameraId);
            config.setOpenState(currentOpenState == 0 ? 1 : 0);
            return xmSystem.xmIotSetOpenState(config);
        }
    }

    /**
     * The background step fetches the device config and merges the stored copy into it. A null
     * result shows a failure toast and closes the screen, as does a model whose mode is not valid.
     * Otherwise an open lamp goes to its stored mode with loadStored true, and a closed lamp goes
     * to the switch page.
     */
    private void loadConfigAsync() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                XmIotControlModel config = new XmIotControlModel();
                config.setCameraId(lampInfo.cameraId);
                // Assigned on the worker thread; loadLocalConfig returns at once when this is
                // null.
                lampModel = xmSystem.xmIotGetAllConfig(config);
                loadLocalConfig();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                closeLoading();
                if (lampModel == null) {
                    ToastUtil.show(getContext(), R.string.iot_get_fail);
                    finish();
                } else if (!lampModel.isValidMode()) {
                    finish();
                } else if (lampModel.isOpen()) {
                    showPage(lampModel.getMode(), true);
                } else {
                    showSwitchPage();
                }
            }
        }.execute();
    }

    /**
     * A device call that throws is logged and counted as a failure. The page shown afterwards
     * follows lampModel's open state, which is flipped only on success, so a failed toggle
     * redisplays the current page. A page created here gets loadStored false.
     */
    private void toggleSwitch() {
        new AsyncTask<Void, Void, Void>() {
            boolean success = false;

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    success = toggleOpenState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (success) {
                    lampModel.switchOpenState();
                    viewHolder.switchItem.toggle();
                }
                if (lampModel.isOpen()) {
                    showPage(lampModel.getMode(), false);
                } else {
                    showSwitchPage();
                }
                closeLoading();
            }
        }.execute();
    }

    /**
     * Copies the model's open state onto the switch tab; skipped while lampModel is still null.
     */
    private void syncSwitchState() {
        if (lampModel == null) {
            return;
        }
        viewHolder.switchItem.setState(lampModel.getOpenState());
    }

    @Override
    public void onReset() {
        toggleSwitch();
    }

    /**
     * Runs on the background thread right after the device fetch. A stored entry that is missing
     * or not valid JSON leaves largerConfig null, and the model falls back to setDefault;
     * otherwise mergeData combines the stored copy into the device data. The result is saved
     * straight away, so after each load the stored copy matches the merged model.
     */
    private void loadLocalConfig() {
        if (lampModel == null) {
            return;
        }
        final SharedPreferences sp = getSharedPreferences("SP_IOT_CONFIG", MODE_PRIVATE);
        final String storedJson = sp.getString(String.valueOf(lampInfo.cameraId), "");
        final Gson gson = new Gson();
        XmIotControlModel largerConfig = null;
        try {
            largerConfig = gson.fromJson(storedJson, XmIotControlModel.class);
        } catch (JsonSyntaxException e) {
            // invalid local config
        }

        if (largerConfig == null) {
            lampModel.setDefault();
        } else {
            lampModel.mergeData(largerConfig);
        }
        saveConfig();
    }

    /**
     * Codes other than 101 and 102 are ignored; the activity is reached through the handler's
     * ownerRef rather than the act parameter.
     */
    Handler uiHandler = new WeakHandler<IotControlActivity>(this) {

        @Override
        public void handleMessage(final IotControlActivity act, Message msg) {
            switch (msg.what) {
                case 101:
                    ((IotControlActivity) ownerRef.get()).disconnectedView.setVisibility(View.GONE);
                    break;
                case 102:
                    ((IotControlActivity) ownerRef.get()).disconnectedView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
}
