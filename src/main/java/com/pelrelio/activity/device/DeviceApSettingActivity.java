/*
 * Lets the user set a new password for the camera's access point. The user types it twice. The
 * confirm button checks that the two entries match, then checks the format with
 * StringUtils.isValidPassword, and only then sends the password through the camera's info manager,
 * closing the page on success. A separate eye button switches both fields between hidden and
 * visible text.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import util.StringUtils;
import util.ToastUtil;

public class DeviceApSettingActivity extends BaseActivity {

    /**
     * Info manager for the camera id taken from the "device_camera_id" extra (0 if absent); it is
     * set in onCreate before initViews wires the button that uses it.
     */
    private IXmInfoManager infoManager;
    private View showPswButton;
    private PasswordText newPswText;
    private PasswordText confirmPswText;
    private Button confirmButton;
    private int cameraId;
    /**
     * Starts false, matching the unshowpsw background set in initViews.
     */
    private boolean pswVisible;

    private void initViews() {
        setTitleResWithBack(R.string.device_ap_psw);

        // 显示密码按钮
        showPswButton = findViewByIdWithClick(R.id.btn_see_psw1);
        showPswButton.setBackground(getResources().getDrawable(R.drawable.unshowpsw));

        newPswText = findViewById(R.id.et_reset_psw);
        confirmPswText = findViewById(R.id.et_reset_psw_re);
        confirmButton = findViewById(R.id.btn_makesure);

        ((TextView) findViewById(R.id.tv_new_psw)).setText(R.string.consists_of_8_18_characters_or_numbers);
        newPswText.setHint(getResources().getString(R.string.consists_of_8_18_characters_or_numbers));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matching is checked before format, so two different entries get the mismatch
                // toast even when either one is also badly formed.
                String newPsw = newPswText.getText().toString();
                String confirmPsw = confirmPswText.getText().toString();
                if (!newPsw.equals(confirmPsw)) {
                    ToastUtil.showShort(DeviceApSettingActivity.this, R.string.the_password_does_not_match);
                } else if (StringUtils.isValidPassword(newPswText.getText().toString())) {
                    showLoading();
                    // The loading indicator stays until a callback closes it; on success the page
                    // finishes, and on error the operate_err toast is shown only if dispatchEvent
                    // returns false.
                    infoManager.xmSetApPsw(newPswText.getText().toString(), new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {
                            closeLoading();
                            finish();
                            applyEnterTransition();
                        }

                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            closeLoading();
                            if (!dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode)) {
                                ToastUtil.show(DeviceApSettingActivity.this, R.string.operate_err);
                            }
                        }
                    });
                } else {
                    ToastUtil.showShort(DeviceApSettingActivity.this, R.string.psw_format_error);
                }

            }
        });
        findViewByIdWithClick(R.id.btn_bar_back);
    }

    /**
     * Calls super first, then handles the back button and the eye button here; the confirm button
     * uses its own listener set in initViews.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.btn_bar_back) {
            finish();
            applyEnterTransition();
        } else if (viewId == R.id.btn_see_psw1) {
            // Both fields always share one input type. The hidden password type goes with pswVisible
            // false and the unshowpsw icon; the visible one goes with true and the showpsw icon.
            if (pswVisible) {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.unshowpsw));
                newPswText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                confirmPswText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pswVisible = false;
            } else {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.showpsw));
                newPswText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                confirmPswText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pswVisible = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_ap_setting);

        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        infoManager = SdkRegistry.getInstance().xmGetInfoManager(cameraId);

        initViews();

    }

    private boolean pswFlag = false;

}
