/*
 * Stand-in for the native methods of com.nordaren.core.sys.XmSysApi, which the SDK's native
 * library (pwnativenetsdk) implements by talking to the cloud servers and the cameras. Each one
 * answers from the in-memory model in SdkHost; a failure sets the error native_getErrData returns.
 */
package com.nordaren.stub;

import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;
import android.view.Surface;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.*;
import com.nordaren.core.play.XmFilePlayController;
import com.nordaren.core.play.XmPTZPlayController;
import com.nordaren.core.play.XmPlaybackController;
import com.nordaren.core.play.XmRealplayController;
import com.nordaren.core.sys.XmSysApi;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

@Implements(value = XmSysApi.class, isInAndroidSdk = false)
public class ShadowXmSysApi {

    /** A 30-day cloud plan starts when cloud storage is switched on. */
    private static final int CLOUD_PLAN_SECONDS = 30 * 24 * 3600;

    private static SdkHost host() {
        return SdkHost.get();
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static int ipToInt(String ip) {
        if (ip == null) {
            return 0;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        int value = 0;
        try {
            for (String p : parts) {
                value = (value << 8) | (Integer.parseInt(p) & 0xff);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return value;
    }

    /** A setting of a reachable camera: what was stored, else the camera's factory value. */
    @SuppressWarnings("unchecked")
    private static <T> T getSetting(int camId, String key, Supplier<T> factory) {
        SdkHost.Camera c = host().online(camId);
        if (c == null) {
            return null;
        }
        synchronized (c.settings) {
            Object v = c.settings.get(key);
            if (v == null) {
                v = factory.get();
                c.settings.put(key, v);
            }
            return (T) v;
        }
    }

    private static boolean putSetting(int camId, String key, Object value) {
        if (value == null) {
            return host().fail(camId, SdkHost.ERR_BAD_ARGUMENT, "no value");
        }
        SdkHost.Camera c = host().online(camId);
        if (c == null) {
            return false;
        }
        c.put(key, value);
        return true;
    }

    private static long toSec(Time t) {
        return t == null ? 0 : t.toMillis(false) / 1000;
    }

    private static Time toTime(long sec) {
        Time t = new Time();
        t.set(sec * 1000);
        return t;
    }

    private static long toSec(XmShmTime t) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(t.getnYear(), t.getnMonth() - 1, t.getnDay(), t.getnHour(), t.getnMinute(), t.getnSecond());
        return cal.getTimeInMillis() / 1000;
    }

    private static long dayStart(long sec) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(sec * 1000);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000;
    }

    @SuppressWarnings("unchecked")
    private static <T> T controller(Class<T> cls) {
        synchronized (host().controllers) {
            Object c = host().controllers.get(cls);
            if (c == null) {
                try {
                    Constructor<T> ctor = cls.getDeclaredConstructor();
                    ctor.setAccessible(true);
                    c = ctor.newInstance();
                } catch (ReflectiveOperationException e) {
                    host().fail(0, SdkHost.ERR_OPERATE, "cannot create " + cls.getSimpleName());
                    return null;
                }
                host().controllers.put(cls, c);
            }
            return (T) c;
        }
    }

    // ---- init and account ----------------------------------------------------------------------

    @Implementation
    protected boolean native_xmInit(XmSysDataDef.XmInitInfo xmInitInfo) {
        if (xmInitInfo == null || xmInitInfo.MgrIp == null || xmInitInfo.MgrIp.isEmpty()) {
            return host().fail(100, SdkHost.ERR_BAD_ARGUMENT, "no login server");
        }
        host().mgrIp = xmInitInfo.MgrIp;
        host().inited = true;
        host().post(SdkHost.EV_INITED, null);
        return true;
    }

    @Implementation
    protected XmTimezone native_xmGetZonetype(int devId) {
        return getSetting(devId, "timezone", () -> new XmTimezone(0));
    }

    @Implementation
    protected boolean native_xmSetZonetype(int devId, int timezone, long dst) {
        if (!putSetting(devId, "timezone", new XmTimezone(timezone))) {
            return false;
        }
        host().camera(devId).put("timezone.time", dst);
        return true;
    }

    @Implementation
    protected void native_xmSetStreamCb(XmSysDataDef.XmPlayStreamCallback cb) {
        host().streamCallback = cb;
    }

    @Implementation
    protected Boolean native_xmCheckAccountExist(String loginName) {
        if (loginName == null || loginName.isEmpty()) {
            host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "empty account");
            return null;
        }
        return host().account(loginName) != null;
    }

    @Implementation
    protected boolean native_xmRegisterAccount(String loginName, String verifyCode, String password, int regtype) {
        if (!host().register(loginName, verifyCode, password == null ? null : SdkHost.md5(password))) {
            return false;
        }
        host().post(SdkHost.EV_REGISTERED, loginName);
        return true;
    }

    @Implementation
    protected Integer native_xmCheckVerifyCode(String loginName, String verifyCode) {
        if (loginName == null || verifyCode == null) {
            host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "empty account or code");
            return null;
        }
        return host().checkCode(loginName, verifyCode);
    }

    @Implementation
    protected boolean native_xmGetVerifyCode(String loginName, String language, int appTypeId) {
        if (loginName == null || loginName.isEmpty()) {
            return host().fail(0, SdkHost.ERR_GET_VERIFY_CODE, "no account to send a code to");
        }
        host().issueCode(loginName);
        return true;
    }

    @Implementation
    protected boolean native_xmResetPswByVerifyCode(String loginName, String verifyCode, String password) {
        if (!host().resetByCode(loginName, verifyCode, password)) {
            return false;
        }
        host().post(SdkHost.EV_PSW_MODIFIED, loginName);
        return true;
    }

    @Implementation
    protected boolean native_xmResetPswByPsw(String loginName, String oldPsw, String newPsw) {
        if (!host().resetByPassword(loginName, oldPsw, newPsw)) {
            return false;
        }
        host().post(SdkHost.EV_PSW_MODIFIED, loginName);
        return true;
    }

    /** The signed-in account, with the password as the phone sent it. */
    private static XmAccount toAccount(SdkHost.Account a, String psw, int tokenType) {
        XmAccount acc = new XmAccount(a.name, psw, tokenType, a.userId, ipToInt(host().mgrIp));
        acc.setm4GMgrIp(ipToInt(host().mgrIp));
        return acc;
    }

    /**
     * The sign-in event reaches the SDK after the login call has returned and the SDK holds the
     * account, as the native library's callback does; here as the main thread's next message.
     */
    private static void postLoginEvent(String name) {
        SdkHost.answerAfterReturn(() -> new Handler(Looper.getMainLooper()).post(() -> host().post(SdkHost.EV_LOGIN, name)));
    }

    @Implementation
    protected XmAccount native_xmLogin(XmSysDataDef.XmLoginInfo loginInfo) {
        if (loginInfo == null) {
            host().fail(103, SdkHost.ERR_BAD_ARGUMENT, "no login info");
            return null;
        }
        SdkHost.Account a = host().login(loginInfo.username, loginInfo.psw);
        if (a == null) {
            return null;
        }
        postLoginEvent(a.name);
        return toAccount(a, loginInfo.psw, loginInfo.mTokenType);
    }

    /**
     * The demo account is an account of the service like any other, made on first use; its
     * cameras are whatever has been bound to it.
     */
    @Implementation
    protected XmAccount native_xmLoginDemoAccount(int time) {
        SdkHost h = host();
        SdkHost.Account a;
        synchronized (h) {
            a = h.account("demo");
            if (a == null) {
                String code = h.issueCode("demo");
                h.register("demo", code, SdkHost.md5("demo"));
            }
            a = h.login("demo", "demo");
        }
        if (a == null) {
            return null;
        }
        XmAccount acc = toAccount(a, "demo", 0);
        acc.setDemo(true);
        postLoginEvent(a.name);
        return acc;
    }

    /** Sign-in through another service: the third-party name is the account, created on first use. */
    @Implementation
    protected XmAccount native_xmLoginThird(XmSysDataDef.XmLoginInfo loginInfo) {
        if (loginInfo == null || loginInfo.username == null || loginInfo.username.isEmpty()) {
            host().fail(103, SdkHost.ERR_BAD_ARGUMENT, "no third-party name");
            return null;
        }
        SdkHost h = host();
        SdkHost.Account a;
        synchronized (h) {
            if (h.account(loginInfo.username) == null) {
                String code = h.issueCode(loginInfo.username);
                h.register(loginInfo.username, code, loginInfo.psw == null ? null : SdkHost.md5(loginInfo.psw));
            }
            a = h.login(loginInfo.username, loginInfo.psw);
        }
        if (a == null) {
            return null;
        }
        postLoginEvent(a.name);
        return toAccount(a, loginInfo.psw, loginInfo.thirdType);
    }

    @Implementation
    protected boolean native_xmLogout() {
        SdkHost.Account a = host().session;
        if (a == null) {
            return host().fail(0, SdkHost.ERR_NOT_LOGGED_IN, "not logged in");
        }
        host().session = null;
        host().sessionId = null;
        host().post(SdkHost.EV_LOGOUT, a.name);
        return true;
    }

    @Implementation
    protected boolean native_xmMgrSignin() {
        return requireSession();
    }

    private static boolean requireSession() {
        return host().session != null || host().fail(0, SdkHost.ERR_NOT_LOGGED_IN, "not logged in");
    }

    @Implementation
    protected boolean native_xmStopBindLanIpc() {
        host().broadcasting = false;
        return true;
    }

    @Implementation
    protected boolean native_xmSyncLanIpcTime(String ip) {
        return lanCamera(ip) != null || host().fail(0, SdkHost.ERR_NO_DEVICE, "no camera at " + ip);
    }

    @Implementation
    protected XmDevice native_xmBindDevice(String uuid, String key) {
        return host().bind(uuid);
    }

    @Implementation
    protected boolean native_xmSetPushToken(XmParamPushToken token) {
        SdkHost.Account a = host().session;
        if (a == null) {
            return host().fail(0, SdkHost.ERR_NOT_LOGGED_IN, "not logged in");
        }
        a.pushToken = token == null ? null : token.getToken();
        return true;
    }

    private static List<XmDevice> deviceList() {
        if (!requireSession()) {
            return null;
        }
        List<XmDevice> list = new ArrayList<>();
        for (SdkHost.Camera c : host().sessionCameras()) {
            list.add(host().device(c));
        }
        return list;
    }

    @Implementation
    protected List<XmDevice> native_xmGetDeviceListFromNet() {
        return deviceList();
    }

    @Implementation
    protected boolean native_xmModifyDevName(int camId, String name) {
        if (name == null || name.isEmpty()) {
            return host().fail(camId, SdkHost.ERR_BAD_ARGUMENT, "empty name");
        }
        return host().rename(camId, name);
    }

    @Implementation
    protected boolean native_xmDeleteDevice(int camId, String session) {
        return host().delete(camId);
    }

    @Implementation
    protected Integer native_xmGetCameraId(String uuid) {
        SdkHost.Camera c = host().cameraByUuid(uuid);
        if (c == null) {
            host().fail(0, SdkHost.ERR_NO_DEVICE, "device not found");
            return null;
        }
        return c.id;
    }

