/*
 * Deprecated screen that lists a value-added service for one camera. onCreate takes the camera id
 * from the intent and binds the views. A tap on the echo-show row opens the cloud storage purchase
 * screen for that camera.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.base.BaseActivity;

@Deprecated
public class DeviceValuedActivity extends BaseActivity {

    private int cameraId;
    private TextView echoShowOpenText;
    private TextView effectiveTimeText;
    private LinearLayout echoShowLayout;
    private LinearLayout effectiveTimeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取当前设备ID
        setContentView(R.layout.activity_device_valued);
        // Falls back to camera id 0 when the extra is missing.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);

        initViews();
    }

    private void initViews() {
        setTitleResWithBack(R.string.value_added_service);
        findViewByIdWithClick(R.id.btn_bar_back);

        // The echo-show row and the back button are the only views given click handling.
        echoShowLayout = (LinearLayout) findViewByIdWithClick(R.id.ll_echo_show);
        effectiveTimeLayout = (LinearLayout) findViewById(R.id.ll_echo_show_effective_time);

        echoShowOpenText = (TextView) findViewById(R.id.tv_echo_show_open);
        effectiveTimeText = (TextView) findViewById(R.id.tv_effective_time);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.ll_echo_show:
                //Ecoshow 云服务购买
                Intent intent = new Intent(this, ActivityCloudStoragePurchase.class);
                intent.putExtra("device_camera_id", cameraId);
                // The echoshow flag tells the purchase screen which service to offer, and request
                // code 1000 marks its result.
                intent.putExtra("echoshow", true);
                startActivityForResult(intent, 1000);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
