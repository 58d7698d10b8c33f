/*
 * Lets the user set a new ONVIF password for one camera. onCreate reads the camera parameters from
 * the intent extras, binds the views, shows the fixed admin user name and installs the click
 * handlers. A tap on the confirm view checks the two entries, then sends the new password through
 * the SDK on a background task. The result returns to the UI thread, which hides the loading
 * state, reports the outcome and closes the screen on success.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.sys.SdkRegistry;

import app.task.FetchTask;

import util.ToastUtil;

import params.LampInfo;

import click.ClickListener;

public class ActivitySettingOnvifChangePwd extends BaseActivity {
    PwdViews views;
    /**
     * Filled from the intent extras in onCreate; its cameraId picks the device whose password is
     * set.
     */
    LampInfo params;

    /**
     * Child views of the password layout, each looked up once by id from the decor view.
     */
    private static class PwdViews {
        private ImageButton backButton;
        private FrameLayout rightContainer;
        private AutoFitTextView titleText;
        private AutoFitTextView nextButton;
        private TextView userText;
        private PasswordText newPwdInput;
        private PasswordText confirmPwdInput;
        private TextView confirmHint;

        public PwdViews(View view) {
            backButton = (ImageButton) view.findViewById(R.id.btn_bar_back);
            rightContainer = (FrameLayout) view.findViewById(R.id.tv_bar_right_container);
            nextButton = (AutoFitTextView) view.findViewById(R.id.btn_common_title_next);
            titleText = (AutoFitTextView) view.findViewById(R.id.tv_bar_title);
            userText = (TextView) view.findViewById(R.id.vUser);
            newPwdInput = (PasswordText) view.findViewById(R.id.vPwd0);
            confirmPwdInput = (PasswordText) view.findViewById(R.id.vPwd1);
            confirmHint = (TextView) view.findViewById(R.id.vConfirm);
        }
    }

    private void bindListeners() {
        views.backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
                applyEnterTransition();
            }
        });
        views.confirmHint.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                final String newPwd = views.newPwdInput.getText().toString();
                String confirmPwd = views.confirmPwdInput.getText().toString();
                // Checks run in order. A password of fewer than 6 characters, empty included,
                // shows pwd_null; for example, "abc12" has length 5 and is rejected before the
                // match check. Next, the two entries must be equal.
                if (newPwd.length() < 6) {
                    ToastUtil.show(activityInstance, R.string.pwd_null);
                    return;
                }
                if (!newPwd.equals(confirmPwd)) {
                    ToastUtil.show(activityInstance, R.string.the_password_does_not_match);
                    return;
                }
                // Loading is shown before the task is submitted, and the UI callback closes it on
                // both success and failure.
                showLoading();
                FetchTask.submit(new Runnable() {
                    @Override
                    public void run() {
                        // This runs off the UI thread; newPwd is final so that the runnable can
                        // capture it.
                        final boolean success = SdkRegistry.getInstance().xmGetInfoManager(params.cameraId).
                                XmSetDeviceOnvifPassword(newPwd);
                        // Closing the loading state, the toasts and finish all touch the UI, so
                        // they are posted back to the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeLoading();
                                if (success) {
                                    ToastUtil.show(activityInstance, R.string.reset_psw_success);
                                    finish();
                                    applyEnterTransition();
                                } else {
                                    ToastUtil.show(activityInstance, R.string.set_fail);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = new LampInfo();
        // Must run before any tap reaches the confirm handler, because the background task reads
        // params.cameraId.
        params.readExtras(getIntent().getExtras());
        setContentView(R.layout.activity_setting_onvif_change_pwd);
        views = new PwdViews(this.getWindow().getDecorView());
        views.titleText.setText(R.string.change_onvif_pwd);
        // The user name is fixed to admin; only the password can be changed on this screen.
        views.userText.setText(getResources().getString(R.string.user) + ":admin");
        bindListeners();
    }
}
