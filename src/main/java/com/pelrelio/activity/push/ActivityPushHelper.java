/*
 * Handles a tap on a push notification without a screen of its own: it reads the message, message
 * type and a JSON-encoded AndroidPushMsg from the intent extras and logs every extra. The message
 * type string is turned into an int, with -1 when it is missing or not a number. When the SDK
 * reports no current account, the message, parsed type and re-encoded push object are forwarded to
 * OpenSelectActivity; when an account exists, the push is only logged.
 */
package com.pelrelio.activity.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.pelrelio.activity.OpenSelectActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.push.AndroidPushMsg;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.SdkRegistry;

import logging.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Opened from a push. This activity shows no UI and always calls finish() in onCreate, either
 * directly or after starting OpenSelectActivity.
 */
public class ActivityPushHelper extends BaseActivity {


    @Retention(RetentionPolicy.SOURCE)
    public @interface PushSource {
    }

    /**
     * Returns the parsed int, or -1 for null, empty or non-numeric input; for example "7" gives 7,
     * while "7a" gives -1 after a debug log.
     */
    private int parseMessageType(String typeStr) {
        int ret = -1;
        if (!TextUtils.isEmpty(typeStr)) {
            try {
                return Integer.parseInt(typeStr);
            } catch (Exception e) {
                Logger.debug("ActivityPushHelper [Push]parseType - e: " + e);
                return ret;
            }
        }
        return ret;
    }


    private void launchLauncher(FragmentActivity activity, String message, int messageType, AndroidPushMsg msg) {
        Intent pushIntent = new Intent(activity, OpenSelectActivity.class);
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These extra keys mirror the ones onCreate reads, but messageType is sent on as an int
        // rather than the original string.
        pushIntent.putExtra("message", message);
        pushIntent.putExtra("messageType", messageType);
        String msgJson = GsonUtils.toJson(msg, AndroidPushMsg.class);
        pushIntent.putExtra("android_msg", msgJson);
        activity.startActivity(pushIntent);
        // Finishing here keeps this helper out of the back stack behind OpenSelectActivity.
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        String messageType = intent.getStringExtra("messageType");


        AndroidPushMsg androidPushMsg = GsonUtils.fromJson(intent.getStringExtra("android_msg"), AndroidPushMsg.class);
        Logger.info("[ActivityPushHelper][Push]initData() androidPushMsg = [" + androidPushMsg + "].");
        Logger.info("[ActivityPushHelper][Push]initData() intentUri = [" + intent.toUri(1) + "].");
        // A missing or unparsable android_msg leaves this null; the empty object means
        // launchLauncher always serialises a real object.
        if (androidPushMsg == null) {
            androidPushMsg = new AndroidPushMsg();
        }
        //intent传递的extra所有数据
        StringBuilder message1 = new StringBuilder();
        message1.append("{");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    // Bundle.getString yields null for values that are not strings, so such extras
                    // appear in the log as key:null.
                    String info = extras.getString(key);
                    message1.append(key).append(":").append(info).append(";");
                }
            }
        }
        message1.append("}");
        int type = parseMessageType(messageType);
        Logger.info("[ActivityPushHelper][Push]initData - intent data: " + message1 + ", type: " + type);
        XmAccount account = SdkRegistry.getInstance().xmGetCurAccount();
        if (account == null) {
            Logger.info("[ActivityPushHelper][Push]initData account is null, toActivityStartUp.");
            launchLauncher(this, message, type, androidPushMsg);
        } else {
            Logger.info("[ActivityPushHelper][Push]initData account exists, ignore. name=[" + account.getmUsername() + "], local=["
                + account.isLocal() + "].");
            finish();
        }
    }


}
