/*
 * Lets the user choose where a camera records: TF card (mode 0), cloud (1) or both (3), with mode
 * 2 shown as TF. On creation it reads the camera id and current mode, works out which options the
 * device supports, and builds the list once that is known. Separately, it fetches the cloud order
 * to decide whether cloud modes may be picked. Taps only change currentMode and redraw. The Done
 * button saves currentMode, sometimes after a confirmation dialog, and returns it to the caller on
 * success.
 */
package com.pelrelio.activity.device.setting_store_location;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmVersionFeatureIndependent;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import feature.CloudFeatureUtils;

import app.device.DeviceController;
import app.device.MonitorRegistry;
import app.device.XmDeviceMonitor;

import java.util.ArrayList;
import java.util.List;

import util.ToastUtil;

import click.ClickListener;

import logging.Logger;

import recycler.RecyclerSetup;

public class DeviceStorageLocationSettingActivity extends BaseActivity {
    StorageSettingViews views;
    AdapterStoreItem adapter;
    private int cameraId;
    /**
     * Mode the screen opened with; compared on Done to decide whether to warn about switching back
     * to TF only.
     */
    private int initialMode;
    /**
     * Mode currently checked in the list, changed only through selectMode; this is the value Done
     * saves.
     */
    private int currentMode;
    /**
     * Set by the cloud order fetch; false until it succeeds, so cloud choices are refused while
     * the fetch is pending or after it fails.
     */
    private boolean hasCloud = false;

    private static class StorageSettingViews {
        private RelativeLayout titleLayout;
        private ImageButton leftButton;
        private AutoFitTextView middleText;
        private TextView rightText;
        private RecyclerView listView;

        public StorageSettingViews(View v) {
            titleLayout = (RelativeLayout) v.findViewById(R.id.vTitle);
            leftButton = (ImageButton) v.findViewById(R.id.vLeft);
            middleText = (AutoFitTextView) v.findViewById(R.id.vMiddle);
            rightText = (TextView) v.findViewById(R.id.vRight);
            listView = (RecyclerView) v.findViewById(R.id.vList);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_storage_location_setting);
        views = new StorageSettingViews(getWindow().getDecorView());
        // Missing extras default to camera 0 and mode 0 (TF).
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        // Both start from the incoming mode, so an untouched screen saves the same value back.
        initialMode = currentMode = getIntent().getIntExtra("mode", 0);
        setTexts();
        bindListeners();
        // The monitor must be registered under this key before the screen opens; without it the
        // device type cannot be read and the screen throws.
        DeviceController controllerLocal = (DeviceController) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (controllerLocal == null) {
            throw new NullPointerException("Monitor can not be null.");
        }
        // The option list is built from this call, directly or from an async callback, so until
        // then the list is empty and adapter is null.
        checkDeviceCapability(controllerLocal.getDeviceByCameraId(cameraId));
        loadCloudOrder();
    }

