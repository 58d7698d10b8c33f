/*
 * Lists the devices the user owns and opens the cloud-storage purchase screen for a chosen device,
 * then refreshes that device's cloud data when the purchase screen returns. onCreate runs
 * loadOwnedDevices before initViews, because the adapter is built on the ownedDevices list. After
 * a result for request 100, refreshCloudInfo, checkCloudProvider, makePublishOrder and
 * checkFirstTimeCloud chain through xmSystem's info manager callbacks for pendingCameraId. Every
 * onErr in that chain is empty, so a failed step stops the chain without a message.
 */
package com.pelrelio.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.OnXmListener;

import app.device.DeviceController;
import app.device.MonitorRegistry;

import java.util.ArrayList;
import java.util.List;

import util.ToastUtil;

import adapter.DeviceListAdapter;

@Deprecated
public class BuyCloudListActivity extends BaseActivity {


    /**
     * Holds the devices with owner type 0. The list adapter and the item clicks both index this
     * same list, so positions match.
     */
    private List<MdXmDevice> ownedDevices;
    private ListView deviceList;
    private DeviceListAdapter deviceAdapter;
    private DeviceController devMonitor;

    /**
     * Camera id of the device last sent to the purchase screen. A value of 0 means none, and then
     * onActivityResult skips the refresh.
     */
    private int pendingCameraId;

    private void checkFirstTimeCloud(int cameraId){
        // A camera id of 0 is skipped, and the result of the first-time call is not used here.
        if(cameraId!=0){
            xmSystem.xmGetInfoManager(cameraId).xmIsFirstTimeBuyCloud();
        }
    }
    private void showNoCameraTip(){
        // Shows a tip when no owned device was found. It runs once, at the end of initViews.
        if (ownedDevices.size()==0){
            ToastUtil.showTip(this,R.string.no_camera);
        }
    }
    private void checkCloudProvider(final int cameraId){
        // A non-zero provider id goes straight to the first-time check. A provider id of 0 first
        // publishes an order to the camera, and makePublishOrder's success callback then runs the
        // same check.
        xmSystem.xmGetInfoManager(cameraId).xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>(){
            @Override
            public void onSuc(final XmCloudeOrderInfo info) {
                if (info.getCloud_provider_id()!=0){
                    checkFirstTimeCloud(cameraId);
                }else {
                    makePublishOrder(cameraId);
                }
            }

            @Override
            public void onErr(XmErrInfo err) {

            }
        });
    }

    private void loadOwnedDevices(){
        ownedDevices = new ArrayList<MdXmDevice>();
        devMonitor = (DeviceController)MonitorRegistry.get("TAG_DEV_MONITOR");
        List<MdXmDevice> ls = devMonitor.getAllDevices();
        MdXmDevice dev;
        for (int i=0;i<ls.size();i++){
            dev = ls.get(i);
            // Only devices with owner type 0 are kept, and all other devices from the monitor are
            // skipped.
            if (dev.getDevInfo().getmOwnerType() == 0){
                ownedDevices.add(ls.get(i));
            }
        }
    }
    private void initViews(){
        setTitleResWithBack(R.string.cloud_buy);
        findViewByIdWithClick(R.id.btn_bar_back);

        deviceList = (ListView)findViewById(R.id.listview);
        deviceAdapter = new DeviceListAdapter(this,ownedDevices);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final MdXmDevice md = ownedDevices.get(position);
                final int cameraId = md.getDevInfo().getmCameraId();
                // An offline device gets a tip right away. An online one must pass the minimum
                // cloud-version feature check before the purchase screen opens.
                if (md.isOnline()) {
                    xmSystem.xmGetInfoManager(cameraId).xmCheckIsValidFeatureVersion(
                            XmVersionFeature.Version_MinCloudIPCVersion6, new OnXmListener<Boolean>() {
                                @Override
                                public void onSuc(Boolean isValid) {
                                    if (!isValid) {
                                        ToastUtil.showTip(BuyCloudListActivity.this, R.string.this_device_does_not_support_this_feature);
                                        return;
                                    }
                                    // Stored before the purchase screen starts, so
                                    // onActivityResult knows which camera to refresh. Each later
                                    // tap that passes the check overwrites it.
                                    pendingCameraId = cameraId;
                                    Intent intent = new Intent(BuyCloudListActivity.this, ActivityCloudStoragePurchase.class);
                                    intent.putExtra("device_camera_id", cameraId);
                                    intent.putExtra("sp_key_cloud_sign", 0);

                                    // Request code 100 is the only one onActivityResult handles.
                                    BuyCloudListActivity.this.startActivityForResult(intent, 100);
                                    applyExitTransition();
                                }

                                @Override
                                public void onErr(XmErrInfo err) {
                                    ToastUtil.showTip(BuyCloudListActivity.this, R.string.connect_timeout);
                                }
                            }

                    );
                }else {
                    ToastUtil.showTip(BuyCloudListActivity.this, R.string.camera_is_not_online);
                }
            }
        });
        showNoCameraTip();
    }
    private void makePublishOrder(final int camerId){
        xmSystem.xmGetInfoManager(camerId).xmMakeSeverPublishOrderToIPC(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(XmCloudeOrderInfo publishedOrder) {
                checkFirstTimeCloud(camerId);
            }

            @Override
            public void onErr(XmErrInfo err) {

            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The refresh runs for request 100 whatever the result code, so it also runs when the user
        // backs out of the purchase screen.
        switch (requestCode) {
            case 100:
                if (pendingCameraId != 0) {
                    refreshCloudInfo(pendingCameraId);
                }
                break;
        }
    }

    private void refreshCloudInfo(final int cameraId) {
        if (cameraId == 0) {
            return;
        }

        // The chain continues only when the refreshed provider id is non-zero. checkCloudProvider
        // then reads the order info again, and it publishes an order only if that second read
        // reports 0.
        xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(XmCloudeOrderInfo info) {
                if (info.getCloud_provider_id() != 0) {
                    checkCloudProvider(cameraId);
                }
            }

            @Override
            public void onErr(XmErrInfo err) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the bar's back button is handled here, and it behaves like the system back key.
        if (v.getId() == R.id.btn_bar_back) {
            onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_cloud_list);
        loadOwnedDevices();
        initViews();
    }

}
