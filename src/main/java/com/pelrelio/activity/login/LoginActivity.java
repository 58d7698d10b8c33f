/*
 * Drives the sign-in screen: it picks one of three layouts, fills the account box from saved
 * accounts, and logs in by account and password, through QQ or WeChat, or in local mode. Account
 * logins travel as MESSAGE_LOGIN messages on workerHandler, and LoginMessageCallback turns each
 * one into a call to loginWithAccount. On failure that method reposts the message until it
 * succeeds, gets a handled error code, loses the network, sees a user cancel or passes 20 seconds.
 * On success it posts MESSAGE_SHOW_MAIN to handler17, whose LoginHandler saves the account and
 * opens V2MainActivity. The fields cancelledByUser, beginLoginTime and lastRepeatTime carry over
 * between attempts and decide when retrying stops.
 */
package com.pelrelio.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import app.puwell.util.log.LogUtil;

import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.activity.more.ActivityProblemFeedback;
import com.pelrelio.activity.test.CheckIpTestActivity;
import com.pelrelio.base.AppConstants;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.ChannelChecker;
import com.pelrelio.base.EdgeToEdgeCompat;
import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.model.XmDataLogin;
import com.pelrelio.model.XmLoginExtraInfo;
import com.pelrelio.service.XmInitMsgService;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.editview.PasswordText;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import exceptions.WaitTimeoutException;
import exceptions.LoggedInException;
import exceptions.NotInitException;
import bus.EventBus;
import bus.EventSubscriber;
import event.WxLoginEvent;
import dao.DeviceDaoProvider;
import codec.StringCodec;
import app.locale.CloudConfig;
import app.locale.CloudConfigManager;
import prefs.LoginRecorder;
import app.login.LoginCallback;
import app.login.ThirdPartyLogin;
import com.pelrelio.service.SystemInitializer;
import navigation.ActivityNavigator;
import util.ActivityUtils;
import util.DeviceHelper;
import util.RegionResolver;
import util.StringUtils;
import util.ToastUtil;
import params.CountryListParams;
import app.task.FetchTask;
import app.task.NetResult;
import app.task.NoOpCallback;
import app.task.Requester;
import handler.LooperThread;
import handler.WeakHandler;
import prefs.AutoLoginStore;
import store.LaunchCounter;
import timer.CountdownTimer;
import listener.ErrorCodeListener;
import app.module.ModuleManager;
import app.module.ModuleType;
import app.module.StringPair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/** 登录activity */
public class LoginActivity extends BaseActivity implements ErrorCodeListener {
    /**
     * MESSAGE_LOGIN and MESSAGE_LOGIN_LOCAL are sent through workerHandler and read by
     * LoginMessageCallback. MESSAGE_SHOW_MAIN and HANDLER_RELOCATE_TO_ABROAD go to handler17 and
     * are read by LoginHandler. Keep all four values distinct.
     */
    private static final int MESSAGE_LOGIN = 0;
    private static final int MESSAGE_SHOW_MAIN = 1;
    private static final int MESSAGE_LOGIN_LOCAL = 4;
    private static final int HANDLER_RELOCATE_TO_ABROAD = 5;
    /**
     * Guards thirdInit in registerOpenPlatform2, so the QQ and WeChat SDK objects are created at
     * most once even if two callers overlap.
     */
    private final Object lock = new Object();
    private LinearLayout localLoginView;
    private String videoName = "login_vedio.mp4";
    private IAccountDao accountDao;
    /**
     * Rows from the account table. AccountDeleteCallback removes entries by position, so this list
     * must keep the same order as accountArrays, which initAccountAdapter builds from it.
     */
    private List<DbXmAccount> accountList;
    private PasswordText passwordEdit;
    private IUiListener qqListener = new QqLoginListener();
    private Tencent tencent;
    private boolean autoLogin;
    /**
     * Preferences read for the "curkeyCountryPolitical" key. Each server-facing click checks that
     * key first and, when it is empty, shows the region dialog instead of going on.
     */
    private SharedPreferences prefs3;
    private boolean passwordVisible;
    private PwInfoDialog infoDialog;
    private View accountSpinner;
    private DeviceHelper netUtil;
    private View seePasswordButton;
    /**
     * True while the password box holds a password filled in from storage rather than typed. While
     * it is set, the password watcher swaps the box for only the newly typed characters and any
     * account edit clears the box; both reset the flag to false.
     */
    private boolean suppressPasswordWatch = false;
    /**
     * Main-thread handler that receives MESSAGE_SHOW_MAIN and the relocate request. Login messages
     * are obtained from it but sent through workerHandler.
     */
    private Handler handler17 = new LoginHandler(this);
    private LinearLayout wxLoginView;
    private LinearLayout qqLoginView;
    /**
     * Set to true under lock the first time registerOpenPlatform2 passes its checks; later calls
     * return early, so tencent and Iwxapi are assigned once.
     */
    private volatile boolean thirdInit = false;
    private LoadingCancelListener loadingListener = new LoadingCancelListener();
    private ImageButton clearButton;
    WxAuthSubscriber wxListener = new WxAuthSubscriber();
    /**
     * Set by gotoMainActivity; after that onKeyUp no longer calls app.exitApp.
     */
    boolean loggedIn = false;
    private Button loginButton;
    private IWXAPI Iwxapi;
    /**
     * Time of the first failure in the current run of errors. A 1201 error within 14000 ms of it
     * is retried after 1 s; any other outcome resets it to 0.
     */
    private long lastRepeatTime = 0;
    private long[] loginTimes = new long[5];
    /**
     * Time of the first failure in the current attempt. Once 20000 ms have passed since it, the
     * next non-retryable failure ends the attempt with an error. Each terminal failure path resets
     * it to 0.
     */
    private long beginLoginTime = 0;
    private List<String> accountArrays = new ArrayList<>();
    private AutoCompleteTextView accountEdit;
    private AccountSpinnerAdapter accountAdapter;
    private AccountDeleteCallback deleteCallback = new AccountDeleteCallback();
    /**
     * Set by LoadingCancelListener when the user backs out of the loading dialog; the retry paths
     * check it and stop. postLoginDelayed and scheduleLocalLogin clear it because each starts a
     * new request.
     */
    private boolean cancelledByUser = false;
    private LoginViewModel viewModel;
    private CloudConfig countryConfig;

    /**
     * 初始化账号列表
     */
    private void initAccountAdapter() {
        // The Requester reloads accountList from the DAO and returns an error result when the
        // query gives null. The success callback then rebuilds the dropdown names in list order.
        FetchTask.fetchAsync(new Requester() {
            @Override
            public NetResult fetch(NetResult.NetEmpty param) {
                refreshAccountList();
                if (accountList == null) {
                    return NetResult.error();
                }
                return NetResult.success();
            }
        }, new NoOpCallback() {
            @Override
            public void onSuccess(NetResult.NetSuccess result) {
                // Emptied first so repeated calls do not append duplicate names.
                accountArrays.clear();
                if(accountList == null){
                    return;
                }
                for (int i = 0; i < accountList.size(); i++) {
                    accountArrays.add(accountList.get(i).getUserName());
                }
                // A fresh adapter is built over the rebuilt names; the shared deleteCallback
                // routes row deletions back to this activity.
                accountAdapter = new AccountSpinnerAdapter(getContext(),accountArrays,deleteCallback);
                accountEdit.setAdapter(accountAdapter);
            }
        },null);

    }

