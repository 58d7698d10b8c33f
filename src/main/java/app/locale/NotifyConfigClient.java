/*
 * Talks to the announcement and app-auth HTTPS endpoints and keeps their results in memory and in
 * SharedPreferences. fetchAnnouncement either serves config that is already parsed or queues its
 * callback and starts a single background update. That update tries the primary host and then the
 * alternate one, saves the link hosts, version and message id to preferences, parses the msg,
 * applog and devlog sections under dataLock, and then drains the queued callbacks under listLock.
 * buildServerUrl reads its hosts from the saved link_ip entry, so a successful update can redirect
 * the requests that follow. checkJump runs its requests on the calling thread.
 */
package app.locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordaren.core.sys.SdkRegistry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import app.task.FetchTask;

import util.ActivityUtils;
import common.AppKeys;
import util.HttpClientUtil;
import util.JsonFieldParser;

import logging.Logger;

import org.json.JSONObject;

public class NotifyConfigClient implements CloudConfig {
    /**
     * Static, so every instance serializes its reads of the notify preference keys and the main
     * commit. buildServerUrl, buildUpdateParams and saveConfigToPrefs all take this lock.
     */
    public static final Object configLock = new Object();
    private Context appContext;
    /**
     * Holds the region passed to the constructor. buildServerUrl and storeUrl compare it with cn,
     * ignoring case.
     */
    private String appId;
    private JSONObject applogConfig;
    /**
     * Guards the three parsed config objects that applyConfig writes and fetchAnnouncement reads.
     */
    private Object dataLock = new Object();
    private JSONObject devlogConfig;
    private Object listLock = new Object();
    /**
     * Non-null while an update is queued or running. startUpdate checks it so that a second update
     * is not launched.
     */
    FetchTask.ChainedFuture loadTask;
    private JSONObject msgConfig;
    /**
     * Callbacks waiting for the next update to finish. The list is guarded by listLock and cleared
     * after each applyConfig.
     */
    private ArrayList<PendingCallback> pendingCallbacks = new ArrayList<>();

    private interface PendingCallback {
        void onResult(boolean success);
    }

    public NotifyConfigClient(Context context, String region) {
        this.appContext = context.getApplicationContext();
        this.appId = region;
    }

    /**
     * A new task is submitted only when none exists or the previous one reports done. Callbacks
     * queued in the meantime are all answered by that one update.
     */
    private void startUpdate() {
        FetchTask.ChainedFuture runnableFuture = this.loadTask;
        if (runnableFuture == null || runnableFuture.isDone()) {
            loadTask = FetchTask.submit(new Runnable() {
                @Override
                public void run() {
                    String response;
                    try {
                        // Try the regular host first, then the alternate one
                        response = NotifyConfigClient.this.updateConfig2(false);
                        if (TextUtils.isEmpty(response)) {
                            response = NotifyConfigClient.this.updateConfig2(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        response = "";
                    }
                    // applyConfig runs even when both hosts failed, so queued callbacks are
                    // released with false. loadTask is reset afterwards so the next fetch can
                    // start another update.
                    NotifyConfigClient.this.applyConfig(response);
                    loadTask = null;
                }
            });
        }
    }

    /**
     * Accepts a response only when its result field is unmatched, no_detection or success. Empty
     * text, unparsable JSON, a missing result field or any other value all give null, and
     * checkAppAuth treats null as a reason to retry.
     */
    private JSONObject parseValidResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("result").equals("unmatched") || jsonObject.getString("result").equals("no_detection") || jsonObject.getString("result").equals("success")) {
                return jsonObject;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String currentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Builds the lan request parameter: zh maps to cn and every other code passes through, so en
     * stays en. currentLanguage, by contrast, keeps zh unchanged.
     */
    public static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("zh")) {
            return "cn";
        }
        return language;
    }

