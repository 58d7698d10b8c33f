/*
 * Stand-in for the hosts the SDK's native library (pwnativenetsdk) talks to: the cloud account
 * service and the cameras. One small in-memory model that the shadows in this package answer
 * from, so that results follow from the inputs (accounts registered, devices bound, settings
 * set). Tests may read it, e.g. the verification code the service sent out.
 */
package com.nordaren.stub;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInvite;
import com.nordaren.core.model.XmInviteUpgradeAck;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.model.XmSysDataDef;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The cloud service with its accounts and the cameras that can be bound to them.
 */
public final class SdkHost {

    /** Error codes the app compares against. */
    public static final int ERR_ACCOUNT_NOT_EXIST = 102;
    public static final int ERR_WRONG_PASSWORD = 104;
    public static final int ERR_SHARE_TO_SELF = 416;
    public static final int ERR_SHARE_LIMIT = 417;
    public static final int ERR_OPERATE = 418;
    public static final int ERR_GET_VERIFY_CODE = 800;
    public static final int ERR_VERIFY_CODE_NOT_EXIST = 801;
    public static final int ERR_VERIFY_CODE_WRONG = 802;
    public static final int ERR_DEVICE_OFFLINE = 12005;
    public static final int ERR_TIMEOUT = 15000;
    /** Error codes of this model that no caller compares. */
    public static final int ERR_ACCOUNT_EXISTS = 103;
    public static final int ERR_NOT_INITED = 1;
    public static final int ERR_NOT_LOGGED_IN = 2;
    public static final int ERR_NO_DEVICE = 3;
    public static final int ERR_NO_PERMISSION = 4;
    public static final int ERR_BOUND_BY_OTHER = 6;
    public static final int ERR_BAD_ARGUMENT = 7;
    public static final int ERR_DEVICE_BUSY = 8;
    public static final int ERR_FILE = 9;
    public static final int ERR_NO_USER = ERR_ACCOUNT_NOT_EXIST;
    /** Provider id of the cloud storage a bought plan records to. */
    public static final int CLOUD_PROVIDER = 1;

    /** Event ids of XmSysEventDistributor that the native side posts. */
    static final int EV_ONLINE = 1002;
    static final int EV_OFFLINE = 1003;
    static final int EV_MGR_DISCONNECT = 1001;
    static final int EV_MGR_TIMEOUT = 1022;
    static final int EV_ALARM = 1004;
    static final int EV_INVITE = 1008;
    static final int EV_UPGRADE_ACK = 1009;
    static final int EV_PLAYBACK_COMPLETE = 1011;
    static final int EV_RENAME = 20013;
    static final int EV_DELETE = 20014;
    static final int EV_ADD = 20015;
    static final int EV_INITED = 20016;
    static final int EV_LOGIN = 20017;
    static final int EV_LOGOUT = 20018;
    static final int EV_PSW_MODIFIED = 20019;
    static final int EV_REGISTERED = 20020;

    /** Seconds a camera takes to restart after formatting its TF card. */
    static final int FORMAT_RESTART_SECONDS = 125;
    /** Length of one segment of a camera's continuous recording. */
    static final int SEGMENT_SECONDS = 600;
    /** How many users one camera may be shared with. */
    static final int SHARE_LIMIT = 10;

    private static SdkHost instance = new SdkHost();

    /** A cloud account. */
    public static final class Account {
        public final String name;
        /** The one form the service keeps: the password's digest, as the app sends it (AppKeys.hash). */
        String password;
        public final int userId;
        String pushToken;

        Account(String name, String password, int userId) {
            this.name = name;
            this.password = password;
            this.userId = userId;
        }

        public String getPassword() {
            return password;
        }

        public String getPushToken() {
            return pushToken;
        }
    }

    /** A recording on a camera's TF card or in its cloud storage, in seconds since 1970. */
    public static final class Recording {
        public final int start;
        public final int end;
        public final int alarmType;

        Recording(int start, int end, int alarmType) {
            this.start = start;
            this.end = end;
            this.alarmType = alarmType;
        }
    }

    /** A camera: identity, owner, network state and the settings it keeps. */
    public static final class Camera {
        public final int id;
        public final String uuid;
        public final String devPara;
        String name;
        /** User id of the owner, 0 while unbound. */
        int ownerId;
        /** Shared users: user id to the rights string given when sharing. */
        final Map<Integer, String> shares = new LinkedHashMap<>();
        boolean online;
        /** The network the camera joined (set by a bind broadcast / AP bind). */
        String ssid;
        /** A 4G camera with its SIM card in: online over the mobile network, on no LAN. */
        boolean sim;
        /** The key and the account's user id the bind that made it join carried. */
        String joinKey;
        long joinUserId;
        /** How many joins the cameras here had made when it last joined a network. */
        int joinedAfter;
        /** The last network given in AP mode had another password than the router's (ap_adding_status 2). */
        boolean wrongWifiPsw;
        /** The message the IoT Wi-Fi configuration that made it join told it to answer. */
        String iotBindMsg;
        int localIp;
        String mac;
        String firmware = "V1.0.0";
        /** Password protecting the stream (playback/realplay security), empty when not set. */
        String securityPsw = "";
        boolean cloudEnabled;
        /** Settings by name: what a set stored is what the next get returns. */
        final Map<String, Object> settings = new HashMap<>();
        /** Clips on the TF card, besides the continuous recording still running. */
        final List<Recording> tfRecordings = new ArrayList<>();
        /** Start of the continuous recording on the TF card (seconds), 0 while none runs. */
        long recordingSince;
        final List<Recording> cloudRecordings = new ArrayList<>();
        final List<XmAlarm> alarms = new ArrayList<>();
        int tfTotalMb = 0;

