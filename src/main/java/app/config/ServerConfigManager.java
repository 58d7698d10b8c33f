/*
 * Fetches a per-region JSON configuration from a remote server, caches each part of it in
 * SharedPreferences, and checks with a server whether a mac and user prefix are authorised.
 * refreshConfig stores the context and region, then updateConfig posts to Initconfig, first on the
 * region's own host and then on the other region's host; saveConfig writes each section it finds
 * to its own preference key. The getters read those strings back under the shared static lock and
 * parse them when called, returning null or "" when nothing usable is cached. buildUrl takes its
 * hosts from the cached server_ip section, so a saved config also changes where later requests go.
 * The context field is assigned only in refreshConfig, and every preference read passes it.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.puwell.util.log.LogUtil;

import com.nordaren.core.model.XmPanoEx;

import logging.Logger;

import java.util.Locale;
import java.util.TimeZone;

import config.AppConfig;
import util.ActivityUtils;
import common.AppKeys;
import common.ByteUtil;
import util.HttpClientUtil;
import util.JsonFieldParser;
import util.RegionResolver;
import version.AppVersionUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerConfigManager {
    /**
     * Static, so every instance shares it: it guards the final commit in saveConfig and the
     * preference reads in the getters.
     */
    public static final Object lock = new Object();

    private String logTag = "PwLog";
    private Context context;
    private Logger logger;
    private String region;
    private int retryCount = 3;
    private int pollCount = 1;

    /**
     * Returns the parsed object only when "result" is unmatched, no_detection or success; empty
     * input, unparsable text, a missing "result" (getString throws) or any other value gives null,
     * which the caller takes as a reason to retry.
     */
    private JSONObject parseCheckBindJson(String content) {
        if (TextUtils.isEmpty(content)) return null;
        try {
            logging.Logger.debug("CheckBind", "@checkBindJumpContent " + content);
            JSONObject cj = new JSONObject(content);
            if (cj.getString("result").equals("unmatched") || cj.getString("result").equals("no_detection") || cj.getString("result").equals("success")) {
                return cj;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Returns true for success or no_detection, false for unmatched, and null when neither of the
     * two posts gave a recognised answer; for example a reply whose result is "no_detection" maps
     * to code 2 and returns true.
     */
    private Boolean checkBindWithJump(boolean proxy, String mac, String user) {
        String tpl = buildUrl(proxy, "https://%1$s/Client/CheckAppAuthWithJump", region);
        // This flag only picks the key in buildCheckParams; the second post goes to the same URL
        // as the first.
        boolean tries = false;
        String q = buildCheckParams(mac, user, tries);
        String raw = HttpClientUtil.postHttps(tpl, q);

        logging.Logger.debug("BindFunc", "===postHttpsContent after!!=== url:" + tpl + " param:" + q + " content:" + raw);
        if (logger != null) {
            logger.logTriple("@checkBindWithJump url:{} param:{} content:{}", tpl, q, raw);
        }

        JSONObject bundle = parseCheckBindJson(raw);
        if (bundle == null) {
            tries = true;
            String q2 = buildCheckParams(mac, user, tries);
            String raw2 = HttpClientUtil.postHttps(tpl, q2);
            logging.Logger.debug("BindFunc", "===checkBindWithJump ntp postHttpsContent　url " + tpl + " param:" + q2 + " content:" + raw2);
            bundle = parseCheckBindJson(raw2);
        }

        if (bundle != null) {
            try {
                String state = bundle.getString("result");
                Integer code = null;
                if (state.equals("unmatched")) code = 1;
                else if (state.equals("no_detection")) code = 2;
                else if (state.equals("success")) code = 0;
                // parseCheckBindJson lets through only the three known states, so code is set
                // here; codes 0 and 2 both count as allowed.
                if (code != null) {
                    return code == 0 || code == 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private SharedPreferences getPrefs(Context context) {
        return DevParaParser.getPrefs(context);
    }

    /**
     * Sections that are absent are skipped, so the values cached from an earlier load stay in
     * place; all writes land through the single commit at the end.
     */
    private void saveConfig(String json, String area) {
        logging.Logger.trace();
        LogUtil.i("purchases saveConfigInSp json:" + json + ", country:" + area);
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor edit = prefs.edit();
        JSONArray arr = JsonFieldParser.getArray(json, "camera_type");
        if (arr != null) {
            edit.putString("__XM_SDK_CAMERATYPE_SP", arr.toString());
        }
        JSONArray panoArr = JsonFieldParser.getArray(json, "lens_config");
        if (panoArr != null) {
            edit.putString("__XM_SDK_PANOEX_SP", panoArr.toString());
            if (logger != null) logger.log("@saveConfigInSp lens_config:{} ", panoArr.toString());
        }

        JSONArray skuMapArr = JsonFieldParser.getArray(json, "func_down_pps");
        if (skuMapArr != null) {
            edit.putString("__XM_SDK_MODel_SP", skuMapArr.toString());
            if (logger != null) logger.log("@saveConfigInSp func_down_pps:{} ", skuMapArr.toString());
        }
        JSONObject adVal = JsonFieldParser.getObject(json, "ad_config_complex");
        if (adVal != null) {
            String adStr = adVal.toString();
            logging.Logger.info(logTag, "save ad_config_complex:" + adStr);
            edit.putString("__XM_SDK_AD_CPX_SP", adStr);
            if (logger != null) logger.log("@saveConfigInSp ad_config_complex:{} ", adStr);
            LogUtil.i("save ad_config_complex:" + adStr);
        }
        JSONObject ipsObj = JsonFieldParser.getObject(json, "server_ip");
        if (ipsObj != null) {
            logging.Logger.info(logTag, "xmReLocateCountry saveConfigInSp IPS:" + ipsObj.toString());
            edit.putString("__XM_SDK_IP_SP", ipsObj.toString());
            if (logger != null) logger.log("@saveConfigInSp server_ip:{} ", ipsObj.toString());
        }
        String domain = JsonFieldParser.getString(json, "domain");
        if (!TextUtils.isEmpty(domain)) {
            logging.Logger.debug(logTag, "saveConfigInSp setserverCode:" + domain + " country:" + area);
            // The domain is stored per region, for example area "us" writes
            // "__XM_SDK_SERVER_SP__US", which getServerDomain reads back whatever the case of its
            // argument.
            edit.putString("__XM_SDK_SERVER_SP__" + area.toUpperCase(), domain);
            if (logger != null) logger.logPair("@saveConfigInSp country:{} domain:{} ", area, domain);
        }
        String vers = JsonFieldParser.getString(json, "version");
        if (!TextUtils.isEmpty(vers)) {
            edit.putString("__XM_SDK_VERSION_SP", vers);
            if (logger != null) logger.log("@saveConfigInSp version:{} ", vers);
        }
        JSONObject netObj = JsonFieldParser.getObject(json, "net_type");
        if (netObj != null) {
            edit.putString("__XM_SDK_NETTYPE_SP", netObj.toString());
            logging.Logger.info(logTag, "save netType:" + netObj.toString());
        }
        JSONObject iotObj = JsonFieldParser.getObject(json, "IOT_server_ip_2");
        if (iotObj != null) {
            edit.putString("__XM_SDK_IOT_IP_SP", iotObj.toString());
            logging.Logger.info(logTag, "save IOT_server_ip:" + iotObj.toString());
        }
        JSONObject prodObj = JsonFieldParser.getObject(json, "product_list");
        if (prodObj != null) {
            prodObj.toString();
            edit.putString("__XM_SDK_PRODUCT_LIST_SP", prodObj.toString());
        }
        JSONArray softDecArr = JsonFieldParser.getArray(json, "Soft_Decoder_Model");
        LogUtil.i("saveConfigInSp: " + softDecArr);
        if (softDecArr != null) {
            edit.putString("__XM_SDK_SolftDecoderModel_LIST_SP", softDecArr.toString());
            logging.Logger.info(logTag, "save SoftDecoder_Model_list:" + softDecArr.toString());
            LogUtil.i("save SoftDecoder_Model_list:" + softDecArr.toString());
        }
        JSONObject pingObj = JsonFieldParser.getObject(json, "ping_list");
        if (pingObj != null) {
            edit.putString("__XM_SDK_Ping_IP_List", pingObj.toString());
            logging.Logger.info(logTag, "save ping_list:" + pingObj.toString());
        }
        String endTime = JsonFieldParser.getString(json, "ping_end_time");
        // Only null is checked here, so an empty ping_end_time is still stored, unlike domain and
        // version.
        if (endTime != null) {
            edit.putString("__XM_SDK_Ping_End_Time", endTime);
            logging.Logger.info(logTag, "save ping_end_time:" + endTime);
        }
        // commit writes synchronously, and it runs under the same lock the getters take while
        // reading.
        synchronized (lock) {
            edit.commit();
        }
    }

    /**
     * The flag tells buildUrl to swap hosts, so the second request goes to the other region's
     * server only when the first one saved nothing.
     */
    private void updateConfig(String area) {
        if (!requestConfig(false, area)) {
            requestConfig(true, area);
        }
    }

    /**
     * Each host gets up to two posts: first with the primary key, then, if the reply is not a JSON
     * object, with the fallback key. Only a valid object is saved and yields true; an exception or
     * two bad replies yield false.
     */
    private boolean requestConfig(boolean proxy, String area) {
        try {
            String url = buildUrl(proxy, "https://%1$s/Client/Initconfig", area);
            String body = buildUpdateParams(area, false);
            LogUtil.i("updateConfig url: " + url + " param:" + body);
            String content = HttpClientUtil.postHttps(url, body);
            LogUtil.i("updateConfig response content 1:" + content);
            if (!isValidJson(content)) {
                body = buildUpdateParams(area, true);
                LogUtil.i("updateConfig url2: " + url + " param:" + body);
                content = HttpClientUtil.postHttps(url, body);
                LogUtil.i("updateConfig response content 2:" + content);
            }
            if (isValidJson(content)) {
                saveConfig(content, area);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public Boolean checkBind(String mac, String user) {
        return checkBindWithJump(false, mac, user);
    }

    /**
     * True only for text that parses as a JSON object; empty text or a top-level JSON array gives
     * false.
     */
    public boolean isValidJson(String s) {
        if (TextUtils.isEmpty(s)) return false;
        try {
            new JSONObject(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Flattens the cached func_down_pps array into alternating ar and ra values:
     * [{ar:a1,ra:r1},{ar:a2,ra:r2}] becomes [a1, r1, a2, r2]. Any element that lacks either field
     * makes the whole result null, as does an empty cache.
     */
    public String[] getModelPairs() {
        SharedPreferences prefs = getPrefs(context);
        String json;
        synchronized (lock) {
            json = prefs.getString("__XM_SDK_MODel_SP", "");
        }
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray arr = new JSONArray(json);
                String[] res = new String[arr.length() * 2];
                for (int i = 0; i < arr.length(); i++) {
                    int idx = i * 2;
                    res[idx] = arr.getJSONObject(i).getString("ar");
                    res[idx + 1] = arr.getJSONObject(i).getString("ra");
                }
                return res;
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Builds one XmPanoEx per cached lens_config element, parsing PanoTypeEx from a decimal string
     * and decoding "byte" with ByteUtil.parseBytes; one bad element makes the whole result null.
     */
    public XmPanoEx[] getPanoExList() {
        SharedPreferences prefs = getPrefs(context);
        String json;
        synchronized (lock) {
            json = prefs.getString("__XM_SDK_PANOEX_SP", "");
            logging.Logger.info("PanoExDebug", "devTypeJsonStr:" + json);
        }
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray arr = new JSONArray(json);
                XmPanoEx[] res = new XmPanoEx[arr.length()];
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    long val = Long.valueOf(obj.getString("PanoTypeEx"));
                    res[i] = new XmPanoEx(val, obj.getString("sensor"), obj.getString("lens"), ByteUtil.parseBytes(obj.getString("byte")));
                    logging.Logger.info("PanoExDebug", "getNet panoEx:" + res[i].getmPanoTypeEx());
                }
                return res;
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Looks up the lower-cased region in the cached IOT_server_ip_2 object; no cache, a missing
     * key or a null region (its exception is caught) gives "".
     */
    public String getIotServerIp(String region) {
        SharedPreferences prefs = getPrefs(context);
        String ips;
        synchronized (lock) {
            ips = prefs.getString("__XM_SDK_IOT_IP_SP", "");
        }
        logging.Logger.info("netconMImpl", "xmReLocateCountry getServerIp serverIpstr" + ips);
        if (!TextUtils.isEmpty(ips)) {
            try {
                JSONObject obj = new JSONObject(ips);
                return obj.getString(region.toLowerCase());
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    /**
     * The flag picks the fallback key; mac and user are inserted into the query string verbatim by
     * String.format.
     */
    public String buildCheckParams(String mac, String user, boolean proxy) {
        String keyUsed = proxy ? AppKeys.getFallbackKey() : AppKeys.getPrimaryKey();
        return String.format("mac=%1$s&prefix=%2$s&key=%3$s", mac, user, keyUsed);
    }

    /**
     * Sends the cached config version so the server can compare it, together with the language,
     * the time zone and the app and API versions.
     */
    public String buildUpdateParams(String region, boolean proxy) {
        SharedPreferences prefs = getPrefs(context);
        String keyUsed = proxy ? AppKeys.getFallbackKey() : AppKeys.getPrimaryKey();
        String version;
        synchronized (lock) {
            version = prefs.getString("__XM_SDK_VERSION_SP", "");
        }
        if (TextUtils.isEmpty(version)) version = "0.0.0.0";
        // -1 means the app id has not been loaded yet; it is loaded here so that both app_id and
        // api_version carry the real id.
        if (AppConfig.appId == -1) {
            AppConfig.loadAppId(this.context);
        }
        // zone is the raw UTC offset in seconds, which leaves out daylight saving: UTC+8 gives
        // 28800 and UTC-5 gives -18000.
        return String.format("version=%1$s&code=%2$s&key=%3$s&app_id=%4$s&l=%5$s&zone=%6$s&api_version=%7$s&app_version=%8$s", version, region, keyUsed, Integer.valueOf(AppConfig.appId), Locale.getDefault().getLanguage(), Integer.valueOf(TimeZone.getDefault().getRawOffset() / 1000), "Android." + AppConfig.appId + ".001", "" + AppVersionUtil.parseVersion(ActivityUtils.getVersionName(this.context)));
    }

    // With the flag set, the host of the other region is used instead of the region's own.
    public String buildUrl(boolean proxy, String pattern, String region) {
        // The hosts come from the webcn and weben fields of the cached server_ip section; when
        // nothing is cached, the built-in pair is used.
        SharedPreferences prefs = getPrefs(context);
        String ips;
        synchronized (lock) {
            ips = prefs.getString("__XM_SDK_IP_SP", "");
        }
        logging.Logger.info("netcoMIm", "xmReLocateCountry getNetConfigUrl serverips " + ips);
        String cnCand = "primary.config.example:20443";
        String enCand = "secondary.config.example";
        if (!TextUtils.isEmpty(ips)) {
            try {
                JSONObject base = new JSONObject(ips);
                cnCand = base.getString("webcn");
                enCand = base.getString("weben");
            } catch (Exception e) {
                cnCand = "primary.config.example:20443";
                try {
                    logging.Logger.info("netcoMIm", "xmReLocateCountry getNetConfigUrl XmSdkIpsSp set kong ");
                    prefs.edit().putString("__XM_SDK_IP_SP", "").commit();
                } catch (Exception ignored) {
                }
            }
        }
        // Region "cn" in any case uses the cn host unless the flag is set; every other region does
        // the reverse, so "US" with the flag set gets the webcn host.
        if (region.toLowerCase().equals("cn")) {
            if (proxy) {
                return String.format(pattern, enCand);
            } else {
                return String.format(pattern, cnCand);
            }
        } else {
            if (proxy) {
                return String.format(pattern, cnCand);
            } else {
                return String.format(pattern, enCand);
            }
        }
    }

    /**
     * Returns the value stored under name in the cached net_type object, or null when nothing is
     * cached or the name is missing.
     */
    public String getNetType(String name) {
        SharedPreferences prefs = getPrefs(context);
        String json;
        synchronized (lock) {
            json = prefs.getString("__XM_SDK_NETTYPE_SP", "");
        }
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json).getString(name);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Uses the region stored by the last refreshConfig.
     */
    public String getCurrentServerDomain() {
        return getServerDomain(this.region);
    }

    /**
     * Returns "" when no domain has been saved for that region; the region is upper-cased on both
     * write and read, so its case does not matter.
     */
    public String getServerDomain(String area) {
        SharedPreferences prefs = getPrefs(context);
        String value;
        synchronized (lock) {
            value = prefs.getString("__XM_SDK_SERVER_SP__" + area.toUpperCase(), "");
        }
        return value;
    }

    /**
     * Reads the same cached server_ip object that supplies webcn and weben to buildUrl; no cache
     * or a missing region key gives "".
     */
    public String getServerIp(String region) {
        SharedPreferences prefs = getPrefs(context);
        String ips;
        synchronized (lock) {
            ips = prefs.getString("__XM_SDK_IP_SP", "");
        }
        logging.Logger.info("netconMImpl", "xmReLocateCountry getServerIp serverIpstr" + ips);
        if (!TextUtils.isEmpty(ips)) {
            try {
                JSONObject obj = new JSONObject(ips);
                return obj.getString(region.toLowerCase());
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * The context is replaced on every call, but the config is fetched only on the first call or
     * when the resolved region changes. The region is stored before fetching, so a failed fetch is
     * not tried again until the region changes.
     */
    public void refreshConfig(Context ctx) {
        this.context = ctx;
        String now = RegionResolver.resolve();
        if (this.region != null && this.region.equals(now)) return;
        this.region = now;
        LogUtil.i("purchases asyncUpdateConfig: ");
        updateConfig(region);
    }
}
