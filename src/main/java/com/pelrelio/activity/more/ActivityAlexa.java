/*
 * Links the user's account to an external voice-assistant app through a chain of HTTP calls; the
 * field state (0, 1 or 2) decides what the single action button does and what updateUi shows. In
 * state 0 a tap runs startOauthAuthorize, whose reply feeds fetchAccessToken, then queryAlexaUrls,
 * then openAlexaLink, which opens the app or a web fallback. A later VIEW intent carrying a code
 * reaches handleAuthCode, which asks the server for the bind state. State 1 binds and state 2
 * unbinds; results pass between steps through fields, and UI changes are posted with
 * runOnUiThread.
 */
package com.pelrelio.activity.more;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.custom_view.CustomTitleBarView;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmSystem;

import java.io.IOException;
import java.util.HashMap;

import codec.StringCodec;
import crypto.CryptoUtil;
import network.HttpClient;
import util.ToastUtil;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import alexa.AlexaAuthInfo;
import alexa.AlexaToken;
import alexa.AlexaUrls;
import alexa.OauthClientInfo;

public class ActivityAlexa extends BaseActivity {
    private IXmSystem xmSystem3;

    /**
     * Package looked up to decide whether the companion app is installed; alexaVersionCode is the
     * version it must exceed on Android P and later.
     */
    private final String packageName;
    private final long alexaVersionCode;

    public ActivityAlexa() {
        packageName = "com.amazon.dee.app";
        alexaVersionCode = 866607211L;
    }

    private CustomTitleBarView titleBar;
    private TextView contentView;
    private Button actionButton;
    private String oauthCodePath = "echo/oauth/code?app_id=";
    private String queryUrlPath = "echo/api/query-aleax-url";
    private String tokenPath = "echo/oauth/token";

    private String bindStatePath = "echo/api/query-bind-state";
    private String bindPath = "echo/api/bind-account";
    private String unbindPath = "echo/api/unbind-account";

    /**
     * Bind state read by updateUi and the action button: 0 starts authorization, 1 binds, 2
     * unbinds; setBindState is its only writer.
     */
    private int state = 0;
    /**
     * Results kept between callbacks: alexaToken is set by fetchAccessToken and checked by
     * queryAlexaUrls and handleAuthCode, while awsToken and awsEndpoint are set by handleAuthCode
     * and sent again by bindAlexa and unbindAlexa.
     */
    AlexaAuthInfo authInfo = null;
    AlexaToken alexaToken = null;
    String awsAuthCode = null;
    String awsToken = null;
    String awsEndpoint;
    AlexaUrls alexaUrls;

    /**
     * The app URL is used when the installed app passes the version check in isAlexaAppInstalled;
     * otherwise the fallback URL is opened instead.
     */
    private void openAlexaApp(String alexaAppUrl, String lwaFallbackUrl){
        if(isAlexaAppInstalled(getContext())){
            logging.Logger.info("ActivityAlexa","openAlexaAppToAppUrl："+ "alexaAppUrl=============="+alexaAppUrl);
            startActivity(buildViewIntent(alexaAppUrl));
        }else{
            logging.Logger.info("ActivityAlexa","openAlexaAppToAppUrl："+"lwaFallbackUrl=============="+lwaFallbackUrl);
            startActivity(buildViewIntent(lwaFallbackUrl));
        }


    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which gives false.
     * On Android P and later an installed copy counts only if its long version code is strictly
     * greater than alexaVersionCode, so an equal or older version gets the fallback URL; below P
     * any installed version counts.
     */
    private boolean isAlexaAppInstalled(Context context){
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return pi.getLongVersionCode() > alexaVersionCode;
            }else
                return pi != null;
        }catch(PackageManager.NameNotFoundException e) {}

