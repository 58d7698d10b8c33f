/*
 * Shows a help screen for when a device on a wired connection could not be found. If no account is
 * current it closes right away; otherwise the bar's back button goes back and then applies the
 * enter transition.
 */
package com.pelrelio.activity.addDevice.addbywired;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

/**
 * Desc：设备有线连接时,搜索不到设备的页面
 */

public class AddDeviceByWiredCannotSearchActivity extends BaseActivity {

    private ImageButton backButton;

    private void initBackButton() {
        backButton = (ImageButton) findViewById(R.id.btn_bar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                applyEnterTransition();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_by_wired_can_not_search);
        // The layout is already set before this check, so an activity closed here still had a
        // content view.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        initBackButton();
    }
}
