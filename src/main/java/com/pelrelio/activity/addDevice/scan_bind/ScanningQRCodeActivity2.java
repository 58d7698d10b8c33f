/*
 * Shows a camera QR scan screen and routes each scanned code into a device binding flow, with
 * buttons for wired or other ways of adding a device. onCreate builds a RequestBindBase from the
 * intent extras, and its commonIntReserve value later decides what the "choose other" button does.
 * Scan results arrive in the SnapshotCallback built in initViews. That callback parses the text,
 * maps the device type and the first add-type entry to bind arguments, and either calls goBind or
 * bindDevice or opens the scan-failed screen. A light sensor takes a few readings once and may
 * switch the flashlight on, and the flashlight label is kept in step through callbacks from
 * CaptureFragment.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.XmQRcodeParseInfo;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.lib_zxing.fragment.CaptureFragment;
import com.pelrelio.widget.qrcode.zxing.ZXingView;

import java.util.ArrayList;
import java.util.List;

import navigation.ActivityNavigator;
import util.ToastUtil;
import click.ClickListener;
import logging.Logger;
import app.snapshot.SnapshotCallback;
import com.pelrelio.widget.dialog.ActionDialogs;
import listener.DeviceActionListener;

/**
 * Activity whose result codes (1, 3 or 101) are set from the results of the bind screens it
 * launches, and which finishes once one of them succeeds.
 */
public class ScanningQRCodeActivity2 extends BaseActivity {
    private ScanViews scanViews;
    CaptureFragment captureFragment;
    /**
     * Last decoded QR text; showScanFailedPage sends it to the failure screen, so it holds the
     * text of the scan that failed.
     */
    private String scanResult = "";
    /**
     * Written only by the light callbacks posted to the handler, so it tracks the state
     * CaptureFragment reports rather than the last button press.
     */
    boolean flashLightIsOpen = false;
    RequestBindBase requestBind;
    /**
     * Static, so it outlives this activity. It is reset to null on create and before each manual
     * route, and filled from the parsed QR code on a scan.
     */
    public static List<String> addTypeList;
    SensorManager sensorManager;
    SensorEventListener listener;
    Sensor lightSensor;
    /**
     * Order matters here: requestBind must be set up before initViews, because initViews reads
     * commonIntReserve to pick the "choose other" handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_code2);
        requestBind = new RequestBindBase();
        // With no extras the request is marked with reserve 1; addWired then forces deviceType 0
        // for it.
        if(getIntent().getExtras()==null){
            requestBind.setCommonIntReserve(1);
        }else{
            requestBind.loadFromBundle(getIntent().getExtras());
            // A loaded request with deviceType 5 gets reserve 2, which makes "choose other" open
            // the 16-character input dialog instead of the choose-way screen. Any other loaded
            // request keeps whatever reserve the bundle gave it.
            if(requestBind.deviceType==5){
                requestBind.setCommonIntReserve(2);
            }
        }
        scanViews = new ScanViews(getWindow().getDecorView());
        addTypeList = null;
        initTitleBar();
        initViews();
    }

    /**
     * Holds the views looked up once from the decor view, so handlers reach them without repeating
     * findViewById.
     */
    private class ScanViews {
        private ZXingView zxingView;
        private ImageButton backButton;
        private FrameLayout rightContainer;
        private AutoFitTextView nextTitle;
        private AutoFitTextView titleView;
        private TextView addWiredView;
        private TextView chooseOtherView;
        private LinearLayout lightLayout;
        private TextView openLightView;

        public ScanViews(View root) {
            zxingView = ((ZXingView) root.findViewById(R.id.zxingview));
            backButton = ((ImageButton) root.findViewById(R.id.btn_bar_back));
            rightContainer = ((FrameLayout) root.findViewById(R.id.tv_bar_right_container));
            nextTitle = ((AutoFitTextView) root.findViewById(R.id.btn_common_title_next));
            titleView = ((AutoFitTextView) root.findViewById(R.id.tv_bar_title));
            addWiredView = ((TextView) root.findViewById(R.id.vAddWired));
            chooseOtherView = ((TextView) root.findViewById(R.id.vChooseOther));
            lightLayout=((LinearLayout) root.findViewById(R.id.ll_light));
            openLightView=((TextView) root.findViewById(R.id.tv_openlight));
        }
    }

    /**
     * Both flashlight helpers rely on captureFragment, which exists only after initViews has run.
     */
    private void turnOnFlashlight() {
        captureFragment.openFlashlight();
    }

    private void turnOffFlashlight() {
        captureFragment.closeFlashlight();
    }