    @Implementation
    protected boolean native_xmSetLangType(int camId, int lang) {
        return putSetting(camId, "language", new XmLanguage(lang));
    }

    @Implementation
    protected XmLanguage native_xmGetLangType(int camId) {
        return getSetting(camId, "language", () -> new XmLanguage(0));
    }

    @Implementation
    protected XmWifi native_xmGetWifi(int camId) {
        SdkHost.Camera c = host().online(camId);
        if (c == null) {
            return null;
        }
        XmWifi wifi = new XmWifi();
        wifi.setVersion(c.firmware);
        wifi.setCurrentssid(c.ssid);
        // Signal in bars (1..5, 0 off any network); the address as Android's WifiInfo gives it,
        // first octet in the lowest byte.
        wifi.setWifiDb(c.ssid == null ? 0 : 4);
        wifi.setLocalIp(Integer.reverseBytes(c.localIp));
        wifi.setMac(c.mac);
        return wifi;
    }

    @Implementation
    protected boolean native_xmSetVolume(int camId, XmVolume volume) {
        XmVolume kept = native_xmGetVolume(camId);
        if (kept == null || volume == null) {
            return putSetting(camId, "volume", volume);
        }
        // Only the items the request marks in options change; the camera keeps the others.
        int options = volume.getOptions();
        XmVolume merged = new XmVolume();
        merged.setControl(kept.getControl());
        merged.setValues((kept.getValues() & ~options) | (volume.getValues() & options));
        merged.setTipvolume((options & XmVolume.VolumeValueType.TipVolume.mType) != 0
                ? volume.getTipvolume() : kept.getTipvolume());
        merged.setIntercomvolume((options & XmVolume.VolumeValueType.IntercomVolume.mType) != 0
                ? volume.getIntercomvolume() : kept.getIntercomvolume());
        merged.setMicvolume((options & XmVolume.VolumeValueType.MicVolume.mType) != 0
                ? volume.getMicvolume() : kept.getMicvolume());
        return putSetting(camId, "volume", merged);
    }

    @Implementation
    protected XmVolume native_xmGetVolume(int camId) {
        return getSetting(camId, "volume", XmVolume::new);
    }

    @Implementation
    protected NordaRenInfo native_xmGetCameraInfo(int camId, int type) {
        SdkHost.Camera c = host().reachable(camId);
        if (c == null) {
            return null;
        }
        NordaRenInfo info = new NordaRenInfo();
        info.setDevice_id(c.id);
        info.setDevice_sn(c.uuid);
        info.setDevice_params(c.devPara);
        info.setDevice_name(c.name);
        info.setManage_server_ip(ipToInt(host().mgrIp) & 0xffffffffL);
        // The camera is on the server the account signed in to: no other server's code.
        info.setLogin_server_code("");
        info.setDevice_type(host().device(c).getmOwnerType());
        return info;
    }

    @Implementation
    protected XmDeviceVersion native_xmGetDeviceVersion(int camId) {
        return host().online(camId) == null ? null : new XmDeviceVersion();
    }

    @Implementation
    protected XmAppVersion native_xmGetAppVersion(int camId) {
        return host().online(camId) == null ? null : new XmAppVersion();
    }

    @Implementation
    protected XmAllConfigInfo native_xmGetAllConfigInfo(int camId) {
        SdkHost.Camera c = host().online(camId);
        if (c == null) {
            return null;
        }
        XmAllConfigInfo all = new XmAllConfigInfo();
        all.setVersion(c.firmware);
        all.setWifi(native_xmGetWifi(camId));
        all.setAlarmSwitch(native_xmGetAlarmSwitch(camId));
        all.setTfCard(native_xmGetTFCardInfo(camId));
        all.setVolume(native_xmGetVolume(camId));
        all.setEncryption(native_ipc_getEncryption(camId));
        all.setMotionParam(native_xmGetMotionParam(camId));
        all.setFwParams(native_xmGetFwParams(camId));
        all.setLocation(native_xmGetRecordStorageLocation(camId));
        all.setZoneType(native_xmGetZonetype(camId).getZoneType());
        all.setLanguageType(native_xmGetLangType(camId).getLangType());
        all.setInstallState(native_xmGetInstallState(camId));
        XmLedBright bright = native_xmGetBrightness(camId);
        all.setLedMode(bright.getMode());
        all.setBrightness(bright.getValue());
        return all;
    }

    /**
     * The manager answers a state query with the camera's state event, as it reports any change;
     * the return says whether the camera is reachable and online.
     */
    @Implementation
    protected boolean native_xmGetOnlineState(int camId) {
        SdkHost.Camera c = host().reachable(camId);
        if (c != null) {
            host().post(c.online ? SdkHost.EV_ONLINE : SdkHost.EV_OFFLINE, camId);
        }
        return c != null && c.online;
    }

    /**
     * The camera upgrades to the firmware the service offered it (callers pass its version): once
     * the call has returned it runs it, restarts and reports the upgrade done.
     */
    @Implementation
    protected boolean native_xmStartUpgrade(int camId, String version) {
        SdkHost.Camera c = host().online(camId);
        if (c == null) {
            return false;
        }
        if (version == null || !version.equals(c.getSetting("firmware.offered"))) {
            return host().fail(camId, SdkHost.ERR_FILE, "no such firmware offered");
        }
        c.put("upgrade", version);
        SdkHost.answerAfterReturn(() -> new Handler(Looper.getMainLooper()).post(() -> host().upgraded(c, version)));
        return true;
    }

    @Implementation
    protected boolean native_xmStopUpgrade(int camId) {
        SdkHost.Camera c = host().online(camId);
        if (c == null) {
            return false;
        }
        if (c.getSetting("upgrade") == null) {
            return host().fail(camId, SdkHost.ERR_OPERATE, "no upgrade running");
        }
        synchronized (c.settings) {
            c.settings.remove("upgrade");
        }
        return true;
    }

    @Implementation
    protected boolean native_xmPanoExInit(XmPanoEx[] xmPanoExs) {
        if (xmPanoExs == null) {
            return host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no pano data");
        }
        host().panoExs = xmPanoExs;
        return true;
    }

    @Implementation
    protected XmRealplayController native_xmGetRealplayController() {
        return controller(XmRealplayController.class);
    }

    @Implementation
    protected XmPlaybackController native_xmGetPlaybackController() {
        return controller(XmPlaybackController.class);
    }

    @Implementation
    protected XmFilePlayController native_xmGetFileplayController() {
        return controller(XmFilePlayController.class);
    }

    @Implementation
    protected XmPTZPlayController native_xmGetPTZPlayController() {
        return controller(XmPTZPlayController.class);
    }

    @Implementation
    protected void native_setSurface(Surface surface) {
        host().surface = surface;
    }

    @Implementation
    protected List<XmSharedUserInfo> native_xmGetDeviceSharedInfo(int camId) {
        SdkHost.Camera c = host().owned(camId);
        if (c == null) {
            return null;
        }
        List<XmSharedUserInfo> list = new ArrayList<>();
        synchronized (host()) {
            for (Integer uid : c.shares.keySet()) {
                SdkHost.Account a = host().accountById(uid);
                XmSharedUserInfo info = new XmSharedUserInfo();
                info.setUserid(uid);
                info.setUsername(a == null ? "" : a.name);
                list.add(info);
            }
        }
        return list;
    }

    /** Callers pass the camera, its uuid, the sharing account's name and password, the target. */
    @Implementation
    protected Integer native_xmShareDevice(int camId, String uuid, String fromUser, String fromPsw, String toUser) {
        SdkHost.Account s = host().session;
        if (s == null || !s.name.equals(fromUser) || fromPsw == null || !s.password.equals(SdkHost.md5(fromPsw))) {
            host().fail(camId, SdkHost.ERR_WRONG_PASSWORD, "sharing account not signed in");
            return null;
        }
        return host().share(camId, toUser, "");
    }

    @Implementation
    protected boolean native_xmDeleteShareDevice(int camId, int uid) {
        return host().unshare(camId, uid);
    }

    // ---- cloud storage -----------------------------------------------------------------------

    private static XmCloudResultCode cloudResult(int retCode) {
        XmCloudResultCode r = new XmCloudResultCode();
        r.setRetCode(retCode);
        return r;
    }

