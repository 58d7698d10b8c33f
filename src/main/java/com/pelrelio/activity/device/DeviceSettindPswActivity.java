/*
 * Lets the user choose how a device's video stream is protected, and rename that device. onCreate
 * needs a signed-in account and a device passed in the intent. initViews then wires the views and
 * loads the device's current encryption settings asynchronously; the confirm button stays hidden
 * until that callback stores them. Tapping a level row runs updateEncryptionLevel, which marks the
 * row, records the chosen level and decides what confirm does. For the custom level, confirm first
 * opens a password page, possibly after a tip dialog, and a second confirm checks the input and
 * sends it through prepareEncryption and saveEncryption.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import util.StringUtils;
import util.ToastUtil;
import com.pelrelio.widget.editview.MaxLengthInputFilter;

/**
 * 设置加密方式
 */

public class DeviceSettindPswActivity extends BaseActivity {

    private RelativeLayout renameLayout;
    /**
     * Device read from the intent; its camera id selects the info manager and its stored name is
     * restored when a rename is rejected.
     */
    private XmDevice device;
    private IXmInfoManager infoManager;
    /**
     * True while the name field is editable; each tap on the rename button flips it.
     */
    private boolean isRenaming = false;

    private EditText renameEdit;
    private Button renameButton;
    private Button confirmButton;
    private RelativeLayout defaultEncryptionLayout;
    private RelativeLayout unencryptionLayout;
    private RelativeLayout customEncryptionLayout;

    private ImageView unencryptionCheck;
    private ImageView defaultEncryptionCheck;
    private ImageView customEncryptionCheck;

    private ImageView unencryptionIcon;
    private ImageView defaultEncryptionIcon;
    private ImageView customEncryptionIcon;

    private TextView unencryptionTip;
    private TextView defaultEncryptionTip;
    private TextView customEncryptionTip;

    private LinearLayout selectModelLayout;
    private LinearLayout setPswLayout;
    private PasswordText resetPswText;
    private ImageView seePswCheck;
    private boolean isPswVisible = false;
    private PasswordText resetPswReText;

