/*
 * Hosts the base-station selection step of device binding. It reads the launch extras and pulls
 * the device list from the controller registered as "TAG_DEV_MONITOR". It keeps the online base
 * stations and shows either the empty fragment or the list fragment in one container. The
 * fragments call back through BaseStationListener, and each callback opens the next screen through
 * ActivityNavigator. When that screen returns the expected result code, this activity passes the
 * same code up and finishes.
 */
package com.pelrelio.activity.addDevice.station_bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myview.AutoFitTextView;

import app.device.DeviceController;
import app.device.MonitorRegistry;

import navigation.ActivityNavigator;
import navigation.BundleProvider;

import click.ClickListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityBindSelectBaseStation extends BaseActivity implements BaseStationListener {

    /**
     * Holds views looked up once by id from the given root, so the layout must already be set when
     * this is built.
     */
    private static class ActivityViews {

        public static final int layoutResId = R.layout.layout_bind_select_base_station;

        private RelativeLayout titleBar;
        private ImageButton backButton;
        private AutoFitTextView titleText;
        private FrameLayout fragmentContainer;

        public ActivityViews(View root) {
            titleBar = (RelativeLayout) root.findViewById(R.id.vTitle);
            backButton = (ImageButton) root.findViewById(R.id.vLeft);
            titleText = (AutoFitTextView) root.findViewById(R.id.vMiddle);
            fragmentContainer = (FrameLayout) root.findViewById(R.id.vFragContainer);
        }
    }

    //data
    ActivityViews views;
    LaunchParams launchParams;


    private void setBackListener(){
        views.backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Closes without calling setResult, so the caller gets the default cancelled
                // result.
                finish();
                applyEnterTransition();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ActivityViews searches the decor view. The views must
        // exist before showBaseStationFragment sets the title and before setBackListener runs.
        setContentView(ActivityViews.layoutResId);
        views = new ActivityViews(getWindow().getDecorView());
        launchParams = new LaunchParams(getIntent().getExtras());
        showBaseStationFragment();
        setBackListener();
    }


    private void showBaseStationFragment() {
        views.titleText.setText(R.string.select_base_station);

        // With no registered controller the method returns after setting the title, and the
        // container stays empty.
        DeviceController dc = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (dc == null) {
            return;
        }
        List<MdXmDevice> all = dc.getAllDevices();
        if (all == null) {
            all = new ArrayList<>();
        }

        //筛选基站
        ArrayList<MdXmDevice> baseStations = new ArrayList<>();
        // Keeps only devices that are both base stations and online. For example, an online base
        // station, an offline base station and an online camera yield a one-item list.
        for (MdXmDevice d : all) {
            boolean isBase = d.getDevInfo().isBaseStationDevice();
            boolean isOnLine = d.isOnline();
            if (isBase && isOnLine) {
                baseStations.add(d);
            }
        }

        //add fragment
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace drops any fragment already in the container. An empty result shows the add
        // prompt; otherwise the list fragment receives the stations through its arguments Bundle.
        if (baseStations.isEmpty()) {
            ft.replace(R.id.vFragContainer, FragmentBaseStationEmpty.newInstance());
        } else {
            FragmentBaseStationExist.ExistArguments exitsArgs =
                    new FragmentBaseStationExist.ExistArguments(baseStations);
            ft.replace(R.id.vFragContainer, FragmentBaseStationExist.newInstance(exitsArgs));
        }
        ft.commit();
    }




    /**
     * getInt yields 0 for a missing key, so absent extras read as 0. toBundle writes back the same
     * two keys.
     */
    public class LaunchParams implements BundleProvider {
        public int deviceType;
        private int addMode;

        public LaunchParams(Bundle binder) {
            readFrom(binder);
        }

        public void readFrom(Bundle binder) {
            deviceType = binder.getInt("deviceType");
            addMode = binder.getInt("addMode");
        }

        @Override
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putInt("deviceType", deviceType);
            bundle.putInt("addMode", addMode);
            return bundle;
        }
    }

    @Override
    public void onAddBaseStation() {
        RequestBindBase req = new RequestBindBase(3);
        ActivityNavigator.launchChooseWay(activityInstance, req, new ActivityResultListener() {
            @Override
            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                // Result code 1 is forwarded to this activity's caller and ends this step; any
                // other code leaves the selection screen open.
                if(resultCode == 1){
                    setResult(1);
                    finish();
                }
            }
        });
    }

    @Override
    public void onDeviceSelected(MdXmDevice device) {
        // The request carries the selected station's camera id along with the values 4 and 5.
        RequestBindBase req = new RequestBindBase(
                4,
                5,
                device.getDevInfo().getmCameraId()
        );
        ActivityNavigator.launchManualBind(activityInstance, req, new ActivityResultListener() {
            @Override
            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                // Only result code 10 is forwarded up and closes this screen; other codes keep the
                // list visible.
                switch (resultCode){
                    case 10:{
                        setResult(10);
                        finish();
                        break;
                    }
                    default:{
                        break;
                    }
                }
            }
        });

    }
}
