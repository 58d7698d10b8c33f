/*
 * Drives a screen that serves both account registration and password reset, chosen by the integer
 * "tag" extra (1 for reset, 2 or missing for register). The user picks or is located into a
 * country, which decides whether phone numbers are accepted and whether a custom-registration link
 * is shown. Requesting a code and submitting a code both first ask the account manager whether the
 * account exists, and go on only when that matches the mode. A correct code opens
 * VerificationCodeActivity, whose result is relayed back to this screen's caller. Countdown ticks
 * from the account manager and the fields lastSentAccount and lastCountryName together decide when
 * the get-code button is clickable again.
 */
package com.pelrelio.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.CountryInfo;
import com.pelrelio.myutil.CloudIndexUtil;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.OnCheckVerifyCodeListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVerifyCodeTimeLimitListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import country.CountryCodeManager;
import listener.ErrorCodeListener;
import geo.LocationHelper;
import logging.Logger;
import navigation.ActivityNavigator;
import params.CountryListParams;
import app.login.RegionCheck;
import util.StringUtils;
import util.ToastUtil;

/**
 * Registers itself as the account manager's countdown listener and as an error-code listener, so
 * timer ticks and service error codes reach this activity.
 */
public class RegResetPswActivity extends BaseActivity implements OnXmVerifyCodeTimeLimitListener, ErrorCodeListener{
    /**
     * Filled once in the static block below; compared against upper-cased codes by
     * isUnsupportedCountry.
     */
    public static HashSet<String> supportedCountryCodes;

    /**
     * Called from onClick and the agreement dialog after format checks pass, using the account and
     * verifyCode fields captured by the last click. In reset mode (1) the account must already
     * exist; in register mode it must not. Only then is the code checked.
     */
    private void submitAccount() {
        accountManager.xmCheckAccountExist(account, new OnXmListener<Boolean>() {
            @Override
            public void onSuc(Boolean isExist) {
                closeLoading();
                // Decision table: exists + reset goes on, exists + register shows "already
                // registered", missing + reset shows "not exist", missing + register goes on.
                if (isExist) {
                    if (registerType == 1) {
                        checkVerifyCode(account, verifyCode);
                    } else {
                        ToastUtil.showToast(getContext(), R.string.this_account_has_been_registered);
                    }
                } else if (registerType == 1) {
                    ToastUtil.showToast(getContext(), R.string.the_account_is_not_exist);
                } else {
                    checkVerifyCode(account, verifyCode);
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // The return value is ignored here, so an error code that onErrorCode does not
                // handle shows no message.
                dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
                closeLoading();
            }
        });
    }

    private String account;

    private String verifyCode;

    /**
     * 1 means reset password and 2 means register; overwritten from the launching intent in
     * onCreate before initViews reads it.
     */
    private int registerType = 2;

    private IXmAccountManager accountManager;

    private SharedPreferences shared;

    /**
     * Asks the service whether the typed code matches the account. The two wrong-code callbacks
     * show the same message, and only success moves to the next screen.
     */
    private void checkVerifyCode(String account, String verifyCode) {
        showLoading();
        OnCheckVerifyCodeListener onCheckVerifyCodeListener = new OnCheckVerifyCodeListener() {
            @Override
            public void onCodeNotCorrect() {
                Logger.debug("RegResetPswActivityTAG", "checkVerifyCode CodeNotCorrect");
                ToastUtil.showToast(getContext(), R.string.incorrect_code);
                closeLoading();
            }

            @Override
            public void onCodeNotExist() {
                Logger.debug("RegResetPswActivityTAG", "checkVerifyCode CodeNotExist");
                ToastUtil.showToast(getContext(), R.string.incorrect_code);
                closeLoading();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Logger.debug("RegResetPswActivityTAG", "checkVerifyCode onErr");
                closeLoading();
                // dispatchEvent reports whether a listener such as onErrorCode handled the code;
                // the generic failure toast appears only when none did.
                if (!dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastUtil.showToast(RegResetPswActivity.this, R.string.operate_err);
                }
            }

            @Override
            public void onSuc() {
                Logger.debug("RegResetPswActivityTAG", "checkVerifyCode onSuc");
                closeLoading();
                goToVerificationCode();
            }
        };
        accountManager.xmCheckVerifyCode(account, verifyCode, onCheckVerifyCodeListener);

    }

    /**
     * Shares the existence check with submitAccount but ends in sendVerifyCode, which applies the
     * same mode-versus-existence rule before sending a code.
     */
    private void requestVerifyCode(String account, boolean isResetPsw) {
        showLoading();
        accountManager.xmCheckAccountExist(account, new OnXmListener<Boolean>() {
            @Override
            public void onSuc(Boolean isExist) {
                sendVerifyCode(account, isResetPsw, isExist);
                closeLoading();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
                closeLoading();
            }
        });
    }

    /**
     * The custom-registration link is offered only in register mode and only for countries outside
     * supportedCountryCodes. For example, "de" is upper-cased to "DE", found, and the link stays
     * hidden; an empty code counts as unsupported, so it shows.
     */
    private void updateTipVisibility(String countryCode) {
        if (registerType != 2) {
            customRegisterView.setVisibility(View.GONE);
            return;
        }
        if (isUnsupportedCountry(countryCode)) {
            customRegisterView.setVisibility(View.VISIBLE);
        } else {
            customRegisterView.setVisibility(View.GONE);
        }
    }

    /**
     * RegionCheck decides whether this country allows phone accounts; the flag is later passed to
     * checkAccountFormat, so email-only countries reject phone numbers.
     */
    private void showCountry(String countryCode) {
        isPhoneAccount = RegionCheck.isRegion(countryCode);
        if (isPhoneAccount) {
            etAccount.setHint(R.string.enter_cell_phone_email);
            etAccount.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            etAccount.setHint(R.string.enter_email);
            etAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        String countryName = CountryCodeManager.getInstance().getCountryName(countryCode);
        countryNameView.setText(countryName);
    }

    private void initViews() {
        etAccount = (EditText) findViewById(R.id.et_account);
        // Once a code is sent, typing a different account makes the get-code button usable again,
        // while the same account keeps it locked until the countdown ends.
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // lastSentAccount is empty until a send succeeds and is cleared when the countdown
                // reaches zero, so any non-empty text then re-enables the button.
                if (!s.toString().equals(lastSentAccount)) {
                    getCodeButton.setText(getString(R.string.obtain));
                    getCodeButton.setTextColor(getResources().getColor(R.color.color_primary));
                    getCodeButton.setBackground(getResources().getDrawable(R.drawable.get_vcode_button));
                    getCodeButton.setClickable(true);
                }
            }
        });