    /**
     * Set only by updateEncryptionLevel, to 1 or 2, and holds its default 0 until that first runs.
     */
    private int encryptionLevel;//加密等级
    /**
     * prepareEncryption sets this to an empty string in every branch.
     */
    private String oldPsw;
    private String newPsw;
    /**
     * Null until the encryption fetch succeeds. prepareEncryption writes the chosen level into
     * this same object before it is sent.
     */
    private XmEncryption encryption;
    /**
     * When true, confirm opens the password page instead of saving.
     */
    private boolean isCustomMode;
    /**
     * True while the password page is shown, so the bar back button returns to the level list
     * instead of closing.
     */
    private boolean inPswStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_device_settind_psw);
            // Without an account the screen closes at once, before any view is wired.
            if (xmSystem.xmGetCurAccount() == null) {
                finish();
                return;
            }
            XmDevice xmDevice = (XmDevice) getIntent().getSerializableExtra("xmdevice");
            this.device = xmDevice;
            if (xmDevice != null) {
                // initViews calls this manager directly, so it must be set before initViews runs.
                infoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
            }else {
                finish();
                applyEnterTransition();
                return;
            }
            initViews();
    }

    private void initViews() {
        findViewByIdWithClick(R.id.btn_bar_back);
        FrameLayout rightLayout = findViewById(R.id.tv_bar_right_container);
        // Clears the bar's right container so that only the info button added below sits in it.
        rightLayout.removeAllViews();
        Button btnRight = new Button(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                50, 50);
        params.gravity = Gravity.CENTER;
        btnRight.setLayoutParams(params);
        btnRight.setBackgroundResource(R.drawable.another_server);
        rightLayout.addView(btnRight);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePopup();
            }
        });
        // Views fetched with findViewByIdWithClick are the ids that onViewClicked switches on.
        confirmButton = (Button)findViewByIdWithClick(R.id.btn_makesure);
        unencryptionLayout = (RelativeLayout)findViewByIdWithClick(R.id.rev_unencryption);
        defaultEncryptionLayout = (RelativeLayout)findViewByIdWithClick(R.id.rev_default_encryption);
        customEncryptionLayout = (RelativeLayout)findViewByIdWithClick(R.id.rev_custome_encryption);
        unencryptionCheck = (ImageView)findViewById(R.id.iv_check_unencryption);
        defaultEncryptionCheck = (ImageView)findViewById(R.id.iv_default_encryption_check);
        customEncryptionCheck = (ImageView)findViewById(R.id.iv_custome_encryption_check);
        unencryptionIcon = (ImageView)findViewById(R.id.iv_unencryption);
        defaultEncryptionIcon = (ImageView)findViewById(R.id.iv_default_encryption);
        customEncryptionIcon = (ImageView)findViewById(R.id.iv_custome_encryption);
        unencryptionTip = (TextView)findViewById(R.id.tv_unencryption_tip);
        defaultEncryptionTip = (TextView)findViewById(R.id.tv_defaultcryption_tip);
        customEncryptionTip = (TextView)findViewById(R.id.tv_customecryption_tip);
        setPswLayout = (LinearLayout) findViewById(R.id.lev_set_psw);
        selectModelLayout = (LinearLayout) findViewById(R.id.lv_select_model);
        resetPswText = (PasswordText) findViewById(R.id.et_reset_psw);
        seePswCheck = (ImageView) findViewByIdWithClick(R.id.cb_see_psw);
        resetPswText.setHint(getResources().getString(R.string.consists_of_6_18_characters_or_numbers));
        resetPswReText = (PasswordText) findViewById(R.id.et_reset_psw_re);
        setTitleResWithBack(R.string.stream_psw);
        renameLayout = (RelativeLayout) findViewById(R.id.lay_rename);
        renameEdit = (EditText) findViewById(R.id.tv_rename);

        if (device != null) {
            renameEdit.setText(device.getmName());

        }

        // Shows the soft keyboard when the name field gains focus and hides it when the field
        // loses focus.
        renameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        renameButton = (Button) findViewById(R.id.btn_device_rename);
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Second tap: locks the field again, restores the label, then sends the rename.
                if (isRenaming) {
                    renameEdit.setFocusable(false);
                    renameEdit.setFocusableInTouchMode(false);
                    renameEdit.setBackground(null);
                    renameButton.setText(R.string.modify);
                    isRenaming = false;
                    renameDevice();
                } else {
                    // First tap: makes the field editable and puts the cursor after the current
                    // name.
                    renameEdit.setFocusable(true);
                    renameEdit.setFocusableInTouchMode(true);
                    renameEdit.setBackground(getResources().getDrawable(R.drawable.bg_edittext));
                    renameEdit.requestFocus();
                    renameEdit.setSelection(renameEdit.getText().toString().length());

                    renameButton.setText(R.string.done);
                    isRenaming = true;

                }
            }
        });
        setupNameInput();
        // Loads the current settings asynchronously; nothing on the screen reflects the device's
        // level until onSuc runs.
        infoManager.xmGetEncryptionInfo(new OnXmListener<XmEncryption>() {
            @Override
            public void onSuc(XmEncryption xmEncryption) {
                //待设置项上展示
                encryption = xmEncryption;
                // Type is reset to 0 here and again just before sending in saveEncryption.
                encryption.setType(0);
                // Passing the stored level makes the chosen and stored levels equal, which hides
                // confirm. At level 2 it stays visible anyway; for example, a fetched level 2
                // shows confirm labelled as modify.
                updateEncryptionLevel(encryption.getLevel());
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
            }
        });
        setupResultPopup();
        // Slide-in for the password page; onAnimationEnd sets the page visible again once the
        // slide finishes.
        forwardAnimation = AnimationUtils.loadAnimation(this,R.anim.slide_in_from_right);
        forwardAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setPswLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Slide-in for the level list when going back from the password page.
        backAnimation = AnimationUtils.loadAnimation(this,R.anim.slide_in_from_left);
        backAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                selectModelLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private Animation forwardAnimation;
    private Animation backAnimation;

    private void setupNameInput() {
        InputFilter[] filters = new InputFilter[1];
        // Caps the name input at 24, as measured by MaxLengthInputFilter.
        filters[0] = new MaxLengthInputFilter(24);
        renameEdit.setFilters(filters);
        //不允许输入特殊字符
        renameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Regex character class of punctuation, tab and newline characters that are
                // stripped from the name.
                String str = "[~`!@#$%\\^&*\\(\\)_+=-\\?<>,.;:'\"\n\t\\|\\\\/\\[\\]\\{\\}]";
                if (!TextUtils.isEmpty(str)) {
                    String editable = renameEdit.getText().toString();
                    String all_str_result = StringUtils.removeMatches(editable,str);
                    // Acts only when something was removed. The setText below fires this watcher
                    // again, but that pass finds nothing to strip, so it stops.
                    if (!editable.equals(all_str_result)) {
                        //不符合规则清空
                        int del_num = editable.length() - all_str_result.length();
                        // Example: with "ab" in the field and "#" typed at the end, start is 2 and
                        // count is 1. The result is "ab" with del_num 1, so the cursor goes to
                        // min(2, 2+1-1) = 2.
                        renameEdit.setText(all_str_result);
                        //设置新的光标所在位置,start +count 是新字符串的末尾位置，再减去不符合规则被清除掉多少字符，并限制在新字符串范围内。
                        renameEdit.setSelection(Math.max(0, Math.min(all_str_result.length(), start + count - del_num)));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setupResultPopup() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.result_popupwindow_layout, null);
        TextView tvResult = (TextView) view.findViewById(R.id.tv_result);
        tvResult.setGravity(Gravity.CENTER);
        tvResult.setText(R.string.set_psw_tip);
        // Full-width popup whose height wraps the tip text.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and touchable outside lets a tap outside the popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // A transparent background lets the dimmed window show around the popup.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.7 dimming that togglePopup applies when it shows the popup.
                WindowManager.LayoutParams lp = getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Fills oldPsw and newPsw for the chosen encryptionLevel and writes that level into
     * encryption. It returns false, with nothing changed on the object, when the account is gone
     * or the custom password fails its checks.
     */
    private boolean prepareEncryption(){
        switch (encryptionLevel){
            case 0:
                oldPsw = "";
                newPsw = "";
                encryption.setLevel(encryptionLevel);
                break;
            case 1:
                oldPsw = "";
                // If the account has disappeared, the screen closes and false stops the send.
                if(xmSystem.xmGetCurAccount() == null){
                    finish();
                    return false;
                }
                // The default level uses the account's username as the new stream password.
                newPsw = xmSystem.xmGetCurAccount().getmUsername();
                encryption.setLevel(encryptionLevel);
                break;
            case 2:
                oldPsw = "";
                // The two entries must match before the format is checked, so a mismatch shows its
                // own message first.
                if(resetPswText.getText().toString().equals(resetPswReText.getText().toString())){
                    if (StringUtils.isValidPassword(resetPswText.getText().toString())) {
                        newPsw = resetPswText.getText().toString();
                        // The level is written only once both checks pass.
                        encryption.setLevel(encryptionLevel);
                    }else{
                        ToastUtil.showTip(this,R.string.psw_format_error);
                        return false;
                    }
                }else{
                    ToastUtil.showTip(this,R.string.the_password_does_not_match);
                    return false;
                }
                break;
        }
        return true;
    }
    /**
     * Sends the edited name when StringUtils accepts it; otherwise it silently puts the stored
     * name back. Its result is only a toast on failure.
     */
    private void renameDevice() {
        if (renameEdit != null) {
            if (!StringUtils.isValidDeviceName(renameEdit.getText().toString())) {
                renameEdit.setText(device.getmName().toString());
            } else {
                showLoading();
                // Fetches a manager for the same camera id again instead of reusing the field.
                IXmInfoManager infoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
                infoManager.xmModifyDeviceName(renameEdit.getText().toString(), new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        closeLoading();
                        // A generic failure toast appears only when dispatchEvent does not handle
                        // the error.
                        if (!dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode)) {
                            ToastUtil.show(getContext(), R.string.rename_dev_fail);
                        }
                    }

                    @Override
                    public void onSuc() {
                        closeLoading();
                    }
                });
            }

        }
    }

    /**
     * Hides confirm when nothing is loaded or the tapped level equals the stored one, and
     * otherwise shows it. It then highlights one row. Example: stored level 1 with the custom row
     * tapped gives 2 != 1, so confirm shows, isCustomMode becomes true and the label becomes
     * modify.
     */
    private void updateEncryptionLevel(int level){
        if(encryption == null || level == encryption.getLevel()){
            confirmButton.setVisibility(View.GONE);
        }else {
            confirmButton.setVisibility(View.VISIBLE);

        }
        switch (level){
            // Levels 0 and 1 share this branch: both highlight the default row and both store 1.
            case 0:
            case 1:
                unencryptionCheck.setVisibility(View.GONE);
                defaultEncryptionCheck.setVisibility(View.VISIBLE);
                customEncryptionCheck.setVisibility(View.GONE);

                unencryptionIcon.setImageResource(R.drawable.alarm_next);
                defaultEncryptionIcon.setImageResource(R.drawable.alarm_down);
                customEncryptionIcon.setImageResource(R.drawable.alarm_next);

                unencryptionTip.setVisibility(View.GONE);
                defaultEncryptionTip.setVisibility(View.VISIBLE);
                customEncryptionTip.setVisibility(View.GONE);
                // Before loading finishes, only the row display changes and the confirm label and
                // mode stay as they were.
                if(encryption != null){
                    isCustomMode = false;
                    confirmButton.setText(getResources().getString(R.string.modify_makesure));
                }
                encryptionLevel = 1;
                break;
            case 2:
                unencryptionCheck.setVisibility(View.GONE);
                defaultEncryptionCheck.setVisibility(View.GONE);
                customEncryptionCheck.setVisibility(View.VISIBLE);

                unencryptionIcon.setImageResource(R.drawable.alarm_next);
                defaultEncryptionIcon.setImageResource(R.drawable.alarm_next);
                customEncryptionIcon.setImageResource(R.drawable.alarm_down);

                unencryptionTip.setVisibility(View.GONE);
                defaultEncryptionTip.setVisibility(View.GONE);
                customEncryptionTip.setVisibility(View.VISIBLE);
                // Once loaded, custom always shows confirm, so a new custom password can be set
                // even when the device already uses level 2.
                if(encryption != null){
                    confirmButton.setVisibility(View.VISIBLE);
                    isCustomMode = true;
                    confirmButton.setText(getResources().getString(R.string.modify));
                }
                encryptionLevel = 2;
                break;
        }
    }

    /**
     * prepareEncryption runs again here, and the request is sent only when this call succeeds too.
     */
    private void saveEncryption(){
        if(encryption != null){
            if(!prepareEncryption()){
                return;
            }
        }
        // The loading indicator covers the request until either callback closes it.
        showLoading();
        encryption.setType(0);
        infoManager.xmSetEncryptionInfo(encryption, oldPsw, newPsw, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // As in rename, the generic toast appears only when dispatchEvent leaves the error
                // unhandled.
                if(!dispatchEvent(xmErrInfo.errId,xmErrInfo.errCode)){
                    ToastUtil.show(DeviceSettindPswActivity.this,R.string.operate_err);
                }
                closeLoading();
                // On failure the screen is also left through the back action.
                onBackPressed();
            }

            @Override
            public void onSuc() {
                closeLoading();
                ToastUtil.show(DeviceSettindPswActivity.this,R.string.reconnect_camera_suc);
                Intent intent = new Intent(DeviceSettindPswActivity.this,DeviceSettingActivity.class);
                // The caller gets the newly sent level under SETRESULT, with result code 2.
                intent.putExtra("SETRESULT",encryption.getLevel());
                setResult(2,intent);
                onBackPressed();
            }
        });

    }
    private PopupWindow popupWindow;
    /**
     * Opens or closes the help popup built by setupResultPopup, and does nothing while that popup
     * is null. Showing it dims the window to 0.7; the dismiss listener restores full opacity.
     */
    private void togglePopup() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                WindowManager.LayoutParams lp = getWindow()
                        .getAttributes();
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                // The anchor view only supplies the window to attach to; the popup is centred on
                // screen.
                popupWindow.showAtLocation(unencryptionLayout, Gravity.CENTER, 0, 0);
            }
        }
    }
    private PwInfoDialog pwInfoDialog;

    /**
     * In custom mode confirm moves to the password page. After that step has cleared custom mode,
     * and for the default level, it checks the input and sends.
     */
    private void onConfirmClick(){
        if(isCustomMode){
            // Once the user picks "not remind again", this preference skips the tip dialog from
            // then on.
            if(getBooleanPref("sp_key_set_custome_psw_tip_not_remind",false)){
                showPswInput();
            }else{
                showCustomPswTip();
            }
        }else{
            // saveEncryption runs only when this check passes.
            if(prepareEncryption()){
                saveEncryption();
            }
        }

    }

    /**
     * Swaps the level list for the password page. It clears isCustomMode so the next confirm goes
     * to the save branch, and relabels confirm to match.
     */
    private void showPswInput(){
        setPswLayout.setVisibility(View.VISIBLE);
        setPswLayout.startAnimation(forwardAnimation);

        selectModelLayout.setVisibility(View.GONE);
        inPswStep = true;
        isCustomMode = false;
        confirmButton.setText(getResources().getString(R.string.modify_makesure));
    }

    /**
     * The dialog is built once and reused. Both buttons lead to the password page, and cancel also
     * stores the not-remind preference first.
     */
    private void showCustomPswTip(){
        if(pwInfoDialog == null){
            pwInfoDialog = new PwInfoDialog(this);
            pwInfoDialog.setMessage(R.string.set_custome_psw_tip)
                    .setConfirmButton(getResources().getString(R.string.confirm), new DialogConfirmListener() {
                        @Override
                        public void onConfirm() {
                            showPswInput();
                        }
                    }).setCancelButton(getResources().getString(R.string.not_remind_again), new DialogCancelListener() {
                @Override
                public void onCancel() {
                    putBooleanPref("sp_key_set_custome_psw_tip_not_remind",true);
                    showPswInput();
                }
            });
        }
        pwInfoDialog.show();
    }
    @Override
    protected void onViewClicked(int id) {
        switch (id){
            case R.id.btn_bar_back:
                // On the password page, back returns to the level list and restores custom mode,
                // so confirm again means "open the password page".
                if(inPswStep){
                    confirmButton.setText(getResources().getString(R.string.modify));

                    setPswLayout.setVisibility(View.GONE);
                    selectModelLayout.setVisibility(View.VISIBLE);
                    selectModelLayout.startAnimation(backAnimation);

                    inPswStep = false;
                    isCustomMode = true;
                }else{
                    // Otherwise it leaves the screen with the same transition used when the device
                    // is missing.
                    finish();
                    applyEnterTransition();
                }
                break;
            case R.id.rev_unencryption:
                updateEncryptionLevel(0);
                break;
            case R.id.rev_default_encryption:
                updateEncryptionLevel(1);
                break;
            case R.id.rev_custome_encryption:
                updateEncryptionLevel(2);
                break;
            case R.id.btn_makesure:
                onConfirmClick();
                break;
            case R.id.cb_see_psw:
                // Toggles both password fields together between masked and visible input, and
                // swaps the eye icon to match.
                if (isPswVisible) {
                    seePswCheck.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
                    resetPswText.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    resetPswReText.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isPswVisible = false;
                } else if(!isPswVisible){
                    seePswCheck.setBackground(getResources().getDrawable(R.drawable.showpsw));
                    resetPswText.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    resetPswReText.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isPswVisible = true;
                }
                break;
        }
    }
}
