package com.pelrelio.activity.addDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDevice_ChoiceTypeActivity.AdapterDeviceType;
import com.pelrelio.activity.addDevice.scan_bind.AddDeviceByScanQRStepTipActivity;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import click.ClickListener;
import navigation.ActivityNavigator;
import recycler.RecyclerSetup;

/**
 * Lists the ways a device of the requested type can be added and opens the chosen one. The ways
 * are the add types of the last scanned code (ScanningQRCodeActivity2.addTypeList) when there is
 * one, else every way the device type has; the way in failedWayAtLast (the one that just failed)
 * is left out. Add-type codes: "Ao" Wi-Fi, "Aa" hotspot, "Ab" hotspot with Wi-Fi search, "Aw"
 * cable. Result 1: the device was bound; 101: the bind ended another way.
 */
public class AddDeviceChoiceWayActivity extends BaseActivity {

    /** Request code of the QR-on-screen intro. */
    static final int REQUEST_QR_WAY = 301;

    RequestBindBase bindRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device__choice_type);
        bindRequest = new RequestBindBase();
        if (getIntent().getExtras() != null) {
            bindRequest.loadFromBundle(getIntent().getExtras());
        }
        findViewById(R.id.vLeft).setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });
        ((AutoFitTextView) findViewById(R.id.vMiddle)).setText(R.string.choose_bind_way);
        RecyclerView list = (RecyclerView) findViewById(R.id.vList);
        AdapterDeviceType adapter = new AdapterDeviceType(buildWayList(), wayListener);
        RecyclerSetup.setup(activityInstance, list, adapter);
        list.addItemDecoration(new CustomDividerItemDecoration(activityInstance, LinearLayoutManager.VERTICAL));
    }

    /** The bind ways offered, in order, without the one that failed last. */
    private List<MultiItemEntity> buildWayList() {
        List<String> codes = ScanningQRCodeActivity2.addTypeList;
        if (codes == null) {
            codes = defaultWayCodes(bindRequest.deviceType);
        }
        String failed = bindRequest.failedWayAtLast;
        List<MultiItemEntity> items = new ArrayList<>();
        for (String code : codes) {
            if (failed != null && !failed.isEmpty() && code.startsWith(failed)) {
                continue;
            }
            int way = wayOfCode(code, bindRequest.deviceType);
            if (way >= 0) {
                items.add(new AdapterDeviceType.DeviceTypeItem(way, iconOfWay(way), nameOfWay(way)));
            }
        }
        // A camera can also be given the Wi-Fi by a QR code shown on the phone.
        if (bindRequest.deviceType == 0) {
            items.add(new AdapterDeviceType.DeviceTypeItem(3, R.drawable.pw_smart_camera, R.string.bind_way_qr));
        }
        return items;
    }

    private static List<String> defaultWayCodes(int deviceType) {
        List<String> codes = new ArrayList<>();
        switch (deviceType) {
            case 0:
                codes.add("Ao");
                codes.add("Aa");
                codes.add("Ab");
                codes.add("Aw");
                break;
            case 1:
            case 2:
                codes.add("Ao");
                codes.add("Aa");
                codes.add("Ab");
                break;
            case 3:
                codes.add("Ab");
                codes.add("Aw");
                break;
            case 4:
                codes.add("Ab");
                break;
            case 5:
                codes.add("Aw");
                break;
        }
        return codes;
    }

    /** The bind way of an add-type code; -1 for a code this app does not know. */
    private static int wayOfCode(String code, int deviceType) {
        if (code.startsWith("Ao")) {
            // Lamps and sockets take the Wi-Fi by their own smart config.
            return deviceType == 1 || deviceType == 2 ? 4 : 0;
        } else if (code.startsWith("Aa")) {
            return 1;
        } else if (code.startsWith("Ab")) {
            return 6;
        } else if (code.startsWith("Aw")) {
            return 2;
        }
        return -1;
    }

    private static int nameOfWay(int way) {
        switch (way) {
            case 1:
                return R.string.bind_way_ap;
            case 6:
                return R.string.bind_way_ap_search;
            case 2:
                return R.string.bind_way_wired;
            default:
                return R.string.bind_way_wifi;
        }
    }

    private static int iconOfWay(int way) {
        switch (way) {
            case 1:
            case 6:
                return R.drawable.wifi_conect_ap_ipc;
            case 2:
                return R.drawable.wired_tip1;
            default:
                return R.drawable.wifi5;
        }
    }

    private final AdapterDeviceType.DeviceTypeListener wayListener = new AdapterDeviceType.DeviceTypeListener() {
        @Override
        public void onTypeSelected(int way) {
            ScanningQRCodeActivity2.addTypeList = null;
            if (way == 3) {
                startActivityForResult(new Intent(activityInstance, AddDeviceByScanQRStepTipActivity.class), REQUEST_QR_WAY);
                applyExitTransition();
                return;
            }
            RequestBindBase request = new RequestBindBase(bindRequest.deviceType, way, bindRequest.cameraId);
            ActivityNavigator.launchManualBind(activityInstance, request, new ActivityResultListener() {
                @Override
                public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                    // 1 is passed up as it is; 2 and 101 both end the flow as 101.
                    if (resultCode == 1) {
                        finishWith(1);
                    } else if (resultCode == 2 || resultCode == 101) {
                        finishWith(101);
                    }
                }
            });
        }

        @Override
        public void onManualClick() {
            Intent intent = new Intent(activityInstance, ActivityManual.class);
            intent.putExtra("index", "Wireless_mode");
            startActivity(intent);
            applyExitTransition();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_QR_WAY && resultCode == 1) {
            finishWith(1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void finishWith(int resultCode) {
        setResult(resultCode);
        finish();
        applyEnterTransition();
    }
}