        countryNameView = (TextView) findViewById(R.id.tv_countryname);
        countryNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryListParams params = new CountryListParams(false);
                ActivityNavigator.launchCountryChoice(activityInstance, params, new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                        // 101 is the result code the country picker returns on a selection; any
                        // other result leaves the current country unchanged.
                        if (resultCode == 101) {
                            String selCountryCode = data.getStringExtra("countryCode");
                            String selCountryName = CountryCodeManager.getInstance().getCountryName(selCountryCode);
                            showCountry(selCountryCode);
                            // Switching to a country other than the one used for the last
                            // successful send unlocks the button, because the running countdown
                            // belongs to the old combination.
                            if (!lastCountryName.equals(selCountryName)) {
                                getCodeButton.setText(getString(R.string.obtain));
                                getCodeButton.setTextColor(getResources().getColor(R.color.color_primary));
                                getCodeButton.setBackground(getResources().getDrawable(R.drawable.get_vcode_button));
                                getCodeButton.setClickable(true);
                            }
                            updateTipVisibility(selCountryCode);
                        }
                    }
                });
            }
        });
        customRegisterView = (TextView) findViewByIdWithClick(R.id.tv_custom_register);
        customRegisterView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        verifyCodeInput = (EditText) findViewById(R.id.et_verifycode);
        getCodeButton = (Button) findViewById(R.id.btn_get_verifycode);
        getCodeButton.setOnClickListener(this);
        checkCodeButton = (Button) findViewById(R.id.btn_check_verifycode);
        agreementLayout = (LinearLayout) findViewById(R.id.lin_aggrement);
        // The agreement row starts visible; the reset branch below hides its parts but not the
        // layout itself.
        agreementLayout.setVisibility(View.VISIBLE);
        checkCodeButton.setOnClickListener(this);
        // The submit button starts in the disabled colour, yet it stays clickable; onClick handles
        // an unticked box by showing the agreement dialog instead.
        checkCodeButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    checkCodeButton.setBackgroundColor(getResources().getColor(R.color.color_secondary));
                } else {
                    checkCodeButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
                }
            }
        });
        //注册和忘记密码界面差异
        if (registerType == 2) {
            //注册，显示协议文本
            setTitleResWithBack(R.string.register);
        } else if (registerType == 1) {
            //忘记密码界面，不显示协议文本
            TextView agreement = (TextView) findViewById(R.id.agreement);
            TextView privacy = (TextView) findViewById(R.id.privacy);
            TextView and = (TextView) findViewById(R.id.and);
            agreeCheckBox.setVisibility(View.GONE);
            agreement.setVisibility(View.GONE);
            privacy.setVisibility(View.GONE);
            and.setVisibility(View.GONE);
            setTitleResWithBack(R.string.retrieve_password);
            checkCodeButton.setBackgroundColor(getResources().getColor(R.color.color_secondary));
        }
        // Looked up again through findViewByIdWithClick so that clicks on both links reach onClick
        // in either mode, even where the reset branch hid them.
        TextView agreement = (TextView) findViewByIdWithClick(R.id.agreement);
        TextView privacy = (TextView) findViewByIdWithClick(R.id.privacy);
        agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        findViewByIdWithClick(R.id.btn_bar_back);
    }

    /**
     * Static so other code can test a code without an instance. Null and empty count as
     * unsupported, and the lookup is case-insensitive through toUpperCase.
     */
    public static boolean isUnsupportedCountry(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return true;
        }
        return !supportedCountryCodes.contains(countryCode.toUpperCase());
    }

    /**
     * Unlike isUnsupportedCountry, this compares the code exactly as given, so only upper-case
     * "CN" matches.
     */
    private boolean isChinaCountry(String countryCode) {
        return chinaCountryCodes.contains(countryCode);
    }

    /**
     * Used by onCreate when no country was stored. Location callbacks may arrive off the main
     * thread, so showCountry is posted to the handler. The loading indicator closes right away,
     * before the posted update runs.
     */
    private void requestCountryCode() {
        showLoading();
        LocationHelper.getCountryFromLocation(this, new LocationHelper.LocationCallback() {
            @Override
            public void onCountry(String country) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showCountry(country);
                    }
                });
                closeLoading();
            }

            @Override
            public void onLocation(int result) {
                // This callback carries only an int result and no country, so China is shown as
                // the fallback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showCountry("CN");
                    }
                });
                closeLoading();
            }
        });
    }

    @Override
    public void onTimeChange(String account, int timeLeft) {
        updateCountdown(account, timeLeft);
    }

    /**
     * Guards against ticks for a different account: it returns when the typed text is an exact
     * mobile number while the selected country is not China, or when the text differs from the
     * ticking account. Since && binds tighter than ||, either condition alone returns.
     */
    private void updateCountdown(String account, int timeLeft) {
        String entryAccount = etAccount.getText().toString().toLowerCase().trim();
        if (com.blankj.utilcode.util.RegexUtils.isMobileExact(entryAccount)
                && !isChinaCountry(CountryCodeManager.getInstance().getCountryCode(countryNameView.getText().toString()))
                || !entryAccount.equals(account)) {
            return;
        }
        // Button changes are posted because ticks may arrive off the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // At zero the button is restored and lastSentAccount cleared so the same account
                // can ask again. A positive value, for example 45, shows "45" followed by the
                // seconds suffix; negative values change nothing.
                if (timeLeft == 0) {
                    getCodeButton.setText(getString(R.string.obtain));
                    getCodeButton.setTextColor(getResources().getColor(R.color.color_primary));
                    getCodeButton.setBackground(getResources().getDrawable(R.drawable.get_vcode_button));
                    getCodeButton.setClickable(true);
                    lastSentAccount = "";
                } else if (timeLeft > 0) {
                    getCodeButton.setClickable(false);
                    getCodeButton.setText(timeLeft + getString(R.string.s));
                    getCodeButton.setBackgroundColor(getResources().getColor(R.color.color_secondary_grey));
                    getCodeButton.setTextColor(getResources().getColor(R.color.color_white));
                }
            }
        });
    }

    /**
     * Shown when the user submits in register mode without ticking the agreement. Confirming ticks
     * the box for them and goes straight on to submitAccount.
     */
    private void showAgreementDialog() {
        PwInfoDialog dialog = new PwInfoDialog(this);
        dialog.setMessage(R.string.agree_to_the_user_agreement);
        dialog.setNegativeButton(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                ;
            }
        });
        dialog.setPositiveButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                agreeCheckBox.setChecked(true);
                submitAccount();
            }
        });
        dialog.show();
    }

    /**
     * isExist comes from the existence check in requestVerifyCode. A code is requested only when
     * existence fits the mode: existing accounts for reset, new ones for register. Each of the
     * other two cases shows a message and closes the loading indicator itself.
     */
    private void sendVerifyCode(final String account, boolean isResetPsw, boolean isExist) {
        OnXmSimpleListener onXmSimpleListener = new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                // The account's format decides whether the user is told to check email or SMS.
                if (StringUtils.isEmail(account)) {
                    ToastUtil.showToast(getContext(), R.string.we_have_send_email);
                } else {
                    ToastUtil.showToast(getContext(), R.string.we_have_send_sms);
                }
                // These two values record what the code was sent for; the account watcher and the
                // country picker compare against them to decide when to re-enable the button.
                lastCountryName = countryNameView.getText().toString();
                lastSentAccount = account;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only clickability changes here; the countdown text and colours come from
                        // onTimeChange ticks.
                        getCodeButton.setClickable(false);
                    }
                });
                closeLoading();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                long errCode = xmErrInfo.errCode;
                dispatchEvent(xmErrInfo.errId, xmErrInfo.errCode);
                // On failure the button is restored to its initial look so the user can try again.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showFailToast(getContext(), R.string.obtain_failure);
                        getCodeButton.setText(getString(R.string.obtain));
                        getCodeButton.setTextColor(getResources().getColor(R.color.color_primary));
                        getCodeButton.setBackground(getResources().getDrawable(R.drawable.get_vcode_button));
                        getCodeButton.setClickable(true);
                    }
                });
                closeLoading();
            }
        };
        if (isExist) {
            if (isResetPsw) {
                accountManager.xmGetVerifycode(account, onXmSimpleListener);
            } else {
                ToastUtil.showToast(getContext(), R.string.this_account_has_been_registered);
                closeLoading();
            }
        } else {
            if (isResetPsw) {
                ToastUtil.showToast(getContext(), R.string.the_account_is_not_exist);
                closeLoading();
            } else {
                accountManager.xmGetVerifycode(account, onXmSimpleListener);
            }
        }
    }

    /**
     * Re-reads the account from the field with the same lowercase and trim as onClick. Request
     * code 101 links to the handling in onActivityResult.
     */
    private void goToVerificationCode() {
        String account = etAccount.getText().toString().toLowerCase().trim();
        Intent intent = new Intent(this, VerificationCodeActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("verifycode", verifyCodeInput.getText().toString());
        // Any type other than 1 is passed on as 2, so the next screen sees only these two values.
        intent.putExtra("tag", registerType == 1 ? 1 : 2);
        startActivityForResult(intent, 101);
        applyExitTransition();
    }

    //校验用户输入的账号
    public boolean checkAccountFormat(String account, boolean isTelephoneOrEmail) {
        // In phone-or-email mode an account passes if it is a phone number or an email; otherwise
        // only an email passes. Each failure shows the same format error.
        if (isTelephoneOrEmail) {
            if (!CloudIndexUtil.isPhoneNumber(account)) {
                if (!StringUtils.isEmail(account)) {
                    ToastUtil.showToast(this, R.string.account_format_error);
                    return false;
                }
            }
        } else {
            if (!StringUtils.isEmail(account)) {
                ToastUtil.showToast(this, R.string.account_format_error);
                return false;
            }
        }
        return true;
    }

    //校验用户输入的密码格式
    public boolean checkPasswordFormat(String password) {
        // onClick applies this check to the verification-code field, so the code must satisfy
        // StringUtils.isPasswordFormat.
        if (!StringUtils.isPasswordFormat(password)) {
            ToastUtil.showToast(this, R.string.psw_format_error);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 101 from the verification screen carries the account and password, which are
        // copied into this screen's own result 101 before going back. Result 102 just goes back.
        // Result 101 from the custom-registration screen (request 102) finishes this screen as
        // well.
        if (requestCode == 101) {
            if (resultCode == 101) {
                String account = data.getStringExtra("INTENT_KEY_STRING");
                String password = data.getStringExtra("INTENT_KEY_REGISTER_SUC_PASSWORD");
                Intent intent = new Intent();
                intent.putExtra("INTENT_KEY_STRING", account);
                intent.putExtra("INTENT_KEY_REGISTER_SUC_PASSWORD", password);
                setResult(101, intent);
                onBackPressed();
            } else if (resultCode == 102) {
                onBackPressed();
            }
        } else if (requestCode == 102 && resultCode == 101) {
            finish();
            applyEnterTransition();
        }
        // The base class is called after the local handling; it may pass results on to listeners
        // such as the country picker's.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The account and code are read and stored on every click, before branching, because
        // submitAccount later reads these fields rather than taking parameters.
        account = etAccount.getText().toString().toLowerCase().trim();
        verifyCode = verifyCodeInput.getText().toString();
        boolean isResetPsw = registerType == 1;
        if (id == R.id.btn_check_verifycode) {
            // Submitting needs a well-formed account and code; in register mode the agreement must
            // also be ticked, or the dialog is shown instead.
            if (checkAccountFormat(account, isPhoneAccount) && checkPasswordFormat(verifyCode)) {
                if (!agreeCheckBox.isChecked() && registerType == 2) {
                    showAgreementDialog();
                    return;
                }
                submitAccount();
            }
        } else if (id == R.id.btn_get_verifycode) {
            // Requesting a code checks only the account format; the code field is not needed yet.
            if (checkAccountFormat(account, isPhoneAccount)) {
                requestVerifyCode(account, isResetPsw);
            }
        } else if (id == R.id.btn_bar_back) {
            onBackPressed();
        } else if (id == R.id.agreement) {
            ActivityNavigator.openAgreementWeb(activityInstance, "provision");
        } else if (id == R.id.privacy) {
            ActivityNavigator.openAgreementWeb(activityInstance, "pravicy");
        } else if (id == R.id.tv_custom_register) {
            Intent intent = new Intent(this, CustomRegisterActivity.class);
            startActivityForResult(intent, 102);
            applyExitTransition();
        }
    }

    private LinearLayout agreementLayout;
    private CheckBox agreeCheckBox;
    private boolean isPhoneAccount;
    private EditText etAccount;
    private EditText verifyCodeInput;
    private Button getCodeButton;
    private Button checkCodeButton;
    private TextView customRegisterView;

    private TextView countryNameView;
    /**
     * Not read or written anywhere in the code shown here.
     */
    List<CountryInfo> countryList = new ArrayList();
    public static HashSet<String> chinaCountryCodes = new HashSet<String>() {
        {
            add("CN");
        }
    };
    /**
     * Both start empty, which the account watcher and the country picker treat as "no code sent
     * yet".
     */
    private String lastSentAccount = "";
    private String lastCountryName = "";

    static {
        // Upper-case two-letter codes; countries not listed get the custom-registration link in
        // register mode.
        supportedCountryCodes = new HashSet<String>() {
            {
                add("AT");
                add("AU");
                add("BE");
                add("BG");
                add("BY");
                add("CA");
                add("CH");
                add("CN");
                add("CZ");
                add("DE");
                add("DK");
                add("EE");
                add("ES");
                add("FI");
                add("FR");
                add("GB");
                add("GL");
                add("GR");
                add("GU");
                add("HK");
                add("HR");
                add("HU");
                add("IE");
                add("IL");
                add("IS");
                add("IT");
                add("JP");
                add("KR");
                add("LI");
                add("LT");
                add("LU");
                add("LV");
                add("MD");
                add("ME");
                add("MO");
                add("MT");
                add("NL");
                add("NO");
                add("NZ");
                add("PL");
                add("PT");
                add("RO");
                add("RU");
                add("SE");
                add("SG");
                add("SI");
                add("SK");
                add("SM");
                add("TW");
                add("US");
                add("VA");
                add("VG");
                add("VI");
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_psw);
        // Must run before initViews, which chooses titles and hides agreement views based on
        // registerType.
        registerType = getIntent().getIntExtra("tag", 2);
        CountryCodeManager.getInstance().init(getContext());
        initViews();
        shared = getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        // A stored country skips the location lookup; with none stored, the country is found
        // asynchronously and the tip below is computed from the empty code.
        String countryCode = shared.getString("curkeyCountryPolitical", "");
        if (TextUtils.isEmpty(countryCode)) {
            requestCountryCode();
        } else {
            showCountry(countryCode);
        }
        accountManager = xmSystem.xmGetAccountManager();
        // Ties the countdown ticks to this activity; onDestroy removes the listener again.
        accountManager.setOnVerifyCodeTimeLimitListener(this);
        addEventListener(this);
        // An empty code here counts as unsupported, so in register mode the link is visible until
        // a country is picked.
        updateTipVisibility(countryCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener keeps the account manager from delivering ticks to a destroyed
        // activity.
        accountManager.setOnVerifyCodeTimeLimitListener(null);
    }

    @Override
    public boolean onErrorCode(int what, int errorCode) {
        //102 账号不存在，800 获取验证码失败
        if (errorCode == 0x66) {
            ToastUtil.showToast(this, R.string.the_account_is_not_exist);
            return true;
        }
        if (errorCode == 0x320) {
            ToastUtil.showToast(this, R.string.obtain_failure);
            return true;
        }
        return false;
    }
}
