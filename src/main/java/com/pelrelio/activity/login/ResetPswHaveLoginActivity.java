/*
 * Lets a signed-in user change their password by entering the old password, a new one and a
 * confirmation. onCreate reads the current username and the account manager from xmSystem, closing
 * the screen if either lookup yields null, and then wires the views. Three text watchers share
 * validity flags that turn the submit button on or off. A click on it runs checkInputs and then
 * submitReset, which sends the change. On success it logs out and closes the screen. On failure it
 * shows an error message, using onErrorCode for two specific codes.
 */
package com.pelrelio.activity.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import util.StringUtils;
import util.ToastUtil;
import listener.ErrorCodeListener;

public class ResetPswHaveLoginActivity extends BaseActivity implements ErrorCodeListener {
    private String username;
    private Button resetButton;
    private PasswordText newPswText;
    private PasswordText confirmPswText;
    private PasswordText oldPswText;
    private IXmAccountManager accountManager;
    private ImageView seePswIcon;
    /**
     * One shared visibility state: the eye icon toggles it and applies it to all three password
     * fields together.
     */
    private boolean pswVisible= false;
    /**
     * Each flag is set only by its own field's watcher (true once the text is at least 6
     * characters long); the button is enabled only while all three are true.
     */
    private boolean newPswValid;
    private boolean confirmPswValid;
    private boolean oldPswValid;

    /**
     * Checks run in this order: confirmation must match the new password, then the new password
     * must differ from the old one. For example, new "abc123" with confirm "abc124" fails the
     * first check; new and confirm "abc123" with old "abc123" fails the second. Length is not
     * checked here; the watchers handle it.
     */
    private boolean checkInputs(){
        hideKeyboard(newPswText);
        hideKeyboard(confirmPswText);
        hideKeyboard(oldPswText);
        String pswNew =newPswText.getText().toString();
        String pswConfirm=confirmPswText.getText().toString();
        String oldPsw=oldPswText.getText().toString();
        if (!StringUtils.isEqual(pswNew,pswConfirm)){
            ToastUtil.showToast(getContext(),getString(R.string.the_password_does_not_match));
            return false;
        }
        if (StringUtils.isEqual(pswNew,oldPsw)){
            ToastUtil.showToast(getContext(),getString(R.string.modify_psw_old_not_eq_new));
            return false;
        }
        return true;
    }
    /**
     * Sets up the title, the back button, the three fields, the eye toggle and the watchers that
     * gate the reset button.
     */
    private void initViews(){
        setTitleResWithBack(R.string.modify_password);
        findViewByIdWithClick(R.id.btn_bar_back);
        newPswText=findViewById(R.id.et_reset_psw);
        confirmPswText=findViewById(R.id.et_reset_psw_re);
        oldPswText=findViewById(R.id.et_reset_input_old_psw);
        resetButton=(Button)findViewByIdWithClick(R.id.btn_reset_mod);
        // Disabled at start because all three validity flags start false.
        resetButton.setClickable(false);
        newPswText.setPswVisible(false);
        confirmPswText.setPswVisible(false);
        oldPswText.setPswVisible(false);
        pswVisible=false;
        seePswIcon=(ImageView)findViewById(R.id.cb_see_psw_img);
        seePswIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pswVisible){
                    // Hidden state drops the tint; visible state tints the icon with the primary
                    // color.
                    seePswIcon.setColorFilter(null);
                    seePswIcon.setImageResource(R.drawable.login_psw_invisible);
                    pswVisible=false;
                }else {
                    seePswIcon.setImageResource(R.drawable.login_psw_visible);
                    seePswIcon.setColorFilter(getResources().getColor(R.color.color_primary));
                    pswVisible=true;
                }
                newPswText.setPswVisible(pswVisible);
                confirmPswText.setPswVisible(pswVisible);
                oldPswText.setPswVisible(pswVisible);

            }
        });
        newPswText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Minimum length of 6: "abcde" leaves the flag false, "abcdef" sets it true.
                if(s.length()>=6){
                    newPswValid=true;
                }else {
                    newPswValid=false;
                }
                // The same all-three check is repeated in every watcher, so a change to the
                // enabling rule must be made in all three places.
                if (newPswValid&&confirmPswValid&&oldPswValid){
                    resetButton.setClickable(true);
                    resetButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button));
                }else {
                    resetButton.setClickable(false);
                    resetButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button_disable));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        oldPswText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same 6-character rule, applied to the old password.
                if(s.length()>=6){
                    oldPswValid=true;
                }else {
                    oldPswValid=false;
                }
                if (newPswValid&&confirmPswValid&&oldPswValid){
                    resetButton.setClickable(true);
                    resetButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button));
                }else {
                    resetButton.setClickable(false);
                    resetButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button_disable));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmPswText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same 6-character rule, applied to the confirmation.
                if(s.length()>=6){
                    confirmPswValid=true;
                }else {
                    confirmPswValid=false;
                }
                if (newPswValid&&confirmPswValid&&oldPswValid){
                    resetButton.setClickable(true);
                    resetButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button));
                }else {
                    resetButton.setClickable(false);
                    resetButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button_disable));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Sends the username, old password and new password to the account manager. The loading
     * indicator stays until one of the callbacks runs.
     */
    private void submitReset(){
        showLoading();
        accountManager.xmResetPswByOldPsw(username, oldPswText.getText().toString(), newPswText.getText().toString(),new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                closeLoading();
                // The generic failure toast appears only when dispatchEvent returns false for this
                // error id and code.
                if (!dispatchEvent(xmErrInfo.errId,xmErrInfo.errCode)){
                    ToastUtil.showToast(ResetPswHaveLoginActivity.this,R.string.operate_err);
                }
            }

            @Override
            public void onSuc() {
                String newPsw= newPswText.getText().toString();
                ToastUtil.showToast(getContext(),R.string.modify_psw_success);
                // After a successful change, the session is ended on both SdkRegistry and xmSystem
                // before the screen closes.
                SdkRegistry.getInstance().xmLogout();
                xmSystem.xmIotLogout();
                finish();
                applyEnterTransition();
            }
        });
    }
    /**
     * Static helper that hides the soft keyboard using the view's window token. It does nothing if
     * the input method service is unavailable.
     */
    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null){
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    @Override
    protected void onViewClicked(int viewId) {
        if (viewId == R.id.btn_reset_mod){
            // Submission goes ahead only when checkInputs passes; on failure it has already shown
            // a toast.
            if (checkInputs()){
                submitReset();
            }
        }else if (viewId==R.id.btn_bar_back){
            onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_psw_have_login);
        // No current account or no username means there is nothing to change, so the screen closes
        // before any views are wired.
        if (xmSystem.xmGetCurAccount() == null ){
            finish();
            return;
        }
        username=xmSystem.xmGetCurAccount().getmUsername();
        if (username==null){
            finish();
            return;
        }
        // The username and account manager must be set here because submitReset uses both.
        accountManager=xmSystem.xmGetAccountManager();
        initViews();
        addEventListener(this);
    }

    @Override
    public boolean onErrorCode(int deviceErrId, int errCode) {
        switch (errCode){
            case 102:
                ToastUtil.showToast(this,R.string.the_account_is_not_exist);
                return true;
            case 104:
                ToastUtil.showToast(this,R.string.incorrect_password);
                return true;
        }
        return false;
    }
}
