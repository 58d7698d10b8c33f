/*
 * Scans a pairing QR code with a ZXing camera view and hands the result to a manual bind flow.
 * onCreate builds the view holder, wires the scan delegate and buttons, and starts the camera once
 * the CAMERA permission is held, either at once or from the permission callback. onScanResult
 * accepts only text starting with "p:". It parses the text and picks a request mode and add type
 * from the device type and the first add-type entry. Most paths confirm through a dialog before
 * startBindRequest opens the bind screen. Bind results 1 and 2/101 are passed back as 1 and 101
 * and close this page, while flashOn tracks the flashlight across lifecycle callbacks.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import click.ClickListener;

import navigation.ActivityNavigator;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.XmQRcodeParseInfo;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.qrcode.core.QRCodeView;
import com.pelrelio.widget.qrcode.zxing.ZXingView;

import listener.DeviceActionListener;
import com.pelrelio.widget.dialog.ActionDialogs;

import java.util.List;

import app.puwell.util.log.LogUtil;

/**
 * 扫码配对页面
 */
@Deprecated
public class ScanningQRCodeActivity extends BaseActivity implements QRCodeView.Delegate {

    /**
     * Same ZXing view that viewHolder holds; set in initViews and used for every camera, spotting
     * and flashlight call.
     */
    private QRCodeView qrCodeView;
    Camera camera;
    private String scanResult = "";// 扫码结果
    /**
     * Time of the last Back press that did not exit; starting at 0 means the first press only arms
     * the double-press exit.
     */
    private long lastBackPressTime = 0;
    /**
     * Records whether the flashlight was last turned on; read by the light toggle and onStop, and
     * reset in onRestart.
     */
    private boolean flashOn = false;
    private ScanViews viewHolder;

