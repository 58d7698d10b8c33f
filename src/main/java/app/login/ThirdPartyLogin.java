/*
 * Signs in through QQ (type 11) or WeChat (type 10). It posts a JSON body to a login endpoint with
 * a signed query string and reports the outcome through a `LoginCallback`. `thirdPartyLogin`
 * checks the parameters. `requestThirdLogin` then builds the body, signs it with
 * `buildSignedQuery` and `hmacSha1`, and sends it with OkHttp's `enqueue`. A QQ reply carries the
 * profile directly, while a WeChat reply gives an openid and token that `fetchWxUserInfo` uses in
 * a second request. Callbacks run on OkHttp's background threads, not the main thread.
 */
package app.login;

import android.text.TextUtils;

import com.pelrelio.myutil.RandomUtils;

import logging.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import common.AppKeys;
import common.ByteUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLogin {
    /**
     * Returns the HMAC-SHA1 as hex through `ByteUtil.toHex`. Both strings become bytes in the
     * platform default charset, and a missing algorithm or invalid key prints the message and
     * yields "".
     */
    public static String hmacSha1(String digitalContent, String key) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(),
                    "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(digitalContent.getBytes());
            return ByteUtil.toHex(rawHmac);
        } catch (NoSuchAlgorithmException e) {
            System.err.println(e.getMessage());
        } catch (InvalidKeyException e) {
            System.err.println(e.getMessage());
        }
        return "";
    }

    /**
     * Builds a fresh client with default settings for every request; nothing is shared between
     * calls.
     */
    private static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.build();
    }

    private static String qqLoginUrl = "https://login.example/login/v1/qq";

    private static String wxLoginUrl = "https://login.example/login/v1/wx";

    /**
     * Produces `{"openId":…,"token":…}`, or "" if building the JSON fails.
     */
    public static String buildQqBody(String openId, String token) {
        JSONObject jsonOb = new JSONObject();
        try {
            jsonOb.put("openId", openId);
            jsonOb.put("token", token);
            return jsonOb.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The HMAC input is appkey, timestamp, nonce and the `AppKeys.encodeData` form of the body.
     * The returned query carries only appkey, timestamp, nonce and the sign; the data itself
     * travels as the POST body.
     */
    public static String buildSignedQuery(String data) {
        String appKey = "YOUR_APP_KEY";
        String seed = AppKeys.encodeData(data);

        // The nonce is zero-padded to six digits (42 becomes "000042"), and the timestamp is in
        // whole seconds (12345678 ms gives 12345).
        int nonceInt = RandomUtils.nextDigits(6);
        long timestamp = System.currentTimeMillis() / 1000;
        String nonce = String.format(Locale.US, "%06d", nonceInt);

        String signStringBeforeHmacSha1 = String.format(Locale.getDefault(), "appkey=%s&timestamp=%s&nonce=%s&data=%s", appKey,
                String.valueOf(timestamp), nonce, seed);
        String password = "YOUR_APP_SECRET";
        // If `hmacSha1` fails, the sign is "" and the query is still built.
        String sign = hmacSha1(signStringBeforeHmacSha1
                , password);
        try {
            // The hex sign is URL-encoded. Java always supports UTF-8, so the catch branch that
            // returns "" does not run in practice.
            sign = URLEncoder.encode(sign, "UTF-8");
            return String.format(Locale.getDefault(), "?appkey=%s&timestamp=%s&nonce=%s&sign=%s", appKey,
                    String.valueOf(timestamp), nonce, sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The WeChat body carries only the authorization code.
     */
    public static String buildWxBody(String code) {
        JSONObject jsonOb = new JSONObject();
        try {
            jsonOb.put("code", code);
            return jsonOb.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取用户详情
     */
    private static String wxUserInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
    /**
     * Fills the token and then the openid into `wxUserInfoUrl`, matching its `access_token` and
     * `openid` order.
     */
    private static void fetchWxUserInfo(final String openId, final String token, final LoginCallback callback) {
        OkHttpClient client = createHttpClient();
        String fetchUserInfoUrl = String.format(wxUserInfoUrl,
                token,
                openId);
        client.newCall(new Request.Builder()
                .url(fetchUserInfoUrl)
                .build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onError("login verify get wx user info fail");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP status reaches this point; a non-JSON body ends in `onError`
                        // through the `JSONException`.
                        String result = response.body().string();
                        Logger.info("login verify wx user info onResponse:" + result);
                        try {
                            JSONObject json = new JSONObject(result);
                            // `getString` throws when a field is absent, so both `headimgurl` and
                            // `nickname` are required for success.
                            String headImage = json.getString("headimgurl");
                            String nickName = json.getString("nickname");
                            callback.onLoginSuccess(openId, token, headImage, nickName);
                        } catch (JSONException e) {
                            callback.onError("login verify JSONException");
                        }
                    }
                });
    }

    /**
     * Rejects null or empty params, requires openId and token for type 11, and lets type 10 use
     * `params[0]` as the code. Any other type fails at once, and each early error path calls
     * `onError` and returns.
     */
    public static void thirdPartyLogin(int type, final LoginCallback callback, final String... params) {
        if (params == null || params.length <= 0) {
            callback.onError("login verify param empty");
            return;
        }
        if(type == 11) {//qq
            if (params.length < 2) {
                callback.onError("login verify param size error");
                return;
            }
            requestThirdLogin(type, callback, params);
        } else if(type == 10) {//wechat
            requestThirdLogin(type, callback, params);
        } else {
            callback.onError("login verify undefine third login type");
        }
    }

    /**
     * Relies on `thirdPartyLogin` having checked params: type 11 reads `params[0]` and
     * `params[1]`, type 10 only `params[0]`.
     */
    private static void requestThirdLogin(final int type, final LoginCallback callback, final String[] params) {
        String body = "";
        if(type==11) {//qq
            body = buildQqBody(params[0], params[1]);
        } else if(type==10) {//wechat
            body = buildWxBody(params[0]);
        }
        // The signature derives from this exact body string, so the body must not change after
        // this point.
        String query = buildSignedQuery(body);

        String url = "";
        if(type==11) {//qq
            url = qqLoginUrl + query;
        } else if(type==10) {//wechat
            url = wxLoginUrl + query;
        }
        Logger.info("login verify third request url=[" + url + "]");
        // The URL is empty only when type is neither 11 nor 10.
        if(TextUtils.isEmpty(url)) {
            callback.onError("login verify url error");
            return;
        }

        OkHttpClient client = createHttpClient();
        // Sent as JSON; if body building failed, "" is still posted.
        RequestBody formBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                body);

        client.newCall(new Request.Builder()
                .url(url)
                .post(formBody)
                .build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onError("login verify http call error:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Logger.info("login verify third onResponse");
                        // For QQ, ret 0 means success, with the profile read from `figureurl_qq_2`
                        // and `nickname`. The caller's own openId and token are reported, not
                        // values from the reply.
                        if(type==11) {
                            try {
                                JSONObject json = new JSONObject(result);
                                int ret = json.getInt("ret");
                                if (ret == 0) {
                                    String headImage = json.getString("figureurl_qq_2");
                                    String nickName = json.getString("nickname");
                                    callback.onLoginSuccess(params[0], params[1], headImage, nickName);
                                } else {
                                    callback.onError("ret != 0");
                                }
                            } catch (JSONException e) {
                                callback.onError("login verify JSONException");
                            }
                        } else if(type==10) {
                            try {
                                JSONObject json = new JSONObject(result);
                                // For WeChat, a missing openid or access_token throws, and an
                                // empty one is rejected. Otherwise both go to `fetchWxUserInfo`,
                                // whose callbacks finish the login.
                                final String openid = json.getString("openid");
                                final String access_token = json.getString("access_token");
                                if(TextUtils.isEmpty(openid) || TextUtils.isEmpty(access_token)) {
                                    callback.onError("login verify openId or token is null");
                                    return;
                                }
                                fetchWxUserInfo(openid, access_token, callback);
                            } catch (JSONException e) {
                                callback.onError("login verify JSONException");
                            }
                        } else {
                            callback.onError("login verify unknown type");
                        }
                    }
                });
    }
}
