/*
 * Hosts the device-adding wizard. It builds one shared XmBindInfo from the current account, reads
 * the bind request from the intent extras, and swaps step fragments into a single container as
 * stepIndex changes. Fragments reach it through the data-source and navigator interfaces: getData
 * hands out the shared bind info, next and last move stepIndex and the back stack together, cancel
 * unwinds to step 0, and selectWifi ends the flow with a rename dialog. Each fragment goToStep
 * adds is also pushed on the back stack, so pops are counted against stepIndex. A logout event
 * finishes the activity.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceDataSource;
import com.pelrelio.activity.addDevice.AddDeviceNavigator;
import com.pelrelio.activity.addDevice.scan_bind.QRCodeCreateFragment;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.RenameDialog;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.sys.SdkRegistry;

import util.DeviceHelper;
import util.StringUtils;

import logging.Logger;

import listener.LogoutedListener;

public class BindProcessActivity extends BaseActivity implements AddDeviceDataSource, AddDeviceNavigator {
    private static final String TAG = "BindProcessActivityTAG";
    RequestBindBase bindRequest;
    int stepIndex = 0;
    XmBindInfo bindInfo;

    /**
     * Layout holding vFragContainer, the one container that every step replaces.
     */
    private static class IndexLayout {
        public static final int layoutId = R.layout.iot_bind_index_empty;
    }

    /**
     * Registered in onCreate and removed in onDestroy; finish is posted through the inherited
     * handler instead of being called inside the callback.
     */
    private LogoutedListener logoutListener = new LogoutedListener() {
        @Override
        public void onLogouted(String s, String s1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IndexLayout.layoutId);
        Logger.info(TAG, "onCreate");

        // Without a signed-in account there is no user id for the bind info, so the flow closes at
        // once.
        XmAccount acc = SdkRegistry.getInstance().xmGetCurAccount();
        if (acc == null) {
            finish();
            applyEnterTransition();
            return;
        }

        bindInfo = new XmBindInfo();
        // Default port; BindApStartFragment replaces the address and port for its types 1 and 6.
        bindInfo.bindPort = 18002;
        bindInfo.version = 1;
        bindInfo.userId = acc.getmUserId();
        bindInfo.domain = xmSystem.xmGetServerCode();
        bindInfo.mgrIp = xmSystem.xmGetMgrIp();
        bindInfo.mgrIpInt = acc.getmMgrIp();

        bindRequest = new RequestBindBase();
        // The listener is only registered on the path that continues past this check.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        bindRequest.loadFromBundle(getIntent().getExtras());
        xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(logoutListener);
        // stepIndex is still 0 here, so this shows the first screen.
        goToStep(stepIndex);
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy");
        super.onDestroy();
        // Any exception while unregistering is swallowed.
        try{
            xmSystem.xmGetSysEventDistributor().unregisterOnLogoutedListener(logoutListener);
        } catch (Exception e){
        }
    }

    /**
     * Returns the same mutable object each time; fragments write into it, e.g. the AP start
     * fragment sets bindIp and bindPort.
     */
    @Override
    public XmBindInfo getData() {
        return bindInfo;
    }

    /**
     * At step 0 this leaves the activity; otherwise it pops back-stack entries to match the new
     * stepIndex.
     */
    @Override
    public void last() {
        if (stepIndex == 0) {
            finish();
            applyEnterTransition();
            return;
        }
        FragmentManager fmgr = getSupportFragmentManager();
        // this flow goes back from step 2 straight to the first step
        if (bindRequest.bindWay == 1
                && stepIndex == 2) {
            // Two pops undo steps 2 and 1, so the index goes from 2 to 0 and the step-0 screen is
            // on top.
            stepIndex = 0;
            fmgr.popBackStack();
            fmgr.popBackStack();
        } else {
            stepIndex--;
            fmgr.popBackStack();
        }
    }


    /**
     * A combination not listed adds nothing, but commit still runs; e.g. deviceType 3 with bindWay
     * 1 at step 0 shows no new screen, and next would count a step that has no back-stack entry.
     */
    public void goToStep(int step) {
        String tmp = "deviceType:" + bindRequest.deviceType + " bindWay:" + bindRequest.bindWay;
        Logger.info(TAG, tmp);
        DeviceHelper deviceHelper = new DeviceHelper(activityInstance);
        // The SSID is read when the step runs and is passed to the AP start fragments at step 2.
        String connectingSsid = deviceHelper.getSsid();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Logger.infof("BindProcessActivity, goStep, step=%d", step);
        // The first pair animates forward moves, the second pair back-stack pops.
        ft.setCustomAnimations(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left,
                R.anim.anim_slide_in_from_left, R.anim.anim_slide_out_to_right);


        // deviceType 0 uses the Ipc variants at step 2.
        if (bindRequest.deviceType == 0) {
            switch (step) {
                case 0:
                    //选择wifi
                    if (bindRequest.bindWay == 6) {
                        ft.replace(R.id.vFragContainer, new BindApSelect2Fragment(), "BindApSelect");
                        ft.addToBackStack(null);
                    } else {
                        BindWifiSelectFragment selectFragment = new BindWifiSelectFragment();
                        ft.replace(R.id.vFragContainer, selectFragment);
                        ft.addToBackStack(null);
                    }
                    break;
                case 1:
                    if (bindRequest.bindWay == 0) {
                        ft.replace(R.id.vFragContainer, BindIpcSmartConfigStartFragment.newInstance());
                        ft.addToBackStack(null);
                    } else if (bindRequest.bindWay == 1 || bindRequest.bindWay == 16) {
                        ft.replace(R.id.vFragContainer, new BindApSelect2Fragment(), "BindApSelect");
                        ft.addToBackStack(null);
                    } else if (bindRequest.bindWay == 6) {
                        ft.replace(R.id.vFragContainer, new BindApSearchWifiFragment(), "BindApSelect");
                        ft.addToBackStack(null);
                    } else if (bindRequest.bindWay == 3) {
                        ft.replace(R.id.vFragContainer, new QRCodeCreateFragment(), "BindScanQRSelect");
                        ft.addToBackStack(null);
                    }
                    break;
                case 2:
                    //设备绑定
                    if (bindRequest.bindWay == 1 || bindRequest.bindWay == 16) {
                        ft.replace(R.id.vFragContainer, BindIpcApStartFragment.newInstance(connectingSsid, 1));
                        ft.addToBackStack(null);
                    } else if (bindRequest.bindWay == 6) {
                        ft.replace(R.id.vFragContainer, BindIpcApStartFragment.newInstance(connectingSsid, 6));
                        ft.addToBackStack(null);
                    } else if (bindRequest.bindWay == 3) {
                        // Stored on the shared bind info, so later fragments can see it through
                        // getData.
                        bindInfo.setIpc_bind_type(3);
                        ft.replace(R.id.vFragContainer, BindIpcSmartConfigStartFragment.newInstance());
                        ft.addToBackStack(null);
                    }
                    break;
            }

        } else if (bindRequest.deviceType == 1 || bindRequest.deviceType == 2) {
            switch (step) {
                case 0:
                    //选择wifi
                    if (bindRequest.bindWay == 6) {
                        ft.replace(R.id.vFragContainer, new BindApSelect2Fragment(), "BindApSelect");
                        ft.addToBackStack(null);
                    } else {
                        BindWifiSelectFragment selectFragment = new BindWifiSelectFragment();
                        ft.replace(R.id.vFragContainer, selectFragment);
                        ft.addToBackStack(null);
                    }
                    break;
                case 1:
                    if (bindRequest.bindWay == 4) {
                        ft.replace(R.id.vFragContainer, BindSmartConfigStartFragment.createInstance());
                        ft.addToBackStack(null);
                    } else if (bindRequest.bindWay == 1) {
                        ft.replace(R.id.vFragContainer, new BindApSelect2Fragment(), "BindApSelect");
                        ft.addToBackStack(null);
                    } else if (bindRequest.bindWay == 6) {
                        ft.replace(R.id.vFragContainer, new BindApSearchWifiFragment(), "BindApSelect");
                        ft.addToBackStack(null);
                    }
                    break;
                case 2:
                    //设备绑定
                    if (bindRequest.bindWay == 1) {
                        // In BindApStartFragment, type 1 uses the Wi-Fi gateway address and type 6
                        // a fixed address.
                        ft.replace(R.id.vFragContainer, BindApStartFragment.newInstance(connectingSsid, 1));
                        ft.addToBackStack(null);
                    } else if (bindRequest.bindWay == 6) {
                        ft.replace(R.id.vFragContainer, BindApStartFragment.newInstance(connectingSsid, 6));
                        ft.addToBackStack(null);
                    }
                    break;
            }
        } else if (bindRequest.deviceType == 3 || bindRequest.deviceType == 4) {
            switch (step) {
                case 0:
                    if (bindRequest.bindWay == 6) {
                        ft.replace(R.id.vFragContainer, new BindApSelect2Fragment(), "BindBaseStation");
                        ft.addToBackStack(null);
                    }
                    break;
                case 1:
                    if (bindRequest.bindWay == 6) {
                        ft.replace(R.id.vFragContainer, new BindApSearchWifiFragment(), "BindBaseStation");
                        ft.addToBackStack(null);
                    }
                    break;
                case 2:
                    if (bindRequest.bindWay == 6) {
                        ft.replace(R.id.vFragContainer, BindIpcApStartFragment.newInstance(connectingSsid, 6));
                        ft.addToBackStack(null);
                    }
                    break;
            }

        }
        ft.commit();
    }

    @Override
    public boolean isWifiConfigured() {
        return bindRequest.deviceType == 1 || bindRequest.deviceType == 2;
    }

    @Override
    public boolean isDeviceAdded() {
        return bindRequest.bindWay == 0;
    }


    @Override
    public boolean isBindComplete() {
        return bindRequest.deviceType == 0;
    }

    @Override
    public RequestBindBase getBindRequest() {
        return bindRequest;
    }


    /**
     * Past step 2, stepIndex still grows but no case matches, so the screen stays.
     */
    @Override
    public void next() {
        stepIndex += 1;
        goToStep(stepIndex);
    }

    /**
     * Pops one entry for the current screen plus one for each step above 0, e.g. three pops at
     * step 2, then pushes a fresh step-0 screen.
     */
    @Override
    public void cancel() {
        FragmentManager fmgr = getSupportFragmentManager();
        fmgr.popBackStack();
        while (stepIndex > 0) {
            stepIndex -= 1;
            fmgr.popBackStack();
        }
        stepIndex = 0;
        goToStep(0);
    }

    /**
     * System back only acts at step 0, where last finishes the activity; on later steps the press
     * does nothing.
     */
    @Override
    public void onBackPressed() {
        if (stepIndex == 0) {
            last();
        }
    }

    /**
     * Ends the flow: both buttons set result 1 and finish. Confirm renames the device through its
     * camera id first.
     */
    @Override
    public void selectWifi(final String deviceId) {
        final RenameDialog dialog = new RenameDialog(activityInstance, "");
        dialog.setListeners(new DialogCancelListener() {
            @Override
            public void onCancel() {
                setResult(1);
                finish();
                applyEnterTransition();
            }
        }, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                String text = dialog.getInputText();
                // Empty input falls back to deviceId; the next check then skips the rename only
                // when deviceId is also empty.
                if (!StringUtils.isNotEmpty(text)) {
                    text = deviceId;
                }
                if (StringUtils.isNotEmpty(text)) {
                    xmSystem.xmRenameIotDevice(xmSystem.xmGetIotDeviceCameraId(deviceId), text);
                }
                setResult(1);
                finish();
                applyEnterTransition();
            }
        });
        dialog.show();
    }
}
