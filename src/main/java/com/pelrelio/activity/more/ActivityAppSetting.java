/*
 * Presents message settings. Three switches each mirror a boolean in a private SharedPreferences
 * file, read with a default of true and written back with commit on every change. Two rows open
 * the system notification-listener settings and the app-notification settings. Two text views
 * show, once at creation, whether notifications are enabled for the app and which push token type
 * the current account uses.
 */
package com.pelrelio.activity.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.EdgeToEdgeCompat;
import com.pelrelio.myutil.NotificationUtil;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.sys.SdkRegistry;

import navigation.SettingsIntents;

import click.DebouncedClickListener;

public class ActivityAppSetting extends BaseActivity {
    private PwSwitch amSwitch;
    private PwSwitch soundSwitch;
    private PwSwitch screenSwitch;
    private SharedPreferences prefs4;
    private LinearLayout notificationListenerLayout;
    private LinearLayout sysNotificationLayout;
    private TextView pushTypeView;
    private AutoFitTextView sysNotifiStateView;

    @Override
    protected void onViewClicked(int id) {
        // Only the back button is registered through findViewByIdWithClick, so it is the only id
        // handled here.
        if (R.id.btn_bar_back == id) {
            onBackPressed();
        }
    }

    @Override
    protected void applySystemInsets() {
        EdgeToEdgeCompat.applySystemInsets(findViewById(R.id.root_container), true, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);

        // The layout is set before this check, so a missing account finishes after inflation but
        // before any preference or view wiring.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }

        // All three switch keys below live in this one private file; an absent key reads as true,
        // so every switch starts on when the file does not hold it yet.
        prefs4 = getSharedPreferences("SHAREDPERENCES_NAME", MODE_PRIVATE);
        setTitleResWithBack(R.string.message_setting);
        findViewByIdWithClick(R.id.btn_bar_back);
        amSwitch = (PwSwitch) findViewById(R.id.am_switch);
        amSwitch.setState(prefs4.getBoolean("xg_push_switch", true));
        amSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean state) {
                // commit writes synchronously, so the value is stored before the listener returns;
                // the two switches below store the same value through an if/else on state.
                prefs4.edit().putBoolean("xg_push_switch", state).commit();
            }
        });

        soundSwitch = (PwSwitch) findViewById(R.id.sound_switch);
        soundSwitch.setState(prefs4.getBoolean("sound_play_switch", true));
        soundSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean state) {
                if (state) {
                    prefs4.edit().putBoolean("sound_play_switch", true).commit();
                } else {
                    prefs4.edit().putBoolean("sound_play_switch", false).commit();
                }
            }
        });

        screenSwitch = (PwSwitch) findViewById(R.id.screen_switch);
        screenSwitch.setState(prefs4.getBoolean("screen_band_switch", true));
        screenSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean state) {
                if (state) {
                    prefs4.edit().putBoolean("screen_band_switch", true).commit();
                } else {
                    prefs4.edit().putBoolean("screen_band_switch", false).commit();
                }
            }
        });

        notificationListenerLayout = (LinearLayout) findViewById(R.id.vNotificationListener);
        notificationListenerLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screens are opened through SettingsIntents, with this activity as
                // the context.
                SettingsIntents.openNotificationListenerSettings(activityInstance);
            }
        }));


        sysNotificationLayout = (LinearLayout) findViewById(R.id.vSysNotification);
        sysNotifiStateView = (AutoFitTextView) findViewById(R.id.vSysNotifiState);
        sysNotificationLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsIntents.openAppNotificationSettings(activityInstance);
            }
        }));

        boolean state = NotificationUtil.areNotificationsEnabled(getApplicationContext());
        // String.valueOf turns the flag into the text true or false.
        sysNotifiStateView.setText(String.valueOf(state));
        // Token types 1 and 2 each map to their own label; every other value, including 0 or a
        // negative one, falls to the last label.
        int pushType = SdkRegistry.getInstance().xmGetCurAccount().getmTokenType();
        String typeName;
        if (pushType == 1) {
            typeName = "信鸽";
        } else if (pushType == 2) {
            typeName = "google";
        } else {
            typeName = "BD";
        }
        pushTypeView = (TextView) findViewById(R.id.vPushType);
        pushTypeView.setText(typeName);
    }
}
