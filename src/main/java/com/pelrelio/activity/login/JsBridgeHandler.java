package com.pelrelio.activity.login;

import com.nordaren.core.def.PwJsBridgeMethodDef;

import org.json.JSONObject;

/**
 * JsBridge的请求处理者
 */
public interface JsBridgeHandler {
    boolean hasHandler(@PwJsBridgeMethodDef String method);

    String handleRequest(@PwJsBridgeMethodDef String method, JSONObject data);

    void dispatchEvent(@PwJsBridgeMethodDef String event, JSONObject data);
}
