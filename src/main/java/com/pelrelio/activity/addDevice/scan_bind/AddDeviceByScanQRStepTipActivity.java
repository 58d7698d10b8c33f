/*
 * Shows a tip screen for adding a device by scanning a QR code. Back closes the screen. Next
 * launches the bind process with a RequestBindBase(0, 3) request. When that process returns result
 * code 1 or 2, this activity sets its own result to 1 and finishes, so either code reaches its
 * caller as the single code 1.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

import navigation.ActivityNavigator;

import com.pelrelio.activity.interaction.request.RequestBindBase;

public class AddDeviceByScanQRStepTipActivity extends BaseActivity {

    private void initViews() {
        setTitleResWithBack(R.string.add_scan_qr);
        findViewByIdWithClick(R.id.btn_bar_back);
        findViewByIdWithClick(R.id.vNext);
    }

    // ================================================================================
    // Activity methods
    // ================================================================================

    @Override
    public void onClick(View clickedView) {
        int id = clickedView.getId();
        if (id == R.id.btn_bar_back) {
            onBackPressed();
        } else if (id == R.id.vNext) {
            ActivityNavigator.launchBindProcess(this, new RequestBindBase(0, 3), new ActivityResultListener() {
                @Override
                public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                    // Any other result code keeps this tip screen open, so the user can try again.
                    if (resultCode == 1 || resultCode == 2) {
                        setResult(1);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_by_scan_qrstep_tip);
        initViews();
    }

}