        return false;
    }

    /**
     * Plain ACTION_VIEW intent with no package set, so the system picks the handler for the URL.
     */
    private Intent buildViewIntent(String url) {
        return new Intent("android.intent.action.VIEW", Uri.parse(url));
    }

    private void initViews() {
        titleBar = (CustomTitleBarView) findViewById(R.id.title_bar);
        actionButton = (Button) findViewByIdWithClick(R.id.vFuncButton);
        contentView = (TextView) findViewByIdWithClick(R.id.vContent);
        // Fills in the text for the initial state 0 before any request has run.
        updateUi();
    }


    private void initListeners() {
        titleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Each action can throw, for example a JSONException while building a body;
                    // everything is caught here and dropped, so a failed start leaves the screen
                    // as it was and shows no message.
                    if (state == 0) {
                        startOauthAuthorize();
                    } else if (state == 1) {
                        //绑定
                        bindAlexa();
                    } else if (state == 2) {
                        //解绑
                        unbindAlexa();
                    }
                } catch (Exception ex) {

                }

            }
        });
    }

    private void bindAlexa() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The body needs alexaToken from the authorization chain and awsToken and awsEndpoint from
        // handleAuthCode; state 1 is only reached through handleAuthCode or a successful unbind,
        // both of which come after those values are set.
        jsonObject.put("user_id", xmSystem3.xmGetCurAccount().getmUserId());
        jsonObject.put("token", alexaToken.getAccessToken());
        jsonObject.put("aws_token", awsToken);
        jsonObject.put("app_id", 153);
        jsonObject.put("aws_endpoint", awsEndpoint);

        HttpClient.getInstance().postJson(bindPath, jsonObject, new HttpClient.Callback2() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(getContext(), R.string.connect_failure);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws JSONException, IOException {
                final String resp = response.body().string();
                JSONObject json = new JSONObject(resp);
                final int code = json.getInt("code");
                final String message = json.getString("message");

                // Only code 200 counts as success and moves to state 2; any other code leaves the
                // state unchanged and shows an error.
                if (code == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(getContext(), R.string.alexa_have_bind_content);
                            setBindState(2);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // On failure the message field is expected to be a JSON string
                                // that holds its own message field; if it does not parse, the
                                // generic connection error is shown instead.
                                JSONObject messageJson = new JSONObject(message);
                                String content = messageJson.getString("message");
                                ToastUtil.showTextToast(getContext(), content);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.showToast(getContext(), R.string.connect_failure);
                            }
                        }
                    });

                }
            }

        }, this);
    }

    private void openAlexaLink() {
        // Both outcomes go through runOnUiThread because this method is called from a network
        // response callback.
        if (alexaUrls == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(getContext(), R.string.connect_failure);
                }
            });

            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //发出alexa app
                openAlexaApp(alexaUrls.getAlexaUrl(), alexaUrls.getLwaUrl());
            }
        });


    }

    /**
     * Authorization-code exchange: the code, client id and redirect URI obtained by
     * startOauthAuthorize are posted as a form to tokenPath.
     */
    private void fetchAccessToken(String redirectUri, String authCode, String clientId) {


        HashMap<String, Object> mParamsMap = new HashMap<>();
        mParamsMap.put("grant_type", "authorization_code");
        mParamsMap.put("code", authCode);
        mParamsMap.put("client_id", clientId);
        mParamsMap.put("redirect_uri", redirectUri);


        HttpClient.getInstance().postForm(tokenPath, mParamsMap, new HttpClient.Callback2() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(getContext(), R.string.connect_failure);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException, JSONException {
                String resp = response.body().string();
                JSONObject obj = new JSONObject(resp);

                // org.json getString and getInt throw JSONException when a field is missing, so a
                // partial reply stops the chain here before queryAlexaUrls, after alexaToken has
                // already been replaced by this new, partly filled object.
                alexaToken = new AlexaToken();
                alexaToken.setAccessToken(obj.getString("access_token"));
                alexaToken.setExpiresIn(obj.getInt("expires_in"));
                alexaToken.setRefreshToken(obj.getString("refresh_token"));
                alexaToken.setTokenType(obj.getString("token_type"));

                alexaToken.toString();

                queryAlexaUrls();


            }
        }, this);
    }

    private void queryAlexaUrls() throws JSONException {

        // Guard for callers without a token; fetchAccessToken, the caller shown here, always sets
        // one first.
        if (alexaToken == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(getContext(), R.string.connect_failure);
                }
            });

            return;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", xmSystem3.xmGetCurAccount().getmUserId());
        jsonObject.put("token", alexaToken.getAccessToken());
        jsonObject.put("app_id", 153);

        HttpClient.getInstance().postJson(queryUrlPath, jsonObject, new HttpClient.Callback2() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(getContext(), R.string.connect_failure);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException, JSONException {
                String resp = response.body().string();
                JSONObject respObj = new JSONObject(resp);
                alexaUrls = new AlexaUrls();
                // The reply must carry both alex_url and lwa_url; if either is missing, an
                // exception is thrown before openAlexaLink is reached.
                alexaUrls.setAlexaUrl(respObj.getString("alex_url"));
                alexaUrls.setLwaUrl(respObj.getString("lwa_url"));

                openAlexaLink();
            }
        }, this);
    }

    private void startOauthAuthorize() {
        xmSystem3.xmGetCurAccount().getmUsername();
        // The username goes through StringCodec.encode, and the password field is md5 of that
        // encoded name followed by md5 of the stored password, i.e. md5(encodedName +
        // md5(storedPassword)).
        String user_id = StringCodec.encode(xmSystem3.xmGetCurAccount().getmUsername());
        String psw = CryptoUtil.md5(user_id + CryptoUtil.md5(xmSystem3.xmGetCurAccount().getmPsw()));
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", user_id);
        params.put("password", psw);


        // The app id is appended directly because oauthCodePath already ends in app_id=.
        HttpClient.getInstance().postForm(oauthCodePath + "153", params, new HttpClient.Callback2() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(getContext(), R.string.connect_failure);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException, JSONException {
                String resp = response.body().string();
                new Gson();
                JSONObject obj = new JSONObject(resp);

                authInfo = new AlexaAuthInfo();
                authInfo.setCode(obj.getInt("code"));

                OauthClientInfo clientInfo = new OauthClientInfo();
                clientInfo.setClientId(obj.getJSONObject("data").getString("client_id"));
                clientInfo.setRedirectUri(obj.getJSONObject("data").getString("redirect_uri"));
                authInfo.setClientInfo(clientInfo);

                // The authorization code is not a field of its own; it is read from the code query
                // parameter of redirect_uri. HttpUrl.parse returns null for a string that is not a
                // well-formed http or https URL, and queryParameter returns null when code is
                // absent.
                HttpUrl httpUrl = HttpUrl.parse(authInfo.getClientInfo().getRedirectUri());
                String auth_code = httpUrl.queryParameter("code");
                fetchAccessToken(authInfo.getClientInfo().getRedirectUri(), auth_code, authInfo.getClientInfo().getClientId());


            }
        }, this);


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alexa);
        xmSystem3 = SdkRegistry.getInstance();
        initViews();
        initListeners();

        // A new instance still has alexaToken null, so handleAuthCode returns at once here; only a
        // redirect delivered to a running instance through onNewIntent, after the chain has set
        // the token, goes on to query the bind state.
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                try {

                    handleAuthCode(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                try {
                    handleAuthCode(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes the code query parameter from the returning intent's data (null if absent) and posts
     * it, together with the access token, to bindStatePath.
     */
    private void handleAuthCode(Uri data) throws JSONException {
        if (alexaToken == null) {
            return;
        }


        awsAuthCode = data.getQueryParameter("code");

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", xmSystem3.xmGetCurAccount().getmUserId());
        jsonObject.put("token", alexaToken.getAccessToken());
        jsonObject.put("aws_auth_code", awsAuthCode);
        jsonObject.put("app_id", 153);

        HttpClient.getInstance().postJson(bindStatePath, jsonObject, new HttpClient.Callback2() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(getContext(), R.string.connect_failure);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws JSONException, IOException {
                String resp = response.body().string();
                JSONObject obj = new JSONObject(resp);

                final int code = obj.getInt("code");
                // aws_token and aws_endpoint are read before the code is checked, so a reply
                // lacking either throws and no state change happens, whatever the code.
                awsToken = obj.getString("aws_token");
                awsEndpoint = obj.getString("aws_endpoint");

                String kk = awsEndpoint;
                // 200 moves to state 2 and 201 to state 1; any other code leaves the state and
                // button as they were.
                if (code == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setBindState(2);
                        }
                    });
                } else if (code == 201) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setBindState(1);
                        }
                    });
                }

            }
        }, this);
    }

    /**
     * Maps the state to a content string and a button label. It touches views, so callers run it
     * on the UI thread: initViews does so from onCreate, and every setBindState call here goes
     * through runOnUiThread.
     */
    private void updateUi() {
        if (state == 0) {
            contentView.setText(getString(R.string.alexa_query_content));

            actionButton.setText(getString(R.string.alexa_query_action));
        } else if (state == 1) {
            contentView.setText(getString(R.string.alexa_want_bind_content));

            actionButton.setText(getString(R.string.alexa_enable));
        } else if (state == 2) {
            contentView.setText(getString(R.string.alexa_have_bind_content));

            actionButton.setText(getString(R.string.alexa_disable));
        }
    }

    private void setBindState(int bindState) {
        this.state = bindState;
        updateUi();
    }

    private void unbindAlexa() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", xmSystem3.xmGetCurAccount().getmUserId());
        jsonObject.put("token", alexaToken.getAccessToken());
        jsonObject.put("aws_token", awsToken);
        jsonObject.put("app_id", 153);
        jsonObject.put("aws_endpoint", awsEndpoint);

        HttpClient.getInstance().postJson(unbindPath, jsonObject, new HttpClient.Callback2() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(getContext(), R.string.connect_failure);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException, JSONException {
                final String resp = response.body().string();
                JSONObject obj = new JSONObject(resp);
                final int code = obj.getInt("code");

                // A successful unbind returns to state 1, so the same button can bind again
                // without rerunning authorization, reusing the stored awsToken and awsEndpoint.
                if (code == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(getContext(), R.string.set_suc);
                            setBindState(1);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(getContext(), R.string.connect_failure);
                        }
                    });
                }
            }
        }, this);
    }
}