    /**
     * 填充账号信息
     */
    private boolean fillAccountFields(String account) {
        // The match ignores case, so a typed "Alice" finds a stored "alice". The field then gets
        // the text as passed in, not the stored spelling.
        List<DbXmAccount> accList = accountDao.queryForAllAccount();
        if(accList == null){
            return false;
        }
        for (int j = 0; j < accList.size(); j++) {
            if (accList.get(j).getUserName().toLowerCase().equals(account.toLowerCase())) {
                accountEdit.setText(account);
                // Forces masked input and hides the show-password button. An auto-filled password
                // stays hidden until the user types in the box, which makes the button visible
                // again.
                passwordEdit.setInputType(
                        InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                seePasswordButton.setBackground(this.getResources().getDrawable(R.drawable.unshowpsw));
                seePasswordButton.setVisibility(View.INVISIBLE);
                String psw = accList.get(j).getPassword();
                // The flag is false while setText runs, so the password watcher treats the fill as
                // ordinary input: it updates the login button and moves the cursor. The flag is
                // set true afterwards to mark the content as stored.
                suppressPasswordWatch = false;
                passwordEdit.setText(psw);
                suppressPasswordWatch = true;
                return true;
            }
        }
        return false;
    }

    /**
     * 检查账号密码并登录
     */
    private void checkAndLogin() {
        LogUtil.i("[LoginActivity]checkAndLogin");
        // The user name is sent in lowercase; the password is sent unchanged.
        if (isInputValid()) {
            String userName = accountEdit.getText().toString().toLowerCase();
            final String password = passwordEdit.getText().toString();
            // Opens a Login module trace; the retry and error paths later close it with
            // finishOutOfTime.
            ModuleManager.startModule(ModuleType.Login, new StringPair("username", userName),
                    new StringPair("log", "#user click login begin!"));
            // runOnUiThread makes sure the dialog is shown on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialogWithCancel(loadingListener);
                }
            });
            LogUtil.i("[LoginActivity]sendLoginMsg, checkAndLogin");
            // Queues MESSAGE_LOGIN with a 20 ms delay; the server call itself happens in
            // loginWithAccount when workerHandler delivers the message.
            postLogin(userName, password);
        }
    }

    /**
     * @return 输入内容是否有效
     */
    private boolean isInputValid() {
        String userName = accountEdit.getText().toString();
        String passwd = passwordEdit.getText().toString();
        return true;
    }

    private void refreshAccountList() {
        // Replaces the cached list. The DAO result may be null, and callers check for that before
        // use.
        accountList = accountDao.queryForAllAccount();
    }


    private void startRelocate() {

        // Opens the country chooser; when it returns a result, updateAccountHint resets the
        // account field hint.
        CountryListParams p = new CountryListParams(true);

        ActivityNavigator.launchCountryChoice(activityInstance, p, new ActivityResultListener() {
            @Override
            public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
                updateAccountHint();
            }
        });

    }

    /**
     * Reached through HANDLER_RELOCATE_TO_ABROAD whenever the stored region key is empty;
     * confirming goes to startRelocate.
     */
    private void showRelocateDialog() {
        infoDialog = new PwInfoDialog(this);
        infoDialog.setTitleRes(R.string.dialog_title);
        infoDialog.setMessageRes(R.string.add_relocate_tip);
        infoDialog.setOkButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                startRelocate();
            }
        });
        infoDialog.show();
    }

    /**
     * 跳转到注册界面
     */
    private void gotoRegister() {
        // Register (tag 2) and forgot password (tag 1) open the same activity with request code
        // 100. onActivityResult treats only result 101 on that request as a finished registration.
        Intent intent = new Intent(this, RegResetPswActivity.class);
        intent.putExtra("tag", 2);
        startActivityForResult(intent, 100);
        applyExitTransition();
    }

    /**
     * 跳转到忘记密码界面
     */
    private void gotoForgetPassword() {
        Intent intent = new Intent(this, RegResetPswActivity.class);
        intent.putExtra("tag", 1);
        startActivityForResult(intent, 100);
        applyExitTransition();
    }

    /**
     * Local-mode login. With no network it shows a toast and returns before any dialog appears. An
     * SDK error or NotInitException queues MESSAGE_LOGIN_LOCAL again through scheduleLocalLogin
     * unless the user cancelled; a timeout or an account logged in elsewhere stops with the dialog
     * closed.
     */
    private void loginLocal() {
        LogUtil.d("[LoginActivity]gotoLocalLogin: 1");

        if (!netUtil.isHaveAvailableNet()) {
            LogUtil.d("[LoginActivity]gotoLocalLogin: 2");
            ToastUtil.show(getContext(), R.string.your_phone_have_no_net);
            return;
        }
        LogUtil.d("[LoginActivity]gotoLocalLogin: 3");

        showLoadingDialogWithCancel(loadingListener);

        try {
            // On success the dialog closes and the main screen opens. On error dispatchEvent
            // reports it and, unless cancelled, the attempt repeats after 20 ms.
            xmSystem.xmLocalLogin(new OnXmListener<XmAccount>() {
                @Override
                public void onSuc(XmAccount outInfo) {
                    LogUtil.d("[LoginActivity]gotoLocalLogin: 5");

                    closeLoadingDialogFor(loadingListener);
                    gotoMainActivity();
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    LogUtil.d("[LoginActivity]gotoLocalLogin: 4");

                    closeLoadingDialogFor(loadingListener);
                    dispatchEvent(errInfo.errId, errInfo.errCode);

                    if (!cancelledByUser) {
                        scheduleLocalLogin();
                    }
                }
            });
        } catch (NotInitException e) {
            LogUtil.d("[LoginActivity]gotoLocalLogin: 6");
            // The SDK is not ready yet, so the method polls every 20 ms until it is or the user
            // cancels. Only the cancelled branch closes the dialog, because a retry keeps it
            // showing.
            if (!cancelledByUser) {
                LogUtil.d("[LoginActivity]gotoLocalLogin: 7");
                scheduleLocalLogin();
            } else {
                LogUtil.d("[LoginActivity]gotoLocalLogin: 8");
                closeLoadingDialogFor(loadingListener);
            }

            e.printStackTrace();
        } catch (WaitTimeoutException e) {
            LogUtil.d("[LoginActivity]gotoLocalLogin: 9");
            closeLoadingDialogFor(loadingListener);
            e.printStackTrace();
        } catch (LoggedInException e) {
            // No retry here; the user is told the account is in use on another device.
            LogUtil.d("[LoginActivity]gotoLocalLogin: 10");
            closeLoadingDialogFor(loadingListener);
            ToastUtil.show(this, R.string.this_account_has_been_logged_on_another_device);
            e.printStackTrace();
        }
    }

    private void gotoMainActivity() {

        // Set before leaving, so a back press during the switch does not call app.exitApp.
        loggedIn = true;

        // finish() removes the login screen, so pressing back from the main screen does not return
        // here.
        launchActivityAndExit(V2MainActivity.class);
        finish();
    }

    /**
     * 智能登录
     */
    private void smartLogin() {
        // Auto-login at start. It needs a DAO, a saved user name that matches a stored account,
        // and stored login data. It calls loginSavedAccount only when AutoLoginStore also reports
        // auto-login enabled.
        LogUtil.i("[LoginActivity]smartLogin accountDao:" + accountDao);
        if (accountDao != null) {
            autoLogin = AutoLoginStore.isAutoLogin(activityInstance);
            // The name comes from the base-class prefs under AppConstants.SP_KEY_USERNAME, with
            // empty as the default when the key is unset.
            String userName = prefs.getString(AppConstants.SP_KEY_USERNAME, "");
            LogUtil.i("[LoginActivity][smartLogin]userName:" + userName + ", isAutoLogin:" + autoLogin);

            boolean resFlag = fillAccountFields(userName);
            if (!resFlag) {
                showLoadingDialogWithCancel(loadingListener);
                closeLoading();
                autoLogin = false;
                return;
            }
            XmDataLogin data = AutoLoginStore.getLoginData(activityInstance);
            LogUtil.i("[LoginActivity][smartLogin]LoginData:" + data);
            if (data == null) {
                autoLogin = false;
                return;
            }
            if (autoLogin) {
                loginSavedAccount();
            }
        }
    }

    private void initViews() {

        // The local-login row is shown only when getPro360Flag is false. The QQ and WeChat buttons
        // below are wired only when it is true, matching the layout onCreate picked for that flag.
        if (!viewModel.getPro360Flag()) {
            this.localLoginView = findViewById(R.id.local_login);
            this.localLoginView.setVisibility(View.VISIBLE);
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        int origFlag = params.softInputMode;

        if (viewModel.getPro360Flag()) {
            qqLoginView = (LinearLayout) findViewById(R.id.vThirdQQ);
            qqLoginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i("[LoginActivity]onClick() vThirdQQ.");
                    // Both third-party buttons check the agreement, make sure the SDKs exist and
                    // require a stored region (otherwise the relocate dialog opens). They start
                    // XmInitMsgService when xmSystem is not initialised, then start their own
                    // login.
                    if (!isAgreementAccepted()) {
                        return;
                    }
                    registerOpenPlatform2();
                    String cfg = prefs3.getString("curkeyCountryPolitical", "");
                    if (TextUtils.isEmpty(cfg)) {
                        handler17.sendEmptyMessage(HANDLER_RELOCATE_TO_ABROAD);
                        return;
                    }

                    if (!xmSystem.isInited()) {
                        startService(new Intent(activityInstance, XmInitMsgService.class));
                    }

                    loginQq();

                }
            });

            wxLoginView = (LinearLayout) findViewById(R.id.vThirdWx);
            wxLoginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i("[LoginActivity]onClick() vThirdWx.");

                    if (!isAgreementAccepted()) {
                        return;
                    }
                    registerOpenPlatform2();
                    String cfg = prefs3.getString("curkeyCountryPolitical", "");
                    if (TextUtils.isEmpty(cfg)) {
                        handler17.sendEmptyMessage(HANDLER_RELOCATE_TO_ABROAD);
                        return;
                    }

                    if (!xmSystem.isInited()) {
                        startService(new Intent(activityInstance, XmInitMsgService.class));
                    }

                    loginWx();

                }
            });

        }
        accountSpinner = findViewById(R.id.account_spinner);
        accountSpinner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // When the field has text, the adapter's filter runs again with a null constraint
                // and the adapter is reattached before the dropdown opens. With empty text the
                // dropdown opens as it is.
                if (accountAdapter != null && StringUtils.isNotEmpty(accountEdit.getText().toString())) {
                    accountAdapter.getFilter().filter(null);
                    accountEdit.setAdapter(accountAdapter);
                    accountEdit.showDropDown();
                } else {
                    accountEdit.showDropDown();
                }

            }
        });

        TextView registerText = (TextView) findViewByIdWithClick(R.id.btn_login_register);
        registerText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerText.getPaint().setAntiAlias(true);

        (loginButton = (Button) findViewByIdWithClick(R.id.btn_login_login)).setClickable(false);

        clearButton = (ImageButton) findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the account text also fires the account watcher, which clears
                // suppressPasswordWatch if an auto-filled password was shown.
                accountEdit.setText("");
                passwordEdit.setText("");
            }
        });
        findViewByIdWithClick(R.id.btn_local_login);
        findViewByIdWithClick(R.id.btn_login_forget_psw);
        findViewByIdWithClick(R.id.btn_login_problem_feedback);
        findViewByIdWithClick(R.id.check_ip);

        seePasswordButton = findViewByIdWithClick(R.id.cb_see_psw);

        accountEdit = (AutoCompleteTextView) findViewById(R.id.et_login_account);

        // The clear button is visible only while the account field has focus and holds text.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(accountEdit.getText().toString())) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        accountEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int action = event.getAction();

                return false;
            }
        });

        accountEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                TextView t = (TextView) view.findViewById(R.id.tv_account);

                // Picking a saved account fills in its stored password and sets autoLogin to
                // false. The cursor then moves to the end of the account text and the keyboard
                // closes.
                boolean flag = fillAccountFields(t.getText().toString());
                autoLogin = false;

                Editable text = null;
                if (accountEdit.isFocused()) {
                    text = accountEdit.getText();
                }
                if (text != null) {
                    Selection.setSelection(text, text.length());
                }

                hideKeyboard2();
            }
        });

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    if (accountEdit.hasFocus()) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }

                // If the password box holds an auto-filled password, any change to the account
                // discards it, so a stored password is never left beside a different account name.
                if (suppressPasswordWatch) {
                    passwordEdit.setText("");
                    suppressPasswordWatch = false;
                }

            }
        });

        passwordEdit = (PasswordText) findViewById(R.id.et_login_password);
        passwordVisible = false;
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Watcher state: previous holds the text before an edit, and appended holds the characters
        // added on top of it.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            private String previous = "";
            private String appended = "";
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This branch runs only while an auto-filled password is shown. If the new text
                // starts with the old one, appended gets the added tail. Example: stored "abc123"
                // plus a typed "x" gives "abc123x", so appended is "x". Deleting one character
                // gives "abc12", which does not start with the old text, so appended stays "".
                if (suppressPasswordWatch) {

                    String after = s.toString();

                    if (after.startsWith(previous)) {
                        appended = after.substring(previous.length(), after.length());
                    }
                }
                // The login button starts unclickable and is enabled only once the password has at
                // least 6 characters. The background swap applies only to layouts where
                // getPro360Flag is false.
                if (s.length() >= 6) {
                    loginButton.setClickable(true);
                    if (!viewModel.getPro360Flag()) {
                        loginButton.setBackgroundResource(R.drawable.sel_v2_button);
                    }
                } else {
                    loginButton.setClickable(false);
                    if (!viewModel.getPro360Flag()) {
                        loginButton.setBackgroundResource(R.drawable.sel_v2_button_disable);
                    }

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                if (suppressPasswordWatch) {
                    previous = s.toString();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Replaces the stored password with only the newly typed characters: "x" in the
                // example above, or an empty box after a deletion. The flag is cleared first, so
                // the nested callbacks from clear and append behave as normal input. The
                // see-password button shows again because the box now holds user input.
                if (suppressPasswordWatch) {
                    // cleared first so the nested callbacks from clear/append are not handled here
                    suppressPasswordWatch = false;

                    s.clear();
                    s.append(appended);
                    appended = "";

                    Editable text = s;
                    if (text != null) {
                        Selection.setSelection(text, text.length());
                    }
                    seePasswordButton.setVisibility(View.VISIBLE);

                } else {
                    Editable text = s;
                    if (text != null) {
                        Selection.setSelection(text, text.length());
                    }
                }
            }
        });

    }

    /**
     * Replays the last successful login saved in AutoLoginStore. loginWay 0, the value
     * loginWithAccount saves, shows the dialog and posts an account login after 10 ms.
     */
    private void loginSavedAccount() {
        XmDataLogin data = AutoLoginStore.getLoginData(activityInstance);
        LogUtil.i("[LoginActivity]in LoginActivity, login, data: " + data);
        if (data == null) {
            return;
        }
        if (data.loginWay == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialogWithCancel(loadingListener);
                }
            });
            LogUtil.i("[LoginActivity]sendLoginMsg, in LoginActivity login method");
            postLoginDelayed(data.account, data.password, 10);
        } else {
            workerHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                }
            }, 10);
        }
    }

    /**
     * Runs on the worker through MESSAGE_LOGIN. Success stores the credentials and posts
     * MESSAGE_SHOW_MAIN. Failure either ends with a message or posts MESSAGE_LOGIN again, so one
     * user attempt can span many calls that share beginLoginTime and lastRepeatTime.
     */
    private void loginWithAccount(final String account, final String password) {

        long startMillis = System.currentTimeMillis();
        String token_type = "0";
        LogUtil.d("[LoginActivity]login_tokenType: 0");
        LogUtil.d("[LoginActivity]login_token: " + token_type);
        try {
            xmSystem.xmAmazonLogin(account, password, token_type, 0, new OnXmListener<XmAccount>() {
                @Override
                public void onSuc(XmAccount outInfo) {
                    LogUtil.d("[LoginActivity]xmAmazonLogin onSuc outinfo: " + outInfo.toString());
                    LogUtil.i("[LoginActivity]the_mgr_connect_out_of_time root cause, get MgrIp after login: %d", outInfo.getmMgrIp());
                    // loginWay 0 marks an account-and-password login, which loginSavedAccount
                    // replays later; the manager IP from the result is stored with it.
                    XmDataLogin loginData = new XmDataLogin(0, account, password, outInfo.getmMgrIp());
                    AutoLoginStore.saveLoginData(activityInstance, loginData);
                    LogUtil.d("[LoginActivity]saveStringInSharedPreferences:" + account);

                    XmLoginExtraInfo extraInfo = new XmLoginExtraInfo();
                    int myCenterAccountId = outInfo.getmUserId();
                    extraInfo.setUserId(myCenterAccountId);
                    AutoLoginStore.saveLoginExtraInfo(activityInstance, extraInfo);
                    LogUtil.i("[LoginActivity]setLoginExtraInfo:" + account + ", userId=" + myCenterAccountId);

                    // The password is stored under the account name as its key; onCreate reads it
                    // back with getStringPref(username) on the NeedReLogin path.
                    putStringPref("username", account);
                    putStringPref(account, password);
                    long ts = AutoLoginStore.getFirstLoginTime(getContext());
                    // First successful login on this install: the time is recorded and "isPlay" is
                    // set to false. Later logins keep the original time.
                    if (ts == 0) {
                        ts = System.currentTimeMillis();
                        LogUtil.i("[LoginActivity]saveStringInSharedPreferences: timestamp : " + ts);
                        AutoLoginStore.saveFirstLoginTime(getContext(), ts);

                        putBooleanPref("isPlay", false);
                    }

                    // arg1 carries the user id and arg2 0 marks an account login, so LoginHandler
                    // writes the account to the database.
                    Message message = handler17.obtainMessage(MESSAGE_SHOW_MAIN);
                    LoginCredential msgBody = new LoginCredential(account,password);
                    message.obj = msgBody;
                    message.arg1 = myCenterAccountId;
                    message.arg2 = 0;
                    handler17.sendMessage(message);

                    viewModel.reportUserLogin(outInfo);
                    LoginRecorder.recordAccount(getApplicationContext(), account);
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    LogUtil.i("[LoginActivity]xmAmazonLogin onErr info: " + errInfo.toString());
                    if (lastRepeatTime == 0) {
                        lastRepeatTime = System.currentTimeMillis();
                    }
                    if (beginLoginTime == 0) {
                        beginLoginTime = System.currentTimeMillis();
                    }
                    // Error 1201 is retried every 1000 ms while less than 14000 ms have passed
                    // since the first failure. After that it reaches onErrorCode, which shows it
                    // as logged on another device.
                    if (errInfo.errCode == 1201 && System.currentTimeMillis() - lastRepeatTime < 14000) {
                        LogUtil.i("[LoginActivity]sendLoginMsg, XmErrInfo.ERR_NO_USER_LOGINREPEAT");
                        postLoginDelayed(account, password, 1000);
                    } else {
                        lastRepeatTime = 0;
                        // onErrorCode returns true for codes it shows a specific message for (102,
                        // 104, 1201); retrying then stops and the trace is closed as failed.
                        if (onErrorCode((int) errInfo.errId, (int) errInfo.errCode)) {
                            closeLoadingDialogFor(loadingListener);
                            ModuleManager.finishOutOfTime(ModuleType.Login, true);
                            beginLoginTime = 0;
                            return;
                        }
                        if (!netUtil.isHaveAvailableNet()) {
                            LogUtil.i("[LoginActivity]login finished isHaveAvailableNet check false!");
                            closeLoadingDialogFor(loadingListener);
                            ToastUtil.show(getContext(), R.string.your_phone_have_no_net);
                            beginLoginTime = 0;
                            return;
                        }
                        if (!cancelledByUser) {
                            long offset = System.currentTimeMillis() - beginLoginTime;
                            long errCode = errInfo.errCode;
                            // These three codes make SystemInitializer run again before the next
                            // retry.
                            if (errCode == 500005
                                    || errCode == 30001
                                    || errCode == 5000011) {
                                SystemInitializer.getInstance().initialize();
                            }
                            // Gives up after 20 s of failures. Example: first failure at t=0; a
                            // failure at t=20100 ms closes the dialog and reports the error
                            // instead of retrying.
                            if (offset >= 20000) {
                                closeLoadingDialogFor(loadingListener);
                                if (!dispatchEvent(errInfo.errId, errInfo.errCode)) {
                                    ToastUtil.show(getContext(), R.string.login_exception_err);
                                }

                                LogUtil.i("[LoginActivity]login finished failed exceed 20s");
                                beginLoginTime = 0;
                                return;
                            }
                            long consume = System.currentTimeMillis() - startMillis;
                            LogUtil.i("[LoginActivity]sendLoginMsg, LoginActivity xmAmazonLogin onError");
                            // The retry delay depends on how long this call took: a call that
                            // failed after 120 ms waits 100 ms, and one that took 450 ms waits 300
                            // ms.
                            postLoginDelayed(account, password, consume < 300 ? 100 : 300);
                        } else {
                            // The user cancelled: the trace and dialog are closed and the error is
                            // reported, through dispatchEvent or a generic toast.
                            ModuleManager.finishOutOfTime(ModuleType.Login, true);
                            closeLoadingDialogFor(loadingListener);
                            if (!dispatchEvent(errInfo.errId, errInfo.errCode)) {
                                ToastUtil.show(getContext(), R.string.login_exception_err);
                            }
                            beginLoginTime = 0;
                        }
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown by the call is retried with the same 100/300 ms rule but with no
            // 20 s limit. It stops only when the network is gone or the user cancelled.
            LogUtil.d("[LoginActivity]Login--pelrelioSystem.xmLogin--" + e.toString());
            if (!netUtil.isHaveAvailableNet()) {
                LogUtil.e("[LoginActivity][LoginException]#isHaveAvailableNet check false in loginActivity!");
                closeLoadingDialogFor(loadingListener);
                ToastUtil.show(getContext(), R.string.your_phone_have_no_net);
            } else {
                if (!cancelledByUser) {
                    long curTime = System.currentTimeMillis();
                    long msgDelayTime = 300;
                    long consume = curTime - startMillis;
                    if (consume < msgDelayTime) {
                        msgDelayTime = 100;
                    }
                    LogUtil.i("[LoginActivity]sendLoginMsg, LoginActivity Exception, msgDelayTime:%d", msgDelayTime);
                    postLoginDelayed(account, password, msgDelayTime);
                } else {
                    LogUtil.i("[LoginActivity]login cancled by user");
                    closeLoadingDialogFor(loadingListener);
                    ToastUtil.show(getContext(), R.string.login_exception_err);
                }
            }
        }
    }

    /**
     * 注册成功登录
     */
    private void onRegisterResult(Intent intent) {
        // Runs after registration returns request 100 with result 101. It fills the new account
        // and password from the intent extras and logs in at once when both are non-empty.
        autoLogin = true;
        accountEdit.setText(intent.getStringExtra("INTENT_KEY_STRING"));

        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        seePasswordButton.setBackground(ContextCompat.getDrawable(this, R.drawable.unshowpsw));
        seePasswordButton.setVisibility(View.INVISIBLE);
        // Same flag sequence as fillAccountFields, so the registered password counts as stored:
        // masked, with the see-password button hidden.
        suppressPasswordWatch = false;
        passwordEdit.setText(intent.getStringExtra("INTENT_KEY_REGISTER_SUC_PASSWORD"));
        suppressPasswordWatch = true;

        if (StringUtils.isNotEmpty(accountEdit.getText().toString().trim()) && StringUtils.isNotEmpty(passwordEdit.getText().toString())) {
            showLoadingDialogWithCancel(loadingListener);
            ModuleManager.startModule(ModuleType.Login, new StringPair("username", accountEdit.getText().toString()),
                    new StringPair("log", "#auto login begin!"));
            LogUtil.i("[LoginActivity]sendLoginMsg, loginAfterRegisterSuc");
            postLogin(accountEdit.getText().toString(), passwordEdit.getText().toString());
        }
    }


    /**
     * QQ login. If the last saved login was QQ (loginWay 11) and both values are present, the
     * stored openId and token go to the Tencent SDK before login. The SDK login itself is posted
     * to workerHandler and answers through qqListener.
     */
    private void loginQq() {
        showLoading();
        autoLogin = false;
        XmDataLogin data = AutoLoginStore.getLoginData(activityInstance);
        if (data != null) {
            int loginWay = data.loginWay;
            LogUtil.i("[LoginActivity]loginQQ: data.loginWay: " + loginWay);
            if (loginWay == 11) {
                // For loginWay 11 the saved account field holds the openId and the password field
                // holds the access token, as loginThird stores them.
                String openId = data.account, accessToken = data.password;

                if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
                    tencent.setOpenId(openId);
                    String expiresIn = "3162548";
                    tencent.setAccessToken(accessToken, expiresIn);

                }
            }

        }

        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                tencent.login(activityInstance, "all", qqListener);
            }
        });
    }

    /**
     * 三方登录
     */
    private void loginThird(final int loginWay, final String account, final String password, final String headerUrl, final String nickName, final String mediaInfo) {
        long startMillis = System.currentTimeMillis();
        // The encoded account is used for the server call and the MESSAGE_SHOW_MAIN payload; the
        // raw account is what gets saved for replay and passed to retries.
        final String wrapped = StringCodec.encodeAccount(loginWay, account);
        try {
            xmSystem.xmLoginThird(loginWay, wrapped, password, new OnXmListener<XmAccount>() {
                @Override
                public void onSuc(XmAccount outInfo) {
                    LogUtil.i("[LoginActivity]loginThird: onSuccess");

                    int myCenterAccountId = outInfo.getmUserId();

                    // All third-party fields are saved, so the header URL, nickname and media info
                    // are available with the saved login data.
                    XmDataLogin xmData = new XmDataLogin(loginWay, account, password, headerUrl, nickName, mediaInfo);
                    AutoLoginStore.saveLoginData(activityInstance, xmData);


                    XmLoginExtraInfo extraInfo = new XmLoginExtraInfo();
                    extraInfo.setUserId(myCenterAccountId);
                    AutoLoginStore.saveLoginExtraInfo(activityInstance, extraInfo);
                    LogUtil.i("[LoginActivity]setLoginExtraInfo: loginThird, userId=" + myCenterAccountId);

                    ModuleManager.finishOutOfTime(ModuleType.Login, false, new StringPair("userid", "" + myCenterAccountId));
                    Message message = handler17.obtainMessage(MESSAGE_SHOW_MAIN);
                    message.obj = new LoginCredential(wrapped, password);
                    message.arg1 = myCenterAccountId;
                    // arg2 -1 marks a third-party login; LoginHandler then sets autoLogin instead
                    // of writing to the account table.
                    message.arg2 = -1;
                    handler17.sendMessage(message);
                    viewModel.reportUserLogin(outInfo);
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    LogUtil.i("[LoginActivity]loginThird: onError, mLastLoginRepeatTime:" + lastRepeatTime + " , toBeginLoginTime:" + beginLoginTime);
                    if (lastRepeatTime == 0) {
                        lastRepeatTime = System.currentTimeMillis();
                    }
                    if (beginLoginTime == 0) {
                        beginLoginTime = System.currentTimeMillis();
                    }
                    // Same 1201 rule as loginWithAccount: retry every second within 14 s of the
                    // first failure.
                    if (errInfo.errCode == 1201 && System.currentTimeMillis() - lastRepeatTime < 14000) {
                        retryThirdLogin(loginWay, account, password, headerUrl, nickName, mediaInfo, 1000);
                    } else {
                        lastRepeatTime = 0;
                        if (onErrorCode((int) errInfo.errId, (int) errInfo.errCode)) {
                            closeLoadingDialogFor(loadingListener);
                            ModuleManager.finishOutOfTime(ModuleType.Login, true);
                            beginLoginTime = 0;
                            return;
                        }

                        if (!netUtil.isHaveAvailableNet()) {
                            LogUtil.i("[LoginActivity]loginThird: mNetUtil.isHaveAvailableNet(): false");
                            closeLoadingDialogFor(loadingListener);
                            ToastUtil.show(getContext(), R.string.your_phone_have_no_net);
                            ModuleManager.finishOutOfTime(ModuleType.Login, true);
                            beginLoginTime = 0;
                            return;
                        }
                        if (!cancelledByUser) {
                            if (System.currentTimeMillis() - beginLoginTime >= 20000) {
                                closeLoadingDialogFor(loadingListener);
                                if (!dispatchEvent(errInfo.errId, errInfo.errCode)) {
                                    ToastUtil.show(getContext(), R.string.login_exception_err);
                                }
                                ModuleManager.finishOutOfTime(ModuleType.Login, true);

                                beginLoginTime = 0;
                                return;
                            }
                            // The delay is whatever remains of 300 ms after this call: a call that
                            // failed after 120 ms waits 180 ms, and one that took 350 ms waits 10
                            // ms. Retries go through retryThirdLogin on handler, not through a
                            // message.
                            long curTime = System.currentTimeMillis();
                            long msgDelayTime = 300;
                            long consume = curTime - startMillis;
                            if (consume < msgDelayTime) {
                                msgDelayTime -= consume;
                            } else {
                                msgDelayTime = 10;
                            }
                            LogUtil.i("[LoginActivity]loginThird: retry login");
                            retryThirdLogin(loginWay, account, password, headerUrl, nickName, mediaInfo, msgDelayTime);
                        } else {
                            ModuleManager.finishOutOfTime(ModuleType.Login, true);
                            closeLoadingDialogFor(loadingListener);

                            if (!dispatchEvent(errInfo.errId, errInfo.errCode)) {
                                ToastUtil.show(getContext(), R.string.login_exception_err);
                            }
                            beginLoginTime = 0;
                        }
                    }
                }
            });
        } catch (Exception e) {
            // An exception is retried with the same remaining-of-300 ms rule and no 20 s limit,
            // unless the phone is offline or the user cancelled.
            LogUtil.d("[LoginActivity]Login--pelrelioSystem.xmLogin--" + e);
            if (!netUtil.isHaveAvailableNet()) {
                ModuleManager.runAction(ModuleType.Login, new StringPair("log", "#isHaveAvailableNet check false!"));
                ModuleManager.finishOutOfTime(ModuleType.Login, true);
                closeLoadingDialogFor(loadingListener);
                ToastUtil.show(getContext(), R.string.your_phone_have_no_net);
            } else {
                if (!cancelledByUser) {
                    long curTime = System.currentTimeMillis();
                    long msgDelayTime = 300;
                    long consume = curTime - startMillis;
                    if (consume < msgDelayTime) {
                        msgDelayTime -= consume;
                    } else {
                        msgDelayTime = 10;
                    }
                    retryThirdLogin(loginWay, account, password, headerUrl, nickName, mediaInfo, msgDelayTime);
                } else {
                    ModuleManager.runAction(ModuleType.Login, new StringPair("log", "#isCanceledlogin check true!"));
                    ModuleManager.finishOutOfTime(ModuleType.Login, true);
                    closeLoadingDialogFor(loadingListener);
                    ToastUtil.show(getContext(), R.string.login_exception_err);
                }
            }
        }
    }

    /**
     * 登陆微信
     */
    private void loginWx() {
        // WeChat login. The subscriber is registered on the event bus before the request is sent,
        // so the WxLoginEvent that follows reaches it; registration exceptions are ignored.
        showLoading();

        try {
            EventBus.getInstance().register(wxListener);
        } catch (Exception e) {
        }

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        Iwxapi.sendReq(req);

        LogUtil.i("[LoginActivity]loginWX, send request");
    }

    /*
     * 第三方sdk初始化
     */
    private void registerOpenPlatform2() {
        // On Google Play builds nothing is created until the agreement is accepted. Because
        // onCreate calls this early, the QQ and WeChat buttons call it again after their own
        // agreement check.
        if (viewModel.isGooglePlayBuild()) {
            if (!isAgreementAccepted()) {
                LogUtil.i("[LoginActivity]registerOpenPlatform() cancel, user agreement not confirm.");
                return;
            }
        }

        // The flag is claimed before any SDK object is built, so a second caller returns at once
        // even while the first is still creating them.
        synchronized (lock) {
            if (thirdInit) {
                LogUtil.i("[LoginActivity]registerOpenPlatform() mThirdInit is true.");
                return;
            }
            thirdInit = true;
        }
        String qqAppId;
        qqAppId = ActivityUtils.getMetaString(activityInstance, "QQ_LOGIN_APP_ID");
        tencent = Tencent.createInstance(qqAppId, getApplicationContext());
        Iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        Iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }


    /**
     * Only layouts where getPro360Flag is false get the account hint reset.
     */
    private void updateAccountHint() {
        if (!viewModel.getPro360Flag()) {
            EditText user_userId = (EditText) findViewById(R.id.et_login_account);
            user_userId.setHint(R.string.account);
        }

    }

    /**
     * 保存登录账号密码
     */
    private void saveAccount(int myCenterAccountId, String userName, String password) {
        // Stores or updates the saved account after an account login. The lookup here is
        // case-sensitive, unlike fillAccountFields; names that come through checkAndLogin are
        // already lowercase. A new row takes its user id from xmSystem's current account.
        if (accountDao != null) {
            // Loads the list if initAccountAdapter has not filled it yet.
            if (accountList == null) {
                refreshAccountList();
            }
            if (accountList != null) {
                DbXmAccount account = null;
                for (DbXmAccount temp : accountList) {
                    if (temp.getUserName().equals(userName)) {
                        account = temp;
                        break;
                    }
                }
                if (account != null) {
                    // 曾经保存过，直接更新密码账号名
                    account.setUserName(userName);
                    account.setPassword(password);
                    accountDao.updateAccount(account);
                } else {
                    // 没有保存过，插入一条新的数据
                    account = new DbXmAccount(userName, password, 1, xmSystem.xmGetCurAccount().getmUserId());
                    accountDao.insertAccount(account);
                }
                autoLogin = true;
            }
        }
    }


    /**
     * 本地登录
     */
    private void scheduleLocalLogin() {
        // Clears cancellation because this starts a new local attempt; LoginMessageCallback turns
        // MESSAGE_LOGIN_LOCAL into loginLocal after 20 ms.
        cancelledByUser = false;
        workerHandler.sendEmptyMessageDelayed(MESSAGE_LOGIN_LOCAL, 20);
    }

    /**
     * 登录
     */
    private void postLogin(String account, String password) {
        postLoginDelayed(account, password, 20);
    }

    /**
     * @param delay    延时
     */
    private void postLoginDelayed(String account, String password, long delay) {
        // Every account login passes through here. The message is obtained from handler17 but sent
        // with workerHandler, which makes workerHandler its target, so LoginMessageCallback
        // handles it.
        cancelledByUser = false;
        Message msg = handler17.obtainMessage(MESSAGE_LOGIN);
        msg.obj = new LoginCredential(account, password);
        workerHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * 3方登录重试
     */
    private void retryThirdLogin(final int loginWay, final String account, final String password, final String headerUrl,
                                 final String nickName, final String mediaInfo, long delay) {
        // Third-party retries are posted on handler and call loginThird again with the raw
        // account, which it encodes afresh.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginThird(loginWay, account, password, headerUrl, nickName, mediaInfo);
            }
        }, delay);
    }

    /**
     * 显示本地登录提示
     */
    private void showLocalLoginConfirm() {
        // The message text depends on whether the default language is Chinese. OK calls
        // loginLocal; Cancel only logs.
        LogUtil.i("[LoginActivity]showLocalLoginConfirmDialog() called.");

        String msgContent;
        if (Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
            msgContent = getString(R.string.str_local_mode_use_prompt_content_text_zh);
        } else {
            msgContent = getString(R.string.str_local_mode_use_prompt_content_text_en);
        }
        PwInfoDialog infoDialog = new PwInfoDialog(this);
        infoDialog.setTitleRes(R.string.dialog_title);
        infoDialog.setMessageText(msgContent);
        infoDialog.setOkButton(R.string.confirm, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                LogUtil.i("[LoginActivity]showLocalLoginConfirmDialog:onClick() okBtn.");
                loginLocal();
            }
        });
        infoDialog.setCancelButton(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                LogUtil.i("[LoginActivity]showLocalLoginConfirmDialog:onClick() cancelBtn.");
            }
        });
        infoDialog.show();
    }

    /** 自动登录处理流程 */
    private void autoLoginFlow() {
        // 初始化账户列表
        initAccountAdapter();
        // 智能登录
        smartLogin();
    }

    /**
     * Only Google Play builds require the agreement; all other builds pass.
     */
    protected boolean isAgreementAccepted() {
        if (!viewModel.isGooglePlayBuild()) {
            return true;
        }
        return LaunchCounter.isAgreementConfirmed(app);
    }

    @Override
    protected void applySystemInsets() {
        EdgeToEdgeCompat.applySystemInsets(findViewById(R.id.root_container), true, true);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final android.content.Intent data) {
        // Only result 101 on request 100 counts as a finished registration. onRegisterResult is
        // posted to handler, so it runs after this callback returns.
        if (requestCode == 100 && resultCode == 101) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRegisterResult(data);
                }
            });
        }
        // Every result is also passed to the Tencent SDK, so QQ login results reach qqListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Switches between masked and visible input and swaps the icon; passwordVisible tracks
        // which state is showing.
        if (id == R.id.cb_see_psw) {
            if (passwordVisible) {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.unshowpsw));
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordVisible = false;
            } else if (!passwordVisible) {
                v.setBackground(ContextCompat.getDrawable(this, R.drawable.showpsw));
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordVisible = true;
            }
        } else if (id == R.id.btn_login_register) {
            // Register, forgot password, login, local login and IP check share this guard. With no
            // stored region they show the relocate dialog; otherwise they initialise the system if
            // needed and go on.
            String cfg = prefs3.getString("curkeyCountryPolitical", "");
            if (TextUtils.isEmpty(cfg)) {
                handler17.sendEmptyMessage(HANDLER_RELOCATE_TO_ABROAD);
                return;
            }
            if (!xmSystem.isInited()) {
                SystemInitializer.getInstance().initialize();
            }
            gotoRegister();
        } else if (id == R.id.btn_login_forget_psw) {
            String cfgCountryPolitical = prefs3.getString("curkeyCountryPolitical", "");
            if (TextUtils.isEmpty(cfgCountryPolitical)) {
                handler17.sendEmptyMessage(HANDLER_RELOCATE_TO_ABROAD);
                return;
            }
            if (!xmSystem.isInited()) {
                SystemInitializer.getInstance().initialize();
            }
            gotoForgetPassword();
        } else if (id == R.id.btn_login_login) {
            String curkeyCountryCountry = prefs3.getString("curkeyCountryPolitical", "");
            if (TextUtils.isEmpty(curkeyCountryCountry)) {
                handler17.sendEmptyMessage(HANDLER_RELOCATE_TO_ABROAD);
                return;
            }
            if (!xmSystem.isInited()) {
                SystemInitializer.getInstance().initialize();
            }
            checkAndLogin();
        } else if (id == R.id.btn_local_login) {
            String curkeyCountryPolitical = prefs3.getString("curkeyCountryPolitical", "");
            if (TextUtils.isEmpty(curkeyCountryPolitical)) {
                handler17.sendEmptyMessage(HANDLER_RELOCATE_TO_ABROAD);
                return;
            }
            if (!xmSystem.isInited()) {
                SystemInitializer.getInstance().initialize();
            }
            showLocalLoginConfirm();
        } else if (id == R.id.btn_login_problem_feedback) {
            startActivity(new Intent(this, ActivityProblemFeedback.class));
            applyExitTransition();
        } else if (id == R.id.btn_video_help) {
            LogUtil.d("[LoginActivity]btn_video_help");
            Intent intent = new Intent(activityInstance, ActivityManual.class);
            intent.putExtra("index", "Add_Device");
            startActivity(intent);
            applyExitTransition();
        } else if (id == R.id.check_ip) { // 国家地区代码定向验证
            String cfgCountryPolitical2 = prefs3.getString("curkeyCountryPolitical", "");
            if (TextUtils.isEmpty(cfgCountryPolitical2)) {
                handler17.sendEmptyMessage(HANDLER_RELOCATE_TO_ABROAD);
                return;
            }
            if (!xmSystem.isInited()) {
                SystemInitializer.getInstance().initialize();
            }
            startActivity(new Intent(activityInstance, CheckIpTestActivity.class));
            applyExitTransition();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // viewModel must exist before registerOpenPlatform2 and initViews, both of which read its
        // flags.
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        prefs3 = getSharedPreferences("SHAREDPERENCES_NAME", 0);
        String country = RegionResolver.getCountryCode();

        // Falls back to "CN" when no country code can be resolved.
        if(TextUtils.isEmpty(country)){
            country = "CN";
        }
        LogUtil.i("[LoginActivity]onCreate countryCode:" + country);
        countryConfig = CloudConfigManager.getInstance(this, country);

        netUtil = new DeviceHelper(this);

        // Installs LoginMessageCallback as the worker's handler for MESSAGE_LOGIN and
        // MESSAGE_LOGIN_LOCAL; this must happen before any login is posted.
        initWorkerHandlerWith(new LoginMessageCallback());

        // The layout is chosen before initViews, whose findViewById calls depend on it; the
        // getPro360Flag layout is the one with the QQ and WeChat buttons.
        if (viewModel.getPro360Flag()) {
            setContentView(R.layout.activity_login_qq_family);
        } else if (ChannelChecker.useV2Layout(this)) {
            setContentView(R.layout.activity_login_v2);
        } else {
            setContentView(R.layout.activity_login_custom);
        }

        accountDao = DeviceDaoProvider.getAccountDao(this);
        registerOpenPlatform2();
        initViews();
        // If an account is already signed in, the main screen opens straight away, and event
        // registration and auto-login are skipped.
        XmAccount xmAcount = xmSystem.xmGetCurAccount();
        if (xmAcount != null) {
            gotoMainActivity();
            return;
        }
        //服务映射
        registerEventTarget(this);
        AutoLoginStore.init(this);
        updateAccountHint();

        String username = getStringPref("username", "");
        LogUtil.i("[LoginActivity]getStringFromSP, username: " + username);
        if (!username.equals("")) {
            accountEdit.setText(username);
        }

        // NeedReLogin is consumed at once. The password stored under this user name is filled in,
        // and after 500 ms the system is initialised and loginSavedAccount replays the saved
        // login. With no stored password the dialog just closes.
        boolean dologin = getBooleanPref("NeedReLogin", false);
        if (dologin) {
            showLoadingDialogWithCancel(loadingListener);
            putBooleanPref("NeedReLogin", false);
            String psw = getStringPref(username, "");
            LogUtil.d("[LoginActivity]relogin username:" + username);
            if (!psw.equals("")) {
                passwordEdit.setText(psw);
                this.handler17.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SystemInitializer.getInstance().initialize();
                        loginSavedAccount();
                    }
                }, 500);
            } else {
                closeLoadingDialogFor(loadingListener);
            }
        } else {
            if (TextUtils.isEmpty(country)) {
                return;
            }

            SystemInitializer.getInstance().initialize();

            // RUN_MODE 2 only logs. Other modes run autoLoginFlow, which loads the dropdown and
            // then tries smartLogin.
            if (AppConstants.RUN_MODE == 2) {
                LogUtil.e("[LoginActivity]TestService LoginActivity==bindService==");
            } else {
                LogUtil.d("[LoginActivity]onCreate smartlogin.");
                autoLoginFlow();
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i("[LoginActivity]onDestroy begin");

        super.onDestroy();
        // Pairs with registerEventTarget in onCreate.
        unregisterEventTarget(this);

        LogUtil.i("[LoginActivity]onDestroy end");
    }

    private boolean exitPending = false;
    /**
     * onTick clears exitPending, which ends the window in which a second back press exits the app.
     */
    CountdownTimer exitTimer = new CountdownTimer(false, "LoginExitCheckTimer") {
        @Override
        public void onTick() {
            exitPending = false;
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Double-back exit: the first press shows a warning and starts a 2500 ms window; a second
        // press inside it exits the app unless already logged in. The key is consumed in every
        // case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitPending && !loggedIn) {
                app.exitApp();
            }
            ToastUtil.showText(this, getResources().getString(R.string.exit_warn));
            exitPending = true;
            exitTimer.stop();
            exitTimer.start(2500, false);

        }

        return true;
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // If the screen is reopened while an account is signed in, it goes straight to the main
        // screen.
        XmAccount account = xmSystem.xmGetCurAccount();
        LogUtil.i(new StringBuilder().append("[LoginActivity]onNewIntent() account ").append(account == null ? "is null" : "existed.").toString());
        if(account != null){
            gotoMainActivity();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen from another one turns autoLogin off.
        autoLogin = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * 处理登陆消息
     */
    private static class LoginHandler extends WeakHandler<LoginActivity> {
        /**
         * Handles handler17's messages. MESSAGE_SHOW_MAIN closes the dialog, saves the account
         * only for account logins (arg2 0) and opens the main screen; HANDLER_RELOCATE_TO_ABROAD
         * shows the region dialog.
         */
        LoginHandler(LoginActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(LoginActivity activity, Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_MAIN: {
                    activity.closeLoadingDialogFor(activity.loadingListener);
                    LoginCredential body = (LoginCredential) msg.obj;
                    if (msg.arg2 == 0) {
                        activity.saveAccount(msg.arg1, body.account, body.password);
                    } else {
                        activity.autoLogin = true;
                    }

                    activity.gotoMainActivity();
                }
                break;
                case HANDLER_RELOCATE_TO_ABROAD:
                    activity.showRelocateDialog();
                    break;
            }
        }
    }

    /**
     * QQ SDK callbacks; each path other than success or a warning closes the loading view.
     */
    class QqLoginListener implements IUiListener {
        @Override
        public void onCancel() {
            LogUtil.i("[LoginActivity][loginQQ]mTencent login onCancel");
            closeLoading();
        }

        @Override
        public void onComplete(Object object) {

            LogUtil.d("[LoginActivity]mTencent login onComplete:" + object);
            try {

                JSONObject jsonObject = new JSONObject(
                        object.toString());// object是登陆成功后返回的数据
                // ret 0 means success. The openid is lowercased, and both values go to
                // ThirdPartyLogin with way 11 for checking; its success starts loginThird with the
                // openId and token it returns.
                int ret = jsonObject.getInt("ret");
                if (ret == 0) {
                    String openid = jsonObject.getString("openid").toLowerCase();
                    String access_token = jsonObject.getString("access_token");
                    String expires_in = jsonObject.getString("expires_in");
                    //授权服务器验证,获取三方登录参数
                    ThirdPartyLogin.thirdPartyLogin(11, new LoginCallback() {
                        @Override
                        public void onLoginSuccess(String openId, String token, String headUrl, String nickName) {

                            closeLoading();
                            // Replaces the plain loading view with the cancellable one, so a back
                            // press can stop the loginThird retries.
                            showLoadingDialogWithCancel(loadingListener);
                            LogUtil.i("[LoginActivity][loginQQ]verifyThirdLogin success, openId:" + openId
                                    + ", headUrl:" + headUrl + ", nickname:" + nickName);
                            loginThird(11, openId, token, headUrl, nickName, "");
                        }

                        @Override
                        public void onError(String err) {
                            LogUtil.e("[LoginActivity]verifyThirdLogin error:" + err);
                            ToastUtil.show(activityInstance, R.string.login_err_try_later);
                            closeLoading();
                        }
                    }, new String[]{openid, access_token});

                } else {
                    closeLoading();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                closeLoading();
            }
        }

        @Override
        public void onError(UiError arg0) {
            LogUtil.i("[LoginActivity][loginQQ]mTencent login onError");
            closeLoading();
        }

        @Override
        public void onWarning(int i) {
            LogUtil.w("[LoginActivity][loginQQ]onWarning:" + i);
        }
    }

    /**
     * Receives WxLoginEvent on the main thread, unregisters itself so a later loginWx can register
     * it again, and closes the loading view.
     */
    class WxAuthSubscriber extends EventSubscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(WxLoginEvent event) {
            try {
                EventBus.getInstance().unregister(wxListener);
            } catch (Exception e) {
            }

            closeLoading();
        }
    }

    private class AccountDeleteCallback implements AccountSpinnerAdapter.OnDeleteClickListener {
        @Override
        public void onDeleteClick(View v, int position) {
            // If the shown account equals the stored current user name, that preference is
            // cleared. If it equals the deleted row, both fields are emptied.
            if (accountEdit.getText().toString().trim().equals(prefs.getString(AppConstants.SP_KEY_USERNAME, ""))) {// 如果是当前登录用户，清除sp
                prefs.edit().putString(AppConstants.SP_KEY_USERNAME, null).commit();
            }
            if(accountEdit.getText().toString().trim().equals(accountList.get(position).getUserName())){
                accountEdit.setText("");
                passwordEdit.setText("");
            }

            // Removes the row from the database and from both lists at the same position, keeping
            // accountArrays and accountList aligned. The adapter is then rebuilt from the
            // shortened names.
            accountDao.deleteAccount(accountList.get(position));

            accountArrays.remove(position);
            accountList.remove(position);
            accountAdapter = new AccountSpinnerAdapter(getContext(),accountArrays,deleteCallback);
            accountEdit.setAdapter(accountAdapter);
            accountAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 消息处理类
     */
    private static class LoginMessageCallback implements LooperThread.MessageCallback<LoginActivity> {
        /**
         * Runs on the worker: MESSAGE_LOGIN unpacks the LoginCredential and calls
         * loginWithAccount, and MESSAGE_LOGIN_LOCAL calls loginLocal. It returns false for every
         * message.
         */
        @Override
        public boolean handleMessage(LoginActivity ref, Message msg) {
            switch (msg.what) {
                case MESSAGE_LOGIN: {
                    LoginCredential body = (LoginCredential) msg.obj;
                    ref.loginWithAccount(body.account, body.password);

                    break;
                }
                case MESSAGE_LOGIN_LOCAL: {
                    ref.loginLocal();
                }
                break;
            }
            return false;
        }
    }

    /**
     * 点击加载框取消按回调
     */
    private class LoadingCancelListener implements LoadingDialog.KeyBackListener {
        /**
         * Back on the loading dialog marks the attempt cancelled, so the retry paths stop at their
         * next failure, and closes the dialog after 2000 ms.
         */
        @Override
        public void onKeyBack(LoadingDialog dialog) {
            cancelledByUser = true;
            handler17.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeLoadingDialogFor(loadingListener);
                }
            }, 2000);
        }
    }

    /**
     * Message payload holding an account and password; for third-party logins the account is the
     * encoded form.
     */
    private static class LoginCredential {
        String account;
        String password;

        LoginCredential(String account, String password) {
            this.account = account;
            this.password = password;
        }
    }

    /**
     * Maps known codes to toasts: 102 unknown account, 104 wrong password, 1201 logged on another
     * device. Returning true tells the login paths the error is handled and retrying should stop;
     * any other code returns false.
     */
    @Override
    public boolean onErrorCode(int errId, int errCode) {
        switch (errCode) {
            case 102:
                ToastUtil.show(this, R.string.the_account_is_not_exist);
                return true;
            case 104:
                ToastUtil.show(this, R.string.incorrect_password);
                return true;
            case 1201:
                ToastUtil.show(this, R.string.this_account_has_been_logged_on_another_device);
                return true;
        }
        return false;
    }
}
