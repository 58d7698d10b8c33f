/*
 * Shows reset-camera instructions; its next button starts the choose-way binding flow with
 * RequestBindBase(0) and forwards the outcome. Result codes 1 and 101 are set on this activity
 * before it finishes with the enter transition, and any other code leaves it open.
 */
package com.pelrelio.activity.addDevice;

import android.content.Intent;
import android.os.Bundle;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;
import logging.Logger;
import navigation.ActivityNavigator;

public class ResetDeviceActivity extends BaseActivity {

    private void initTitle() {
        setTitleResWithBack(R.string.reset_camera);
        findViewByIdWithClick(R.id.btn_bar_back);
        findViewByIdWithClick(R.id.btn_next);
    }

    @Override
    protected void onViewClicked(int id) {
        if (id == R.id.btn_bar_back) {
            onBackPressed();
        } else if (id == R.id.btn_next) {
            startReset();
        }
    }

    private void startReset() {
        final RequestBindBase requestBindBase = new RequestBindBase(0);
        BaseActivity.ActivityResultListener listener = new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                // Logs every returned request code and result code before the switch, including
                // codes that are ignored.
                Logger.debug("ResetDeviceActivityTAG", "requestCode:" + requestCode + ", resultCode:" + resultCode);
                switch (resultCode) {
                    case 1:
                        setResult(1);
                        finish();
                        applyEnterTransition();
                        break;
                    case 101:
                        setResult(101);
                        finish();
                        applyEnterTransition();
                        break;
                }
            }
        };
        ActivityNavigator.launchChooseWay(activityInstance, requestBindBase, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_device);
        // Runs after setContentView because it looks up the title bar and button views in that
        // layout.
        initTitle();
    }
}
