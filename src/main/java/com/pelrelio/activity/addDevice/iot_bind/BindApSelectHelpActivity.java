/*
 * Help screen for joining the device's Wi-Fi: it reads the device name from the "deviceTypeKey"
 * extra and inserts it into each help string, and the bar's back button calls onBackPressed.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

/**
 * 连接手机wifi热点界面帮助界面
 */
public class BindApSelectHelpActivity extends BaseActivity {

    String deviceType;
    TextView tvStepFaq;
    TextView tvCannotFindWifi;
    TextView tvStep1;
    TextView tvStep11;
    TextView tvStep2;
    TextView tvRebootPhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_select_help);
        // The extra is put by BindApSelect2Fragment's help link; the name is used in every
        // formatted help line except the last.
        deviceType=getIntent().getExtras().getString("deviceTypeKey");
        initViews();
    }

    private void initViews() {
        setTitleResWithBack(R.string.having_trouble);
        findViewById(R.id.btn_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvStepFaq= (TextView) findViewById(R.id.tv_step_faq);
        tvCannotFindWifi=(TextView)findViewById(R.id.tv_cannot_find_wifi);
        tvStep1=findViewById(R.id.tv_step1);
        tvStep11=findViewById(R.id.tv_step1_1);
        tvStep2=findViewById(R.id.tv_step2);
        tvRebootPhone=findViewById(R.id.tv_reboot_phone);

        tvStepFaq.setText(String.format(getResources().getString(R.string.have_trouble_when_install_the_camera),deviceType));
        tvCannotFindWifi.setText(String.format(getResources().getString(R.string.can_not_find_the_ap_wifi_in_list),deviceType));
        tvStep1.setText(String.format(getResources().getString(R.string.check_your_camera_wifi_info),deviceType));
        // This format string takes the device name twice, so it is passed twice.
        tvStep11.setText(String.format(getResources().getString(R.string.make_sure_the_camera_is_put_near_the_wifi),deviceType,deviceType));
        tvStep2.setText(String.format(getResources().getString(R.string.if_you_not_find_the_ap_wifi_again_you_need_reset_your_camera),deviceType));
        tvRebootPhone.setText(getResources().getString(R.string.if_failed_again_you_need_reboot_your_phone));

    }
}
