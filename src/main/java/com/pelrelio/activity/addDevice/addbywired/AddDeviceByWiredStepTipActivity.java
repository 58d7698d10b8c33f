/*
 * Deprecated intro step of the wired setup. Next opens AddDeviceByWiredTipActivity with request
 * code 200. When that screen returns 101, this one passes 101 to its own caller and goes back, so
 * a finished bind closes both screens. Any other result leaves this screen open.
 */
package com.pelrelio.activity.addDevice.addbywired;

import android.content.Intent;
import android.os.Bundle;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

@Deprecated
public class AddDeviceByWiredStepTipActivity extends BaseActivity {

    private void initViews() {
        setTitleResWithBack(R.string.network_configuration);
        findViewByIdWithClick(R.id.btn_bar_back);
        findViewByIdWithClick(R.id.btn_next);
    }

    @Override
    protected void onViewClicked(int id) {
        if (id == R.id.btn_bar_back) {
            onBackPressed();
        } else if (id == R.id.btn_next) {
            startActivityForResult(new Intent(this, AddDeviceByWiredTipActivity.class), 200);
            applyExitTransition();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 200 is the one used when opening the search screen, so only that screen's
        // results are handled here.
        if (requestCode == 200) {
            if (resultCode == 101) {
                setResult(101);
                onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_by_wired_step_tip);
        initViews();
    }

}
