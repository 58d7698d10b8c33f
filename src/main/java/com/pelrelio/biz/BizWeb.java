/*
 * Provides two independent web helpers. The first builds an hourly key by substituting letters for
 * digits and hashing twice. The second picks a service URL from a server JSON reply and falls back
 * to a built-in table. mapDigits serves only the key builder.
 */
package com.pelrelio.biz;

import android.text.TextUtils;

import com.pelrelio.myutil.JsonUtil;

import logging.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import crypto.CryptoUtil;

import datetime.DateFormatUtil;

public class BizWeb {

    /**
     * 标记服务地址的键(国内、国际)。
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PwGateway {}

    /**
     * Fallback consulted by getWebUrl when the reply lacks a non-empty entry for the key; an
     * unknown key yields null.
     */
    private static final HashMap<String, String> webUrls = new HashMap<String, String>(){
        {
            put("web_support_cn",          "https://support.cn-service.example:20443");
            put("web_support_en",          "https://support.intl-service.example");
            put("web_cloud_cn",            "https://payment.cn-service.example:20001");
            put("web_cloud_en",            "https://pay.intl-service.example");
            put("web_data_access_cn",      "https://appcn.data-service.example:20443");
            put("web_data_access_en",      "https://appint.data-service.example");
            put("specific_nexht_home",     "https://www.partner-home.example");
            put("customer_service_cn",     "http://cl-gateway.data-service.example:8990");
            put("customer_service_en",     "http://cl-gateway.data-service.example:8990");
        }
    };

    static String DIGITS = "0123456789";
    static String DIGIT_MAP = "cypadmfzjh";

    /**
     * Non-digits are copied unchanged, and each digit d is replaced by the character at index d of
     * DIGIT_MAP, so output length equals input length; null becomes an empty string.
     */
    static String mapDigits(String pwd)
    {
        if (pwd == null)
        {
            return "";
        }

        char[] pwdArray = new char[pwd.length()];

        for (int i = 0, size = pwd.length(); i < size; i++)
        {
            if (pwd.charAt(i) < '0' || pwd.charAt(i) > '9')
            {
                pwdArray[i] = pwd.charAt(i);
            }
            else
            {
                for (int j = 0; j < DIGITS.length(); j++)
                {
                    if (pwd.charAt(i) == DIGITS.charAt(j))
                    {
                        pwdArray[i] = DIGIT_MAP.charAt(j);
                    }
                }
            }
        }

        return new String(pwdArray);

    }

    public static String genWebKey2(long timestamp) {
        // Formatting to the hour in GMT means every timestamp inside one GMT hour, such as 14:05
        // and 14:55 of the same day, gives the same key whatever the device's time zone.
        String dateString = DateFormatUtil.format("yyyyMMddHH", timestamp, TimeZone.getTimeZone("GMT"), Locale.ENGLISH);
        Logger.debug("[BizWeb]genWebKey() input = ["+timestamp+"], key = ["+dateString+"].");
        // The first MD5 result passes through the digit mapping again before the second MD5.
        return CryptoUtil.md5(mapDigits(CryptoUtil.md5(mapDigits(dateString))));
    }


    public static String getWebUrl(String resultJsonStr, @BizWeb.PwGateway String gatewayKey) {
        String url = null;
        if(!TextUtils.isEmpty(resultJsonStr)){
            JSONObject jsonObject = JsonUtil.parseObject(resultJsonStr);
            if(jsonObject != null) {
                url = JsonUtil.getString(jsonObject, gatewayKey);
            }
        }

        // An empty or unparsable reply, or an empty value for the key, all fall back to the table.
        if(TextUtils.isEmpty(url)){
            url = webUrls.get(gatewayKey);
        }
        return url;
    }
}
