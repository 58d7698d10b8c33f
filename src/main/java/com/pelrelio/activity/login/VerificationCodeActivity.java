package com.pelrelio.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import dao.DeviceDaoProvider;
import listener.ErrorCodeListener;
import logging.Logger;
import util.StringUtils;
import util.ToastUtil;

public class VerificationCodeActivity extends BaseActivity implements ErrorCodeListener {
    //IXmAccountManager 账号管理
    private IXmAccountManager accountManager;
    //Button 确认按钮
    private Button veriConfirmButton;
    //PasswordText 第一密码输入框
    private PasswordText pswEdit;
    //PasswordText 第二密码输入框
    private PasswordText pswReEdit;
    //ImageView 密码显隐标识
    private ImageView pswToggleIcon;
    //boolean 密码首次合法
    private boolean firstPswValid;
    //boolean 密码再次合法
    private boolean secondPswValid;
    //String Log打印关键字
    private String logTag = "VerificationCodeActivityTAG";
    //int 标识，1=找回密码，其他=注册账号
    private int type = 2;
    //String 当前账号
    private String account = "";
    //String 当前验证码
    private String verifyCode = "";
    //boolean 密码是否可见
    private boolean pswVisible = false;

    private boolean checkPasswordMatch() {
        //比较两次密码是否匹配
        if (!StringUtils.isEqual(pswEdit.getText().toString(),
                pswReEdit.getText().toString())) {
            ToastUtil.showText(getContext(), getString(R.string.the_password_does_not_match));
            return false;
        }
        return true;
    }

    private void initViews() {
        pswEdit = (PasswordText) findViewById(R.id.et_register_psw);
        pswReEdit = (PasswordText) findViewById(R.id.et_register_psw_re);
        pswEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 6) {
                    firstPswValid = true;
                } else {
                    firstPswValid = false;
                }
                if (firstPswValid && secondPswValid) {
                    veriConfirmButton.setClickable(true);
                    veriConfirmButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button));
                    veriConfirmButton.setTextAppearance(getApplicationContext(), R.style.style_v2_button);
                } else {
                    veriConfirmButton.setClickable(false);
                    veriConfirmButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button_disable));
                    veriConfirmButton.setTextAppearance(getApplicationContext(), R.style.style_v2_button_disable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pswReEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 6) {
                    secondPswValid = true;
                } else {
                    secondPswValid = false;
                }
                if (firstPswValid && secondPswValid) {
                    veriConfirmButton.setClickable(true);
                    veriConfirmButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button));
                } else {
                    veriConfirmButton.setClickable(false);
                    veriConfirmButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button_disable));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pswEdit.setPswVisible(false);
        pswReEdit.setPswVisible(false);
        pswVisible = false;
        pswToggleIcon = (ImageView) findViewById(R.id.cb_see_psw_img);
        pswToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pswVisible) {
                    pswToggleIcon.setColorFilter(null);
                    pswToggleIcon.setImageResource(R.drawable.login_psw_invisible);
                    pswVisible = false;
                } else {
                    pswToggleIcon.setImageResource(R.drawable.login_psw_visible);
                    pswToggleIcon.setColorFilter(getResources().getColor(R.color.color_primary));
                    pswVisible = true;
                }
                pswEdit.setPswVisible(pswVisible);
                pswReEdit.setPswVisible(pswVisible);
            }
        });
        if (type == 1) {
            setTitleResWithBack(R.string.retrieve_password);
        } else {
            setTitleResWithBack(R.string.register);
        }
        veriConfirmButton = (Button) findViewByIdWithClick(R.id.btn_veri_comfirm);
        veriConfirmButton.setClickable(false);
        findViewByIdWithClick(R.id.btn_bar_back);
    }

    //注册逻辑处理
    private void registerAccount() {
        Logger.debug(logTag, "RegResetPswActivityTAG ===netTaskRegister===");
        accountManager.xmRegisterAccount(account, verifyCode, pswEdit.getText().toString(), new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Logger.debug(logTag, "RegResetPswActivityTAG ===netTaskRegister=== onErr:" + xmErrInfo.errCode);
                closeLoading();
                if(!dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastUtil.show(VerificationCodeActivity.this, R.string.operate_err);
                }
            }

            @Override
            public void onSuc() {
                Logger.debug(logTag,"RegResetPswActivityTAG ===netTaskRegister=== onSuc");
                closeLoading();
                ToastUtil.show(getContext(), R.string.successful_registration);
                returnRegisterResult(); //注册结果返回页面
            }
        });
    }

    //找回密码逻辑处理
    private void resetPassword() {
        accountManager.xmResetPswByVerifycode(account, verifyCode, pswEdit.getText().toString(),
                new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                        closeLoading();
                        String mPsw = pswEdit.getText().toString();
                        if (!TextUtils.isEmpty(mPsw) && !TextUtils.isEmpty(account)) {
                            DbXmAccount user = DeviceDaoProvider.getAccountDao(VerificationCodeActivity.this).queryByName(account);
                            if(user != null) {
                                user.setPassword(mPsw);
                                DeviceDaoProvider.getAccountDao(VerificationCodeActivity.this).updateAccount(user);
                            }
                            ToastUtil.show(getContext(),R.string.reset_psw_success); //弹出Toast提示，重置密码成功
                            returnResetResult(); //重置密码结果返回页面
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        closeLoading();
                        if(!dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode)) {
                            ToastUtil.show(VerificationCodeActivity.this, R.string.operate_err);
                        }
                    }
                });
    }

    private void returnRegisterResult() {
        Intent data = new Intent();
        data.putExtra("INTENT_KEY_STRING", account);
        data.putExtra("INTENT_KEY_REGISTER_SUC_PASSWORD",pswEdit.getText().toString());
        setResult(101, data);
        finish();
        applyEnterTransition();
    }

    private void returnResetResult() {
        setResult(102);
        finish();
        applyEnterTransition();
    }

    @Override
    protected void onViewClicked(int viewId) {
        if (viewId == R.id.btn_bar_back){
            onBackPressed();
        }else if (viewId == R.id.btn_veri_comfirm) {
            if (!checkPasswordMatch()) return;
            showLoading();
            if (type == 1) {
                resetPassword(); //找回密码时调用重置密码方法
            } else {
                registerAccount(); //为注册功能时调用注册方法
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);
        Intent intent = getIntent();
        type = intent.getIntExtra("tag", 2);
        account = intent.getStringExtra("account");
        verifyCode = intent.getStringExtra("verifycode");
        accountManager = xmSystem.xmGetAccountManager();
        initViews();
        addEventListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onErrorCode(int moduleId, int errCode) {
        switch (errCode) {
            case 801:
                ToastUtil.show(this, R.string.incorrect_code);
                return true;

            case 802:
                ToastUtil.show(this, R.string.incorrect_code);
                return true;
        }
        return false;
    }
}
