/*
 * Screen shown after device network setup fails, offering a retry or alternative method, a back
 * button and a link to the wireless-mode manual. It closes at once when no account is logged in.
 * The retry button's label depends on how many entries the shared static list
 * ScanningQRCodeActivity2.addTypeList holds. Retry opens the choose-way screen with a request
 * marked as failed; a result of 1 from that screen also closes this one.
 */
package com.pelrelio.activity.addDevice.addbywifi;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.base.BaseActivity;

import java.util.List;

import navigation.ActivityNavigator;

public class AddDeviceConfigFailuredActivity extends BaseActivity implements
        View.OnClickListener {
    LinearLayout tip5gLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a logged-in account the screen finishes before any layout is set.
        if (null == xmSystem.xmGetCurAccount()) {

            finish();
            return;
        }
        init();
    }

    private void init() {
        setContentView(R.layout.activity_add_device_config_failured);
        setTitleResWithBack(R.string.add_device_set_camera);
        Button addDeviceConfigErrTryAgain = (Button) findViewById(R.id.add_device_config_err_tryagain);
        addDeviceConfigErrTryAgain.setOnClickListener(this);
        List<String> addList =  ScanningQRCodeActivity2.addTypeList;
        // A list with zero or one entry shows "try again". A null list, or one with two or more
        // entries, shows "try other way". For example, a list of one entry gives "try again".
        if (addList != null && addList.size() < 2) {
            addDeviceConfigErrTryAgain.setText(com.pelrelio.R.string.add_fail_try_again);
        } else {
            addDeviceConfigErrTryAgain.setText(R.string.try_other_way);
        }
        tip5gLayout = findViewById(R.id.tip_5g);
        TextView textView = (TextView) findViewByIdWithClick(R.id.tv_more);
        textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Underlined and tinted with the button color so the view reads as a link.
        textView.setTextColor(getResources().getColor(R.color.color_btn_ios));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.add_device_config_err_tryagain) {
            final RequestBindBase bindRequest = new RequestBindBase(0);
            // The request carries the literal "Ao" as the way that failed.
            bindRequest.setFailedWayAtLast("Ao");
            ActivityNavigator.launchChooseWay(activityInstance, bindRequest, new ActivityResultListener() {
                @Override
                public void onActivityResultReceived(int reqCode, int resCode, Intent data) {
                    // Result code 1 from the choose-way screen closes this activity; any other
                    // result is ignored.
                    if(resCode == 1){
                        finish();
                    }
                }
            });
            finish();
        } else if (viewId == R.id.btn_bar_back) {
            finish();
            applyEnterTransition();
        } else if (viewId == R.id.tv_more) {
            Intent intent = new Intent(this, ActivityManual.class);
            intent.putExtra("index","Wireless_mode");
            startActivity(intent);
            applyExitTransition();
            // Only the manual link returns early, so this screen stays open beneath the manual.
            // The retry and back branches fall through to the finish below.
            return;
        }
        finish();
        applyEnterTransition();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back sets result 1 before finishing. The method returns true for every key, so no key-up
        // reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1);
            finish();
            applyEnterTransition();
        }
        return true;
    }
}
