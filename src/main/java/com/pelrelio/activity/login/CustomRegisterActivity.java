package com.pelrelio.activity.login;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.QrCodeHelper;
import com.pelrelio.myutil.TimezoneUtils;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.xmAddUserREQ;
import com.nordaren.core.model.xmCode;
import com.nordaren.core.model.xmVerifycodeREQ;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmListener;

import common.AppKeys;
import util.StringUtils;
import util.ToastUtil;
import navigation.ActivityNavigator;
import codec.StringCodec;

public class CustomRegisterActivity extends BaseActivity{


    private  Button getVerifyCodeButton;
    private  EditText accountInput;
    private  EditText password1Input;
    private  EditText password2Input;
    private  EditText verifyCodeInput;

    private CheckBox agreeCheckBox;
    private Button registerButton;
    private ImageView verifyCodeImage;


    private String accountName = "";
    private String extraText = "";
    private String tempText = "";
    private String verifyCode = "";

    private boolean password1Visible = false;
    private boolean password2Visible = false;


    /**
     * Accounts made only of digits are rejected with the password-format toast before any network
     * call. Otherwise the name is checked for existence, and only a free name gets a code.
     */
    private void requestVerifyCode(String vCode) {
        if (vCode.matches("[0-9]+")) {
            ToastUtil.show(this, R.string.psw_format_error);
            return;
        }

        // verify account has now existed?
        showLoading();
        // The result arrives in a callback, so closeLoading runs there on both success and error
        // paths.
        SdkRegistry.getInstance().xmGetAccountManager().xmCheckAccountExist(vCode, new OnXmListener<Boolean>() {
            @Override
            public void onSuc(Boolean obj) {
                if (obj) {
                    // account has already existed, can't continue register!
                    ToastUtil.show(getContext(), R.string.this_account_has_been_registered);
                } else {
                    // accept using the account
                    xmVerifycodeREQ xmVerifycodeREQ = new xmVerifycodeREQ();
                    xmVerifycodeREQ.setUserName(vCode);
                    // The code is fetched right here in the callback. A null result leaves the
                    // previous verifyCode and image as they were.
                    xmCode code = SdkRegistry.getInstance().getVerificationCode(xmVerifycodeREQ);
                    if (code != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The registration check compares the typed code against this
                                // value, so it must be stored before the image is drawn.
                                verifyCode = code.getCode();
                                verifyCodeImage.setImageBitmap(QrCodeHelper.getInstance().createBitmap(verifyCode));
                                getVerifyCodeButton.setVisibility(View.GONE);
                                // Released after every bitmap is made, the same as in initViews.
                                QrCodeHelper.getInstance().release();
                            }
                        });
                    }
                }

                closeLoading();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                new Gson().toJson(xmErrInfo);
                closeLoading();
            }
        });
    }

    private void clearInputs(){
        TimezoneUtils.hideSoftInput(password1Input);
        TimezoneUtils.hideSoftInput(password2Input);
        TimezoneUtils.hideSoftInput(accountInput);
        TimezoneUtils.hideSoftInput(verifyCodeInput);
    }

    private void initViews() {
        setTitleResWithBack(R.string.custom_register);

        accountInput = findViewById(R.id.et_account);
        password1Input = findViewById(R.id.et_password1);
        password2Input = findViewById(R.id.et_password2);
        verifyCodeInput = findViewById(R.id.et_verifycode);
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Keeps accountName in step with the field. The verification-code paths in onClick
                // read this copy, while registration reads the field itself.
                accountName = accountInput.getText().toString();

            }

        });

        getVerifyCodeButton = (Button) findViewByIdWithClick(R.id.btn_get_verifycode);
        registerButton = findViewById(R.id.btn_custom_register);
        verifyCodeImage = (ImageView) findViewByIdWithClick(R.id.img_get_verifycode);
        // Starts with an image built from the still-empty code, until requestVerifyCode replaces
        // it.
        verifyCodeImage.setImageBitmap(QrCodeHelper.getInstance().createBitmap(""));


        QrCodeHelper.getInstance().release();
        registerButton.setOnClickListener(this);
        // Only the colour marks the unchecked state. The click listener stays attached, and
        // onClick shows the agreement dialog instead of blocking the tap.
        registerButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    registerButton.setBackgroundColor(getResources().getColor(R.color.color_secondary));
                }else {
                    registerButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
                }
            }
        });

        TextView agreement = (TextView) findViewByIdWithClick(R.id.agreement);
        TextView privacy = (TextView) findViewByIdWithClick(R.id.privacy);
        agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);


        // The return values are not kept. These ids are matched by id in onClick.
        findViewByIdWithClick(R.id.btn_bar_back);
        findViewByIdWithClick(R.id.cb_see_psw1);
        findViewByIdWithClick(R.id.cb_see_psw2);
    }

    private void showAgreementDialog(){
        PwInfoDialog agreementDialog = new PwInfoDialog(this);
        agreementDialog.setMessage(R.string.agree_to_the_user_agreement);
        agreementDialog.setCancelButton(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {

            }
        });
        agreementDialog.setConfirmButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                // Ticking the box also switches the button colour through the listener above.
                // next() is called directly because onClick only opens this dialog after every
                // other check has passed.
                agreeCheckBox.setChecked(true);
                next();
            }
        });
        agreementDialog.show();
    }
    /**
     * Both codes are derived from the password: code1 = encrypt(password), and code2 =
     * encrypt(code1 + typed verification code). Changing either order changes what is sent.
     */
    private void next(){
        final xmAddUserREQ request = new xmAddUserREQ();
        request.setUserName(accountInput.getText().toString());
        String afterPw = StringCodec.encode(accountInput.getText().toString());
        String pwd1 = AppKeys.encrypt(password1Input.getText().toString());
        String pwd2 = AppKeys.encrypt(pwd1 + verifyCodeInput.getText().toString());
        request.setCode1(pwd1);
        request.setCode2(pwd2);

        showLoading();
        // Account existence is checked again, because time has passed since the code was
        // requested.
        SdkRegistry.getInstance().xmGetAccountManager().xmCheckAccountExist(request.getUserName(), new OnXmListener<Boolean>() {
            @Override
            public void onSuc(Boolean obj) {
                if (obj) {
                    // account has already existed, can't continue register!
                    ToastUtil.show(getContext(), R.string.this_account_has_been_registered);
                } else {
                    // accept using the account
                    String userName = request.getUserName();
                    // addUser runs inside this callback. Its result is shown one second later, and
                    // success returns result code 101 to the caller.
                    final boolean ret = SdkRegistry.getInstance().addUser(request);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeLoading();

                            if (ret) {
                                ToastUtil.show(CustomRegisterActivity.this, R.string.successful_registration);
                                setResult(101);
                                finish();
                            } else {
                                ToastUtil.show(CustomRegisterActivity.this, R.string.register_fail);
                            }
                        }
                    }, 1000);

                }

                closeLoading();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                new Gson().toJson(xmErrInfo);
                closeLoading();
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Nothing is cleared here. clearInputs only calls hideSoftInput on each of the four
        // fields.
        clearInputs();
        int i = v.getId();
        if (i == R.id.btn_bar_back) {
            onBackPressed();
        } else if (i == R.id.agreement) {
            ActivityNavigator.openAgreementWeb(this, "provision");
        } else if (i == R.id.privacy) {
            ActivityNavigator.openAgreementWeb(this, "pravicy");
        } else if (i == R.id.btn_get_verifycode) {
            // An empty name and a name shorter than 6 both give the same "too short" toast.
            if (!accountName.equals("")) {
                if (accountName.length() < 6) {
                    ToastUtil.show(this, R.string.username_length_short);
                    return;
                }

                // The password must be at least 6 characters and equal the repeat. Equality means
                // the repeat's length needs no separate check before a code is requested.
                if (StringUtils.isNotEmpty(password1Input.getText().toString()) && password1Input.getText().toString().length() >= 6) {
                    if (!password1Input.getText().toString().equals(this.password2Input.getText().toString())) {
                        ToastUtil.show(this, R.string.the_password_does_not_match);
                        return;
                    }
                    requestVerifyCode(accountName);
                } else {
                    ToastUtil.show(this, R.string.pwd_null);
                }
            } else {
                ToastUtil.show(this, R.string.username_length_short);
            }
        } else if (i == R.id.img_get_verifycode) {
            clearInputs();
            // This follows the same rules as the button above, except that an empty account name
            // shows no toast here.
            if (!accountName.equals("")) {
                if (accountName.length() < 6) {
                    ToastUtil.show(this, R.string.username_length_short);
                    return;
                }

                if (StringUtils.isNotEmpty(password1Input.getText().toString()) && password1Input.getText().toString().length() >= 6) {
                    if (!password1Input.getText().toString().equals(this.password2Input.getText().toString())) {
                        ToastUtil.show(this, R.string.the_password_does_not_match);
                        return;
                    }
                    requestVerifyCode(accountName);
                } else {
                    ToastUtil.show(this, R.string.pwd_null);
                }
            }
        } else if (i == R.id.btn_custom_register) {
            // Checks run in this order: account present and at least 6 long, both passwords
            // present, equal, at least 6 long, code entered, code matches, agreement ticked. The
            // first failure stops with its toast.
            if (!StringUtils.isNotEmpty(accountInput.getText().toString())) {
                ToastUtil.show(this, R.string.username_length_short);
                return;
            }

            if (accountInput.getText().toString().length() < 6) {
                ToastUtil.show(this, R.string.username_length_short);
                return;
            }

            if (StringUtils.isNotEmpty(password1Input.getText().toString()) && StringUtils.isNotEmpty(this.password2Input.getText().toString())) {

                if (!password1Input.getText().toString().equals(this.password2Input.getText().toString())) {
                    ToastUtil.show(this, R.string.the_password_does_not_match);
                    return;
                }
                if (password1Input.getText().toString().length() < 6 || password2Input.getText().toString().length() < 6) {
                    ToastUtil.show(this, R.string.pwd_null);
                    return;
                }

                if (!StringUtils.isNotEmpty(verifyCodeInput.getText().toString())) {
                    ToastUtil.show(this, R.string.enter_verification_code);
                    return;
                }
                verifyCodeInput.getText().toString();

                // verifyCode stays "" until a code is fetched, and empty input is refused above.
                // So registering before requesting a code always stops here.
                if (!verifyCodeInput.getText().toString().equals(verifyCode)) {
                    ToastUtil.show(this, R.string.verifycode_null);
                    return;
                }

                if(!agreeCheckBox.isChecked()){
                    showAgreementDialog();
                    return;
                }
                next();

            } else {
                ToastUtil.show(this, R.string.pwd_null);
            }
        } else if (i == R.id.cb_see_psw1) {
            // The flag starts false, so the first tap reveals the text. Hiding restores
            // TYPE_CLASS_TEXT together with the password variation.
            if (password1Visible) {
                v.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
                password1Input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                password1Visible = false;
            } else if (!password1Visible) {
                v.setBackground(getResources().getDrawable(R.drawable.showpsw));
                password1Input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                password1Visible = true;
            }
        } else if (i == R.id.cb_see_psw2) {
            if (password2Visible) {
                v.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
                password2Input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                password2Visible = false;
            } else if (!password2Visible) {
                v.setBackground(getResources().getDrawable(R.drawable.showpsw));
                password2Input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                password2Visible = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, which looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_register);
        initViews();
    }
}
