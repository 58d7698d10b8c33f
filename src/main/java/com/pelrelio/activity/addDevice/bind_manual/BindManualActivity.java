/*
 * Shows one manual binding step: it builds a bind request from the intent extras, fills the title,
 * guide image, description and detail link from a hint chosen by the request's device type and
 * bind way, then on Next opens a follow-up screen picked by those same two values. Each follow-up
 * screen reports back through an ActivityResultListener, and certain result codes make this page
 * set result 1 and finish. A logout listener is registered in onCreate and removed in onDestroy.
 * It closes the page through the back action. For device type 5 with a bind way other than 2, the
 * camera permission is checked before the scan-choice screen opens.
 */
package com.pelrelio.activity.addDevice.bind_manual;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.CloudIndexUtil;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.button.CommonButton;

import drawable.DeviceItem;

import result.ResultCode;

import click.ClickListener;

import navigation.ActivityNavigator;

import listener.LogoutedListener;

/**
 * 显示Manual需要显示的图片和文字
 */
public class BindManualActivity extends BaseActivity {
    private final String logTag = "PwLog";
    LayoutViews views;

    /**
     * Holds the views looked up once from the root. layoutId must already be set as the content
     * view before the constructor runs, because every field is filled by findViewById on that
     * root.
     */
    private static class LayoutViews {
        public static final int layoutId = R.layout.iot_bind_manual;
        private CommonButton nextButton;
        private RelativeLayout titleLayout;
        private ImageButton leftButton;
        private AutoFitTextView middleText;
        private ImageView manualImage;
        private TextView manualText;
        private TextView detailText;
        private LinearLayout manualImgLayout;
        private TextView tip5gText;
        private TextView goSettingText;
        /**
         * A missing id leaves its field null, and refreshUi or setClickListeners would then fail
         * when they use it.
         */
        public LayoutViews(View root) {
            titleLayout = root.findViewById(R.id.vTitle);
            leftButton = root.findViewById(R.id.vLeft);
            middleText = (AutoFitTextView) root.findViewById(R.id.vMiddle);
            manualImgLayout=root.findViewById(R.id.ll_ManualImg);
            manualImage = root.findViewById(R.id.vManualImg);
            manualText = (TextView)root.findViewById(R.id.vManualText);
            detailText = root.findViewById(R.id.vDetail);
            tip5gText=root.findViewById(R.id.tv_5g_tip);
            goSettingText=root.findViewById(R.id.tv_go_settingmanual);
            nextButton = root.findViewById(R.id.vNext);
        }
    }

    /**
     * Built from the intent extras in onCreate. Its device type and bind way drive both refreshUi
     * and goNext, and it is the request handed to most follow-up screens.
     */
    RequestBindBase bindRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        bindRequest = new RequestBindBase(extras);

