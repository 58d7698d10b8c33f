/*
 * Lets the user choose how a newly added camera is encrypted, sends that choice to the camera, and
 * then offers to rename it before the screen closes. onCreate builds an XmEncryption at level 1
 * and looks up the info manager for the camera passed in the intent. onViewClicked switches the
 * level between 1 (default) and 2 (custom password) and shows or hides the password fields to
 * match. The finish button runs submitEncryption, whose callback, on success or error, posts
 * showNameDialog; that dialog either calls renameDevice or goes straight to returnWithDevice,
 * which closes the screen.
 */
package com.pelrelio.activity.addDevice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import util.StringUtils;
import util.ToastUtil;

public class AddDeviceSetPswActivity extends BaseActivity {
    private LinearLayout settingLayout;
    private PasswordText pswEdit;
    private PasswordText repswEdit;
    private ImageView showPswButton;
    private boolean pswVisible;
    private XmEncryption encryption;
    private IXmInfoManager infoManager;
    private PwInfoDialog pwInfoDialog;
    private XmDevice device;
    private ImageView defaultCheck;
    private ImageView customCheck;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_set_psw);
        // A level 1 submission later reads the current account's username, so the screen closes
        // before any setup when no account is signed in.
        if(xmSystem.xmGetCurAccount() == null){
            finish();
            return;
        }
        // Starts at level 1 to match the default option that initViews shows as checked; type
        // stays 0 for every submission made from this screen.
        encryption = new XmEncryption();
        encryption.setLevel(1);
        encryption.setType(0);
        initViews();
        device = (XmDevice) getIntent().getSerializableExtra("xmdevice");
        // The manager is bound to this camera's id; submitEncryption does nothing while it is
        // null.
        infoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
    }

    /**
     * Closes the screen with the exit transition only when a device was received from the intent;
     * with a null device the call has no effect.
     */
    private void returnWithDevice() {
        Gson gson = new Gson();
        String json = gson.toJson(device);
        if(device != null){
            applyExitTransition();
            finish();
        }
    }

    /**
     * Starts with the password section hidden and the default option checked, which matches the
     * level 1 set in onCreate; the title bar's back button is hidden.
     */
    private void initViews() {
        setTitleResWithBack(R.string.select_encryption);
        findViewByIdWithClick(R.id.btn_finish);
        ImageButton back = (ImageButton) findViewById(R.id.btn_bar_back);
        back.setVisibility(View.GONE);
        findViewByIdWithClick(R.id.rev_default_encryption);
        findViewByIdWithClick(R.id.rev_custome_encryption);
        defaultCheck = (ImageView) findViewById(R.id.iv_default_encryption_check);
        customCheck = (ImageView) findViewById(R.id.iv_custome_encryption_check);
        settingLayout = (LinearLayout) findViewById(R.id.rv_setPsw);
        pswEdit = (PasswordText) findViewById(R.id.ev_psw);
        repswEdit = (PasswordText) findViewById(R.id.ev_repsw);
        showPswButton = ((ImageView) findViewById(R.id.cb_see_psw_img));
        pswEdit.setPswVisible(false);
        repswEdit.setPswVisible(false);
        settingLayout.setVisibility(View.GONE);
        defaultCheck.setVisibility(View.VISIBLE);
        customCheck.setVisibility(View.GONE);
        showPswButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared pswVisible flag and applies the new state to both fields and to
                // the eye icon, so the two entries always mask or reveal together; the else-if
                // test is always true when it is reached.
                if(pswVisible){
                    showPswButton.setImageResource(R.drawable.unshowpsw);
                    pswVisible = false;
                    pswEdit.setPswVisible(false);
                    repswEdit.setPswVisible(false);
                }else if(!pswVisible){
                    showPswButton.setImageResource(R.drawable.showpsw);
                    pswVisible = true;
                    pswEdit.setPswVisible(true);
                    repswEdit.setPswVisible(true);
                }
            }
        });
    }

    @Override
    protected void onViewClicked(int id) {
        // The level set here is what submitEncryption branches on: the default option means level
        // 1 with the fields hidden, and the custom option means level 2 with the fields shown.
        if (id == R.id.rev_default_encryption) {
            settingLayout.setVisibility(View.GONE);
            defaultCheck.setVisibility(View.VISIBLE);
            customCheck.setVisibility(View.INVISIBLE);
            encryption.setLevel(1);
        } else if (id == R.id.rev_custome_encryption) {
            settingLayout.setVisibility(View.VISIBLE);
            defaultCheck.setVisibility(View.INVISIBLE);
            customCheck.setVisibility(View.VISIBLE);
            encryption.setLevel(2);
        } else if (id == R.id.btn_finish) {
            submitEncryption();
        }
    }

    private void submitEncryption() {
        if (encryption != null && infoManager != null) {
            String psw = "";
            // Custom level: both entries must pass isValidPassword and must be equal. For example,
            // two valid but different entries show the mismatch toast, and nothing is sent.
            if (encryption.getLevel() == 2) {
                if (!StringUtils.isValidPassword(pswEdit.getText().toString()) || !StringUtils.isValidPassword(repswEdit.getText().toString())) {
                    ToastUtil.show(AddDeviceSetPswActivity.this, R.string.psw_format_error);
                    return;
                }
                if (!pswEdit.getText().toString().equals(repswEdit.getText().toString())) {
                    ToastUtil.show(AddDeviceSetPswActivity.this, R.string.the_password_does_not_match);
                    return;
                }
                psw = pswEdit.getEditableText().toString();
            } else if (encryption.getLevel() == 1) {
                // Default level sends the signed-in account's username as the password.
                psw = xmSystem.xmGetCurAccount().getmUsername();
            }
            showLoading();
            // The second argument is always an empty string. Both callbacks close the loading view
            // and post showNameDialog through handler, so the flow moves on to naming even after
            // an error has been passed to dispatchEvent.
            infoManager.xmSetEncryptionInfo(encryption, "", psw, new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
                    closeLoading();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showNameDialog();
                        }
                    });
                }

                @Override
                public void onSuc() {
                    closeLoading();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showNameDialog();
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the naming dialog on the first call and reuses it afterwards. Cancel closes the
     * screen. Confirm renames only when the input text is non-empty; otherwise it closes the
     * screen without renaming.
     */
    private void showNameDialog() {
        if (pwInfoDialog == null) {
            pwInfoDialog = new PwInfoDialog(this);
            pwInfoDialog.setTitleText(R.string.name_your_camera);
            pwInfoDialog.setCanceledOnTouchOutside(false);
            pwInfoDialog.setEditInput(
                    true,
                    getResources().getString(R.string.do_not_support_the_special_characters),
                    24,
                    null,
                    "[~`!@#$%\\^&*\\(\\)_+=-\\?<>,.;:'\"\n\t\\|\\\\/\\[\\]\\{\\}]"
            )
                    .setContentText(R.string.continue_to_unbind_the_camera)
                    .setCancelButton(R.string.cancel, new DialogCancelListener() {
                        @Override
                        public void onCancel() {
                            returnWithDevice();
                        }
                    })
                    .setConfirmButton(null, new DialogConfirmListener() {
                        @Override
                        public void onConfirm() {
                            if (StringUtils.isNotEmpty(pwInfoDialog.getInputText())) {
                                renameDevice();
                            } else {
                                returnWithDevice();
                            }
                        }
                    });
        }
        // A failure while showing the dialog is printed instead of being thrown out of this
        // method.
        try {
            pwInfoDialog.show();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Sends the dialog text as the new name through a fresh info-manager lookup for the same
     * camera id. On error, the rename-failure toast appears only when dispatchEvent does not
     * handle the error. Both outcomes then post returnWithDevice to close the screen.
     */
    private void renameDevice() {
        showLoading();
        xmSystem.xmGetInfoManager(device.getmCameraId()).xmModifyDeviceName(pwInfoDialog.getInputText(), new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                closeLoading();
                if (!dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastUtil.showSafe(getContext(), R.string.rename_dev_fail);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        returnWithDevice();
                    }
                });
            }

            @Override
            public void onSuc() {
                closeLoading();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        returnWithDevice();
                    }
                });
            }
        });
    }

}
