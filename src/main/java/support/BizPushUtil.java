/*
 * Sends push-related reports for the signed-in user. pushReply builds a request from the message
 * id and state plus stored login data, serializes it to JSON and posts it asynchronously through
 * the shared PwHttpClient, only logging the outcome. sendLogByEmail hands the stored account to
 * the feedback screen's log mailer.
 */
package support;

import android.content.Context;

import com.blankj.utilcode.util.GsonUtils;
import com.pelrelio.activity.more.ActivityProblemFeedback;
import com.pelrelio.model.XmDataLogin;
import com.pelrelio.model.XmLoginExtraInfo;
import com.pelrelio.model.push.ParamPushReply;
import com.pelrelio.model.push.ReplyMsgInfo;

import codec.StringCodec;
import logging.Logger;
import prefs.AutoLoginStore;
import support.ResultCallback;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Business related functions for push service.
 */

public class BizPushUtil {

    /**
     * Reports the state of a received push message to the server.
     *
     * @param messageId message id
     * @param state     message state
     */
    public static void pushReply(Context context, String messageId, String state) {
        final Context appContext = context.getApplicationContext();
        // Prepare param.
        final ParamPushReply param = new ParamPushReply();
        param.setAppCode(153);
        ReplyMsgInfo info = new ReplyMsgInfo();
        info.setMessageId(messageId);
        info.setState(state);
        // The message info is embedded as a JSON string field inside the outer JSON body, so it is
        // serialized twice.
        param.setMessageInfo(GsonUtils.toJson(info, ReplyMsgInfo.class));
        param.setToken("NotSet");
        XmDataLogin loginData = AutoLoginStore.getLoginData(context);
        // Missing login data gives an empty account, and missing extra info gives a user id of 0,
        // instead of failing.
        param.setUserAccount(loginData != null ? StringCodec.encode(loginData.account) : "");
        XmLoginExtraInfo loginExtraInfo = AutoLoginStore.getLoginExtraInfo(appContext);
        param.setUserId(loginExtraInfo != null ? loginExtraInfo.getUserId() : 0);
        String content = GsonUtils.toJson(param, ParamPushReply.class);

        String url = "https://gateway.example:8990/customer-service/bussiness/tpushreply";
        RequestBody body = RequestBody.create(PwHttpClient.jsonMediaType(), content);
        Request request = PwHttpClient.buildPostRequest(url, body);
        // The callback runs off the main thread and only logs, so callers never learn the result.
        PwHttpClient.getInstance().enqueue2(request, new ResultCallback<Response>() {
            @Override
            public void onResult(Response response, int code, String msg, Object info) {
                String responseData = null;
                // A network failure yields a null response and code -1 from enqueue2, so
                // responseCode stays 0.
                int responseCode = (response == null) ? 0 : response.code();
                if (response != null) {
                    ResponseBody responseBody = response.body();
                    try {
                        // string() reads the whole body at once, and a body can be read only once.
                        responseData = (responseBody == null) ? null : responseBody.string();


                    } catch (IOException e) {
                        Logger.error("[BizPushUtil]pushReply read response body failed, param=[" + param +
                                "], error=[" + e + "].");
                    }
                }
                // code 0 means the server answered with some HTTP status, so an error status is
                // still logged as info together with its response code.
                if (code == 0) {
                    Logger.info("[BizPushUtil]pushReply onResponse() code=[" + code +
                            "], response{code=" + responseCode + ",data=" + responseData +
                            "}, param=[" + param + "].");
                } else {
                    Logger.error("[BizPushUtil]pushReply onFailure() param=[" + param +
                            "], code=[" + code + "], data=[" + response +
                            "], msg=[" + msg + "], info=[" + info + "].");
                }
            }
        });
    }

    public static void sendLogByEmail(Context context) {
        Context appContext = context.getApplicationContext();
        XmDataLogin pwData = AutoLoginStore.getLoginData(context);
        // A fixed placeholder name is used when nobody is logged in.
        String account = pwData == null ? "unkownAccount" : pwData.account;
        ActivityProblemFeedback.sendLogMail(appContext, account);
        Logger.info("[BizPushUtil][Push]uploadLogAsync sendLogEMail end.");
    }
}
