package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import com.nordaren.core.model.XmPanoEx;

import config.AppConfig;
import logsetup.LogConfig;
import util.ActivityUtils;

/**
 * Reads what the server configuration (ServerConfigManager) stored in the SDK preferences:
 * <ul>
 * <li>the camera type table ("__XM_SDK_CAMERATYPE_SP", a JSON array of objects with "para", a
 * device parameter prefix, "type", the device type number, and "purchase", the type the store
 * sells services for) that turns a device's parameter string into its type;</li>
 * <li>the server code of each country ("__XM_SDK_SERVER_SP__" + upper-case country code);</li>
 * <li>the server IPs by host prefix ("__XM_SDK_IP_SP", a JSON object).</li>
 * </ul>
 * Also checks with the server that a device may be bound by this app.
 */
public class DevParaParser {

    static final String PREFS_BASE_NAME = "__XM_SDK_SP";
    static final String KEY_CAMERA_TYPES = "__XM_SDK_CAMERATYPE_SP";
    static final String KEY_SERVER_PREFIX = "__XM_SDK_SERVER_SP__";
    static final String KEY_SERVER_IPS = "__XM_SDK_IP_SP";

    private static final DevParaParser INSTANCE = new DevParaParser();

    private final ServerConfigManager serverConfig = new ServerConfigManager();

    private DevParaParser() {
    }

    public static DevParaParser getInstance() {
        return INSTANCE;
    }

    /** The SDK's preferences file ("__XM_SDK_SP" plus the per-process suffix). */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_BASE_NAME + ActivityUtils.getSpNameSuffix(context), Context.MODE_PRIVATE);
    }

    /** Hands the SDK logger to the server configuration requests. */
    public void init(LogConfig logger) {
        serverConfig.setLogger(logger);
    }

    /**
     * Fetches the server configuration for the current region with context, unless it was
     * already fetched for that region (see ServerConfigManager.refreshConfig). Does network I/O.
     */
    public void updateContext(Context context) {
        serverConfig.refreshConfig(context);
    }

    /**
     * The server code (domain) stored for the region of the last updateContext; "" when the
     * configuration holds none. updateContext must have run.
     */
    public String getServerCode() {
        return serverConfig.getCurrentServerDomain();
    }

    /** The device model pairs of the configuration; an empty array when none are stored. */
    public String[] getDevModels() {
        String[] models = serverConfig.getModelPairs();
        return models == null ? new String[0] : models;
    }

    /** The lens (panorama) settings of the configuration; null when none are stored. */
    public XmPanoEx[] loadPanoExs() {
        return serverConfig.getPanoExList();
    }

    private static SharedPreferences prefs() {
        return getPrefs(AppConfig.getContext());
    }

    /**
     * The camera type table as stored now; an empty array when none is stored or it is not valid
     * JSON.
     */
    public JSONArray getConfig() {
        String json;
        synchronized (ServerConfigManager.lock) {
            json = prefs().getString(KEY_CAMERA_TYPES, "");
        }
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONArray(json);
            } catch (JSONException e) {
                logging.Logger.log("DevParaParser", "bad camera type table: " + e.getMessage());
            }
        }
        return new JSONArray();
    }

    /** The parameter string without surrounding blanks; "" for null. */
    public static String parse(String devPara) {
        return devPara == null ? "" : devPara.trim();
    }

    /**
     * Type of the first table entry whose "para" starts the (trimmed) parameter string; 0 when
     * none matches.
     */
    public static int parseDevType(JSONArray config, String devPara) {
        String para = parse(devPara);
        if (config == null || para.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < config.length(); i++) {
            JSONObject entry = config.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            String prefix = entry.optString("para", "");
            if (!prefix.isEmpty() && para.startsWith(prefix)) {
                return entry.optInt("type", 0);
            }
        }
        return 0;
    }

    public static int resolveDevType(JSONArray config, String devPara) {
        return parseDevType(config, devPara);
    }

    /**
     * The "purchase" type of the first entry whose "type" equals devType; devType itself when no
     * entry gives one.
     */
    public static String getPurchaseDevType(JSONArray config, String devType) {
        if (config == null || devType == null) {
            return devType;
        }
        for (int i = 0; i < config.length(); i++) {
            JSONObject entry = config.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            if (devType.equals(entry.optString("type")) && !TextUtils.isEmpty(entry.optString("purchase"))) {
                return entry.optString("purchase");
            }
        }
        return devType;
    }

    /**
     * Asks the server whether a device with this uuid may be bound by an app of this prefix: true
     * or false as the server answers, null when it could not be asked (no configuration loaded, no
     * usable reply).
     */
    public Boolean checkUuidPrefix(String uuid, String prefix) {
        try {
            return serverConfig.checkBind(uuid, prefix);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The stored server IP of a host prefix ("sh", "ca", ...); "" if none. */
    public String getLocalIp(String hostPrefix) {
        String json;
        synchronized (ServerConfigManager.lock) {
            json = prefs().getString(KEY_SERVER_IPS, "");
        }
        if (TextUtils.isEmpty(json) || hostPrefix == null) {
            return "";
        }
        try {
            return new JSONObject(json).optString(hostPrefix.toLowerCase(), "");
        } catch (JSONException e) {
            return "";
        }
    }

    /** Server code of a country (e.g. "US"), as the server configuration stored it; "" if none. */
    public String getServerCodeForCountry(String countryCode) {
        return toServerCode(countryCode);
    }

    public static String toServerCode(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return "";
        }
        synchronized (ServerConfigManager.lock) {
            return prefs().getString(KEY_SERVER_PREFIX + countryCode.toUpperCase(), "");
        }
    }

    /**
     * A country (upper-case code) whose stored server code is serverCode; "" if none. When several
     * countries share the server, any one of them.
     */
    public String getCountryCodeByServerCode(String serverCode) {
        if (TextUtils.isEmpty(serverCode)) {
            return "";
        }
        Map<String, ?> all;
        synchronized (ServerConfigManager.lock) {
            all = prefs().getAll();
        }
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (entry.getKey().startsWith(KEY_SERVER_PREFIX) && serverCode.equals(entry.getValue())) {
                return entry.getKey().substring(KEY_SERVER_PREFIX.length());
            }
        }
        return "";
    }

    /** The country to relocate to for a device on serverCode; see getCountryCodeByServerCode. */
    public String getServerHost(String serverCode) {
        return getCountryCodeByServerCode(serverCode);
    }
}