        Camera(int id, String uuid, String devPara) {
            this.id = id;
            this.uuid = uuid;
            this.devPara = devPara;
            this.name = uuid;
            this.mac = String.format(Locale.US, "02:00:00:00:%02x:%02x", (id >> 8) & 0xff, id & 0xff);
        }

        public String getName() {
            return name;
        }

        public boolean isOnline() {
            return online;
        }

        public int getOwnerId() {
            return ownerId;
        }

        /** The IMSI of the SIM card in a 4G camera, derived from its id. */
        public String imsi() {
            return String.format(Locale.US, "4600%011d", id);
        }

        /** The serial (CGSN) of a 4G camera's mobile module, derived from its id. */
        public String moduleSerial() {
            return String.format(Locale.US, "86%013d", id);
        }

        /** In pairing mode: not bound and on no network yet, so its own hotspot is up. */
        boolean pairing() {
            return ownerId == 0 && ssid == null && !sim;
        }

        /** The firmware the camera runs, as its Wi-Fi info reports it (e.g. "V6.0.12"). */
        public void setFirmware(String version) {
            firmware = version;
        }

        public Object getSetting(String key) {
            synchronized (settings) {
                return settings.get(key);
            }
        }

        void put(String key, Object value) {
            synchronized (settings) {
                settings.put(key, value);
            }
        }

        /** TF card in use (MB), one MB per recorded minute. */
        int tfUsedMb() {
            int used = 0;
            for (Recording r : tfAll()) {
                used += Math.max(1, (r.end - r.start) / 60);
            }
            return used;
        }

        /**
         * The clips and, while the camera records with a TF card in, the continuous recording in
         * segments of ten minutes up to now.
         */
        List<Recording> tfAll() {
            List<Recording> all = new ArrayList<>(tfRecordings);
            long now = System.currentTimeMillis() / 1000;
            for (long t = recordingSince; recordingSince > 0 && t < now; t += SEGMENT_SECONDS) {
                all.add(new Recording((int) t, (int) Math.min(t + SEGMENT_SECONDS, now), 0));
            }
            return all;
        }

        /**
         * The camera records continuously while it is online with a TF card in; when it stops,
         * the recording stays on the card.
         */
        void updateRecording() {
            long now = System.currentTimeMillis() / 1000;
            boolean records = online && tfTotalMb > 0;
            if (records && recordingSince == 0) {
                recordingSince = now;
            } else if (!records && recordingSince != 0) {
                List<Recording> all = tfAll();
                List<Recording> running = new ArrayList<>(all.subList(tfRecordings.size(), all.size()));
                tfRecordings.addAll(running);
                recordingSince = 0;
            }
        }
    }

    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, String> issuedCodes = new HashMap<>();
    final Map<Integer, Camera> cameras = new LinkedHashMap<>();
    /** Wi-Fi routers by ssid with their password. */
    final Map<String, String> routerPasswords = new HashMap<>();
    final Random random = new Random();
    private int nextUserId = 10001;
    private int nextCameraId = 1;
    private int nextAlarmId = 1;
    /** How many times cameras here joined a network. */
    private int joins;

    volatile boolean inited;
    volatile String mgrIp;
    volatile Account session;
    volatile String sessionId;
    private volatile XmErrInfo lastErr = new XmErrInfo(0, 0, "");
    private volatile XmSysEventDistributor distributor;
    volatile XmSysDataDef.XmPlayStreamCallback streamCallback;
    volatile XmSysDataDef.XmIPCStatusCallback ipcStatusCallback;
    /** When the signed-in account's device list last changed (seconds since 1970). */
    volatile long devicesChangedAt;
    volatile boolean mgrConnected;
    /** The manager server cannot be reached (connecting to it fails). */
    volatile boolean mgrUnreachable;
    volatile boolean mgr4GConnected;
    volatile boolean iotInited;
    volatile boolean broadcasting;
    volatile boolean broadcastPaused;
    volatile boolean lanSearching;
    /** Camera the phone's LAN connection (manager connection of type 2) reaches, 0: none. */
    volatile int lanConnected;
    /** Camera the phone is talking to (0: none) and how many bytes of voice it sent. */
    volatile int talkingCamera;
    volatile long talkBytes;
    volatile Object panoExs;
    volatile Object surface;
    volatile String tableRegion;
    /** Files in cloud storage by bucket/key. */
    final Map<String, byte[]> cloudObjects = new HashMap<>();
    /** Configuration the service publishes per app id. */
    final Map<String, String> appConfigs = new HashMap<>();
    /** The play controllers the library hands out, one of each kind. */
    final Map<Class<?>, Object> controllers = new HashMap<>();

