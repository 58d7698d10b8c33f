package server;

import android.content.Context;
import android.text.TextUtils;

import app.config.DevParaParser;
import app.config.ServerConfigManager;

import org.json.JSONObject;

/**
 * Finds a server's address for a server code in the config the app stored from the server
 * (ServerConfigManager): the server_ip object for the login server, IOT_server_ip_2 for the IoT
 * manager. Codes are looked up lower-cased; "" when nothing is stored for the code.
 */
public class ServerIpResolver {

    public static String resolveLoginIp(Context context, String serverCode) {
        return lookup(context, "__XM_SDK_IP_SP", serverCode);
    }

    public static String resolveMgrIp(Context context, String serverCode) {
        return lookup(context, "__XM_SDK_IOT_IP_SP", serverCode);
    }

    private static String lookup(Context context, String prefKey, String serverCode) {
        if (TextUtils.isEmpty(serverCode)) {
            return "";
        }
        String stored;
        synchronized (ServerConfigManager.lock) {
            stored = DevParaParser.getPrefs(context).getString(prefKey, "");
        }
        if (TextUtils.isEmpty(stored)) {
            return "";
        }
        try {
            return new JSONObject(stored).optString(serverCode.toLowerCase(), "");
        } catch (Exception e) {
            return "";
        }
    }
}
