package com.pelrelio.entity.web;

import org.json.JSONObject;

/**
 * A parsed reply of the app's web server: code and msg from the JSON envelope, the raw text and
 * the parsed root object. Code 200 means success.
 */
public class NetResponseBody {

    private int code;
    private String msg;
    private String rawJson;
    private JSONObject rootJson;

    public boolean isSuccess() {
        return code == 200;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    public JSONObject getRootJson() {
        return rootJson;
    }

    public void setRootJson(JSONObject rootJson) {
        this.rootJson = rootJson;
    }

    @Override
    public String toString() {
        return "NetResponseBody{code=" + code + ", msg=" + msg + ", raw=" + rawJson + "}";
    }
}