    /**
     * Add-type list from the last accepted code; it is cleared on create and before each manual
     * path so a list from an earlier scan is not left set.
     */
    public static List<String> addTypeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scanning_qrcode);
        // The layout must be inflated before ScanViews looks its views up in the decor view.
        viewHolder = new ScanViews(getWindow().getDecorView());

        addTypeList = null;
        // initViews sets the scan delegate before checkCameraPermission may start the camera and
        // spotting.
        initViews();

        bindListeners();
        checkCameraPermission();
    }

    /**
     * 扫码成功，不支持的二维码，跳去扫码失败页
     */
    private void openScanFailedPage() {
        // Passes the raw scanned text as Scan_Result so the failed page receives what was read.
        Intent intent = new Intent(this, ScanFailedActivity.class);
        intent.putExtra("Scan_Result", scanResult);
        startActivityForResult(intent, 100);
    }//end of openScanFailedPage()

    /**
     * Turns the flashlight off after delayTimeMs on the shared handler, switches the light label
     * to its open text and clears flashOn; a delay of 0 still queues the work on the handler.
     */
    private void resumeScanDelayed(int delayTimeMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                qrCodeView.closeFlashlight();
                viewHolder.openLightView.setText(R.string.open_camera_light);
                flashOn = false;
            }
        }, delayTimeMs);
    }

    private void handleBackPress() {
        // Double-press exit: the first press records the time, and a second press within 2000 ms
        // finishes. For example, presses at 10000 and 11500 ms give pastTime 1500 and close the
        // page, while a gap of 2500 ms only re-arms.
        long pastTime = System.currentTimeMillis() - lastBackPressTime;
        if (pastTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
        } else {
            LogUtil.warn("ActionsQRScanActivity", "exit application");
            finish();
        }
    }

    private void bindListeners() {
        viewHolder.addWiredView.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The light goes off before leaving for the wired manual bind, which is started
                // with mode 0 and add type 2.
                resumeScanDelayed(0);
                ScanningQRCodeActivity.addTypeList = null;
                RequestBindBase bindRequest = new RequestBindBase(0, 2);
                ActivityNavigator.launchManualBind(activityInstance, bindRequest, new ActivityResultListener() {
                    @Override
                    public void onActivityResultReceived(int requestCode, int backCode, Intent intent) {
                        LogUtil.debug("ActionsQRScanActivity", "requestCode:" + requestCode + ", resultCode:" + backCode);
                        // Result 1 is passed on as 1, and 2 and 101 are both reported as 101; any
                        // other code keeps this page open.
                        switch (backCode) {
                            case 1:
                                setResult(1);
                                finish();
                                applyEnterTransition();
                                break;
                            case 2:
                            case 101:
                                setResult(101);
                                finish();
                                applyEnterTransition();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
        viewHolder.chooseOtherView.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                resumeScanDelayed(0);
                ScanningQRCodeActivity.addTypeList = null;
                RequestBindBase bindRequest = new RequestBindBase(0);
                ActivityNavigator.launchChooseWay(activityInstance, bindRequest, new ActivityResultListener() {
                    @Override
                    public void onActivityResultReceived(int requestCode, int backCode, Intent intent) {
                        LogUtil.debug("ActionsQRScanActivity", "requestCode:" + requestCode + ", resultCode:" + backCode);
                        // Only result 1 closes this page here, and no enter transition is applied
                        // on this path.
                        switch (backCode) {
                            case 1:
                                setResult(1);
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
        viewHolder.lightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debug("flashlightIsOpen", "flashlightIsOpen:" + flashOn);

                // Toggles from the tracked flag rather than from the hardware state.
                if (flashOn) {
                    resumeScanDelayed(0);
                } else {
                    turnOnLightDelayed(0);
                }
            }
        });
    }

    private void initViews() {
        setTitleResWithBack(R.string.scan_title);

        //二维码扫描并获取识别数据
        findViewByIdWithClick(R.id.btn_bar_back);
        qrCodeView = (ZXingView) findViewById(R.id.zxingview);
        qrCodeView.setDelegate(this);
    }

    /**
     * After delayTimeMs turns the flashlight on, switches the label to its close text and sets
     * flashOn.
     */
    private void turnOnLightDelayed(int delayTimeMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                qrCodeView.openFlashlight();
                viewHolder.openLightView.setText(R.string.close_camera_light);
                flashOn = true;
            }
        }, delayTimeMs);
    }

    private void checkCameraPermission() {
        String[] permissions = {Manifest.permission.CAMERA};
        // Request code 100 is matched in onRequestPermissionsResult, which starts the camera once
        // the grant arrives.
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 100);
        } else {
            qrCodeView.startCamera();// 打开预览
            // When already granted, preview starts with zoom 5, spotting begins after 100 ms, and
            // the light follows at 200 ms.
            qrCodeView.setCameraZoom(5);
            qrCodeView.startSpotDelay(100);
            turnOnLightDelayed(200);
        }
    }

    @Override
    public void onOpenCameraError() {
        LogUtil.warn("ActionsQRScanActivity", "open camera error!");
    }

    @Override
    public void onScanResult(String result) {
        LogUtil.debug("ActionsQRScanActivity", "result:" + result);
        // Kept so openScanFailedPage can forward the raw text.
        scanResult = result;

        if (!scanResult.startsWith("p:")) {// 不支持
            openScanFailedPage();
            return;
        }

        XmQRcodeParseInfo codeInfo = XmQRcodeParseInfo.ParseFromString(scanResult);
        addTypeList = codeInfo.getmAddTypeList();
        if (addTypeList != null && addTypeList.isEmpty()) {
            openScanFailedPage();
            return;
        }

        int addtype = 0;
        // Dispatches on device type; "Ts" and unknown types go to the failed page. Each branch
        // reads element 0 of the add type list, so an empty list goes to the failed page above.
        if (codeInfo.getmDeviceType().equals("Tv")) {// 获取设备类型
            // Tv: an "Aw" entry binds at once with add type 2 and no dialog; otherwise "Aa" maps
            // to 1, "Ab" to 6 and anything else keeps 0, confirmed through the dialog first.
            if (codeInfo.getmAddTypeList().get(0).startsWith("Aw")) {
                startBindRequest(0, 2);
            } else {
                if (codeInfo.getmAddTypeList().get(0).startsWith("Aa"))
                    addtype = 1;
                else if (codeInfo.getmAddTypeList().get(0).startsWith("Ab"))
                    addtype = 6;

                // A final copy is needed because addtype is reassigned and the anonymous listener
                // can only capture effectively final values.
                final int addTypeValue = addtype;

                ActionDialogs.show(activityInstance, new DeviceActionListener() {

                    @Override
                    public void next() {
                        startBindRequest(0, addTypeValue);
                    }

                    // Cancelling the dialog starts no bind and leaves this page as it is.
                    @Override
                    public void cancel() {

                    }

                });
            }

        } else if (codeInfo.getmDeviceType().equals("Ts")) {

            openScanFailedPage();

        } else if (codeInfo.getmDeviceType().equals("Tl")) {
            // Tl: add type 1 for an "Aa" entry, else 0; confirmed binds go out as type 3, which
            // startBindRequest maps to mode 1.
            int addtypevalue = 0;
            if (codeInfo.getmAddTypeList().get(0).startsWith("Aa"))
                addtypevalue = 1;
            final int autypeValue = addtypevalue;

            ActionDialogs.show(activityInstance, new DeviceActionListener() {
                @Override
                public void next() {
                    startBindRequest(3,
                            autypeValue);
                }

                @Override
                public void cancel() {

                }
            });
        } else if (codeInfo.getmDeviceType().equals("Tp")) {
            // Tp: same add-type rule as Tl, sent as type 1, which maps to mode 2.
            int addtypevalue = 0;
            if (codeInfo.getmAddTypeList().get(0).startsWith("Aa"))
                addtypevalue = 1;

            final int addTypeValue = addtypevalue;
            ActionDialogs.show(activityInstance, new DeviceActionListener() {
                @Override
                public void next() {
                    startBindRequest(
                            1, addTypeValue);
                }

                @Override
                public void cancel() {

                }
            });
        } else
            openScanFailedPage();
    }


    /**
     * Maps the scan's type to a request mode (3 to 1, 1 to 2, 0 to 0, anything else -1) and opens
     * manual bind with it. For example, a Tp code with "Aa" arrives as (1, 1) and is sent as mode
     * 2 with add type 1.
     */
    public void startBindRequest(int type, int addType) {

        // 将设备类型映射为绑定请求模式
        int requestMode = -1;

        if (type == 3) {
            requestMode = 1;
        } else if (type == 1) {
            requestMode = 2;
        } else if (type == 0)
            requestMode = 0;

        RequestBindBase base = new RequestBindBase(requestMode, addType);
        ActivityNavigator.launchManualBind(activityInstance, base, new ActivityResultListener() {
            @Override
            public void onActivityResultReceived(int requestCode, int backCode, Intent intent) {
                LogUtil.debug("ActionsQRScanActivity", "requestCode:" + requestCode + ", resultCode:" + backCode);

                // Same mapping as the wired button: 1 stays 1, 2 and 101 become 101, and any other
                // code leaves the page open.
                switch (backCode) {
                    case 1:
                        setResult(1);
                        finish();
                        applyEnterTransition();
                        break;
                    case 101:
                    case 2:
                        setResult(101);
                        finish();
                        applyEnterTransition();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The bar back button goes through onBackPressed, not through the double-press check used
        // for the hardware key.
        if (v.getId() == R.id.btn_bar_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (qrCodeView != null) {
            // The camera is stopped before the view is destroyed.
            qrCodeView.stopCamera();
            qrCodeView.destroy();
        }
        if (camera != null)
            camera.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Hardware Back is consumed here and routed to the double-press exit instead of
            // closing at once.
            case KeyEvent.KEYCODE_BACK:
                handleBackPress();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // A denial, or an empty result from a cancelled request, closes the page because
            // scanning needs the camera.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            } else {
                // This path starts preview and spotting like checkCameraPermission but sets no
                // zoom.
                qrCodeView.startCamera();// 打开预览
                qrCodeView.startSpotDelay(100);
                turnOnLightDelayed(200);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        // The flag is cleared because onStop turned the light off; the camera and spotting resume
        // here, and onStart also resumes the camera.
        flashOn = false;
        if (qrCodeView != null) {
            qrCodeView.resumeCamera();
            qrCodeView.startSpotDelay(100);
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        if (qrCodeView != null)
            qrCodeView.resumeCamera();
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (qrCodeView != null) {
            qrCodeView.stopCamera();
            // A lit flashlight is switched off when the page stops, through the handler after
            // stopCamera.
            if (flashOn) {
                resumeScanDelayed(0);
            }
        }
        super.onStop();
    }

    /**
     * Holds views looked up once from the decor view; the click listeners and the light label use
     * its fields.
     */
    private class ScanViews {
        private ImageButton backButton;
        private FrameLayout rightContainer;
        private AutoFitTextView nextTitleView;
        private AutoFitTextView titleView;
        private ZXingView zxingView;
        private LinearLayout lightLayout;
        private TextView openLightView;
        private TextView addWiredView;
        private TextView chooseOtherView;

        public ScanViews(View decorView) {
            zxingView = (ZXingView) decorView.findViewById(R.id.zxingview);
            backButton = (ImageButton) decorView.findViewById(R.id.btn_bar_back);
            rightContainer = (FrameLayout) decorView.findViewById(R.id.tv_bar_right_container);
            nextTitleView = (AutoFitTextView) decorView.findViewById(R.id.btn_common_title_next);
            titleView = (AutoFitTextView) decorView.findViewById(R.id.tv_bar_title);
            addWiredView = (TextView) decorView.findViewById(R.id.vAddWired);
            chooseOtherView = (TextView) decorView.findViewById(R.id.vChooseOther);
            lightLayout = (LinearLayout) decorView.findViewById(R.id.ll_light);
            openLightView = (TextView) decorView.findViewById(R.id.tv_openlight);
        }
    }

}