    private SdkHost() {
    }

    public static synchronized SdkHost get() {
        return instance;
    }

    /**
     * A fresh server with no accounts and no cameras. What the phone's library holds (event
     * distributor, stream callback, init, play controllers) stays.
     */
    public static synchronized void reset() {
        SdkHost old = instance;
        instance = new SdkHost();
        instance.distributor = old.distributor;
        instance.streamCallback = old.streamCallback;
        instance.ipcStatusCallback = old.ipcStatusCallback;
        instance.inited = old.inited;
        instance.mgrIp = old.mgrIp;
        instance.controllers.putAll(old.controllers);
        // Ids go on from the old server's, so none the phone has stored is handed out again.
        instance.nextUserId = old.nextUserId;
        instance.nextCameraId = old.nextCameraId;
    }

    // ---- errors ------------------------------------------------------------------------------

    /** Records the error native_getErrData returns next; returns false for the caller's return. */
    boolean fail(long errId, long errCode, String describe) {
        lastErr = new XmErrInfo(errId, errCode, describe);
        return false;
    }

    XmErrInfo lastError() {
        XmErrInfo e = lastErr;
        return new XmErrInfo(e.errId, e.errCode, e.discribe);
    }

    // ---- events ------------------------------------------------------------------------------

    void setDistributor(XmSysEventDistributor distributor) {
        this.distributor = distributor;
    }

    /**
     * Delivers an event the way the native library does: into the distributor's receive method,
     * synchronously on the calling thread.
     */
    void post(int eventId, Object data) {
        XmSysEventDistributor d = distributor;
        if (d == null) {
            return;
        }
        XmSysEventDistributor.EventInfo info = new XmSysEventDistributor.EventInfo();
        info.eventId = eventId;
        info.eventData = data;
        try {
            Method m = XmSysEventDistributor.class.getDeclaredMethod("onEventRecieve", XmSysEventDistributor.EventInfo.class);
            m.setAccessible(true);
            m.invoke(d, info);
        } catch (ReflectiveOperationException e) {
            d.postEvent(info);
        }
    }