    /** Uploads the local file (7th argument as callers pass it) under bucket/key. */
    @Implementation
    protected XmCloudResultCode native_xmCloudFileUpload(int seq, String accessId, String accessSecret, String sessionToken, String bucket, String key,
                                                         String localPath, String rule, String dir, String extra, String dns) {
        if (host().session == null) {
            host().fail(seq, SdkHost.ERR_NOT_LOGGED_IN, "not logged in");
            return cloudResult(401);
        }
        File f = localPath == null ? null : new File(localPath);
        if (f == null || !f.isFile()) {
            host().fail(seq, SdkHost.ERR_FILE, "no file to upload");
            return cloudResult(404);
        }
        try {
            byte[] data = Files.readAllBytes(f.toPath());
            SdkHost.Camera c = host().camera(seq);
            if (c != null && key != null && key.startsWith(cloudFolder(c)) && key.endsWith("index")) {
                // An index sent back replaces the camera's list of cloud recordings.
                List<SdkHost.Recording> recs = new ArrayList<>();
                for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
                    String[] p = line.trim().split(" ");
                    if (p.length >= 3) {
                        recs.add(new SdkHost.Recording(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])));
                    }
                }
                synchronized (host()) {
                    c.cloudRecordings.clear();
                    c.cloudRecordings.addAll(recs);
                }
                return cloudResult(0);
            }
            synchronized (host().cloudObjects) {
                host().cloudObjects.put(bucket + "/" + key, data);
            }
            return cloudResult(0);
        } catch (IOException | NumberFormatException e) {
            host().fail(seq, SdkHost.ERR_FILE, e.getMessage());
            return cloudResult(500);
        }
    }

    /**
     * Removes the recordings between start and end (seconds) from a cloud index file (as
     * downloaded), before callers upload it back.
     */
    @Implementation
    protected boolean native_xmCloudFileModify(long start, long end, String indexPath, long dayStart) {
        if (indexPath == null || !new File(indexPath).isFile()) {
            return host().fail(0, SdkHost.ERR_FILE, "no index file");
        }
        try {
            List<String> kept = new ArrayList<>();
            for (String line : Files.readAllLines(new File(indexPath).toPath(), StandardCharsets.UTF_8)) {
                String[] p = line.trim().split(" ");
                if (p.length >= 3 && Long.parseLong(p[1]) > start && Long.parseLong(p[0]) < end) {
                    continue;
                }
                kept.add(line);
            }
            Files.write(new File(indexPath).toPath(), kept, StandardCharsets.UTF_8);
            return true;
        } catch (IOException | NumberFormatException e) {
            return host().fail(0, SdkHost.ERR_FILE, "bad index file");
        }
    }

    /**
     * Downloads bucket/key (5th and 6th arguments as callers pass them) to the save path (7th).
     * A key under a camera's cloud folder ending in "index" is that camera's recording index.
     */
    @Implementation
    protected XmCloudResultCode native_xmCloudDownload(int seq, String host, String region, String server, String bucket, String key,
                                                       String savePath, String accessId, String secret, String token, String dns) {
        if (savePath == null) {
            host().fail(seq, SdkHost.ERR_BAD_ARGUMENT, "no save path");
            return cloudResult(400);
        }
        byte[] data;
        synchronized (host().cloudObjects) {
            data = host().cloudObjects.get(bucket + "/" + key);
        }
        SdkHost.Camera c = host().camera(seq);
        if (data == null && c != null && key != null && key.startsWith(cloudFolder(c)) && key.endsWith("index")) {
            StringBuilder sb = new StringBuilder();
            for (SdkHost.Recording r : host().recordings(c, true, 0, Integer.MAX_VALUE)) {
                sb.append(r.start).append(' ').append(r.end).append(' ').append(r.alarmType).append('\n');
            }
            data = sb.toString().getBytes(StandardCharsets.UTF_8);
        } else if (data == null && c != null && key != null && key.startsWith(cloudFolder(c)) && key.endsWith(".h264")) {
            data = cloudSegment(c, key.substring(key.lastIndexOf('/') + 1, key.length() - 5));
        }
        if (data == null) {
            host().fail(seq, 404, "no such cloud file");
            return cloudResult(404);
        }
        try {
            File f = new File(savePath);
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            Files.write(f.toPath(), data);
            return cloudResult(0);
        } catch (IOException e) {
            host().fail(seq, SdkHost.ERR_FILE, e.getMessage());
            return cloudResult(500);
        }
    }

    private static String cloudFolder(SdkHost.Camera c) {
        return "cloud/" + c.uuid;
    }

    /** A cloud recording's file is named by its alarm type and start: type_yyyyMMdd_HH_mm_ss.h264 (local time). */
    private static java.text.SimpleDateFormat segmentTime() {
        return new java.text.SimpleDateFormat("yyyyMMdd_HH_mm_ss", java.util.Locale.US);
    }

    /** The frames of the cloud recording named "type_yyyyMMdd_HH_mm_ss", or null when there is none. */
    private static byte[] cloudSegment(SdkHost.Camera c, String name) {
        int type;
        int start;
        try {
            type = Integer.parseInt(name.substring(0, Math.max(0, name.indexOf('_'))));
            start = (int) (segmentTime().parse(name.substring(name.indexOf('_') + 1)).getTime() / 1000);
        } catch (NumberFormatException | java.text.ParseException e) {
            return null;
        }
        for (SdkHost.Recording r : host().recordings(c, true, start, start + 1)) {
            if (r.start == start && r.alarmType == type) {
                int frames = (r.end - start) * StreamFeed.FPS;
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                for (int i = 0; i < frames; i++) {
                    byte[] f = StreamFeed.frameBytes(c, i, start + i / StreamFeed.FPS);
                    out.write(f, 0, f.length);
                }
                return out.toByteArray();
            }
        }
        return null;
    }

    // ---- binding -----------------------------------------------------------------------------

    @Implementation
    protected boolean native_xmPauseCycleBroadcast(boolean isPause) {
        host().broadcastPaused = isPause;
        return true;
    }

    @Implementation
    protected XmSchedule native_XmSchedule(XmSchedule schedule) {
        if (schedule == null) {
            host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no schedule");
            return null;
        }
        int camId = schedule.getCameraId();
        if (schedule.getOnlyGet() == 1) {
            return getSetting(camId, "schedule", () -> {
                XmSchedule none = new XmSchedule();
                none.setCameraId(camId);
                none.setItems(new ArrayList<>());
                return none;
            });
        }
        return putSetting(camId, "schedule", schedule) ? schedule : null;
    }

    @Implementation
    protected XmUserRightABS native_xmGetUserRightABS() {
        if (!requireSession()) {
            return null;
        }
        XmUserRightABS abs = new XmUserRightABS();
        abs.setHas_ipc_dev(host().sessionCameras().isEmpty() ? 0 : 1);
        abs.setLast_modify_time((int) host().devicesChangedAt);
        return abs;
    }

    @Implementation
    protected List<XmDevice> native_xmGetDeviceListFromNetABS(String status) {
        return deviceList();
    }

    /** The TF-card recordings between st and et. */
    @Implementation
    protected List<XmRemoteFile> native_xmGetRemoteFiles(int devId, Time st, Time et, boolean enable) {
        SdkHost.Camera c = host().online(devId);
        if (c == null) {
            return null;
        }
        if (c.tfTotalMb == 0) {
            host().fail(devId, SdkHost.ERR_FILE, "no TF card");
            return null;
        }
        List<XmRemoteFile> files = new ArrayList<>();
        for (SdkHost.Recording r : host().recordings(c, false, (int) toSec(st), (int) toSec(et))) {
            files.add(remoteFile(c, r));
        }
        return files;
    }

    static XmRemoteFile remoteFile(SdkHost.Camera c, SdkHost.Recording r) {
        return new XmRemoteFile(r.start + "_" + r.end + ".mp4", "/tf/" + c.uuid + "/", toTime(r.start), toTime(r.end),
                r.start * 1000L, r.end * 1000L, Math.max(1, (r.end - r.start) / 60) * 1024 * 1024);
    }

    @Implementation
    protected boolean native_xmSetCloudState(int devId, boolean state) {
        SdkHost.Camera c = host().owned(devId);
        if (c == null) {
            return false;
        }
        synchronized (host()) {
            if (state && !c.cloudEnabled) {
                c.put("cloud.since", now());
            }
            c.cloudEnabled = state;
        }
        return true;
    }

    /** Has the camera play one of its voice prompts. */
    @Implementation
    protected boolean native_xmDownloadOneVoice(int devId, int voice) {
        return putSetting(devId, "voice", voice);
    }

    @Implementation
    protected XmAlarmInfo native_xmGetAlarmSwitch(int camId) {
        // Made outside the camera's lock: it looks the camera up.
        XmAlarmInfo off = alarmOff(camId);
        return getSetting(camId, "alarmSwitch", () -> off);
    }

    /** Every alarm off: 16 mode slots and 4 sensitivity slots, as the camera reports them. */
    private static XmAlarmInfo alarmOff(int camId) {
        XmAlarmInfo info = new XmAlarmInfo(0);
        info.setDeviceId(camId);
        info.setMode(new int[16]);
        info.setReserve(new int[4]);
        // A camera with a PIR sensor reports its PIR sensitivity in slot 1 and the level of its
        // combined (motion and PIR) alarm in slot 2: the lowest until set.
        SdkHost.Camera c = host().camera(camId);
        for (String segment : c == null || c.devPara == null ? new String[0] : c.devPara.split("-")) {
            if (segment.equalsIgnoreCase("Feature_PIR")) {
                info.getReserve()[1] = 1;
                info.getReserve()[2] = 1;
            }
        }
        return info;
    }

    /**
     * What the camera keeps after a set: the given state, and the slots given, except mode 100 and
     * reserve -1, which leave the camera's slot as it was. Null when the camera cannot be reached.
     */
    private static XmAlarmInfo mergeAlarm(XmAlarmInfo kept, XmAlarmInfo set) {
        if (kept == null || set == null) {
            return null;
        }
        XmAlarmInfo merged = new XmAlarmInfo(set.getState());
        merged.setDeviceId(kept.getDeviceId());
        merged.setUserId(set.getUserId());
        merged.setMode(mergeSlots(kept.getMode(), set.getMode(), 100));
        merged.setReserve(mergeSlots(kept.getReserve(), set.getReserve(), -1));
        return merged;
    }

    private static int[] mergeSlots(int[] kept, int[] set, int unchanged) {
        int[] merged = new int[Math.max(kept == null ? 0 : kept.length, set == null ? 0 : set.length)];
        for (int i = 0; i < merged.length; i++) {
            boolean given = set != null && i < set.length && set[i] != unchanged;
            merged[i] = given ? set[i] : kept != null && i < kept.length ? kept[i] : 0;
        }
        return merged;
    }

    @Implementation
    protected boolean native_xmSetAlarmSwitch(int camId, XmAlarmInfo alarmInfo) {
        return putSetting(camId, "alarmSwitch", mergeAlarm(native_xmGetAlarmSwitch(camId), alarmInfo));
    }

    /** Answers a call the camera placed (result: accepted or not). */
    @Implementation
    protected boolean native_callIpc(int camId, int result) {
        return putSetting(camId, "callAnswer", result);
    }

    @Implementation
    protected String native_get4GMgrIp() {
        return host().session == null ? null : host().mgrIp;
    }

    @Implementation
    protected XmBaseStation native_xmGetBaseStationDevices(int mgrId) {
        return host().online(mgrId) == null ? null : new XmBaseStation();
    }

    @Implementation
    protected XmBaseStationControl native_xmGetBaseStationState(int mgrId) {
        return getSetting(mgrId, "baseStation", XmBaseStationControl::new);
    }

    /** The recording window (all day until one is set); it travels as a copy, as the camera's values do. */
    @Implementation
    protected XmRecordTime native_xmGetRecrrdTime(int camId) {
        return copyOf(getSetting(camId, "recordTime", () -> {
            XmRecordTime allDay = new XmRecordTime();
            allDay.setEnd_time(24 * 3600);
            return allDay;
        }));
    }

    @Implementation
    protected boolean native_xmSetRecrrdTime(int camId, XmRecordTime time) {
        return putSetting(camId, "recordTime", copyOf(time));
    }

    private static XmRecordTime copyOf(XmRecordTime time) {
        if (time == null) {
            return null;
        }
        XmRecordTime copy = new XmRecordTime();
        copy.setBegin_time(time.getBegin_time());
        copy.setEnd_time(time.getEnd_time());
        copy.setReserve1(time.getReserve1());
        return copy;
    }

    @Implementation
    protected XmMotionParam native_xmGetMotionParam(int camId) {
        return copyOf(getSetting(camId, "motion", ShadowXmSysApi::motionFactory));
    }

    /** The camera's values travel as a copy: what the app changes afterwards stays with the app. */
    private static XmMotionParam copyOf(XmMotionParam param) {
        if (param == null) {
            return null;
        }
        XmMotionParam copy = new XmMotionParam();
        copy.setRegion(param.getRegion() == null ? null : param.getRegion().clone());
        copy.setPanoranic(param.getPanoranic() == null ? null : param.getPanoranic().clone());
        copy.setBeginTime(param.getBeginTime());
        copy.setEndTime(param.getEndTime());
        copy.setDetectionSense(param.getDetectionSense());
        return copy;
    }

    /**
     * The camera's factory motion detection: the whole HD picture (left, top, right, bottom,
     * picture width and height), no panorama region, all day, middle sensitivity.
     */
    private static XmMotionParam motionFactory() {
        XmMotionParam param = new XmMotionParam();
        param.setRegion(new int[]{0, 0, 1920, 1080, 1920, 1080});
        param.setPanoranic(0, 0, 0, 0);
        param.setBeginTime(0);
        param.setEndTime(24);
        param.setDetectionSense(3);
        return param;
    }

    @Implementation
    protected boolean native_xmSetMotionParam(int camId, XmMotionParam motionParam) {
        return putSetting(camId, "motion", copyOf(motionParam));
    }

    @Implementation
    protected XmLedBright native_xmGetBrightness(int camId) {
        return getSetting(camId, "brightness", XmLedBright::new);
    }

    /** Callers pass the value second and the mode third. */
    @Implementation
    protected boolean native_xmCtrlBright(int camId, int value, int mode) {
        XmLedBright bright = new XmLedBright();
        bright.setMode(mode);
        bright.setValue(value);
        return putSetting(camId, "brightness", bright);
    }

    @Implementation
    protected XmAlarmInfo native_xmGetSwitchAlarm(int camId) {
        // Made outside the camera's lock: it looks the camera up.
        XmAlarmInfo off = alarmOff(camId);
        return getSetting(camId, "switchAlarm", () -> off);
    }

    @Implementation
    protected boolean native_xmSetSwitchAlarm(int camId, XmAlarmInfo alarmInfo) {
        return putSetting(camId, "switchAlarm", mergeAlarm(native_xmGetSwitchAlarm(camId), alarmInfo));
    }

    /** The lamp parameters travel as a copy, as the camera's values do. */
    @Implementation
    protected XmLampControl native_GetIPCledCommomparas(int camId) {
        XmLampControl kept = getSetting(camId, "lamp", XmLampControl::new);
        return kept == null ? null : mergeLamp(kept, new XmLampControl());
    }

    /** The camera keeps the items the request carries (its option bits); the others stay as they were. */
    @Implementation
    protected boolean native_SetIPCledCommomparas(int camId, XmLampControl lamp) {
        XmLampControl kept = getSetting(camId, "lamp", XmLampControl::new);
        return putSetting(camId, "lamp", kept == null || lamp == null ? lamp : mergeLamp(kept, lamp));
    }

    private static XmLampControl mergeLamp(XmLampControl kept, XmLampControl set) {
        XmLampControl merged = new XmLampControl();
        for (int item = 0; item < merged.values.length; item++) {
            merged.values[item] = (set.options & (1 << item)) != 0 ? set.values[item] : kept.values[item];
        }
        merged.options = kept.options | set.options;
        return merged;
    }

    /** Whether the camera can play voice prompts: it can once it is online. */
    @Implementation
    protected boolean native_xmGetSupprotVoice(int camId) {
        return host().online(camId) != null;
    }

    @Implementation
    protected List<XmDeviceBriefInfo> native_xmGetDeviceListFromNetBrief(String status) {
        if (!requireSession()) {
            return null;
        }
        List<XmDeviceBriefInfo> list = new ArrayList<>();
        for (SdkHost.Camera c : host().sessionCameras()) {
            XmDeviceBriefInfo b = new XmDeviceBriefInfo();
            b.setmCameraId(c.id);
            b.setOwnerType(host().device(c).getmOwnerType());
            list.add(b);
        }
        return list;
    }

    private static String uuidByKey(String key) {
        String uuid = host().uuidByKey(key);
        if (uuid == null) {
            host().fail(0, SdkHost.ERR_NO_DEVICE, "no camera joined with this key");
        }
        return uuid;
    }

    @Implementation
    protected String native_xmGetUuidBySsid(String ssid) {
        return uuidByKey(ssid);
    }

    @Implementation
    protected String native_xmGetUuidBySsid(byte[] ssid) {
        return ssid == null ? uuidByKey(null) : uuidByKey(keyOf(ssid));
    }

    /** The key bytes up to the first NUL. */
    private static String keyOf(byte[] bytes) {
        int n = 0;
        while (n < bytes.length && bytes[n] != 0) {
            n++;
        }
        return new String(bytes, 0, n, StandardCharsets.UTF_8);
    }

    @Implementation
    protected String native_xmAnalysis4GUuid(String uuid) {
        SdkHost.Camera c = host().cameraByUuid(uuid);
        if (c == null) {
            host().fail(0, SdkHost.ERR_NO_DEVICE, "device not found");
            return null;
        }
        return c.uuid;
    }

    @Implementation
    protected boolean native_xmSetApPsw(int camId, String pswInfo) {
        return putSetting(camId, "apPassword", pswInfo);
    }

    @Implementation
    protected XmApPwdInfo native_getDeviceApInfo(int camId) {
        return host().online(camId) == null ? null : new XmApPwdInfo();
    }

    /**
     * Registration by user name: code1 is the password's digest, code2 the digest of code1 and the
     * image code issued to that name.
     */
    @Implementation
    protected boolean native_addUser(xmAddUserREQ add) {
        if (add == null || add.getCode1() == null || add.getCode2() == null) {
            return host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no password");
        }
        SdkHost h = host();
        synchronized (h) {
            String issued = h.issuedCodes.get(add.getUserName());
            String code = issued != null && add.getCode2().equals(SdkHost.md5(add.getCode1() + issued)) ? issued : "";
            return h.register(add.getUserName(), code, add.getCode1());
        }
    }

    /** Deletes the account once its owner has proved it with VerifyAccount. */
    @Implementation
    protected boolean native_deleteAccount(xmDeleteAccount del) {
        if (del == null) {
            return host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no account");
        }
        SdkHost h = host();
        synchronized (h) {
            if (h.account(del.getUserName()) == null) {
                return h.fail(0, SdkHost.ERR_ACCOUNT_NOT_EXIST, "account not exist");
            }
            if (h.issuedCodes.remove(del.getUserName()) == null || del.getCode() == null || del.getCode().isEmpty()) {
                return h.fail(0, SdkHost.ERR_VERIFY_CODE_NOT_EXIST, "account not verified");
            }
            return h.deleteAccount(del.getUserName());
        }
    }

    @Implementation
    protected boolean native_xmStopCycleBroadcast() {
        host().broadcasting = false;
        host().broadcastPaused = false;
        return true;
    }

    private static xmCode code(String issued) {
        xmCode c = new xmCode();
        c.setCode(issued);
        return c;
    }

    @Implementation
    protected xmCode native_getVerificationCode(xmVerifycodeREQ req) {
        if (req == null || req.getUserName() == null || req.getUserName().isEmpty()) {
            host().fail(0, SdkHost.ERR_GET_VERIFY_CODE, "no account to send a code to");
            return null;
        }
        return code(host().issueCode(req.getUserName()));
    }

    /** Checks the account's password; on success issues the code that confirms deleting it. */
    @Implementation
    protected xmCode native_VerifyAccount(xmVerifyAccountREQ req) {
        if (!verify(req)) {
            return null;
        }
        return code(host().issueCode(req.getUser_name()));
    }

    private static boolean verify(xmVerifyAccountREQ req) {
        if (req == null) {
            return host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no account");
        }
        SdkHost.Account a = host().account(req.getUser_name());
        if (a == null) {
            return host().fail(0, SdkHost.ERR_ACCOUNT_NOT_EXIST, "account not exist");
        }
        // The app sends the MD5 of the password here (AppKeys.hash).
        if (req.getPass() == null || !req.getPass().equals(a.password)) {
            return host().fail(0, SdkHost.ERR_WRONG_PASSWORD, "incorrect password");
        }
        return true;
    }

    /** The service can be reached and the account signs in (used after a camera changes network). */
    @Implementation
    protected boolean native_VerifyNetwork(xmVerifyAccountREQ req) {
        return verify(req);
    }

    @Implementation
    protected boolean native_sendAirkissUDPMsgToIotDevice(String host, String mac, long data, String host2) {
        return host != null || host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no address");
    }

    /**
     * The bytes sent to a device: ssid, a 0 separator, then the app's payload: two header bytes,
     * the phone's address in six bytes, the password.
     */
    @Implementation
    protected int[] native_genAirKissBindData(byte[] ssid, byte[] pwd) {
        if (ssid == null || pwd == null || pwd.length < 8) {
            host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no ssid or password");
            return null;
        }
        int[] data = new int[ssid.length + 1 + pwd.length];
        for (int i = 0; i < ssid.length; i++) {
            data[i] = ssid[i] & 0xff;
        }
        for (int i = 0; i < pwd.length; i++) {
            data[ssid.length + 1 + i] = pwd[i] & 0xff;
        }
        host().joinNetwork(keyOf(ssid), new String(pwd, 8, pwd.length - 8, StandardCharsets.UTF_8), keyOf(ssid), host().session == null ? 0 : host().session.userId);
        return data;
    }

    @Implementation
    protected boolean native_xmConnectDevInLan(long session, int data) {
        SdkHost.Camera c = host().online(data);
        return c != null && (c.ssid != null || host().fail(data, SdkHost.ERR_DEVICE_OFFLINE, "not on the LAN"));
    }

    /** Callers pass the camera id first and the number of bytes last. */
    @Implementation
    protected boolean native_xmSendTalkData(int camId, byte[] data, long length) {
        if (host().talkingCamera != camId) {
            return host().fail(camId, SdkHost.ERR_OPERATE, "talk not open");
        }
        host().talkBytes += length;
        return true;
    }

    /** Callers pass the camera id and whether talk opens. */
    @Implementation
    protected boolean native_xmCtrlTalk(int camId, boolean open) {
        SdkHost.Camera c = host().online(camId);
        if (c == null) {
            return false;
        }
        synchronized (host()) {
            if (open) {
                if (host().talkingCamera != 0 && host().talkingCamera != camId) {
                    return host().fail(camId, SdkHost.ERR_DEVICE_BUSY, "talk busy");
                }
                host().talkingCamera = camId;
                host().talkBytes = 0;
            } else if (host().talkingCamera == camId) {
                host().talkingCamera = 0;
            }
        }
        return true;
    }

    @Implementation
    protected Boolean native_xmTalkSwitchState(int camId) {
        if (host().online(camId) == null) {
            return null;
        }
        return host().talkingCamera == camId;
    }

    @Implementation
    protected boolean native_xmRegisterIPCStatusCb(XmSysDataDef.XmIPCStatusCallback statusCallback) {
        host().setIpcStatusCallback(statusCallback);
        return true;
    }

    @Implementation
    protected boolean native_xmUnregisterIPCStatusCb() {
        host().ipcStatusCallback = null;
        return true;
    }

    // ---- TF-card index files: "index <camId> <dayStart> <full>" then "start end type" lines ----

    private static String[] readIndexHeader(String path) {
        if (path == null) {
            return null;
        }
        try (BufferedReader r = new BufferedReader(new FileReader(path))) {
            String line = r.readLine();
            if (line == null || !line.startsWith("index ")) {
                return null;
            }
            return line.split(" ");
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected boolean native_xmIsFullDayIndex(String indexFile) {
        String[] header = readIndexHeader(indexFile);
        return header != null && header.length > 3 && "1".equals(header[3]);
    }

    /** Marks an index file as covering its whole day; 0 on success, -1 when it is no index. */
    @Implementation
    protected int native_xmSetIsFullDayIndex(String indexFile) {
        String[] header = readIndexHeader(indexFile);
        if (header == null || header.length < 4) {
            host().fail(0, SdkHost.ERR_FILE, "no index file");
            return -1;
        }
        try {
            List<String> lines = Files.readAllLines(new File(indexFile).toPath(), StandardCharsets.UTF_8);
            lines.set(0, "index " + header[1] + " " + header[2] + " 1");
            Files.write(new File(indexFile).toPath(), lines, StandardCharsets.UTF_8);
            return 0;
        } catch (IOException e) {
            host().fail(0, SdkHost.ERR_FILE, e.getMessage());
            return -1;
        }
    }

    private static List<XmAlarmFile> parseIndex(String path) {
        if (readIndexHeader(path) == null) {
            host().fail(0, SdkHost.ERR_FILE, "no index file");
            return null;
        }
        List<XmAlarmFile> files = new ArrayList<>();
        try {
            List<String> lines = Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
            for (int i = 1; i < lines.size(); i++) {
                String[] p = lines.get(i).trim().split(" ");
                if (p.length < 3) {
                    continue;
                }
                XmAlarmFile f = new XmAlarmFile();
                f.setStartTime(Integer.parseInt(p[0]));
                f.setEndTime(Integer.parseInt(p[1]));
                f.setAlarm_type(Integer.parseInt(p[2]));
                files.add(f);
            }
        } catch (IOException | NumberFormatException e) {
            host().fail(0, SdkHost.ERR_FILE, "bad index file");
            return null;
        }
        return files;
    }

    @Implementation
    protected List<XmAlarmFile> native_xmParseTFIndexFile(XmAllNetTfIndexFile indexFile, String session) {
        return parseIndex(session);
    }

    @Implementation
    protected List<XmAlarmFile> native_xmParseAllNetTfIndexFile(XmAllNetTfIndexFile indexFile) {
        return indexFile == null ? parseIndex(null) : parseIndex(indexFile.getFileIndexPath());
    }

    /**
     * Fetches the camera's TF-card index of the day of st into remoteFile and reports it with
     * one index packet event.
     */
    @Implementation
    protected boolean native_xmSearchRemoteIndexFile(int offDistance, XmShmTime st, String remoteFile) {
        SdkHost.Camera c = host().online(offDistance);
        if (c == null) {
            return false;
        }
        if (st == null || remoteFile == null) {
            return host().fail(offDistance, SdkHost.ERR_BAD_ARGUMENT, "no day or path");
        }
        if (c.tfTotalMb == 0) {
            return host().fail(offDistance, SdkHost.ERR_FILE, "no TF card");
        }
        long day = dayStart(toSec(st));
        StringBuilder sb = new StringBuilder();
        sb.append("index ").append(c.id).append(' ').append(day).append(' ')
                .append(day + 24 * 3600 <= now() ? 1 : 0).append('\n');
        for (SdkHost.Recording r : host().recordings(c, false, (int) day, (int) (day + 24 * 3600))) {
            sb.append(r.start).append(' ').append(r.end).append(' ').append(r.alarmType).append('\n');
        }
        try {
            File f = new File(remoteFile);
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            try (FileWriter w = new FileWriter(f)) {
                w.write(sb.toString());
            }
        } catch (IOException e) {
            return host().fail(offDistance, SdkHost.ERR_FILE, e.getMessage());
        }
        XmNetTfIndexFileInfo info = new XmNetTfIndexFileInfo();
        info.setDevice_id(c.id);
        info.setUser_id(c.ownerId);
        info.setDayTime((int) day);
        info.setCurrentPacketNum(1);
        info.setTotalPacketNum(1);
        info.setFileIndexPath(remoteFile);
        // The camera sends the index packets after the request has been answered.
        SdkHost.answerAfterReturn(() -> host().post(1017, info));
        return true;
    }

    @Implementation
    protected boolean native_xmDisconnectMgr() {
        host().mgrConnected = false;
        return true;
    }

    /**
     * The camera's address on the phone's LAN: its hotspot's gateway while in pairing mode, else
     * its address on the network it joined; null when it is on none.
     */
    private static String lanAddress(SdkHost.Camera c) {
        int gateway = host().hotspotGateway(c.uuid);
        int ip = gateway != 0 ? Integer.reverseBytes(gateway) : c.online && c.ssid != null ? c.localIp : 0;
        return ip == 0 ? null : ((ip >>> 24) & 0xff) + "." + ((ip >>> 16) & 0xff) + "." + ((ip >>> 8) & 0xff) + "." + (ip & 0xff);
    }

    /** The camera at this address on the phone's LAN, or null. */
    private static SdkHost.Camera lanCamera(String ip) {
        synchronized (host()) {
            for (SdkHost.Camera c : host().cameras.values()) {
                if (ip != null && ip.equals(lanAddress(c))) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Cameras on the LAN answer the search through its callback: a broadcast reaches those that
     * joined a network, a search sent to addresses (mode 8: the hotspot's gateway) the cameras
     * there, also one at its own hotspot.
     */
    private static int lanSearch(XmLanSearchInfo devInfo) {
        if (devInfo == null) {
            host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no search info");
            return -1;
        }
        IXmOnLanSearchDevListener cb;
        try {
            Field f = XmLanSearchInfo.class.getDeclaredField("lanSearchCb");
            f.setAccessible(true);
            cb = (IXmOnLanSearchDevListener) f.get(devInfo);
        } catch (ReflectiveOperationException e) {
            cb = null;
        }
        host().lanSearching = true;
        String[] to = devInfo.getMode() == 8 ? new String[]{devInfo.getToAddr()} : devInfo.getToAddr_ex();
        List<XmDevice> found = new ArrayList<>();
        synchronized (host()) {
            for (SdkHost.Camera c : host().cameras.values()) {
                String ip = lanAddress(c);
                if (ip != null && (to == null ? c.ssid != null : Arrays.asList(to).contains(ip))) {
                    XmDevice d = host().device(c);
                    // Owner type 3: a camera found on the LAN, as the app reads it.
                    d.setmOwnerType(3);
                    d.setmIpcIp(ip);
                    d.setmIpcTcpPort(80);
                    d.setmIpcGateWay(ip.substring(0, ip.lastIndexOf('.')) + ".1");
                    d.setmIpcSubMask("255.255.255.0");
                    found.add(d);
                }
            }
        }
        if (cb != null) {
            for (XmDevice d : found) {
                cb.onSearchedLanDev(d);
            }
        }
        return 0;
    }

    @Implementation
    protected int native_xmBeginSearchDevInLan(XmLanSearchInfo devInfo) {
        return lanSearch(devInfo);
    }

    @Implementation
    protected boolean native_xmEndSearchDevInLan() {
        host().lanSearching = false;
        return true;
    }

    @Implementation
    protected XmLedBright native_xmGetLmParam(int camId) {
        return getSetting(camId, "lm", () -> {
            // Factory lamp: manual mode, its four parameters (brightness, PIR time, timer) zero.
            XmLedBright lm = new XmLedBright();
            lm.setValues(new int[4]);
            return lm;
        });
    }

    @Implementation
    protected boolean native_xmSetLmParam(int camId, XmLedBright lamp) {
        return putSetting(camId, "lm", lamp);
    }

    /** The Wi-Fi networks a camera in AP mode sees: the routers set up and those the cameras here have joined. */
    @Implementation
    protected List<XmApSearchWifiRecvInfo> native_xmSendIpcSearchWifiInfo(XmApSearchWifiReqInfo searchWifiReqInfo) {
        List<XmApSearchWifiRecvInfo> list = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        synchronized (host()) {
            List<String> ssids = new ArrayList<>(host().routerPasswords.keySet());
            for (SdkHost.Camera c : host().cameras.values()) {
                ssids.add(c.ssid);
            }
            for (String ssid : ssids) {
                if (ssid != null && !seen.contains(ssid)) {
                    seen.add(ssid);
                    XmApSearchWifiRecvInfo w = new XmApSearchWifiRecvInfo();
                    w.setSSID(ssid);
                    w.setRSSI(4);
                    list.add(w);
                }
            }
        }
        return list;
    }

    private static boolean apBind(XmBindInfo bindInfo) {
        if (bindInfo == null || bindInfo.getSsid() == null) {
            return host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no network to join");
        }
        // Sent to a camera's hotspot: only a camera still in pairing mode there hears it.
        if (bindInfo.bindIpInt != 0 && host().atHotspot(bindInfo.bindIpInt) == null) {
            return host().fail(0, SdkHost.ERR_DEVICE_OFFLINE, "no device at this address");
        }
        host().joinNetwork(bindInfo.getSsid(), bindInfo.getPassword(), bindInfo.getSsid(), bindInfo.getUserId());
        return true;
    }

    @Implementation
    protected boolean native_xmSendApBindInfo(XmBindInfo bindInfo) {
        return apBind(bindInfo);
    }

    @Implementation
    protected boolean native_xmSendIpcApBindInfo(XmBindInfo bindInfo) {
        return apBind(bindInfo);
    }

    /** Asked at a camera's hotspot gateway (or by camera id). */
    private static XmDevParamsFromAp apParams(int camId) {
        SdkHost.Camera c = host().atHotspot(camId) != null ? host().atHotspot(camId) : host().camera(camId);
        if (c == null) {
            host().fail(camId, SdkHost.ERR_NO_DEVICE, "device not found");
            return null;
        }
        XmDevParamsFromAp p = new XmDevParamsFromAp();
        p.setMac(c.uuid);
        p.setMac_id(c.uuid);
        p.setVersion(c.firmware);
        p.setAp_adding_status(c.ssid != null ? 1 : c.wrongWifiPsw ? 2 : 0);
        return p;
    }

    @Implementation
    protected XmDevParamsFromAp native_xmGetIpcMacAndDevType(int camId) {
        return apParams(camId);
    }

    @Implementation
    protected XmDevParamsFromAp native_xmGetIpcMacAndDevTypeNew(int camId) {
        return apParams(camId);
    }

    @Implementation
    protected xmDeviceSocketState native_GetIOTSocketAllState(int id) {
        SdkHost.Camera c = host().online(id);
        if (c == null) {
            return null;
        }
        xmDeviceSocketState s = new xmDeviceSocketState();
        Object open = c.getSetting("socket.open");
        s.setOpen(open != null && (Integer) open != 0);
        s.setDevice_version(c.firmware);
        return s;
    }

    @Implementation
    protected boolean native_SetIOTSocketOpenState(int id, int state) {
        return putSetting(id, "socket.open", state);
    }

    @Implementation
    protected Integer native_xmGetDevBindState(String session) {
        return host().bindState(session);
    }

    @SuppressWarnings("unchecked")
    private static List<xmIotTimeSchedule> socketSchedules(int id) {
        return getSetting(id, "socket.schedules", () -> new ArrayList<xmIotTimeSchedule>());
    }

    @Implementation
    protected List<xmIotTimeSchedule> native_GetIOTSocketTimerSchedules(int id) {
        List<xmIotTimeSchedule> list = socketSchedules(id);
        return list == null ? null : new ArrayList<>(list);
    }

    @Implementation
    protected boolean native_SetIOTSocketTimeSchedule(int id, xmIotTimeSchedule sch) {
        List<xmIotTimeSchedule> list = socketSchedules(id);
        if (list == null) {
            return false;
        }
        if (sch == null) {
            return host().fail(id, SdkHost.ERR_BAD_ARGUMENT, "no schedule");
        }
        synchronized (list) {
            list.add(sch);
        }
        return true;
    }

    /** Deletes the schedule at this position of the list the get returned. */
    @Implementation
    protected boolean native_DeleteIOTSocketTimerSchedule(int id, int data) {
        List<xmIotTimeSchedule> list = socketSchedules(id);
        if (list == null) {
            return false;
        }
        synchronized (list) {
            if (data < 0 || data >= list.size()) {
                return host().fail(id, SdkHost.ERR_BAD_ARGUMENT, "no such schedule");
            }
            list.remove(data);
        }
        return true;
    }

    @Implementation
    protected boolean native_StartIOTUpgrade(XmIotUpgrade upgrade) {
        if (upgrade == null) {
            return host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no upgrade");
        }
        return requireSession();
    }

    /** Configuration the service keeps per app id; none has been published here. */
    @Implementation
    protected String native_getAppCommonConf(String appId) {
        String conf = host().appConfigs.get(appId);
        if (conf == null) {
            host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no configuration for this app");
        }
        return conf;
    }

    @Implementation
    protected XmErrInfo native_getErrData() {
        return host().lastError();
    }

    /** The text a camera reads from the bind QR code: network, password and account. */
    @Implementation
    protected String native_getQRCodeStr(XmBindInfo bindInfo) {
        if (bindInfo == null || bindInfo.getSsid() == null) {
            host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no network");
            return null;
        }
        return "S=" + bindInfo.getSsid() + ";P=" + bindInfo.getPassword() + ";U=" + bindInfo.getUserId()
                + ";D=" + bindInfo.getDomain() + ";L=" + bindInfo.getLanguage();
    }

    /** SIM data of a 4G camera, derived from its id. */
    @Implementation
    protected Xm4GDeviceParam native_xmGet4gDeviceParams(int camId, int type) {
        SdkHost.Camera c = host().online(camId);
        if (c == null) {
            return null;
        }
        Xm4GDeviceParam p = new Xm4GDeviceParam();
        p.setImsi(c.imsi());
        p.setIccid(String.format("8986%016d", c.id));
        p.setCgsn(c.moduleSerial());
        p.setRSSI(-70);
        return p;
    }

    @Implementation
    protected void native_registeEventDistributor(XmSysEventDistributor distributor) {
        host().setDistributor(distributor);
    }

    @Implementation
    protected boolean native_Set4GMgrConnect(XmMgrBaseConnect mgrBaseConnect) {
        if (!requireSession()) {
            return false;
        }
        host().mgr4GConnected = true;
        return true;
    }

    @Implementation
    protected boolean native_Switch4GMgr(int state) {
        return requireSession();
    }

    @Implementation
    protected boolean native_SetMgrConnect(XmMgrBaseConnect mgrBaseConnect) {
        // Type 2: straight to a camera on the phone's LAN, no cloud account needed.
        if (mgrBaseConnect.getType() == 2) {
            SdkHost.Camera c = lanCamera(mgrBaseConnect.getIp());
            host().lanConnected = c == null ? 0 : c.id;
            return c != null || host().fail(mgrBaseConnect.getCameraId(), SdkHost.ERR_TIMEOUT, "no camera at " + mgrBaseConnect.getIp());
        }
        if (!requireSession()) {
            return false;
        }
        if (host().mgrUnreachable) {
            return host().fail(0, SdkHost.ERR_TIMEOUT, "manager server not reachable");
        }
        host().mgrConnected = true;
        return true;
    }

    @Implementation
    protected boolean native_SetMgrDisConnect() {
        host().mgrConnected = false;
        host().lanConnected = 0;
        host().mgr4GConnected = false;
        return true;
    }

    @Implementation
    protected int native_xmBeginSearchDevInApTCP(XmLanSearchInfo devInfo) {
        return lanSearch(devInfo);
    }

    @Implementation
    public void testFuc1(int i, int j) {
        host().fail(i, j, "test error");
    }

    @Implementation
    public XmSysDataDef.XmTestInfo testFunc(String temp, XmSysDataDef.XmTestInfo devInfo, int cnt) {
        return devInfo;
    }

    @Implementation
    protected boolean native_xmReConfigMgrIp(String mgrIp) {
        if (mgrIp == null || mgrIp.isEmpty()) {
            return host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no server address");
        }
        host().mgrIp = mgrIp;
        return true;
    }

    @Implementation
    protected int native_XmGeTSanWangTongServerIp(int camId) {
        return host().reachable(camId) == null ? 0 : ipToInt(host().mgrIp);
    }

    @Implementation
    protected XmEncryption native_ipc_getEncryption(int camId) {
        return getSetting(camId, "encryption", XmEncryption::new);
    }

    @Implementation
    protected boolean native_setDeviceOnvifPassword(int camId, String password) {
        return putSetting(camId, "onvifPassword", password);
    }

    /**
     * Downloads an alarm's picture from the camera: 1 written to alarmAddr, 0 no such alarm on
     * the camera, 2 no TF card.
     */
    @Implementation
    protected Integer native_xmDownloadAlarmPic(String alarmAddr, XmAlarm alarm, int camId) {
        if (alarm == null || alarmAddr == null) {
            host().fail(camId, SdkHost.ERR_BAD_ARGUMENT, "no alarm");
            return null;
        }
        SdkHost.Camera c = host().online(camId);
        if (c == null) {
            return null;
        }
        if (c.tfTotalMb == 0) {
            return 2;
        }
        boolean found = false;
        synchronized (host()) {
            for (XmAlarm a : c.alarms) {
                if (a.getmRecordId() == alarm.getmRecordId() && a.getmBeginTime() == alarm.getmBeginTime()) {
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            return 0;
        }
        if (!StreamFeed.writePicture(c, alarmAddr)) {
            host().fail(c.id, SdkHost.ERR_FILE, "cannot write picture");
            return null;
        }
        return 1;
    }

    /** Guide pictures live on a web server this model has none of. */
    @Implementation
    protected boolean native_downloadCloudGuideImage(String url, String dir, String fileName) {
        return host().fail(0, 404, "no such picture");
    }

    @Implementation
    protected boolean native_xmSetEncryption(int camId, XmEncryption encryption, String oldpassword, String newPassword) {
        SdkHost.Camera c = host().online(camId);
        if (c == null) {
            return false;
        }
        synchronized (host()) {
            if (!c.securityPsw.equals(oldpassword == null ? "" : oldpassword)) {
                return host().fail(camId, SdkHost.ERR_WRONG_PASSWORD, "incorrect password");
            }
            c.securityPsw = newPassword == null ? "" : newPassword;
        }
        return putSetting(camId, "encryption", encryption);
    }

    @Implementation
    protected String native_xmGetSessionId() {
        String id = host().sessionId;
        if (id == null) {
            host().fail(0, SdkHost.ERR_NOT_LOGGED_IN, "not logged in");
        }
        return id;
    }

    /** The table service this model has no credentials for. */
    @Implementation
    protected PwSysDynamoDBConfig nGetPwSysDynamoDBConfig(boolean isTest) {
        return new PwSysDynamoDBConfig();
    }

    @Implementation
    protected void nGlobalInitDynamoDBClient(String region, String accessKey, String secrectKey) {
        host().tableRegion = region;
    }

    @Implementation
    protected String native_getIPV4DNSWithHostName(String url) {
        if (url == null || url.isEmpty()) {
            host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no host name");
            return null;
        }
        return host().mgrIp;
    }

    /**
     * Callers pass the bind's tag, the camera's uuid and the address the LAN search found it at.
     * The camera there takes the tag and the account's user id the info carries (the search key
     * it then answers) and reports to the status socket once the call has returned.
     */
    @Implementation
    protected XmLanBindInfo native_xmBindLanIpc(String tag, String uuid, String ip, XmSysDataDef.XmBroadcastInfo info) {
        SdkHost.Camera c = host().cameraByUuid(uuid);
        if (c == null || c.ssid == null || !c.online || c.localIp != ipToInt(ip) || info == null) {
            host().fail(0, SdkHost.ERR_NO_DEVICE, "no such camera on the LAN");
            return null;
        }
        synchronized (host()) {
            c.joinKey = tag;
            c.joinUserId = info.userid;
        }
        SdkHost.answerAfterReturn(() -> host().reportJoined(c));
        XmLanBindInfo b = new XmLanBindInfo();
        b.setUuid(c.uuid);
        return b;
    }

    /** Callers pass the message first and the account's user id third (UDP: sent, whoever hears). */
    @Implementation
    protected boolean native_xmSendUDPMsgToIotDevice(String ip, long sequence, long sequence2, String msg) {
        if (ip == null) {
            return host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no address");
        }
        host().iotMessage(ip, sequence2);
        return true;
    }

    @Implementation
    public void native_cacheErrData(int camId, int errCode, String errStr) {
        host().fail(camId, errCode, errStr);
    }

    @Implementation
    public void native_testError() {
        host().fail(0, SdkHost.ERR_OPERATE, "test error");
    }

    @Implementation
    protected boolean native_xmSetLensRotate(int devId, int direction) {
        return putSetting(devId, "lensRotate", direction);
    }

    @Implementation
    protected boolean native_ipc_calibrate(int devId, int type) {
        return putSetting(devId, "calibrated", type);
    }

    /** The camera restarts: off line, then on line again. */
    @Implementation
    protected boolean native_ipc_reboot(int devId) {
        if (host().online(devId) == null) {
            return false;
        }
        host().setOnline(devId, false);
        host().setOnline(devId, true);
        return true;
    }

    /**
     * Formatting empties the TF card; the camera then restarts, off line for a little over the two
     * minutes the app allows it.
     */
    @Implementation
    protected boolean native_ipc_tfcardFormat(int devId) {
        SdkHost.Camera c = host().online(devId);
        if (c == null) {
            return false;
        }
        synchronized (host()) {
            if (c.tfTotalMb == 0) {
                return host().fail(devId, SdkHost.ERR_FILE, "no TF card");
            }
            c.tfRecordings.clear();
            c.recordingSince = 0;
            c.updateRecording();
        }
        host().restart(devId, SdkHost.FORMAT_RESTART_SECONDS);
        return true;
    }

    @Implementation
    protected XmDeviceNetworkConfig native_xmGetDeviceNetConfig(int devID) {
        return getSetting(devID, "netConfig", () -> wifiNetConfig(devID));
    }

    /**
     * The camera's interfaces as it joined the network: Wi-Fi with its address from DHCP in a /24
     * network (first octet in the low byte, as the app reads addresses), the wired one unplugged.
     */
    private static XmDeviceNetworkConfig wifiNetConfig(int camId) {
        XmNetworkInfo wifi = new XmNetworkInfo();
        wifi.setIp(Integer.reverseBytes(host().camera(camId).localIp));
        wifi.setMask(Integer.reverseBytes(0xffffff00));
        wifi.setDhcp_enable(1);
        XmDeviceNetworkConfig config = new XmDeviceNetworkConfig();
        config.setWifiInfo(wifi);
        config.setEthInfo(new XmNetworkInfo());
        return config;
    }

    @Implementation
    protected XmDeviceNetworkConfig native_SetDeviceNetConfig(int devID, XmDeviceNetworkConfig netConf) {
        if (!putSetting(devID, "netConfig", netConf)) {
            return null;
        }
        // The camera reports the change applied.
        netConf.setResult(true);
        return netConf;
    }

    @Implementation
    protected XmIpcIpParamRT native_SetDeviceIPParam(int devID, XmIpcIpParamRQ ipParam) {
        return putSetting(devID, "ipParam", ipParam) ? new XmIpcIpParamRT() : null;
    }

    @Implementation
    protected boolean native_xmSetRecordStorageLocation(int devID, XmRecordStorageLocation location) {
        return putSetting(devID, "storageLocation", location);
    }

    @Implementation
    protected XmRecordStorageLocation native_xmGetRecordStorageLocation(int devID) {
        return getSetting(devID, "storageLocation", XmRecordStorageLocation::new);
    }

    /** The name the camera itself keeps (shown e.g. in its AP name). */
    @Implementation
    protected boolean native_Set2IPCDevName(int devID, String name) {
        return putSetting(devID, "deviceName", name);
    }

    /**
     * One cycle of the bind broadcast: cameras in pairing mode hear it and join the network it
     * names (its key) with the password it carries.
     */
    @Implementation
    protected boolean native_xmStartCycleBroadcast(XmSysDataDef.XmBroadcastInfo info) {
        if (info == null) {
            return host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no broadcast info");
        }
        host().broadcasting = true;
        if (host().broadcastPaused) {
            return false;
        }
        String network = info.ssidBytes == null ? null : keyOf(info.ssidBytes);
        host().joinNetwork(network, info.password, network, info.userid);
        return true;
    }

    @Implementation
    protected XmVolume native_ipc_getVolumeWithExtra(int camId) {
        return native_xmGetVolume(camId);
    }

    @Implementation
    protected boolean native_xmCheckConnectIPCServer(int serverHandler, int channel) {
        if (host().atHotspot(serverHandler) != null) {
            return true;
        }
        SdkHost.Camera c = host().reachable(serverHandler);
        return c != null && (c.online || host().fail(serverHandler, SdkHost.ERR_DEVICE_OFFLINE, "device offline"));
    }

    @Implementation
    protected List<XmTFCard> native_xmGetTFCardInfo(int camId) {
        SdkHost.Camera c = host().online(camId);
        if (c == null) {
            return null;
        }
        List<XmTFCard> cards = new ArrayList<>();
        synchronized (host()) {
            if (c.tfTotalMb > 0) {
                // One video partition (number 0) in normal state (0).
                XmTFCard card = new XmTFCard();
                card.setPartNum(0);
                card.setStatus(0);
                card.setTotalSpace(c.tfTotalMb);
                card.setRemainSpace(Math.max(0, c.tfTotalMb - c.tfUsedMb()));
                cards.add(card);
            }
        }
        return cards;
    }

    @Implementation
    protected XmRtspSetting native_GetDeviceOnvifState(int devId) {
        return getSetting(devId, "rtsp", XmRtspSetting::new);
    }

    @Implementation
    protected boolean native_SetDeviceOnvifState(int devId, XmRtspSetting rtspSetting) {
        return putSetting(devId, "rtsp", rtspSetting);
    }

    @Implementation
    protected boolean native_xmSetTrackState(int devId, XmTrackState state) {
        return putSetting(devId, "track", state);
    }

    @Implementation
    protected XmTrackState native_xmGetTrackState(int devId) {
        return getSetting(devId, "track", XmTrackState::new);
    }

    @Implementation
    protected boolean native_xmSetPtzGuard(int devId, XmSetIpcGurad setIpcGurad) {
        return putSetting(devId, "guard", setIpcGurad);
    }

    @Implementation
    protected XmIpcGuardInfo native_xmGetPtzGuardInfo(int devId) {
        return getSetting(devId, "guardInfo", XmIpcGuardInfo::new);
    }

    @Implementation
    protected XmDeviceLowPowerState native_xmLowPowerState(int devId) {
        SdkHost.Camera c = host().reachable(devId);
        if (c == null) {
            return null;
        }
        XmDeviceLowPowerState s = new XmDeviceLowPowerState();
        Object deep = c.getSetting("deepSleep");
        s.setPsMode(!c.online ? 2 : Boolean.TRUE.equals(deep) ? 1 : 0);
        return s;
    }

    @Implementation
    protected XmDeviceLowPowerState native_xmLowPowerWakeUp(int devId) {
        SdkHost.Camera c = host().reachable(devId);
        if (c == null) {
            return null;
        }
        c.put("deepSleep", false);
        host().setOnline(devId, true);
        return native_xmLowPowerState(devId);
    }

    @Implementation
    protected XmBaseStationLowPowerState native_xmGetLowpowerReadonlyState(int devId) {
        return host().reachable(devId) == null ? null : new XmBaseStationLowPowerState();
    }

    @Implementation
    protected boolean native_xmSetLowPowerDeepSleep(int devId, boolean deepSleep) {
        return putSetting(devId, "deepSleep", deepSleep);
    }

    /** Access to the camera's cloud folder, valid for an hour. */
    @Implementation
    protected XmCloudCredentialInfo native_xmGetCloudCredentialInfo(int devId, int powerType) {
        SdkHost.Camera c = host().reachable(devId);
        if (c == null) {
            return null;
        }
        if (!c.cloudEnabled) {
            host().fail(devId, SdkHost.ERR_NO_PERMISSION, "cloud storage not enabled");
            return null;
        }
        XmCloudCredentialInfo info = new XmCloudCredentialInfo();
        info.setDevice_id(c.id);
        info.setHost(host().mgrIp);
        info.setFileBucketName("cam-" + c.id);
        info.setFileName(cloudFolder(c));
        info.setAccess_key_id(host().sessionId);
        info.setSession_token(host().sessionId);
        info.setCredential_lose_time(now() + 3600);
        List<SdkHost.Recording> recs = host().recordings(c, true, 0, Integer.MAX_VALUE);
        if (!recs.isEmpty()) {
            info.setEffective_video_start_time(recs.get(0).start);
            info.setEffective_video_end_time(recs.get(recs.size() - 1).end);
        }
        return info;
    }

    @Implementation
    protected XmBaseStationBindResult native_xmStartBindBaseStationDevice(XmBaseStationBindInfo bindInfo) {
        host().fail(0, SdkHost.ERR_NO_DEVICE, "no base station");
        return null;
    }

    @Implementation
    protected XmBaseStationBindResult native_xmStartBindBaseStationDeviceNew(XmBaseStationSubDeviceBindInfo bindInfo) {
        host().fail(0, SdkHost.ERR_NO_DEVICE, "no base station");
        return null;
    }

    @Implementation
    protected boolean native_xmSetBaseStationState(int camId, XmBaseStationControl control) {
        return putSetting(camId, "baseStation", control);
    }

    @Implementation
    protected boolean native_xmReleaseBaseStationChannal(XmBaseStationReleaseChannelReq req) {
        return host().fail(0, SdkHost.ERR_NO_DEVICE, "no base station");
    }

    /** The key a 4G camera's stream is protected with, derived from the session and camera. */
    @Implementation
    protected String native_xmGet4gCameraScretKey(String session) {
        SdkHost.Camera c = host().cameraByUuid(session);
        if (c == null || host().sessionId == null) {
            host().fail(0, SdkHost.ERR_NO_DEVICE, "device not found");
            return null;
        }
        return host().secretKey4g(c);
    }

    /**
     * Reads cloud index files (as downloaded; a folder means every file in it) and lists the
     * recordings from startTime to the end: an end time when above startTime, else a duration.
     */
    @Implementation
    protected List<XmCloudInfo> native_xmParseCloudInfo(String cloudPath, long startTime, long endOrDuration) {
        return parseCloudIndex(cloudPath, startTime, endOrDuration);
    }

    static List<XmCloudInfo> parseCloudIndex(String cloudPath, long startTime, long endOrDuration) {
        File path = cloudPath == null ? null : new File(cloudPath);
        if (path == null || !path.exists()) {
            host().fail(0, SdkHost.ERR_FILE, "no index file");
            return null;
        }
        long end = endOrDuration > startTime ? endOrDuration : endOrDuration > 0 ? startTime + endOrDuration : Long.MAX_VALUE;
        File[] files = path.isDirectory() ? path.listFiles() : new File[]{path};
        List<XmCloudInfo> list = new ArrayList<>();
        for (File f : files == null ? new File[0] : files) {
            if (!f.isFile()) {
                continue;
            }
            try {
                for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                    String[] p = line.trim().split(" ");
                    if (p.length != 3) {
                        continue;
                    }
                    int start = Integer.parseInt(p[0]);
                    int stop = Integer.parseInt(p[1]);
                    if (stop <= startTime || start >= end) {
                        continue;
                    }
                    XmCloudInfo info = new XmCloudInfo();
                    info.setBegintime(start);
                    info.setEndtime(stop);
                    info.setAlarmType(Integer.parseInt(p[2]));
                    info.setCloudFilePath(f.getParent() + File.separator + p[2] + "_"
                            + segmentTime().format(new java.util.Date(start * 1000L)) + ".h264");
                    list.add(info);
                }
            } catch (IOException | NumberFormatException e) {
                // not an index file
            }
        }
        return list;
    }

    @Implementation
    protected boolean native_xmSetCamZoom(int devId, int zoom) {
        return putSetting(devId, "zoom", zoom);
    }

    @Implementation
    protected boolean native_xmSendIpcApBindInfoNew(XmBindInfo bindInfo) {
        return apBind(bindInfo);
    }

    private static XmCloudeOrderInfo order(int devid) {
        SdkHost.Camera c = host().reachable(devid);
        if (c == null) {
            return null;
        }
        XmCloudeOrderInfo o = new XmCloudeOrderInfo();
        o.setDevice_id(c.id);
        o.setUser_id(c.ownerId);
        o.setCloud_enable_state(c.cloudEnabled ? 1 : 0);
        Object since = c.getSetting("cloud.since");
        if (since != null) {
            o.setOrder_start_time((Integer) since);
            o.setOrder_end_time((Integer) since + CLOUD_PLAN_SECONDS);
        }
        Object provider = c.getSetting("cloud.provider");
        if (provider != null) {
            o.setCloud_provider_id((Integer) provider);
            o.setOrder_start_time((Integer) c.getSetting("cloud.start"));
            o.setOrder_end_time((Integer) c.getSetting("cloud.end"));
            // The plan: its provider and its length in days.
            o.setConfig(provider + "|" + (o.getOrder_end_time() - o.getOrder_start_time()) / (24 * 3600));
        }
        return o;
    }

    @Implementation
    protected XmCloudeOrderInfo native_xmGetCloudOrderInfo(int devid) {
        return order(devid);
    }

    @Implementation
    protected XmCloudeOrderInfo native_xmMakeSeverPublishOrderToIPC(int devid) {
        return host().online(devid) == null ? null : order(devid);
    }

    @Implementation
    protected XmCloudeOrderInfo native_xmRemindCloudOrderToServer(int devid) {
        return order(devid);
    }

    @Implementation
    protected boolean native_xmSetInstallState(int devId, int state) {
        return putSetting(devId, "installState", state);
    }

    @Implementation
    protected Integer native_xmGetInstallState(int devId) {
        return getSetting(devId, "installState", () -> 0);
    }

    // ---- IoT devices (lamps, sockets): the same devices, through the IoT service --------------

    @Implementation
    protected boolean native_xmIotInit(String session) {
        host().iotInited = true;
        return true;
    }

    @Implementation
    protected XmIotBindState native_xmIotGetBindState(String session) {
        Integer state = host().bindState(session);
        if (state == null) {
            return null;
        }
        XmIotBindState s = new XmIotBindState();
        s.setBindState(state);
        return s;
    }

    @Implementation
    protected XmIotDevice native_xmIotBindDevice(String session, String deviceName) {
        XmDevice d = host().bind(session);
        if (d == null) {
            return null;
        }
        if (deviceName != null && !deviceName.isEmpty()) {
            host().rename(d.getmCameraId(), deviceName);
        }
        host().camera(d.getmCameraId()).put("iot", true);
        return new XmIotDevice();
    }

    @Implementation
    protected String native_xmIotGetUuidByKey(String key) {
        return uuidByKey(key);
    }

    @Implementation
    protected int native_xmIotGetCameraId(String camId) {
        Integer id = native_xmGetCameraId(camId);
        return id == null ? 0 : id;
    }

    @Implementation
    protected boolean native_xmIotGetCameraInfo(String camId) {
        SdkHost.Camera c = host().cameraByUuid(camId);
        return c != null && host().reachable(c.id) != null;
    }

    @Implementation
    protected boolean native_xmIotModifyDeviceName(int camId, String CameraName) {
        return native_xmModifyDevName(camId, CameraName);
    }

    private static List<XmDevice> iotDevices() {
        List<XmDevice> all = deviceList();
        if (all == null) {
            return null;
        }
        List<XmDevice> iot = new ArrayList<>();
        for (XmDevice d : all) {
            if (Boolean.TRUE.equals(host().camera(d.getmCameraId()).getSetting("iot"))) {
                d.setIotDevice(true);
                iot.add(d);
            }
        }
        return iot;
    }

    @Implementation
    protected List<XmDevice> native_xmIotGetCameraList() {
        return iotDevices();
    }

    @Implementation
    protected List<XmDevice> native_xmIotGetCameraListABS(String status) {
        return iotDevices();
    }

    @Implementation
    protected List<XmDeviceBriefInfo> native_xmIotGetBriefCameraList(String session) {
        List<XmDevice> iot = iotDevices();
        if (iot == null) {
            return null;
        }
        List<XmDeviceBriefInfo> list = new ArrayList<>();
        for (XmDevice d : iot) {
            XmDeviceBriefInfo b = new XmDeviceBriefInfo();
            b.setmCameraId(d.getmCameraId());
            b.setOwnerType(d.getmOwnerType());
            list.add(b);
        }
        return list;
    }

    @Implementation
    protected boolean native_xmIotDeleteDevice(String camId) {
        SdkHost.Camera c = host().cameraByUuid(camId);
        if (c == null) {
            return host().fail(0, SdkHost.ERR_NO_DEVICE, "device not found");
        }
        return host().delete(c.id);
    }

    @Implementation
    protected boolean native_xmIotGetOnlineState(int camId) {
        return native_xmGetOnlineState(camId);
    }

    @Implementation
    protected XmAccount native_xmIotLogin(XmSysDataDef.XmLoginInfo loginInfo) {
        if (loginInfo == null) {
            host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no login info");
            return null;
        }
        SdkHost.Account a = host().login(loginInfo.username, loginInfo.psw);
        return a == null ? null : toAccount(a, loginInfo.psw, loginInfo.mTokenType);
    }

    @Implementation
    protected boolean native_xmIotLogout(int userId) {
        SdkHost.Account a = host().session;
        if (a == null || a.userId != userId) {
            return host().fail(0, SdkHost.ERR_NOT_LOGGED_IN, "not logged in");
        }
        return true;
    }

    /** Value1 is the camera's LAN address. */
    @Implementation
    public XmFwParams native_xmGetFwParams(int devId) {
        SdkHost.Camera c = host().online(devId);
        if (c == null) {
            return null;
        }
        XmFwParams p = new XmFwParams();
        p.setValue1(c.localIp);
        return p;
    }

    /** The stored control state of an IoT device, created from the device's defaults. */
    private static XmIotControlModel iotState(XmIotControlModel model) {
        if (model == null) {
            host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no device");
            return null;
        }
        return getSetting(model.getCameraId(), "iot.control", () -> {
            XmIotControlModel m = new XmIotControlModel();
            m.setCameraId(model.getCameraId());
            m.setDefault();
            return m;
        });
    }

    private static XmIotControlModel iotGet(XmIotControlModel model) {
        XmIotControlModel stored = iotState(model);
        if (stored == null) {
            return null;
        }
        XmIotControlModel copy = new XmIotControlModel();
        copy.setCameraId(stored.getCameraId());
        copy.setMode(stored.getMode());
        copy.setOpenState(stored.getOpenState());
        copy.mergeData(stored);
        return copy;
    }

    private interface IotUpdate {
        void apply(XmIotControlModel stored, XmIotControlModel in);
    }

    private static boolean iotSet(XmIotControlModel model, IotUpdate update) {
        XmIotControlModel stored = iotState(model);
        if (stored == null) {
            return false;
        }
        synchronized (stored) {
            update.apply(stored, model);
        }
        return true;
    }

    @Implementation
    protected boolean native_xmIotSetColorRun(XmIotControlModel model) {
        return iotSet(model, (s, in) -> {
            s.setMode(in.getMode());
            if (in.getMuiltColors() != null) {
                s.setMuiltColors(in.getMuiltColors());
            }
        });
    }

    @Implementation
    protected XmIotControlModel native_xmIotGetColorRun(XmIotControlModel model) {
        return iotGet(model);
    }

    @Implementation
    protected XmIotControlModel native_xmIotGetColorTemperatureInKelvin(XmIotControlModel model) {
        return iotGet(model);
    }

    @Implementation
    protected boolean native_xmIotSetColorTemperatureInKelvin(XmIotControlModel model) {
        return iotSet(model, (s, in) -> s.setColorTempKelvin(in.getColorTempKelvin()));
    }

    @Implementation
    protected XmIotControlModel native_xmIotGetDeviceColor(XmIotControlModel model) {
        return iotGet(model);
    }

    @Implementation
    protected boolean native_xmIotSetDeviceColor(XmIotControlModel model) {
        return iotSet(model, (s, in) -> {
            s.setMode(in.getMode());
            if (in.getSingleHsvColor() != null) {
                s.setSingleHsvColor(in.getSingleHsvColor());
            }
        });
    }

    @Implementation
    protected boolean native_xmIotSetColorTemperatureBrightness(XmIotControlModel model) {
        return iotSet(model, (s, in) -> s.setTempBrightness(in.getTempBrightness()));
    }

    @Implementation
    protected XmIotControlModel native_xmIotGetOpenState(XmIotControlModel model) {
        return iotGet(model);
    }

    @Implementation
    protected boolean native_xmIotSetOpenState(XmIotControlModel model) {
        return iotSet(model, (s, in) -> s.setOpenState(in.getOpenState()));
    }

    @Implementation
    protected boolean native_xmIotSetSocketState(XmIotControlModel model) {
        return iotSet(model, (s, in) -> s.setOpenState(in.getOpenState()));
    }

    @Implementation
    protected XmIotControlModel native_xmIotGetSocketState(XmIotControlModel model) {
        return iotGet(model);
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, XmIotTimerSchedule> iotSchedules(int camId) {
        return getSetting(camId, "iot.schedules", () -> new HashMap<Integer, XmIotTimerSchedule>());
    }

    /** Stores the schedule under its id (the phone picks a free one of 0..7 for a new one). */
    @Implementation
    protected boolean native_xmIotSetTimeSchedule(XmIotTimerSchedule xmIotTimerSchedule) {
        if (xmIotTimerSchedule == null) {
            return host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no schedule");
        }
        Map<Integer, XmIotTimerSchedule> map = iotSchedules(xmIotTimerSchedule.cameraId);
        if (map == null) {
            return false;
        }
        synchronized (map) {
            map.put(xmIotTimerSchedule.scheduleId, xmIotTimerSchedule);
        }
        return true;
    }

    @Implementation
    protected XmIotTimerScheduleList native_xmIotGetTimeSchedule(XmIotTimerSchedule xmIotTimerSchedule) {
        if (xmIotTimerSchedule == null) {
            host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no device");
            return null;
        }
        Map<Integer, XmIotTimerSchedule> map = iotSchedules(xmIotTimerSchedule.cameraId);
        if (map == null) {
            return null;
        }
        XmIotTimerScheduleList list = new XmIotTimerScheduleList();
        synchronized (map) {
            list.schedules = map.values().toArray(new XmIotTimerSchedule[0]);
        }
        list.ret = 0;
        return list;
    }

    @Implementation
    protected boolean native_xmIotDeleteTimeSchedule(XmIotTimerSchedule xmIotTimerSchedule) {
        if (xmIotTimerSchedule == null) {
            return host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no schedule");
        }
        Map<Integer, XmIotTimerSchedule> map = iotSchedules(xmIotTimerSchedule.cameraId);
        if (map == null) {
            return false;
        }
        synchronized (map) {
            return map.remove(xmIotTimerSchedule.scheduleId) != null
                    || host().fail(xmIotTimerSchedule.cameraId, SdkHost.ERR_BAD_ARGUMENT, "no such schedule");
        }
    }

    @Implementation
    protected boolean native_xmIotSetWakeupSchedule(XmIotWakeupSchedule xmIotTimerSchedule) {
        if (xmIotTimerSchedule == null) {
            return host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no schedule");
        }
        return putSetting(xmIotTimerSchedule.cameraId, "iot.wakeup", xmIotTimerSchedule);
    }

    @Implementation
    protected XmIotWakeupSchedule native_xmIotGetWakeupSchedule(XmIotWakeupSchedule xmIotTimerSchedule) {
        if (xmIotTimerSchedule == null) {
            host().fail(0, SdkHost.ERR_BAD_ARGUMENT, "no device");
            return null;
        }
        int camId = xmIotTimerSchedule.cameraId;
        return getSetting(camId, "iot.wakeup", () -> {
            XmIotWakeupSchedule s = new XmIotWakeupSchedule();
            s.cameraId = camId;
            return s;
        });
    }

    @Implementation
    protected boolean native_xmIotMgrSignIn() {
        return requireSession();
    }

    @Implementation
    protected boolean native_xmIotMgrSignOut() {
        return true;
    }

    @Implementation
    protected boolean native_xmIotResetNetMgrIp(String ip) {
        return native_xmReConfigMgrIp(ip);
    }

    @Implementation
    protected XmIotControlModel native_xmIotGetAllConfig(XmIotControlModel xmIotControlModel) {
        return iotGet(xmIotControlModel);
    }
}
