/*
 * Lets the signed-in user delete their account after proving the password and typing back a
 * server-issued verification code. requestVerifyCode sends the hashed password on a worker thread,
 * and the returned code is stored in expectedVerifyCode and drawn as a QR image.
 * validateAndConfirm then checks the typed code against it before showing a confirmation dialog.
 * Confirming runs performAccountDeletion on a worker thread, in this order: unbind every device,
 * delete the account on the server, delete cloud data, then finish with result 1001. A code must
 * be fetched before the delete button validates anything, because an empty expectedVerifyCode
 * makes that button fetch one instead.
 */
package com.pelrelio.activity.more;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.QrCodeHelper;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.xmCode;
import com.nordaren.core.model.xmDeleteAccount;
import com.nordaren.core.model.xmVerifyAccountREQ;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import dao.DeviceDaoProvider;
import codec.StringCodec;
import app.device.MonitorRegistry;
import app.device.XmDeviceMonitor;
import common.AppKeys;
import util.StringUtils;
import util.ToastUtil;
import app.task.FetchTask;
import logging.Logger;
import cloudstore.BizCloudStoreUtil;
import app.files.StoragePaths;

import java.io.File;
import java.util.List;

public class DeleteAccountActivity extends BaseActivity {

    private EditText etAccount, etPassword, etVerifyCode;
    private ImageView imgVerifyCode;
    private Button btnGetVerifyCode, btnDeleteAccount;
    private LinearLayout llVerifyCode;
    private String userName;
    /**
     * Null until requestVerifyCode succeeds; it is written on the UI thread and then compared with
     * the typed code.
     */
    private String expectedVerifyCode;
    /**
     * Built on first use and reused after that, so its listeners are attached only once.
     */
    private PwInfoDialog confirmDialog;
    private boolean passwordVisible = false;

