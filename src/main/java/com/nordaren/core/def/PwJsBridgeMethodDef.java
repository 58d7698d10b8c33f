package com.nordaren.core.def;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names of the methods a web page may call through the js bridge.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({
        PwJsBridgeMethodDef.JS_GET_APP_INFO,
        PwJsBridgeMethodDef.JS_GET_ACCOUNT_INFO,
        PwJsBridgeMethodDef.JS_JUMP_PRIVATE_POLICY
})
public @interface PwJsBridgeMethodDef {
    String JS_GET_APP_INFO = "jsGetAppInfo";
    String JS_GET_ACCOUNT_INFO = "jsGetAccountInfo";
    String JS_JUMP_PRIVATE_POLICY = "jsJumpPrivatePolicy";
}