        int deviceType = bindRequest.deviceType;
        int bindWay = bindRequest.bindWay;
        // The content view must be set before LayoutViews is built, and both refreshUi and
        // setClickListeners depend on the views being found, so these steps must stay in this
        // order.
        setContentView(LayoutViews.layoutId);
        views = new LayoutViews(getWindow().getDecorView());
        refreshUi();
        setClickListeners();
        // Paired with unregisterLogoutedListener in onDestroy, so the listener lives exactly as
        // long as the activity.
        registerLogoutedListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLogoutedListener();
    }
    //==============================================
    //              account logout listener
    //=============================================
    private LogoutedListener logoutListener= new LogoutedListener() {
        @Override
        public void onLogouted(String cloudCmdType, String msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // exit current page
                    onBackPressed();
                }
            });
        }
    };

    private void registerLogoutedListener(){
        xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(logoutListener);
    }
    /**
     * Any exception from unregistering is swallowed, so onDestroy finishes its teardown
     * regardless.
     */
    private void unregisterLogoutedListener(){
        try {
            xmSystem.xmGetSysEventDistributor().unregisterOnLogoutedListener(logoutListener);
        }catch (Exception e){

        }
    }

    //=========================================================
    //            click listeners
    //=========================================================
    private void setClickListeners(){
        // Back closes the page without setting a result.
        views.leftButton.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        views.nextButton.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                goNext();
            }
        });

        // Opens a detail screen for the same request. Only a result code equal to the ordinal of
        // RESULT_BIND_MANUAL_NEXT continues with goNext, as if Next had been pressed. Any other
        // result leaves this page as it is.
        views.detailText.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                ActivityNavigator.launchManualBindDetail(activityInstance, bindRequest, new ActivityResultListener() {
                    @Override
                    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                        if (resultCode == ActivityNavigator.ordinalOf(ResultCode.RESULT_BIND_MANUAL_NEXT)) {
                            goNext();
                        }
                    }
                });
            }
        });

        // Opens ActivityManual with the index extra "Wireless_mode", then runs applyExitTransition
        // after the new activity has been started.
        views.goSettingText.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(activityInstance, ActivityManual.class);
                intent.putExtra("index", "Wireless_mode");
                startActivity(intent);
                applyExitTransition();
            }
        });
    }

    //=========================================================
    //                   UI refresh
    //=========================================================
    private void refreshUi() {
        // setFlags replaces all paint flags with underline only, so setAntiAlias must come after
        // it. Swapping the two calls would drop anti-aliasing.
        views.detailText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        views.detailText.getPaint().setAntiAlias(true);

        views.goSettingText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        views.goSettingText.getPaint().setAntiAlias(true);
        Gson gson = new Gson();
        String json = gson.toJson(bindRequest);
        // textResId is treated as a valid string resource only when it is above 0. Otherwise the
        // title is cleared.
        BindHint hintInfo = BindHintProvider.buildHint(this, bindRequest.deviceType, bindRequest.bindWay);

        if (hintInfo.textResId > 0) {
            views.middleText.setText(hintInfo.textResId);
        } else {
            views.middleText.setText("");
        }

        int animationInterval = hintInfo.duration;
        int[] imgResIds = hintInfo.colorIds;
        // The frame ids and interval go to DeviceItem.buildDrawable. On null the image keeps its
        // layout default. An AnimationDrawable is started explicitly, since frame animations do
        // not play until start() is called.
        Drawable manualDrawable = DeviceItem.buildDrawable(activityInstance, imgResIds, animationInterval);
        if (manualDrawable != null) {
            views.manualImage.setImageDrawable(manualDrawable);
            if (manualDrawable instanceof AnimationDrawable) {
                AnimationDrawable animDrawable = (AnimationDrawable) manualDrawable;
                animDrawable.start();
            }
        }
        // For device type 5, unless getCommonIntReserve() returns 2, the image container is hidden
        // and the description below is shown with colour styling instead of as plain text.
        if (bindRequest.deviceType == 5 && bindRequest.getCommonIntReserve() != 2){
            views.manualImgLayout.setVisibility(View.GONE);
        }

        if (bindRequest.deviceType == 5 && bindRequest.getCommonIntReserve() != 2){
            if (hintInfo.description != null) {
                // pins mark the start and end of the first occurrence of the localized "or"
                // string, and the three colours cover text before it, the word itself and text
                // after it. For example, with "Press A or B" and "or", pins become [8, 10]. If the
                // word is absent, indexOf gives -1, so pins become [-1, length - 1].
                int pins[]=new int[2];
                String keyString=getString(R.string.or);
                pins[0]= hintInfo.description.indexOf(keyString);
                pins[1]= hintInfo.description.indexOf(keyString) + keyString.length();

                int color[]=new int[3];
                color[0]=R.color.color_primary_black;
                color[1]=R.color.color_red;
                color[2]=R.color.color_primary_black;
                views.manualText.setText(CloudIndexUtil.styleText(this,hintInfo.description,pins,color));
            } else {
                views.manualText.setText("");
            }
        }else {
            if (hintInfo.description != null) {
                views.manualText.setText(hintInfo.description);
            } else {
                views.manualText.setText("");
            }
        }
        // With no detail resource, the link is cleared and hidden, so it cannot be tapped.
        if (hintInfo.detailResId > 0)
            views.detailText.setText(hintInfo.detailResId);
        else {
            views.detailText.setText("");
            views.detailText.setVisibility(View.GONE);
        }
    }

    /**
     * 跳转到下一个页面
     */
    public void goNext() {
        // Device type is checked first (3, 4, then 5), and only other types fall through to the
        // bind way checks (2, 3, else). Device type 3 with a bind way other than 6 or 2 does
        // nothing.
        int deviceType = bindRequest.deviceType;
        if (bindRequest.deviceType == 3){
            if (bindRequest.bindWay == 6) {
                // Result codes 1 and 2 pass result 1 up and close this page. Code 3 calls
                // onBindFinished, and code 10 closes the page without setting a result. Any other
                // code keeps the page open.
                ActivityNavigator.launchBindProcess(activityInstance, bindRequest, new ActivityResultListener() {
                    @Override
                    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                        switch (resultCode) {
                            case 1:
                            case 2:
                                setResult(1);
                                finish();
                                break;
                            case 3:
                                onBindFinished();
                                break;
                            case 10:
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }else if (bindRequest.bindWay == 2){
                // This page finishes on every result from the wired search, but it sets result 1
                // only when the code is 101.
                ActivityNavigator.launchWiredSearch(activityInstance, bindRequest, new ActivityResultListener() {
                    @Override
                    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                        if (resultCode == 101) {
                            setResult(1);
                        }
                        finish();
                    }
                });
            }
        }else if (bindRequest.deviceType == 4) {
            // Only result codes 1 and 2 are acted on: they set result 1 and finish. Every other
            // code keeps the page open.
            ActivityNavigator.launchBindProcess(activityInstance, bindRequest, new ActivityResultListener() {
                @Override
                public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                    switch (resultCode) {
                        case 1:
                        case 2:
                            setResult(1);
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            });
        }else if (bindRequest.deviceType == 5){
            if (bindRequest.bindWay == 2) {
                ActivityNavigator.launchWiredSearch(activityInstance, bindRequest, new ActivityResultListener() {
                    @Override
                    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                        if (resultCode == 101) {
                            setResult(1);
                        }
                        finish();
                    }
                });
            }else {
                //启动扫码界面
                RequestBindBase qrcodeRequestBase=new RequestBindBase();
                qrcodeRequestBase.loadFromBundle(bindRequest.toBundle());
                // If the camera is already allowed, the scan-choice screen opens immediately.
                // Otherwise the flow continues in onRequestPermissionsResult.
                checkCameraPermission();
            }
        } else if (bindRequest.bindWay == 2) {
            ActivityNavigator.launchWiredSearch(activityInstance, bindRequest, new ActivityResultListener() {
                @Override
                public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                    if (resultCode == 101) {
                        setResult(1);
                    }
                    finish();
                }
            });
        }else if (bindRequest.bindWay == 3) {
            // This branch passes a newly constructed request built from 0 and 3, not bindRequest.
            RequestBindBase qrcodeRequestBase=new RequestBindBase(0,3);
            ActivityNavigator.launchBindProcess(activityInstance, qrcodeRequestBase, new ActivityResultListener() {
                @Override
                public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                    switch (resultCode) {
                        case 1:
                        case 2:
                            setResult(1);
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            });
        }else {
            // Codes 1, 2, 3 and 10 end up with the same effects as in the device type 3, bind way
            // 6 branch.
            ActivityNavigator.launchBindProcess(activityInstance, bindRequest, new ActivityResultListener() {
                @Override
                public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                    switch (resultCode) {
                        case 1:
                        case 2:
                        	setResult(1);
                            finish();
                    		break;
                        case 3:
                            onBindFinished();
                            break;
                        case 10:
                            finish();
                        default:
                    		break;
                    }
                }
            });
        }
    }
    
    /**
     * Empty here, so result code 3 leaves the page open unless a subclass overrides this method.
     */
    public void onBindFinished(){
    }

    /**
     * Request code 100 must match the check in onRequestPermissionsResult, or a grant would never
     * start binding.
     */
    private void checkCameraPermission() {
        String permissions[] = new String[]{Manifest.permission.CAMERA};
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            // if permission not allowed, request it
            ActivityCompat.requestPermissions(BindManualActivity.this, permissions, 100);
        } else {
            startBinding();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Binding starts only when the first result is a grant. On denial or an empty result array
        // nothing happens and the page stays. super is called for every request code.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startBinding();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void startBinding() {
        bindRequest.toString();
        // Only result code 1 is acted on: it sets result 1, finishes, then applies the enter
        // transition. Any other code keeps this page open.
        ActivityNavigator.launchScanChooseWay(activityInstance, bindRequest, new ActivityResultListener() {
            @Override
            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                switch (resultCode){
                    case 1:
                        setResult(1);
                        finish();
                        applyEnterTransition();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
