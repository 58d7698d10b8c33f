/*
 * Checks whether the phone is joined to a camera's access point before continuing setup. The next
 * button reads the current SSID through DeviceHelper: an SSID starting with "IPC365_AP-" opens
 * AddDeviceByWiredTipActivity with add_by_ap set, and any other SSID shows a dialog that leads to
 * the system Wi-Fi settings. A 101 result from the tip screen is passed upward, and this screen
 * then backs out.
 */
package com.pelrelio.activity.addDevice;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;

import util.DeviceHelper;

/**
 * ActivityName：AddLanDeviceSetApActivity
 */
public class AddLanDeviceSetApActivity extends BaseActivity {
    private DeviceHelper apHelper;//ap辅助类
    private PwInfoDialog apDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lan_device_set_ap);
        apHelper = new DeviceHelper(this);
        initTitle();
    }

    private void initTitle() {
        setTitleResWithBack(R.string.network_configuration);
        findViewByIdWithClick(R.id.btn_bar_back);
        findViewByIdWithClick(R.id.btn_next);
    }

    @Override
    protected void onViewClicked(int id) {
        if (id == R.id.btn_bar_back) {
            onBackPressed();
        } else if (id == R.id.btn_next) {
            onNextClick();
        }
    }

    private void onNextClick() {
        if (apHelper != null) {
            String ssid = apHelper.getSsid();
            // The prefix test is case-sensitive, so any other network, such as a home router,
            // leads to the settings dialog.
            if (ssid.startsWith("IPC365_AP-")) {//我们的
                openWiredTip();
            } else {//非我们的
                showChangeApDialog();
            }
        }
    }


    private void openWiredTip() {
        Intent goTip = new Intent(this, AddDeviceByWiredTipActivity.class);
        goTip.putExtra("add_by_ap", true);
        startActivityForResult(goTip, 101);
        applyExitTransition();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when both the request code and the result code are 101; any other result
        // leaves this screen open.
        if (requestCode == 101 && resultCode == 101) {
            setResult(101);
            onBackPressed();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showChangeApDialog() {
        // Built once and reused on later taps. It cannot be dismissed by cancelling, so its
        // button, which opens Wi-Fi settings, is the intended way out.
        if (apDialog == null) {
            apDialog = new PwInfoDialog(this);
            apDialog.setCancelable(false);
            apDialog.setContentText(R.string.change_ap);
            apDialog.setConfirmButtonRes(R.string.go_to_settings, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    Intent goSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(goSettings);
                    applyExitTransition();
                }
            });
        }
        apDialog.show();

    }
}