    /**
     * The preference file name is a fixed prefix plus a per-app suffix from ActivityUtils, opened
     * in mode 0, which is MODE_PRIVATE.
     */
    private SharedPreferences getPrefs(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("__NotifyNetConfigSp__");
        sb.append(ActivityUtils.getPrefsSuffix(context));
        return context.getSharedPreferences(sb.toString(), 0);
    }

    /**
     * Does nothing when jsonObject is null. A missing status makes status false, while a missing
     * content object leaves status as sent with an empty title and text. If content lacks text,
     * status becomes false and the title also stays empty, because the title is only assigned
     * after the text has been read.
     */
    private void notifyAnnouncement(AnnouncementCallback announcementCallback, JSONObject jsonObject) {
        String title = "";
        if (jsonObject != null) {
            boolean status;
            String text = "";
            try {
                status = jsonObject.getBoolean("status");
                JSONObject content = JsonFieldParser.getJsonObject(jsonObject.toString(), "content");
                if (content != null) {
                    String contentTitle = content.getString("title");
                    // The literal character sequence 0x0d in the text is replaced by a CR LF line
                    // break.
                    text = content.getString("text").replace("0x0d", "\r\n");
                    title = contentTitle;
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = false;
            }
            if (announcementCallback != null) {
                announcementCallback.onResult(status, title, text);
            }
        }
    }

    /**
     * An empty or null response leaves the previously parsed config in place. Queued callbacks get
     * true for a non-empty response and false otherwise, and the list is then cleared, so each
     * queued callback runs once.
     */
    private void applyConfig(String response) {
        if (!TextUtils.isEmpty(response)) {
            synchronized (dataLock) {
                msgConfig = JsonFieldParser.getJsonObject(response, "msg");
                applogConfig = JsonFieldParser.getJsonObject(response, "applog");
                devlogConfig = JsonFieldParser.getJsonObject(response, "devlog");
            }
        }
        synchronized (listLock) {
            Iterator it = pendingCallbacks.iterator();
            while (it.hasNext()) {
                PendingCallback callback = (PendingCallback) it.next();
                if (TextUtils.isEmpty(response)) {
                    callback.onResult(false);
                } else {
                    callback.onResult(true);
                }
            }
            pendingCallbacks.clear();
        }
    }

    /**
     * Posts the MAC and prefix to the auth endpoint on the chosen host, retrying once with the
     * backup key if the first reply is not an accepted result. Returns null when both attempts
     * fail, and checkJump then repeats the pair on the other host, for up to four requests in
     * total.
     */
    private JSONObject checkAppAuth(boolean alternate, String mac, String prefix) {
        String serverUrl = buildServerUrl("https://%1$s/Client/CheckAppAuthWithJump", alternate);
        JSONObject authResult = parseValidResponse(HttpClientUtil.postHttpsContent(serverUrl, buildAuthParams(mac, prefix, false)));
        if (authResult == null) {
            authResult = parseValidResponse(HttpClientUtil.postHttpsContent(serverUrl, buildAuthParams(mac, prefix, true)));
        }
        if (authResult != null) {
            return authResult;
        }
        return null;
    }

    /**
     * Writes only the keys present in the response: link_ip, version, link and the message id from
     * msg.content.id. Keys that are absent keep their stored values, and a content object without
     * an id saves no message id. buildUpdateParams sends the saved version and id back on the next
     * update, and buildServerUrl takes its hosts from link_ip.
     */
    private void saveConfigToPrefs(String json) {
        Logger.log("AAAAAsaveConfigInSp", "json:" + json);
        SharedPreferences.Editor edit = getPrefs(appContext).edit();
        JSONObject linkIp = JsonFieldParser.getJsonObject(json, "link_ip");
        if (linkIp != null) {
            edit.putString("__notify_link_ip__", linkIp.toString());
        }
        String version = JsonFieldParser.getString(json, "version");
        if (!TextUtils.isEmpty(version)) {
            edit.putString("__notify_version__", version);
        }
        JSONObject link = JsonFieldParser.getJsonObject(json, "link");
        JSONObject msg = JsonFieldParser.getJsonObject(json, "msg");
        String messageId = "";
        JSONObject content = null;
        if (msg != null) {
            try {
                content = JsonFieldParser.getJsonObject(msg.toString(), "content");
                if (content != null) {
                    messageId = content.getString("id");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (link != null) {
            edit.putString("__notify_download_key__", link.toString());
        }
        if (content != null && !TextUtils.isEmpty(messageId)) {
            edit.putString("__notify_mid__", messageId);
        }
        // commit writes synchronously, and holding configLock keeps the reads in buildServerUrl
        // and buildUpdateParams from interleaving with this write.
        synchronized (configLock) {
            edit.commit();
        }
    }

    /**
     * Tries the primary key and retries with the backup key when the reply is not a JSON object. A
     * valid reply is saved and returned. An invalid non-empty reply becomes "", and an empty or
     * null reply is returned as it is, so the caller can test for emptiness and switch to the
     * other host.
     */
    private String updateConfig2(boolean alternate) {
        String serverUrl = buildServerUrl("https://%1$s/Client/InitAnnouncement", alternate);
        String params = buildUpdateParams(false);
        Logger.debug("AAAAAAAAAAXmNotiNetConfig", "updateConfig(boolean) asyncUpdateConfig url:" + serverUrl + " param:" + params);
        String response = HttpClientUtil.postHttpsContent(serverUrl, params);
        Logger.debug("AAAAAAAAAAXmNotiNetConfig", "asyncUpdateConfig postHttpsContent:" + response);
        if (!isValidJson(response)) {
            response = HttpClientUtil.postHttpsContent(serverUrl, this.buildUpdateParams(true));
        }
        if (!TextUtils.isEmpty(response)) {
            if (isValidJson(response)) {
                saveConfigToPrefs(response);
                return response;
            }
            return "";
        }
        return response;
    }

    /**
     * Chooses by the region argument, not the stored one. sh in any case picks the first payment
     * host with its port, and any other value picks the second host.
     */
    public String storeIndexUrl(String region) {
        if (region.toLowerCase().equals("sh")) {
            return String.format("https://%1$s/Index/Sto_index", new Object[]{"payment-cn.example:20001"});
        }
        return String.format("https://%1$s/Index/Sto_index", new Object[]{"payment-en.example"});
    }

    /**
     * If devlog config is already parsed, the callback runs at once on the caller's thread.
     * Otherwise it is queued and an update is started; when the update finishes, the callback
     * receives the devlog config on success or onError on failure.
     */
    public void fetchAnnouncement(final AnnouncementCallback announcementCallback) {
        synchronized (dataLock) {
            Objects.toString(this.devlogConfig);
            if (this.devlogConfig != null) {
                notifyAnnouncement(announcementCallback, this.devlogConfig);
            } else {
                // Config not loaded yet: queue the callback until the update finishes
                synchronized (listLock) {
                    this.pendingCallbacks.add(new PendingCallback() {
                        public void onResult(boolean success) {
                            if (success) {
                                NotifyConfigClient.this.notifyAnnouncement(announcementCallback, NotifyConfigClient.this.devlogConfig);
                            } else {
                                announcementCallback.onError();
                            }
                        }
                    });
                }
                startUpdate();
            }
        }
    }

    /**
     * Same host choice as storeIndexUrl, but for the introduce page.
     */
    public String introduceUrl(String region) {
        if (region.toLowerCase().equals("sh")) {
            return String.format("https://%1$s/Index/Sto_introduce", new Object[]{"payment-cn.example:20001"});
        }
        return String.format("https://%1$s/Index/Sto_introduce", new Object[]{"payment-en.example"});
    }

    /**
     * Always uses the primary host for the stored region, never the alternate one.
     */
    public String manualUrl() {
        return buildServerUrl("https://%1$s/Phone/Show_AppManual", false);
    }

    /**
     * Blocks on up to four HTTPS requests, so callers run it off the calling thread, as
     * CloudConfigManager does through FetchTask. The prefix sent to the server is the app's
     * PW_CONFIG_SDK_IDENTIFIER_STRING config value.
     */
    public void checkJump(final String mac, final JumpCallback jumpCallback) {
        String prefix = ActivityUtils.getConfigValue(appContext, "PW_CONFIG_SDK_IDENTIFIER_STRING");
        JSONObject authResult = checkAppAuth(false, mac, prefix);
        if (authResult == null) {
            authResult = checkAppAuth(true, mac, prefix);
        }
        if (authResult == null) {
            jumpCallback.onError();
            return;
        }
        String jump;
        String cnAddress;
        String enAddress;
        try {
            jump = authResult.getString("jump");
            cnAddress = authResult.getString("jump_address_android_cn");
            enAddress = authResult.getString("jump_address_android_en");
        } catch (Exception e) {
            e.printStackTrace();
            jumpCallback.onError();
            return;
        }
        // enabled is false only when jump is exactly "disabled"; any other value enables the jump.
        // A reply missing jump or either address has already gone to onError above.
        jumpCallback.onResult(true ^ jump.equals("disabled"), cnAddress, enAddress);
    }

    /**
     * Unlike storeIndexUrl, this uses the region given to the constructor and compares it with cn
     * rather than sh.
     */
    public String storeUrl() {
        if (appId.toLowerCase().equals("cn")) {
            return String.format("https://%1$s/Index/Sto_index", new Object[]{"payment-cn.example:20001"});
        }
        return String.format("https://%1$s/Index/Sto_index", new Object[]{"payment-en.example"});
    }

    /**
     * Builds a 13-field query string for a device. Returns null for a null device and "" if UTF-8
     * encoding is reported as unsupported. Only name and deviceName are URL-encoded; the other
     * values, including mac, region and key, are inserted as they are.
     */
    public String buildRequestParams(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        Object[] args = new Object[13];
        int id = deviceInfo.getId();
        String name = deviceInfo.getName();
        String deviceType = deviceInfo.getDeviceType();
        // The devicetype parameter is SdkRegistry's purchase type for the raw device type, not the
        // raw type itself.
        String purchaseDevType = SdkRegistry.getInstance().getPurchaseDevType(deviceType);
        if (TextUtils.isEmpty(deviceType) && !TextUtils.isEmpty(purchaseDevType)) {
            if (deviceType.length() > 5) {
                purchaseDevType = deviceType.substring(5, deviceType.length());
            } else {
                purchaseDevType = deviceType;
            }
        }
        int deviceAppId = deviceInfo.getAppId();
        String currentLanguage = currentLanguage();
        int pageSign = deviceInfo.getPageSign();
        String region = deviceInfo.getRegion();
        // Falls back to the backup key when the primary key is empty. buildAuthParams and
        // buildUpdateParams instead choose their key through an explicit flag.
        String key = AppKeys.getKey();
        if (TextUtils.isEmpty(key)) {
            key = AppKeys.getBackupKey();
        }
        args[1] = Integer.valueOf(id);
        args[2] = purchaseDevType;
        args[3] = Integer.valueOf(deviceAppId);
        args[4] = currentLanguage;
        args[5] = Integer.valueOf(pageSign);
        args[6] = region;
        args[7] = key;
        args[8] = Integer.valueOf(deviceInfo.getOnline());
        // zone is the default time zone's raw offset in seconds, without daylight saving. For
        // example, UTC+8 gives 28800000 / 1000 = 28800.
        args[9] = Integer.valueOf(TimeZone.getDefault().getRawOffset() / 1000);
        args[10] = deviceInfo.getMac();
        String deviceName = deviceInfo.getDeviceName();
        try {
            // Goes at index 0 because it fills %1$s; args is indexed by placeholder number minus
            // one.
            args[0] = URLEncoder.encode(name, "UTF-8");
            args[11] = URLEncoder.encode(deviceName, "UTF-8");
            // api_version is the fixed string Android.153.001. The outer String.format receives no
            // arguments and leaves that string unchanged, since it contains no placeholders.
            args[12] = String.format(String.format("Android.%1$s.001", new Object[]{"153"}));
            return String.format("name=%1$s&id=%2$s&devicetype=%3$s&app_id=%4$s&l=%5$s&pageSign=%6$s&region=%7$s&key=%8$s&online=%9$s&zone=%10$s&mac=%11$s&devicename=%12$s&api_version=%13$s", args);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Only a JSON object counts as valid. An array, plain text, an empty string or null all return
     * false, because the JSONObject constructor throws on each of them.
     */
    public boolean isValidJson(String json) {
        try {
            new JSONObject(json);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Values are inserted without encoding. checkAppAuth calls this first with the primary key and
     * then with the backup key.
     */
    public String buildAuthParams(String mac, String prefix, boolean useBackupKey) {
        Object[] args = new Object[3];
        args[0] = mac;
        args[1] = prefix;
        args[2] = useBackupKey ? AppKeys.getBackupKey() : AppKeys.getKey();
        return String.format("mac=%1$s&prefix=%2$s&key=%3$s", args);
    }

    /**
     * Reports the version and message id saved by the last successful update. Before any update
     * they default to 0.0 and 0, and stored empty values are replaced by the same defaults.
     */
    public String buildUpdateParams(boolean useBackupKey) {
        String key;
        String version;
        SharedPreferences prefs = getPrefs(appContext);
        String messageId = "0";
        String storedVersion = "0.0";
        if (useBackupKey) {
            key = AppKeys.getBackupKey();
        } else {
            key = AppKeys.getKey();
        }
        synchronized (NotifyConfigClient.configLock) {
            storedVersion = prefs.getString("__notify_version__", storedVersion);
            messageId = prefs.getString("__notify_mid__", messageId);
        }
        if (TextUtils.isEmpty(storedVersion)) {
            version = "0.0";
        } else {
            version = storedVersion;
        }
        if (TextUtils.isEmpty(messageId)) {
            messageId = "0";
        }
        return String.format("lan=%1$s&mid=%2$s&version=%3$s&key=%4$s", new Object[]{getLanguageCode(), messageId, version, key});
    }

    // Fills the host into the format; for the "cn" region the alternate flag picks the en host, otherwise the cn host
    public String buildServerUrl(String format, boolean alternate) {
        String cnHost = "app-cn.example:20443";
        String enHost = "app-int.example";
        SharedPreferences prefs = getPrefs(appContext);
        String linkIp = "";
        synchronized (configLock) {
            linkIp = prefs.getString("__notify_link_ip__", linkIp);
        }
        // Hosts from a saved link_ip entry override the built-in ones. If the entry is not JSON or
        // lacks webcn or weben, both hosts end up as the built-in values and the entry is cleared,
        // so later calls skip the parse.
        if (!TextUtils.isEmpty(linkIp)) {
            try {
                JSONObject jsonObject = new JSONObject(linkIp);
                cnHost = jsonObject.getString("webcn");
                enHost = jsonObject.getString("weben");
            } catch (Exception e) {
                cnHost = "app-cn.example:20443";
                try {
                    prefs.edit().putString("__notify_link_ip__", "").commit();
                } catch (Exception e2) {
                }
            }
        }
        if (appId.toLowerCase().equals("cn")) {
            if (alternate) {
                return String.format(format, new Object[]{enHost});
            }
            return String.format(format, new Object[]{cnHost});
        } else if (alternate) {
            return String.format(format, new Object[]{cnHost});
        } else {
            return String.format(format, new Object[]{enHost});
        }
    }
}