    /**
     * Checks run in order and stop at the first failure with a toast. The order is empty password,
     * password shorter than six characters (same message as empty), empty code, then a code that
     * differs from the issued one.
     */
    private void validateAndConfirm() {
        if (etPassword.getText().toString().equals("")) {
            ToastUtil.show(this, R.string.pwd_null);
            return;
        }
        if (etPassword.getText().toString().length() < 6) {
            ToastUtil.show(this, R.string.pwd_null);
            return;
        }
        if (etVerifyCode.getText().toString().equals("")) {
            ToastUtil.show(this, R.string.enter_verification_code);
            return;
        }
        // String.equals is exact and case-sensitive, so a typed "ab12" does not match an issued
        // "AB12".
        if (!etVerifyCode.getText().toString().equals(expectedVerifyCode)) {
            ToastUtil.show(this, R.string.verifycode_null);
            return;
        }
        if (confirmDialog == null) {
            confirmDialog = new PwInfoDialog(this);
            confirmDialog.setTitle(R.string.reminder);
            confirmDialog.setContent(R.string.delete_account_content);
            confirmDialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    // Deletion sleeps and makes blocking SDK calls, so it is submitted off the UI
                    // thread.
                    FetchTask.submit(new Runnable() {
                        @Override
                        public void run() {
                            performAccountDeletion();
                        }
                    });
                }
            });
            confirmDialog.setCancelButton(R.string.cancel, new DialogCancelListener() {
                @Override
                public void onCancel() {
                    confirmDialog.dismiss();
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * Tries the cloud-store deletion a second time if the first returns false. The second result
     * is not used, so the caller carries on either way, after a one-second pause.
     */
    private void deleteFromCloud(String accountName) {
        Logger.log("newDeleteFun", "deleteAccountWithCloud");
        if (!BizCloudStoreUtil.deleteAccount(accountName, true)) {
            // Retry once if the first attempt failed
            BizCloudStoreUtil.deleteAccount(accountName, true);
        }

        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private boolean deleteAccountOnServer() {
        Logger.log("newDeleteFun", "deleteAccountWithUsername");
        // The server-side code is hash(encode(userName) + hash(password) + typedCode). It is built
        // from the same inputs the user just entered, so a wrong password or code is rejected by
        // the server rather than here.
        String verifyCode = etVerifyCode.getText().toString();
        xmDeleteAccount deleteAccount = new xmDeleteAccount();
        deleteAccount.setUserName(userName);
        deleteAccount.setCode(AppKeys.hash(
                StringCodec.encode(userName) + AppKeys.hash(etPassword.getText().toString()) + verifyCode));
        SdkRegistry xmSystem = SdkRegistry.getInstance();
        // Blocking call; its boolean decides whether performAccountDeletion continues to the cloud
        // step.
        boolean result = xmSystem.xmDeleteAccount(deleteAccount);
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Called per owned device once its server deletion succeeds. It removes the snapshot file, the
     * per-user, per-camera time-zone preference, the global manual brightness preference, the SDK
     * info record, stored alarms for that user and camera, and cloud information.
     */
    private void clearDeviceLocalData(int cameraId, String uuid) {
        deleteDeviceSnapshot(cameraId);
        // The key for user 42 and camera 7 is "TimeZone42_7". It is set to false and then removed
        // on the next line.
        putBooleanPref("TimeZone" + xmSystem.xmGetCurAccount().getmUserId() + "_" + cameraId, false);
        removePref("TimeZone" + xmSystem.xmGetCurAccount().getmUserId() + "_" + cameraId);
        removePref("ManualModeBrightness");
        xmSystem.reMoveInfoManager(cameraId);
        DeviceDaoProvider.getAlarmDao(getApplicationContext()).removeByDeviceId(xmSystem.xmGetCurAccount().getmUserId(), cameraId);
        BizCloudStoreUtil.removeCloudInformation(this, cameraId, uuid);
    }

    private void deleteDeviceSnapshot(int cameraId) {
        // The snapshot is named after the camera id, for example camera 7 maps to
        // <captureDir>/7.jpg. A missing file is skipped.
        String path = StoragePaths.getDeviceCaptureDir(userName, cameraId) + File.separator + cameraId + ".jpg";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Only an empty password is rejected here; the six-character rule is checked later in
     * validateAndConfirm.
     */
    private void requestVerifyCode() {
        if (etPassword.getText().toString().equals("")) {
            ToastUtil.show(this, R.string.pwd_null);
            return;
        }
        String password = etPassword.getText().toString();
        final xmVerifyAccountREQ req = new xmVerifyAccountREQ();
        req.setUser_name(userName);
        req.setPass(AppKeys.hash(password));
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                final xmCode code = SdkRegistry.getInstance().VerifyAccount(req);
                // A null code is treated as a rejected password. A non-null one is applied on the
                // UI thread because it changes views.
                if (code != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            expectedVerifyCode = code.getCode();
                            imgVerifyCode.setImageBitmap(QrCodeHelper.getInstance().createQrBitmap(expectedVerifyCode));
                            // Swaps the "get code" button for the code row, which shows the QR
                            // image and the code input.
                            btnGetVerifyCode.setVisibility(View.GONE);
                            llVerifyCode.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    ToastUtil.show(DeleteAccountActivity.this, R.string.incorrect_password);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);

        SdkRegistry xmSystem = SdkRegistry.getInstance();
        XmAccount account = xmSystem.xmGetCurAccount();
        // Without a current account there is no user to delete, so the screen closes at once.
        if (account == null) {
            finish();
            return;
        }
        userName = account.getmUsername();
        if (!StringUtils.hasText(userName)) {
            finish();
        }
        initViews();
    }

    private void initViews() {
        setTitleResWithBack(R.string.account_delete);
        // The account name is shown read-only; deletion always targets the signed-in userName.
        etAccount = (EditText) findViewById(R.id.et_account);
        etAccount.setText(userName);
        etAccount.setEnabled(false);
        etPassword = (EditText) findViewById(R.id.et_password);
        etVerifyCode = (EditText) findViewById(R.id.et_verifycode);
        // Views created with findViewByIdWithClick are the ones whose ids onClick handles.
        btnGetVerifyCode = (Button) findViewByIdWithClick(R.id.btn_get_verifycode);
        btnDeleteAccount = (Button) findViewByIdWithClick(R.id.btn_delete_account);
        llVerifyCode = (LinearLayout) findViewById(R.id.ll_verify_code);
        imgVerifyCode = (ImageView) findViewByIdWithClick(R.id.img_get_verifycode);
        // Shows a placeholder QR for an empty string until a real code arrives.
        imgVerifyCode.setImageBitmap(QrCodeHelper.getInstance().createQrBitmap(""));

        findViewByIdWithClick(R.id.btn_bar_back);
        findViewByIdWithClick(R.id.cb_see_psw);
    }

    // Runs on a worker thread: unbinds devices, deletes the account and its cloud data, then finishes on the UI thread.
    private void performAccountDeletion() {
        // Progress text moves through three stages: devices, account, then cloud.
        showLoadingDialog2(R.string.deleting_devices, false, R.string.cancel);
        // Devices are unbound before the server call, and that step is not reversed if the server
        // deletion then fails.
        unbindAllDevices();

        setProgress2(R.string.deleting_account);
        // A server failure stops here, so cloud data is deleted only after the account itself is
        // gone.
        if (!deleteAccountOnServer()) {
            closeLoading();
            ToastUtil.show(this, R.string.delete_account_failed);
            return;
        }

        setProgress2(R.string.deleting_cloud);
        deleteFromCloud(userName);

        // The 500 ms delay lets the loading dialog close before finishing. Result 1001 is what
        // DeleteAccountExplainActivity passes on to its own caller.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeLoading();
                ToastUtil.show(DeleteAccountActivity.this, R.string.delete_account_suc);
                setResult(1001);
                finish();
            }
        }, 500);
    }

    // Deletes owned devices and removes shared ones, pausing a second between devices.
    private void unbindAllDevices() {
        Logger.log("newDeleteFun", "unBindDevices1");
        // With no monitor, or an empty device list, the loop is skipped and only the final pause
        // runs.
        XmDeviceMonitor deviceMonitor = (XmDeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
        Logger.log("newDeleteFun", "unBindDevices2");
        if (deviceMonitor != null) {
            final List<MdXmDevice> devices = deviceMonitor.getAllDevices();
            Logger.log("newDeleteFun", "unBindDevices3");
            if (devices != null && devices.size() > 0) {
                Logger.log("newDeleteFun", "unBindDevices4");
                for (final MdXmDevice device : devices) {
                    // Owner and shared checks are independent, so a device that is both gets both
                    // calls. Both calls report back through callbacks rather than return values.
                    if (device.getDevInfo().isOwner()) {
                        xmSystem.xmDeleteDevice(
                                device.getDevInfo().getmCameraId(),
                                device.getDevInfo().getmUuid(),
                                new OnXmSimpleListener() {
                                    @Override
                                    public void onSuc() {
                                        // Local data is cleared only once the server confirms the
                                        // owned device was deleted.
                                        clearDeviceLocalData(
                                                device.getDevInfo().getmCameraId(),
                                                device.getDevInfo().getmUuid());
                                    }

                                    @Override
                                    public void onErr(XmErrInfo err) {
                                        long errCode = err.errCode;
                                    }
                                });
                    }

                    if (device.getDevInfo().isShared()) {
                        xmSystem.xmDeleteShareDevice(
                                device.getDevInfo().getmCameraId(),
                                xmSystem.xmGetCurAccount().getmUserId(),
                                new OnXmSimpleListener() {
                                    @Override
                                    public void onSuc() {
                                    }

                                    @Override
                                    public void onErr(XmErrInfo err) {
                                        long errCode = err.errCode;
                                    }
                                });
                    }

                    try {
                        // One second per device plus the final second below; three devices take
                        // about four seconds.
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Logger.log("newDeleteFun", "unBindDevices5");

        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the given view's window token. If no input method service is available, nothing
     * happens.
     */
    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_bar_back) {
            onBackPressed();
        } else if (id == R.id.btn_get_verifycode) {
            hideKeyboard(etPassword);
            hideKeyboard(etVerifyCode);
            requestVerifyCode();
        } else if (id == R.id.img_get_verifycode) {
            hideKeyboard(etPassword);
            hideKeyboard(etVerifyCode);
            requestVerifyCode();
        } else if (id == R.id.btn_delete_account) {
            hideKeyboard(etPassword);
            hideKeyboard(etVerifyCode);
            // Before any code has been issued, the delete button fetches one instead of
            // validating.
            if (TextUtils.isEmpty(expectedVerifyCode)) {
                requestVerifyCode();
            } else {
                validateAndConfirm();
            }
        } else if (id == R.id.cb_see_psw) {
            if (passwordVisible) {
                v.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
                // 0x00000081 is TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, so the text is
                // masked again.
                etPassword.setInputType(0x00000081);
                passwordVisible = false;
            } else if (!passwordVisible) {
                v.setBackground(getResources().getDrawable(R.drawable.showpsw));
                // 0x00000091 is TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, so the text is shown.
                etPassword.setInputType(0x00000091);
                passwordVisible = true;
            }
        }
    }
}
