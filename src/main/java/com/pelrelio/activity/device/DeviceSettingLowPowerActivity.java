/*
 * Shows a camera's low-power settings: its battery level, whether deep sleep is on, and an
 * estimated number of days left. It also lets the user switch deep sleep on or off. Device queries
 * and writes run as FetchTask background jobs. Each result is passed back to the UI thread with
 * runOnUiThread before any view is touched. A spinning-style status icon is shown until the
 * low-power state arrives. Then updateLowPowerState swaps it for the switch.
 */
package com.pelrelio.activity.device;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmCommonControl;
import com.nordaren.core.model.XmDeviceLowPowerState;
import com.nordaren.core.sys.SdkRegistry;

import java.util.Locale;

import app.task.FetchTask;

public class DeviceSettingLowPowerActivity extends BaseActivity {
    /**
     * Camera to query, read from the "device_camera_id" intent extra; it defaults to 0 when the
     * extra is absent.
     */
    private int cameraId;
    private final String logTag = "PwLog";
    private ImageButton backButton;
    private AutoFitTextView titleView;
    private ImageView stateIcon;
    private PwSwitch deepSleepSwitch;
    private TextView batteryVolText;
    private TextView remainderText;

    @Override
    protected void onViewClicked(int id) {
        if (id == R.id.btn_bar_back){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting_low_power);
        cameraId = getIntent().getIntExtra("device_camera_id", 0);

        backButton = findViewById(R.id.btn_bar_back);
        titleView = findViewById(R.id.tv_bar_title);
        titleView.setText(getString(R.string.low_power));

        stateIcon = (ImageView) findViewById(R.id.vDeepSleepStateRefresh);
        deepSleepSwitch = (PwSwitch) findViewById(R.id.vDeepSleepSwitch);
        batteryVolText = findViewById(R.id.vBatteryVol);
        remainderText = findViewById(R.id.vTextExceptTimeRemainder);

        // Tints the placeholder icon with the primary colour; SRC_IN keeps only the drawable's
        // shape.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_primary),
                PorterDuff.Mode.SRC_IN);
        stateIcon.setImageResource(R.drawable.info_upgrade);
        stateIcon.setColorFilter(colorFilter);

        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                // This starts its own background task, so the battery reading and the state query
                // below run independently and may finish in either order.
                loadBatteryLevel();

                final XmDeviceLowPowerState state = xmSystem.XmLowPowerState(cameraId);
                // If no state is returned, the icon stays visible and the switch is never
                // revealed.
                if(null == state) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLowPowerState(state);
                    }
                });
            }
        });

        backButton.setOnClickListener(this);

        deepSleepSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean open) {
                setDeepSleep(open);
            }
        });
    }

    /**
     * Runs on the UI thread; it replaces the loading icon with the switch and reflects the
     * device's power-save mode, where only mode 1 counts as deep sleep on.
     */
    private void updateLowPowerState(XmDeviceLowPowerState deviceLowPowerState) {
        stateIcon.setVisibility(View.GONE);
        deepSleepSwitch.setVisibility(View.VISIBLE);

        deviceLowPowerState.toString();
        if (deviceLowPowerState.getPsMode() == 1) {
            deepSleepSwitch.setState(true);
        } else {
            deepSleepSwitch.setState(false);
        }

        Integer expectWorkHour = deviceLowPowerState.getExpectWorkHours();

        // Hours are truncated to whole days before the display adjustment below.
        int expectDay = expectWorkHour / 24;

        // The shown value is two days less than the estimate, with a floor of 1. For example, 120
        // hours gives 5 days and shows 3, while 48 hours gives 2 days and shows 1.
        remainderText.setText(String.format(Locale.getDefault(), getString(R.string.expect_time_remainder), expectDay > 2 ? expectDay - 2 : 1));
    }


    private void loadBatteryLevel() {
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                XmCommonControl control = SdkRegistry.getInstance().XmGetLowpowerReadonlyState(cameraId);
                if(null == control) {
                    return;
                }

                // The first value of the read-only control is shown as a percentage, e.g. 87
                // becomes "87%".
                final int value = control.getValue(0);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        batteryVolText.setText(String.format(Locale.getDefault(), "%d%%", value));
                    }
                });
            }
        });
    }

    /**
     * Called from the switch listener; the toast is chosen by the requested direction and appears
     * only when the device call reports success.
     */
    private void setDeepSleep(final boolean enterDeepSleep) {
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                if(xmSystem.XmSetLowPowerDeepSleep(cameraId, enterDeepSleep)) {
                    if(enterDeepSleep) {
                        showToast(R.string.enter_deep_sleep);
                    } else {
                        showToast(R.string.exit_deep_sleep_on_next_wake_up);
                    }
                }
            }
        });
    }
}
