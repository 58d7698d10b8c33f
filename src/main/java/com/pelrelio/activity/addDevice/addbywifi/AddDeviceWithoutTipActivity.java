/*
 * Reset-instructions screen shown before adding a camera; the "fromkey" extra selects the mode.
 * "AP" hides the red-light tip and shows the AP reset text, while any other non-empty mode keeps
 * the layout's text. A missing or empty mode leaves the screen straight away. Next opens AP setup
 * for "AP" or the bind process for "WIFI". The screen closes on logout, and on the child results
 * it recognizes, which it reports as 101.
 */
package com.pelrelio.activity.addDevice.addbywifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.iot_bind.BindProcessActivity;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.addDevice.AddLanDeviceSetApActivity;
import com.pelrelio.base.BaseActivity;

import listener.LogoutedListener;

import util.StringUtils;

public class AddDeviceWithoutTipActivity extends BaseActivity implements View.OnClickListener {
    private Button nextButton;
    private String mode;
    /**
     * Posts onBackPressed so the screen closes on logout. Registered in onCreate and unregistered
     * in onDestroy.
     */
    private LogoutedListener logoutListener = new LogoutedListener() {
        @Override
        public void onLogouted(String s, String s1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_without_tip);
        // Without an account the activity finishes before the logout listener is registered.
        if (null == xmSystem.xmGetCurAccount()) {
            finish();
            return;
        }
        xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(logoutListener);
        mode = getIntent().getStringExtra("fromkey");
        init();
    }

    private void init() {
        setTitleResWithBack(R.string.add_camera);
        nextButton = (Button) findViewById(R.id.btn_next);
        // A null or empty mode calls onBackPressed and returns before the next button gets its
        // listener.
        if (StringUtils.isNotEmpty(mode)) {
            if (mode.equals("AP")) {
                (findViewById(R.id.tv_redlight)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_reset)).setText(getResources().getString(R.string.poke_camera_reset_ap));
                nextButton.setText(getResources().getString(R.string.next));
            }
        } else {
            onBackPressed();
            return;
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Modes other than "AP" and "WIFI" leave intent null, so the button does nothing.
                if (mode.equals("AP")) {
                    intent = new Intent(AddDeviceWithoutTipActivity.this, AddLanDeviceSetApActivity.class);
                } else if (mode.equals("WIFI")) {
                    // The bind screen receives a RequestBindBase(0, 0) as its extras bundle.
                    intent = new Intent(AddDeviceWithoutTipActivity.this, BindProcessActivity.class).putExtras(new RequestBindBase(0, 0).toBundle());
                }
                if (null != intent) {
                    startActivityForResult(intent, 200);
                    applyExitTransition();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked. Results 1, 2, 5 and 101 all become 101 and close the
        // screen; other results keep it open.
        switch (resultCode) {
            case 1:
            case 2:
            case 5:
            case 101:
                setResult(101);
                onBackPressed();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bar_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Failures here are swallowed; this also runs when onCreate finished early without ever
        // registering the listener.
        try {
            xmSystem.xmGetSysEventDistributor().unregisterOnLogoutedListener(logoutListener);
        } catch (Exception e) {

        }
    }
}