    /**
     * Any nonzero provider id counts as an active cloud service; an error is treated as none.
     */
    private void loadCloudOrder() {
        showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onSuc(XmCloudeOrderInfo xmCloudeOrderInfo) {
                DeviceStorageLocationSettingActivity.this.closeLoading();
                xmCloudeOrderInfo.getCloud_provider_id();
                xmCloudeOrderInfo.getOrder_end_time();
                xmCloudeOrderInfo.getOrder_end_time();
                xmCloudeOrderInfo.getStorage_mode();
                xmCloudeOrderInfo.getUser_id();
                xmCloudeOrderInfo.getDevice_id();

                int cidx = DeviceStorageLocationSettingActivity.this.cameraId;
                if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
                    hasCloud = true;
                } else {
                    hasCloud = false;
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                DeviceStorageLocationSettingActivity.this.closeLoading();
                hasCloud = false;
            }
        });
    }

    /**
     * Chooses which options to list, and needs a non-null device because its info is read at once.
     * Low-power devices get all three without a query; others are judged from the camera version
     * string. Example: a version passing supportsTfAndCloud gets TF, cloud and TF/cloud; one only
     * reaching FEATURE_CLOUD gets TF and cloud; anything else, or a failed query, gets TF alone.
     */
    private void checkDeviceCapability(MdXmDevice device) {
        if (device.getDevInfo().isLowPowerDevice()){
            setupAdapter(true,true);
            return;
        }
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersionParall(new OnXmListener<String>() {
            @Override
            public void onSuc(String s) {
                if (CloudFeatureUtils.supportsTfAndCloud(s)) {
                    setupAdapter(true, true);
                } else {
                    if (CloudFeatureUtils.isVersionAtLeast(CloudFeatureUtils.FEATURE_CLOUD, s)) {
                        setupAdapter(true, false);
                    } else {
                        setupAdapter(false, false);
                    }
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                xmErrInfo.toString();
                setupAdapter(false, false);
            }
        });
    }

    private void bindListeners() {
        views.leftButton.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Back goes through onBackPressed, so nothing is saved and no result is set here.
                DeviceStorageLocationSettingActivity.this.onBackPressed();
            }
        });
        views.rightText.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                XmDeviceMonitor monitor = (XmDeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
                // If the monitor or device cannot be found, the feature check is skipped and the
                // mode is saved without a warning.
                if(monitor == null){
                    saveMode(currentMode);
                    return;
                }
                MdXmDevice device = monitor.getDeviceByCameraId(cameraId);
                if(device == null){
                    saveMode(currentMode);
                    return;
                }
                String mDevPara = device.getDevInfo().getmDevPara();
                // Only devices lacking this feature get the warning, and only when moving from a
                // non-zero initial mode to mode 0. For example, initial 1 with current 0 shows the
                // dialog, while initial 0 with current 1 saves at once. Initial 2 also counts as
                // non-zero here.
                if (!SdkRegistry.getInstance().xmGetInfoManager(cameraId).xmCheckVersionFeatureIndependent(XmVersionFeatureIndependent.VFI_SUPPORT_ALARM_INDEX, mDevPara)) {
                    if (currentMode == 0 && initialMode != 0) {
                        PwInfoDialog infoDialog = new PwInfoDialog(activityInstance);
                        // With no cancel button, confirming is the only path that saves from this
                        // dialog.
                        infoDialog.hideCancelButton();
                        infoDialog.setContentText(R.string.tip_store_loc_change);
                        infoDialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
                            @Override
                            public void onConfirm() {
                                saveMode(currentMode);
                            }
                        });
                        infoDialog.show();
                    } else {
                        saveMode(currentMode);
                    }
                } else {
                    saveMode(currentMode);
                }
            }
        });
    }

    /**
     * Builds rows in the order TF, cloud, TF/cloud; TF is always present, and TF/cloud needs both
     * flags, so showTf2CloudOption alone adds nothing.
     */
    private List<StoreLocationOption> buildOptions(boolean showCloudOption, boolean showTf2CloudOption) {
        List<StoreLocationOption> options = new ArrayList<>();
        Resources res = getResources();
        options.add(new StoreLocationOption(0, res.getString(R.string.dev_record_storagelocation_tf)));
        if (showCloudOption) {
            options.add(new StoreLocationOption(1, res.getString(R.string.dev_record_storagelocation_cloud)));
            if (showTf2CloudOption) {
                options.add(new StoreLocationOption(3, res.getString(R.string.dev_record_storagelocation_tf) + "/" + res.getString(R.string.dev_record_storagelocation_cloud)));
            }
        }
        return options;
    }

    /**
     * Builds the list on the main thread, as it can be reached from SDK callbacks; each call
     * creates a new adapter and adds another divider decoration to the list.
     */
    private void setupAdapter(boolean showCloudOption, boolean showTf2CloudOption) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<StoreLocationOption> options = buildOptions(showCloudOption, showTf2CloudOption);
                adapter = new AdapterStoreItem(options) {
                    @Override
                    public void convert(ViewHolderStoreItem vh, final StoreLocationOption item) {
                        vh.textView.setText(item.label);
                        // mode 2 is marked on the TF card option
                        if ((currentMode == 2 ? 0 : currentMode) == item.mode) {
                            vh.imageView.setVisibility(View.VISIBLE);
                        } else {
                            vh.imageView.setVisibility(View.INVISIBLE);
                        }
                        vh.allLayout.setOnClickListener(new ClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                // Tapping the already checked row does nothing; with mode 2,
                                // tapping TF still selects 0 because 2 differs from 0.
                                if (currentMode != item.mode) {
                                    if (item.mode == 0) {
                                        selectMode(0);
                                    } else if (item.mode == 1) {
                                        // Cloud modes need hasCloud; otherwise only a tip is shown
                                        // and currentMode stays as it was.
                                        if (hasCloud) {
                                            selectMode(1);
                                        } else {
                                            ToastUtil.showTip(DeviceStorageLocationSettingActivity.this, R.string.dev_not_buy_cloud);
                                        }
                                    } else if (item.mode == 3) {
                                        if (hasCloud) {
                                            selectMode(3);
                                        } else {
                                            ToastUtil.showTip(DeviceStorageLocationSettingActivity.this, R.string.dev_not_buy_cloud);
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    protected ViewHolderStoreItem onCreateDefViewHolder(ViewGroup parent, int viewType) {

                        // Inflated against the parent without attaching, so the RecyclerView
                        // applies layout params and adds the row itself.
                        View view = DeviceStorageLocationSettingActivity.this.getLayoutInflater().inflate(ViewHolderStoreItem.LAYOUT_ID, parent, false);
                        return new ViewHolderStoreItem(view);
                    }
                };
                RecyclerSetup.setup(activityInstance, views.listView, adapter);
                views.listView.addItemDecoration(new CustomDividerItemDecoration(activityInstance, 1));
                // Redraws the check mark for the incoming mode now that an adapter exists.
                DeviceStorageLocationSettingActivity.this.selectMode(currentMode);
            }
        });
    }

    private void setTexts() {
        views.middleText.setText(R.string.dev_record_storagelocation);
        views.rightText.setText(R.string.done);
    }

    /**
     * Requires adapter to be set; the whole list is rebound, so each row's check mark is
     * recomputed from currentMode.
     */
    private void selectMode(int type) {
        currentMode = type;
        adapter.notifyDataSetChanged();
    }

    /**
     * On success it returns result code 5 with the saved mode under "mode" and leaves through
     * onBackPressed; on failure it shows a toast and the screen stays open.
     */
    private void saveMode(final int mode) {
        showLoading();
        XmRecordStorageLocation storageLocation = new XmRecordStorageLocation();
        storageLocation.setMode(mode);
        xmSystem.xmGetInfoManager(cameraId).xmSetRecordStorageLocation(storageLocation, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                closeLoading();
                ToastUtil.show(DeviceStorageLocationSettingActivity.this, R.string.set_fail);
                Logger.debug("AAAAA", "onErr  xmSetRecordStorageLocation:" + cameraId);
            }

            @Override
            public void onSuc() {
                closeLoading();
                Intent intent = new Intent();
                intent.putExtra("mode", mode);
                setResult(5,intent);
                onBackPressed();
                Logger.debug("AAAAA", "onSuc  xmSetRecordStorageLocation:" + cameraId);
            }
        });
    }
}