    /**
     * Stores the derived UUID in the shared requestBind and opens the 4G bind screen. Result 1 or
     * 3 from that screen is passed on as this activity's own result, and the activity then
     * finishes; any other result leaves the scanner open.
     */
    private void bindDevice(String deviceUuid) {
        requestBind.setCommonStrReserve(deviceUuid);
        ActivityNavigator.launch4GBind(activityInstance, requestBind, new ActivityResultListener() {
            @Override
            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                if (resultCode == 1) {
                    setResult(1);
                    finish();
                }
                if (resultCode == 3) {
                    setResult(3);
                    finish();
                }
            }
        });
    }

    /**
     * Wires every button, the scan callback, the capture fragment, the flashlight callbacks and
     * the one-shot light sensor check.
     */
    private void initViews() {
        scanViews.backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View view) {
                onBackPressed();
            }
        });
        scanViews.addWiredView.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View view) {
                turnOffFlashlight();
                addTypeList = null;
                // Reuses the activity's requestBind, so the deviceType and bindWay changes made
                // here stay in it if the user comes back.
                if(requestBind.commonIntReserve==1){
                    requestBind.deviceType=0;
                }
                requestBind.bindWay=2;
                ActivityNavigator.launchManualBind(activityInstance, requestBind, new ActivityResultListener() {
                    @Override
                    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                        Logger.d("ScanningQRCodeTAG", "requestCode:" + requestCode + ", resultCode:" + resultCode);
                        // The manual bind screen reports 1 as success. Both 2 and 101 are passed
                        // back as 101.
                        if (resultCode == 1) {
                            setResult(1);
                            finish();
                            applyEnterTransition();
                            return;
                        }
                        if (resultCode == 2) {
                            setResult(101);
                            finish();
                            applyEnterTransition();
                            return;
                        }
                        if(resultCode==101){
                            setResult(101);
                            finish();
                            applyEnterTransition();
                        }
                    }
                });
            }
        });
        // The handler is chosen once, at setup. Changing commonIntReserve later does not swap it.
        if(requestBind.commonIntReserve==2) {
            scanViews.chooseOtherView.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View view) {
                    addTypeList = null;
                    showMacInputDialog();
                }
            });
        }else{
            scanViews.chooseOtherView.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View view) {
                    turnOffFlashlight();
                    addTypeList = null;
                    // A fresh request built with 0 shadows the field, so this route does not carry
                    // over the intent data.
                    RequestBindBase requestBind=new RequestBindBase(0);
                    Logger.i("ScanningQRCodeActivity2 vChooseOther request");
                    ActivityNavigator.launchChooseWay(activityInstance, requestBind, new ActivityResultListener() {
                        @Override
                        public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                            Logger.i("ScanningQRCodeActivity2 vChooseOther requestCode:"+requestCode+", resultCode:"+resultCode);
                            if(resultCode==1){
                                setResult(1);
                                finish();
                            }
                        }
                    });
                }
            });
        }

        scanViews.lightLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
              Logger.d("flashlightIsOpen","flashlightIsOpen:"+flashLightIsOpen);
                // Only asks the fragment to toggle; the label and flag change later, when
                // onLightOn or onLightOff fires.
                if(flashLightIsOpen==true){
                    turnOffFlashlight();
                }else{
                    turnOnFlashlight();
                }
            }
        });

         // Decision path for a decoded QR code. Text without the "p:" prefix fails at once. After
         // parsing, an empty add-type list fails unless the type is "T4". "Ts" fails; "Tl" and
         // "Tp" ask for confirmation and then call goBind with 3 or 1; "T4" goes to bindDevice;
         // any other type besides "Tv" fails. "Tv" falls through to the add-type mapping at the
         // bottom.
         final SnapshotCallback analyzeCallback = new SnapshotCallback() {
            @Override
            public void onCaptured(Bitmap bitmap, String content) {
                Logger.d("AnalyzeCallback","result:"+content);
                scanResult=content;
                if(!content.startsWith("p:")){
                    showScanFailed();
                    return;
                }
                XmQRcodeParseInfo qRcodeParseInfo=XmQRcodeParseInfo.ParseFromString(content);
                addTypeList = qRcodeParseInfo.getmAddTypeList();
                if (addTypeList.isEmpty() && !qRcodeParseInfo.getmDeviceType().equals("T4")) {
                    showScanFailed();
                    return;
                }
                if (!qRcodeParseInfo.getmDeviceType().equals("Tv")) {
                    if (qRcodeParseInfo.getmDeviceType().equals("Ts")) {
                        showScanFailed();
                        return;
                    } else if (qRcodeParseInfo.getmDeviceType().equals("Tl")) {
                        // An add-type starting with "Aa" gives bindWay 1, anything else gives 4.
                        // For example, "Tl" with first entry "Aa..." ends in goBind(3,1), which
                        // builds a request with camera type 1 and bind way 1.
                        final int bindType;
                        if(qRcodeParseInfo.getmAddTypeList().get(0).startsWith("Aa")){
                            bindType = 1;
                        }else{
                            bindType = 4;
                        }
                        // Empty cancel handler: unlike the "Tv" path, the preview is not restarted
                        // here.
                        ActionDialogs.show(activityInstance, new DeviceActionListener() {
                            public void cancel() {
                            }

                            public void next() {
                                goBind(3,bindType);
                            }
                        });
                        return;
                    } else {
                        if (qRcodeParseInfo.getmDeviceType().equals("Tp")) {
                            final int bindType;
                            if(qRcodeParseInfo.getmAddTypeList().get(0).startsWith("Aa")){
                                bindType = 1;
                            }else{
                                bindType = 4;
                            }
                            ActionDialogs.show(activityInstance, new DeviceActionListener() {
                                public void cancel() {
                                }
                                public void next() {
                                    goBind(1,bindType);
                                }

                            });
                            return;
                        } else {
                            if (qRcodeParseInfo.getmDeviceType().equals("T4")) {
                                Logger.d("4G","DeviceType:"+qRcodeParseInfo.getmDeviceType()+", model:"+qRcodeParseInfo.getmDeviceModel());
                                // A UUID is derived only when the model starts with "N", using the
                                // text after that "N". An empty result, or any other model, just
                                // returns with no failure page.
                                if(qRcodeParseInfo.getmDeviceModel().startsWith("N")){
                                    String _4GUUID = xmSystem.XmAnalysis4GUuid(qRcodeParseInfo.getmDeviceModel().substring(1)).toUpperCase();
                                    if(!TextUtils.isEmpty(_4GUUID))
                                         bindDevice(_4GUUID);
                                }
                                return;
                            }
                            showScanFailed();
                            return;
                        }
                    }
                }
                final int bindType;
                // The first add-type entry picks the bind way: "Aw" goes straight to goBind(0,2)
                // without a dialog, "Aa" gives 1, "Ab" gives 6, and anything else gives 0.
                if(qRcodeParseInfo.getmAddTypeList().get(0).startsWith("Aw")){
                    goBind(0,2);
                    return;
                }else if(qRcodeParseInfo.getmAddTypeList().get(0).startsWith("Aa")){
                    bindType = 1;
                }else if(qRcodeParseInfo.getmAddTypeList().get(0).startsWith("Ab")){
                    bindType = 6;
                }else{
                    bindType = 0;
                }
                ActionDialogs.show(activityInstance, new DeviceActionListener() {
                    @Override
                    public void cancel() {
                        // Cancelling restarts the camera preview so that scanning can go on.
                        captureFragment.restartPreview();
                    }

                    @Override
                    public void next() {
                        Logger.d("goBind", "=====goBind=====");
                        goBind(0,bindType);
                    }
                });
            }

            @Override
            public void onCaptureFailed() {
                Logger.d("AnalyzeCallback","onAnalyzeFailed");
                showScanFailed();
            }
        };

        // The fragment is created and given its callbacks here, and the replace transaction puts
        // it into the container.
        captureFragment = new CaptureFragment();
        captureFragment.setAnalyzeCallback(analyzeCallback);
        /*
         * 替换我们的扫描控件
         */
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_zxing_container, captureFragment).commit();

        captureFragment.setCameraInitCallback(new CaptureFragment.CameraInitCallback() {
            @Override
            public void onInitError(Exception e) {
                Logger.d("CameraInitCallBack","Exception");
            }
        });

        // The light callbacks post to the handler so the label text and flag are changed through
        // it, not directly in the callback.
        captureFragment.setLightCallback(new CaptureFragment.LightCallback() {
            @Override
            public void onLightOn() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scanViews.openLightView.setText(R.string.close_camera_light);
                        flashLightIsOpen = true ;
                    }
                });
            }

            @Override
            public void onLightOff() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scanViews.openLightView.setText(R.string.open_camera_light);
                        flashLightIsOpen = false ;
                    }
                });
            }

        });

        // The sensor may be missing, in which case lightSensor is null and no listener is
        // registered.
        sensorManager=(SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
        lightSensor=sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        listener= new SensorEventListener() {
            // Samples kept by this listener instance. Because only two are ever stored, the
            // average divides by 2.
            List<Float> lights = new ArrayList<Float>();
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            public void onSensorChanged(SensorEvent event) {
                  Logger.d("SensorEventListener","onSensorChanged:"+event.values[0]);
                  float currentValue = event.values[0];
                  /**
                   * 取前两次的数据求平均值，判断亮度
                   */
                  if(lights.size() >= 2) {
                      // The first two events only fill the list. The third event averages them and
                      // ignores its own value; for example, readings of 60 and 90 give 75, which
                      // is below 80, so the flashlight turns on.
                      float adv = 0;
                      for (Float f : lights) {
                          adv += f;
                      }
                      adv = adv / 2;
                      Logger.d("SensorEventListener", "adv:" + adv);
                      if(adv < 80){
                          captureFragment.openFlashlight();
                      }
                      // The listener unregisters itself after one decision, so brightness is
                      // checked only once per screen creation.
                      sensorManager.unregisterListener(this);
                  }else{
                       lights.add(currentValue);
                  }
            }
        };
        if(lightSensor!=null) {
            sensorManager.registerListener(listener,lightSensor,SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    /**
     * Stops sensor updates when the screen is no longer visible. Registration happens only in
     * initViews, so the check does not restart when the activity comes back.
     */
    @Override
    protected void onStop() {
        if(sensorManager!=null&&listener!=null){
            sensorManager.unregisterListener(listener);
        }
        super.onStop();
    }

    private void initTitleBar() {
        setTitleResWithBack(R.string.scan_title);
        findViewByIdWithClick(R.id.btn_bar_back);
        requestBind.toString();
    }

    /**
     * Asks the user for a 16-character value. On confirm it is uppercased, converted to a UUID and
     * bound via bindDevice; any other length, or an empty conversion result, shows a hint toast
     * and leaves the dialog open.
     */
    private void showMacInputDialog() {
        final  PwInfoDialog macDialog =  new PwInfoDialog(this);
        macDialog.setTitle(R.string.input_camera_mac);
        macDialog.showInput(true, this.activityInstance.getResources().getString(R.string.input_camera_mac), 16, false, null, null);
        macDialog.setPositiveButton(R.string.confirm, new DialogConfirmListener() {

            @Override
            public void onConfirm() {
                String Mac = macDialog.getInputText().toUpperCase();
                if (Mac.length() == 16) {
                    String deviceid= xmSystem.XmAnalysis4GUuid(Mac);
                    if(!TextUtils.isEmpty(deviceid)){
                        final String deviceUuid = deviceid.toUpperCase();
                        bindDevice(deviceUuid);
                        return;
                    }
                }
                ToastUtil.showToast(ScanningQRCodeActivity2.this, R.string.str_input_hint);
            }
        });

        macDialog.setNegativeButton(R.string.cancel, new DialogCancelListener() {

            @Override
            public void onCancel() {
                macDialog.dismiss();
            }
        });

        // The dialog is shown through runOnUiThread so that showing it happens on the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                macDialog.show();
            }
        });
    }

    private void showScanFailed() {
        showScanFailedPage("");
    }

    /**
     * Opens the failure screen with request code 100, passing the last scanned text and the given
     * app name. showScanFailed always passes an empty app name.
     */
    private void showScanFailedPage(String appname) {
        Intent intent=new Intent(this,ScanFailedActivity.class);
        intent.putExtra("Scan_Result",scanResult);
        intent.putExtra("appname",appname);
        startActivityForResult(intent,100);
    }

    /**
     * Maps the scan-side camera type to the request's type: 3 gives 1, 1 gives 2, 0 gives 0, and
     * any other value gives -1. It then opens manual bind with a new request, not the activity's
     * requestBind.
     */
    public void goBind(int splitCameraType,int bindWay) {
        int bindCameraType;
        if (splitCameraType == 3)
            bindCameraType = 1;
        else if (splitCameraType == 1) {
            bindCameraType = 2;
        }else if(splitCameraType==0){
            bindCameraType = 0;
        }else {
            bindCameraType = -1;
        }
        RequestBindBase requestBind=new RequestBindBase(bindCameraType,bindWay);
        Logger.i("goBind, goBindManual");
        ActivityNavigator.launchManualBind(activityInstance, requestBind, new ActivityResultListener() {
            @Override
            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                Logger.d("ScanningQRCodeTAG", "requestCode:" + requestCode + ", resultCode:" + resultCode);
                if (resultCode == 1) {
                    setResult(1);
                    finish();
                    applyEnterTransition();
                }
                // Results 2 and 101 are both reported upward as 101, matching the addWired
                // handler.
                if (resultCode == 101 || resultCode == 2) {
                    setResult(101);
                    finish();
                    applyEnterTransition();
                }
            }
        });
    }
}