    /**
     * Runs what a camera or the service sends back over the network once the call that asked for
     * it has returned: when the calling thread has left the stand-in and waits (or has ended), as
     * the phone waits for an answer that has to travel to it. A busy machine can't deliver it
     * before the caller is ready for it.
     */
    static void answerAfterReturn(Runnable answer) {
        Thread caller = Thread.currentThread();
        new Thread(() -> {
            try {
                while (inStandIn(caller)) {
                    Thread.sleep(1);
                }
                while (caller.getState() == Thread.State.RUNNABLE) {
                    Thread.sleep(1);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            answer.run();
        }, "stub-answer").start();
    }

    private static boolean inStandIn(Thread caller) {
        for (StackTraceElement frame : caller.getStackTrace()) {
            if (frame.getClassName().startsWith("com.nordaren.stub.")) {
                return true;
            }
        }
        return false;
    }

    /** True when the event concerns the signed-in account (its own or a shared camera). */
    private boolean visibleToSession(Camera cam) {
        Account s = session;
        return s != null && (cam.ownerId == s.userId || cam.shares.containsKey(s.userId));
    }

    // ---- accounts ----------------------------------------------------------------------------

    public synchronized Account account(String name) {
        return accounts.get(name);
    }

    /** The verification code the service last sent to this login name, or null. */
    public synchronized String issuedCode(String loginName) {
        return issuedCodes.get(loginName);
    }

    synchronized String issueCode(String loginName) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        issuedCodes.put(loginName, code);
        return code;
    }

    /** 0 correct, 1 no code sent to this name, 2 wrong code. */
    synchronized int checkCode(String loginName, String code) {
        String issued = issuedCodes.get(loginName);
        if (issued == null) {
            return 1;
        }
        return issued.equals(code) ? 0 : 2;
    }

    /** Registers with the password's digest (the user-name registration sends only that). */
    synchronized boolean register(String name, String code, String passwordDigest) {
        if (name == null || name.isEmpty() || passwordDigest == null || passwordDigest.isEmpty()) {
            return fail(0, ERR_BAD_ARGUMENT, "empty account or password");
        }
        if (accounts.containsKey(name)) {
            return fail(0, ERR_ACCOUNT_EXISTS, "account already registered");
        }
        int check = checkCode(name, code);
        if (check == 1) {
            return fail(0, ERR_VERIFY_CODE_NOT_EXIST, "verification code not sent");
        }
        if (check == 2) {
            return fail(0, ERR_VERIFY_CODE_WRONG, "verification code wrong");
        }
        issuedCodes.remove(name);
        accounts.put(name, new Account(name, passwordDigest, nextUserId++));
        return true;
    }

    /** An account made elsewhere (another phone): registered with a code the service sends itself. */
    public synchronized Account createAccount(String name, String password) {
        register(name, issueCode(name), md5(password));
        return accounts.get(name);
    }

    /** Signs in; null and the error set on an unknown account or a wrong password. */
    synchronized Account login(String name, String password) {
        if (!inited) {
            fail(0, ERR_NOT_INITED, "not inited");
            return null;
        }
        Account a = accounts.get(name);
        if (a == null) {
            fail(0, ERR_ACCOUNT_NOT_EXIST, "account not exist");
            return null;
        }
        if (password == null || !md5(password).equals(a.password)) {
            fail(0, ERR_WRONG_PASSWORD, "incorrect password");
            return null;
        }
        session = a;
        sessionId = Integer.toHexString(a.userId) + "-" + Long.toHexString(random.nextLong());
        return a;
    }

    synchronized boolean resetByCode(String name, String code, String password) {
        Account a = accounts.get(name);
        if (a == null) {
            return fail(0, ERR_ACCOUNT_NOT_EXIST, "account not exist");
        }
        int check = checkCode(name, code);
        if (check != 0) {
            return fail(0, check == 1 ? ERR_VERIFY_CODE_NOT_EXIST : ERR_VERIFY_CODE_WRONG, "verification code");
        }
        issuedCodes.remove(name);
        a.password = md5(password);
        return true;
    }

    synchronized boolean resetByPassword(String name, String oldPsw, String newPsw) {
        Account a = accounts.get(name);
        if (a == null) {
            return fail(0, ERR_ACCOUNT_NOT_EXIST, "account not exist");
        }
        if (oldPsw == null || !md5(oldPsw).equals(a.password)) {
            return fail(0, ERR_WRONG_PASSWORD, "incorrect password");
        }
        a.password = md5(newPsw);
        return true;
    }

    /** Removes an account with its bindings and shares; a phone signed in to it can still sign out. */
    synchronized boolean deleteAccount(String name) {
        Account a = accounts.remove(name);
        if (a == null) {
            return fail(0, ERR_ACCOUNT_NOT_EXIST, "account not exist");
        }
        for (Camera c : cameras.values()) {
            c.shares.remove(a.userId);
            if (c.ownerId == a.userId) {
                c.ownerId = 0;
                c.shares.clear();
            }
        }
        return true;
    }

    synchronized Account accountById(int userId) {
        for (Account a : accounts.values()) {
            if (a.userId == userId) {
                return a;
            }
        }
        return null;
    }

    // ---- cameras -----------------------------------------------------------------------------

    /**
     * A camera switched on in pairing mode: known to the cloud by its uuid, not yet on a network
     * and not bound. devPara is the parameter string the device list reports for it.
     */
    public synchronized Camera powerOnCamera(String uuid, String devPara) {
        // A camera switched on again still has the card that was in it.
        Camera known = cameraByUuid(uuid);
        return powerOnCamera(uuid, devPara, known == null ? 0 : known.tfTotalMb);
    }

    /** As above, with a TF card of tfCardMb in it (0: none); it records once online. */
    public synchronized Camera powerOnCamera(String uuid, String devPara, int tfCardMb) {
        Camera c = cameraByUuid(uuid);
        if (c == null) {
            c = new Camera(nextCameraId++, uuid, devPara);
            cameras.put(c.id, c);
        }
        c.tfTotalMb = tfCardMb;
        c.updateRecording();
        return c;
    }

    /** A camera switched on with a network cable in: on the LAN (no Wi-Fi), online, not bound. */
    public synchronized Camera plugInCable(String uuid, String devPara) {
        Camera c = powerOnCamera(uuid, devPara);
        c.ssid = "";
        c.localIp = (192 << 24) | (168 << 16) | (1 << 8) | (100 + c.id % 100);
        c.online = true;
        c.updateRecording();
        return c;
    }

    /** A 4G camera switched on with its SIM card in: online over the mobile network, not bound. */
    public synchronized Camera powerOn4GCamera(String uuid, String devPara) {
        Camera c = powerOnCamera(uuid, devPara);
        c.sim = true;
        c.online = true;
        c.updateRecording();
        return c;
    }

    public synchronized Camera camera(int id) {
        return cameras.get(id);
    }

    public synchronized Camera cameraByUuid(String uuid) {
        for (Camera c : cameras.values()) {
            if (c.uuid.equals(uuid)) {
                return c;
            }
        }
        return null;
    }

    /**
     * A camera in pairing mode joins the network a bind broadcast or AP bind named; it keeps the
     * key and the account's user id the bind carried, and reports to the status socket.
     */
    synchronized void joinNetwork(String ssid, String key, long userId) {
        for (Camera c : cameras.values()) {
            if (c.pairing()) {
                c.ssid = ssid;
                c.joinKey = key;
                c.joinUserId = userId;
                c.joinedAfter = joins++;
                c.localIp = (192 << 24) | (168 << 16) | (1 << 8) | (100 + c.id % 100);
                c.online = true;
                c.updateRecording();
                reportJoined(c);
            }
        }
    }

    /**
     * The address of the gateway a phone gets on the hotspot of this camera in pairing mode (an
     * int as in DhcpInfo, 192.168.(10 + id).1); 0 when its hotspot is not up.
     */
    public synchronized int hotspotGateway(String uuid) {
        Camera c = cameraByUuid(uuid);
        return c == null || !c.pairing() ? 0 : hotspotGateway(c);
    }

    private static int hotspotGateway(Camera c) {
        return 192 | (168 << 8) | ((10 + c.id % 240) << 16) | (1 << 24);
    }

    /** The camera in pairing mode whose hotspot has this gateway address, or null. */
    synchronized Camera atHotspot(int gateway) {
        for (Camera c : cameras.values()) {
            if (c.pairing() && hotspotGateway(c) == gateway) {
                return c;
            }
        }
        return null;
    }

    /** A Wi-Fi router with this password: devices given its ssid with another password stay off it. */
    public synchronized void router(String ssid, String password) {
        routerPasswords.put(ssid, password == null ? "" : password);
    }

    /**
     * The cameras in pairing mode are given a network with its password (AP bind, IoT Wi-Fi
     * configuration). With the router's password they join as above; with another one they stay
     * off the network and report the wrong password. A router no test set up gets the password
     * of the first devices that join it. Returns the cameras that joined.
     */
    synchronized List<Camera> joinNetwork(String ssid, String password, String key, long userId) {
        List<Camera> pairing = new ArrayList<>();
        for (Camera c : cameras.values()) {
            if (c.ownerId == 0 && c.ssid == null) {
                pairing.add(c);
            }
        }
        String psw = password == null ? "" : password;
        String routerPsw = routerPasswords.get(ssid);
        boolean wrong = routerPsw != null && !routerPsw.equals(psw);
        for (Camera c : pairing) {
            c.wrongWifiPsw = wrong;
        }
        if (wrong || pairing.isEmpty()) {
            return new ArrayList<>();
        }
        routerPasswords.put(ssid, psw);
        joinNetwork(ssid, key, userId);
        return pairing;
    }

    /**
     * The IoT Wi-Fi configuration sends a network and its password; the devices that join answer
     * bindMsg once the phone sends it. Returns how many joined.
     */
    public synchronized int iotConfigure(String ssid, String password, String bindMsg) {
        if (ssid == null || ssid.isEmpty()) {
            return 0;
        }
        List<Camera> joined = joinNetwork(ssid, password, null, 0);
        for (Camera c : joined) {
            c.iotBindMsg = bindMsg;
        }
        return joined.size();
    }

    /**
     * The cameras in pairing mode read the Wi-Fi QR code the phone shows
     * ("V=1&S=ssid&P=password&PW=D=..&L=..&B=..&U=user id&G=..", each value in Base64) and join
     * that network under the account's user id it carries. Returns how many joined.
     */
    public synchronized int readQrCode(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String part : text.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                fields.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        if (!"1".equals(fields.get("V")) || fields.get("S") == null || fields.get("PW") == null) {
            return 0;
        }
        java.util.Base64.Decoder base64 = java.util.Base64.getMimeDecoder();
        String ssid = new String(base64.decode(fields.get("S")), StandardCharsets.UTF_8);
        String password = fields.get("P") == null ? "" : new String(base64.decode(fields.get("P")), StandardCharsets.UTF_8);
        long userId = 0;
        for (String part : new String(base64.decode(fields.get("PW")), StandardCharsets.UTF_8).split("&")) {
            if (part.startsWith("U=")) {
                userId = Long.parseLong(part.substring(2));
            }
        }
        return joinNetwork(ssid, password, null, userId).size();
    }

    /**
     * The phone's message to the devices the IoT configuration joined: those told to answer it
     * take the account's user id it carries, under which they register with the IoT service.
     */
    synchronized void iotMessage(String msg, long userId) {
        for (Camera c : cameras.values()) {
            if (c.ownerId == 0 && c.iotBindMsg != null && c.iotBindMsg.equals(msg)) {
                c.joinUserId = userId;
            }
        }
    }

    /** Tells the registered status socket that the camera reached the server (status 1). */
    synchronized void reportJoined(Camera c) {
        XmSysDataDef.XmIPCStatusCallback cb = ipcStatusCallback;
        if (cb != null) {
            XmSysDataDef.XmIPCStatus status = new XmSysDataDef.XmIPCStatus();
            status.status = 1;
            status.mac = c.uuid;
            cb.onGetIPCStatus(status);
        }
    }

    /**
     * Cameras that joined a network and are still unbound report again to a new status socket (one
     * on a cable once a LAN bind has reached it).
     */
    synchronized void setIpcStatusCallback(XmSysDataDef.XmIPCStatusCallback cb) {
        ipcStatusCallback = cb;
        for (Camera c : cameras.values()) {
            if (c.ownerId == 0 && c.ssid != null && (!c.ssid.isEmpty() || c.joinKey != null)) {
                reportJoined(c);
            }
        }
    }

    /**
     * The uuid of the camera that answers a search key: the key starts with the key the unbound
     * camera joined with and ends with the user id the bind carried, or (IoT service) is the MD5 of that
     * user id in decimal followed by the network's ssid (the device that joined with it last), or
     * (an unbound 4G camera online over its SIM) is the MD5 of its uuid followed by the secret key
     * the signed-in session has for it. Null when none answers.
     */
    synchronized String uuidByKey(String key) {
        if (key == null) {
            return null;
        }
        Camera iot = null;
        for (Camera c : cameras.values()) {
            if (c.ownerId == 0 && c.joinKey != null && key.startsWith(c.joinKey) && key.endsWith(String.valueOf(c.joinUserId))) {
                return c.uuid;
            }
            if (c.ssid != null && key.equals(md5(c.joinUserId + c.ssid)) && (iot == null || c.joinedAfter > iot.joinedAfter)) {
                iot = c;
            }
            if (c.sim && c.online && c.ownerId == 0 && sessionId != null && key.equals(md5(c.uuid + secretKey4g(c)))) {
                return c.uuid;
            }
        }
        return iot == null ? null : iot.uuid;
    }

    /** The key the signed-in session has for a 4G camera, derived from the session and camera. */
    String secretKey4g(Camera c) {
        return Integer.toHexString((sessionId + c.uuid).hashCode());
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 0 unbound, 1 bound to the signed-in account, 2 bound to another; null when unknown. */
    synchronized Integer bindState(String uuid) {
        Camera c = cameraByUuid(uuid);
        if (c == null) {
            fail(0, ERR_NO_DEVICE, "device not found");
            return null;
        }
        if (c.ownerId == 0) {
            return 0;
        }
        Account s = session;
        return s != null && c.ownerId == s.userId ? 1 : 2;
    }

    /** Binds the camera to the signed-in account; its device record or null. */
    XmDevice bind(String uuid) {
        Camera c;
        synchronized (this) {
            Account s = session;
            if (s == null) {
                fail(0, ERR_NOT_LOGGED_IN, "not logged in");
                return null;
            }
            c = cameraByUuid(uuid);
            if (c == null) {
                fail(0, ERR_NO_DEVICE, "device not found");
                return null;
            }
            if (c.ownerId != 0 && c.ownerId != s.userId) {
                fail(c.id, ERR_BOUND_BY_OTHER, "device bound by another account");
                return null;
            }
            c.ownerId = s.userId;
            c.online = true;
            c.updateRecording();
            devicesChangedAt = System.currentTimeMillis() / 1000;
        }
        XmDevice dev = device(c);
        post(EV_ADD, device(c));
        post(EV_ONLINE, c.id);
        return dev;
    }

    /** The device record of a camera as the signed-in account sees it. */
    synchronized XmDevice device(Camera c) {
        XmDevice d = new XmDevice();
        d.setmCameraId(c.id);
        d.setmUuid(c.uuid);
        d.setmName(c.name);
        d.setmDevPara(c.devPara);
        Account s = session;
        d.setmOwnerType(s != null && c.ownerId == s.userId ? XmDevice.OWNER_TYPE_OWNER : XmDevice.OWNER_TYPE_SHARED);
        d.setmIpcTcpPort(c.localIp == 0 ? 0 : 80);
        // The camera is on the server the account signed in to: no other server's code.
        d.setmServerCode("");
        return d;
    }

    /** Cameras the signed-in account owns or has been shared, in binding order. */
    synchronized List<Camera> sessionCameras() {
        List<Camera> list = new ArrayList<>();
        Account s = session;
        if (s == null) {
            return list;
        }
        for (Camera c : cameras.values()) {
            if (c.ownerId == s.userId || c.shares.containsKey(s.userId)) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * The camera if the signed-in account may reach it (owner or shared); otherwise null with the
     * error set.
     */
    synchronized Camera reachable(int camId) {
        Camera c = cameras.get(camId);
        if (c == null) {
            fail(camId, ERR_NO_DEVICE, "device not found");
            return null;
        }
        if (session != null && !visibleToSession(c) && c.ownerId != 0) {
            fail(camId, ERR_NO_PERMISSION, "device not of this account");
            return null;
        }
        return c;
    }

    /** Like reachable, and the camera must be online or reached over the phone's LAN. */
    synchronized Camera online(int camId) {
        Camera c = reachable(camId);
        if (c != null && !c.online && c.id != lanConnected) {
            fail(camId, ERR_DEVICE_OFFLINE, "device offline");
            return null;
        }
        return c;
    }

    /** Only the owner may change what belongs to the device itself (name, sharing, unbinding). */
    synchronized Camera owned(int camId) {
        Camera c = reachable(camId);
        if (c == null) {
            return null;
        }
        Account s = session;
        if (s == null || c.ownerId != s.userId) {
            fail(camId, ERR_NO_PERMISSION, "only the owner may do this");
            return null;
        }
        return c;
    }

    boolean rename(int camId, String name) {
        Camera c = owned(camId);
        if (c == null) {
            return false;
        }
        synchronized (this) {
            c.name = name;
            devicesChangedAt = System.currentTimeMillis() / 1000;
        }
        XmRenameDev r = new XmRenameDev();
        r.setCameraId(camId);
        r.setNewName(name);
        post(EV_RENAME, r);
        return true;
    }

    /** The owner unbinds the camera; a shared user removes only the share. */
    boolean delete(int camId) {
        Camera c = reachable(camId);
        if (c == null) {
            return false;
        }
        synchronized (this) {
            Account s = session;
            if (s == null) {
                return fail(camId, ERR_NOT_LOGGED_IN, "not logged in");
            }
            if (c.ownerId == s.userId) {
                c.ownerId = 0;
                c.shares.clear();
                c.ssid = null;
                c.joinKey = null;
                c.iotBindMsg = null;
            } else if (c.shares.remove(s.userId) == null) {
                return fail(camId, ERR_NO_PERMISSION, "device not of this account");
            }
            devicesChangedAt = System.currentTimeMillis() / 1000;
        }
        post(EV_DELETE, camId);
        return true;
    }

    /** Shares the camera with another account; the new share's user id or null. */
    synchronized Integer share(int camId, String userName, String power) {
        Camera c = owned(camId);
        if (c == null) {
            return null;
        }
        Account to = accounts.get(userName);
        if (to == null) {
            fail(camId, ERR_NO_USER, "no such user");
            return null;
        }
        if (to.userId == c.ownerId) {
            fail(camId, ERR_SHARE_TO_SELF, "cannot share to yourself");
            return null;
        }
        if (!c.shares.containsKey(to.userId) && c.shares.size() >= SHARE_LIMIT) {
            fail(camId, ERR_SHARE_LIMIT, "share limit reached");
            return null;
        }
        c.shares.put(to.userId, power == null ? "" : power);
        return to.userId;
    }

    /**
     * Another account (signed in on another phone) owns this camera, online, and shares it with
     * the account signed in here; no event tells this phone, its device list shows it once fetched.
     */
    public synchronized Camera sharedWithSession(String uuid, String ownerName) {
        Camera c = boundElsewhere(uuid, ownerName);
        c.shares.put(session.userId, "");
        devicesChangedAt = System.currentTimeMillis() / 1000;
        return c;
    }

    /**
     * The camera (reset, or new) is paired on another phone to another account and online there;
     * an account that had it loses it without an event.
     */
    public synchronized Camera boundElsewhere(String uuid, String ownerName) {
        Account owner = accounts.containsKey(ownerName) ? accounts.get(ownerName) : createAccount(ownerName, "friend1");
        Camera c = powerOnCamera(uuid, "IPC-C1");
        c.ownerId = owner.userId;
        c.shares.clear();
        c.online = true;
        c.updateRecording();
        return c;
    }

    /** The owner removes a share; a shared user may remove only its own. */
    synchronized boolean unshare(int camId, int userId) {
        Account s = session;
        Camera shared = cameras.get(camId);
        boolean leaving = s != null && s.userId == userId && shared != null && shared.shares.containsKey(userId);
        Camera c = leaving ? shared : owned(camId);
        if (c == null) {
            return false;
        }
        if (c.shares.remove(userId) == null) {
            return fail(camId, ERR_OPERATE, "not shared with this user");
        }
        devicesChangedAt = System.currentTimeMillis() / 1000;
        return true;
    }

    /** Switches a camera on or off line; the account it belongs to hears of it. */
    public void setOnline(int camId, boolean online) {
        Camera c;
        boolean visible;
        synchronized (this) {
            c = cameras.get(camId);
            if (c == null || c.online == online) {
                return;
            }
            c.online = online;
            c.updateRecording();
            visible = visibleToSession(c);
        }
        if (visible) {
            post(online ? EV_ONLINE : EV_OFFLINE, camId);
        }
    }

    /**
     * The camera detects an alarm of this type now: the alarm is stored, a clip of the given
     * length is recorded on its TF card (when one is in) and in its cloud storage (when enabled),
     * and the signed-in account, if it may see the camera, gets the alarm event.
     */
    public XmAlarm triggerAlarm(int camId, int alarmType, int seconds) {
        XmAlarm alarm;
        boolean visible;
        synchronized (this) {
            Camera c = cameras.get(camId);
            if (c == null || !c.online) {
                return null;
            }
            int now = (int) (System.currentTimeMillis() / 1000);
            alarm = new XmAlarm();
            alarm.setmCameraId(camId);
            alarm.setmDeviceId(camId);
            alarm.setmAlarmType(alarmType);
            alarm.setmBeginTime(now);
            alarm.setmEndTime(now + seconds);
            alarm.setmRecordId(nextAlarmId++);
            alarm.setmClientId(c.ownerId);
            alarm.setmTfState(c.tfTotalMb > 0 ? 1 : 0);
            c.alarms.add(alarm);
            Recording r = new Recording(now, now + seconds, alarmType);
            if (c.tfTotalMb > 0) {
                c.tfRecordings.add(r);
            }
            if (c.cloudEnabled) {
                c.cloudRecordings.add(r);
            }
            visible = visibleToSession(c);
        }
        if (visible) {
            post(EV_ALARM, alarm);
        }
        return alarm;
    }

    /**
     * The phone loses its connection to the manager server, which stays out of reach until
     * {@link #restoreManager}: the library reports the disconnect, then, as it cannot connect
     * again in time, the connection timeout.
     */
    public void loseManager() {
        mgrUnreachable = true;
        mgrConnected = false;
        mgr4GConnected = false;
        post(EV_MGR_DISCONNECT, null);
        post(EV_MGR_TIMEOUT, null);
    }

    /** The manager server can be reached again. */
    public void restoreManager() {
        mgrUnreachable = false;
    }

    /** The service offers the account that may see the camera a newer firmware for it. */
    public void offerFirmware(int camId, String version) {
        synchronized (this) {
            Camera c = cameras.get(camId);
            if (c == null || !visibleToSession(c)) {
                return;
            }
        }
        camera(camId).put("firmware.offered", version);
        XmInvite invite = new XmInvite();
        invite.setmDeviceId(camId);
        invite.setmSoftwareVersion(version);
        post(EV_INVITE, invite);
    }

    /** The camera runs the new firmware: it restarts and reports the upgrade done. */
    void upgraded(Camera c, String version) {
        synchronized (c.settings) {
            c.firmware = version;
            c.settings.remove("upgrade");
            c.settings.remove("firmware.offered");
        }
        setOnline(c.id, false);
        setOnline(c.id, true);
        XmInviteUpgradeAck done = new XmInviteUpgradeAck();
        done.setmCmd(1002);
        done.setmCameraId(c.id);
        post(EV_UPGRADE_ACK, done);
    }

    /** The camera restarts: off line now, on line again after this many seconds. */
    void restart(int camId, int seconds) {
        setOnline(camId, false);
        Thread back = new Thread(() -> {
            try {
                Thread.sleep(seconds * 1000L);
            } catch (InterruptedException e) {
                return;
            }
            setOnline(camId, true);
        }, "stub-restart-" + camId);
        back.setDaemon(true);
        back.start();
    }

    /**
     * The billing service records a cloud plan bought for the camera: from now for this many
     * days, with the cloud provider the plan stores to (the order the camera and service report).
     */
    public void buyCloudPlan(int camId, int days) {
        Camera c = camera(camId);
        if (c != null) {
            int now = (int) (System.currentTimeMillis() / 1000);
            c.put("cloud.provider", CLOUD_PROVIDER);
            c.put("cloud.start", now);
            c.put("cloud.end", now + days * 24 * 3600);
        }
    }

    /** Puts a TF card of this size into the camera (0 takes it out). */
    public synchronized void insertTfCard(int camId, int totalMb) {
        Camera c = cameras.get(camId);
        if (c != null) {
            c.tfTotalMb = totalMb;
            if (totalMb == 0) {
                c.tfRecordings.clear();
                c.recordingSince = 0;
            }
            c.updateRecording();
        }
    }

    /** A continuous recording on the TF card between two times (seconds since 1970). */
    public synchronized void recordToTfCard(int camId, int start, int end) {
        Camera c = cameras.get(camId);
        if (c != null && c.tfTotalMb > 0 && end > start) {
            c.tfRecordings.add(new Recording(start, end, 0));
        }
    }

    /** An alarm clip of this type in the cloud storage of a camera recording to the cloud (seconds since 1970). */
    public synchronized void recordToCloud(int camId, int start, int end, int alarmType) {
        Camera c = cameras.get(camId);
        if (c != null && c.cloudEnabled && end > start) {
            c.cloudRecordings.add(new Recording(start, end, alarmType));
        }
    }

    /** The camera's recordings in its cloud storage that overlap the times from..to (seconds). */
    public synchronized List<Recording> cloudRecordings(int camId, int from, int to) {
        Camera c = cameras.get(camId);
        return c == null ? new ArrayList<>() : recordings(c, true, from, to);
    }

    synchronized List<Recording> recordings(Camera c, boolean cloud, int from, int to) {
        List<Recording> list = new ArrayList<>();
        for (Recording r : cloud ? c.cloudRecordings : c.tfAll()) {
            if (r.end > from && r.start < to) {
                list.add(r);
            }
        }
        return list;
    }
}
