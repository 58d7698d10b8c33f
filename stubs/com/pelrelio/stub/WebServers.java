package com.pelrelio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.nordaren.stub.SdkHost;

import jakarta.mail.internet.MimeMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the app's own web servers and its feedback mail server, which can't be had: the
 * configuration server (Client/Initconfig: a region's server code, the servers' addresses and the
 * device models), the ad service (H5AdProcess: the ads of the campaigns put up with {@link #addAd}) and the
 * voice-assistant account-linking service (echo/...: oauth code and token, the assistant's
 * links, bind state, bind and unbind) and the store's purchase verification (Googlepay/returnurl:
 * no payment can be made here, so every order is answered unpaid) and its record of the SIM cards
 * in 4G cameras (Api/Api_DcpAuth). Plain HTTP on 127.0.0.1 on a
 * free port; {@link #start()} sets the system property {@value #SERVER_PROPERTY} that points the
 * app's http client at it. Answers come from the requests (and from what earlier requests left),
 * and every request is kept in {@link #requests()} for tests to look at. The feedback mail server
 * is GreenMail's SMTP server on 127.0.0.1 on a free port; {@link #start()} sets {@value #MAIL_PROPERTY}
 * ("host:port") for the app's mail sender, and {@link #mails()} gives what it received.
 */
public final class WebServers {
    /** The web setting: scheme, host and port the app's http client sends every request to. */
    public static final String SERVER_PROPERTY = "pelrelio.server";
    /** The mail host ("host:port") the app's mail sender sends to. */
    public static final String MAIL_PROPERTY = "pelrelio.mail";

    private static WebServers running;

    private final HttpServer server;
    private final GreenMail mail;
    private final String address;
    private final List<String> requests = new ArrayList<>();
    private final Map<String, String> lastBodies = new HashMap<>();
    /** The device model pairs ("ar", "ra") the configuration hands out. */
    private final JSONArray models = new JSONArray();
    /** Voice-assistant service: issued codes and tokens to user names, bound users. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> awsCodes = new ConcurrentHashMap<>();
    private final Map<String, Boolean> bound = new ConcurrentHashMap<>();
    /** Ad campaigns: each an H5 ad config of one ad position. */
    private final List<JSONObject> ads = new ArrayList<>();
    private volatile boolean refusing;

    private WebServers() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        models.put(new JSONObject(Map.of("ar", "IPC", "ra", "C1")));
        server.createContext("/", this::handle);
        server.start();
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        mail.start();
    }

    /** Starts the servers once per JVM and points the app at them; returns the running instance. */
    public static synchronized WebServers start() throws IOException {
        if (running == null) {
            running = new WebServers();
        }
        System.setProperty(SERVER_PROPERTY, running.address);
        System.setProperty(MAIL_PROPERTY, "127.0.0.1:" + running.mail.getSmtp().getPort());
        running.refusing = false;
        return running;
    }

    /** "http://127.0.0.1:PORT" */
    public String address() {
        return address;
    }

    /** Paths of the requests received so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The mails the mail server received so far, oldest first. */
    public MimeMessage[] mails() {
        return mail.getReceivedMessages();
    }

    /** The body of the latest request to this path, or null. */
    public synchronized String lastBody(String path) {
        return lastBodies.get(path);
    }

    /** While set, every request is answered with a server error (the servers are down). */
    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    /** Puts up an ad campaign at an ad position ("5": shown to accounts without devices). */
    public synchronized void addAd(String position, String image, String redirect) throws Exception {
        String id = String.valueOf(ads.size() + 1);
        ads.add(new JSONObject().put("id", id).put("ad_position", position)
                .put("data", new JSONArray().put(new JSONObject().put("image", image).put("redirect", redirect).put("cid", id))));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        synchronized (this) {
            requests.add(path);
            lastBodies.put(path, body);
        }
        String reply;
        try {
            reply = refusing ? null : answer(path, ex.getRequestURI().getRawQuery(), body);
        } catch (Exception e) {
            reply = null;
        }
        byte[] out = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? (refusing ? 503 : 404) : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String path, String query, String body) throws Exception {
        switch (path) {
            case "/Client/Initconfig":
                return initConfig(form(body));
            case "/H5AdProcess":
                return adConfig(new JSONObject(body));
            case "/echo/oauth/code":
                return oauthCode(form(query), form(body));
            case "/echo/oauth/token":
                return oauthToken(form(body));
            case "/echo/api/query-aleax-url":
                return alexaUrls(new JSONObject(body));
            case "/echo/api/query-bind-state":
                return bindState(new JSONObject(body));
            case "/echo/api/bind-account":
                return setBound(new JSONObject(body), true);
            case "/echo/api/unbind-account":
                return setBound(new JSONObject(body), false);
            case "/Googlepay/returnurl":
                return verifyPurchase(new JSONObject(body));
            case "/Api/Api_DcpAuth":
                return simCards(form(body));
            default:
                return null;
        }
    }

    /**
     * The configuration of the region asked for ("code"): its server code is the region, the
     * login server of that code and the configuration servers' own hosts are this server.
     */
    private String initConfig(Map<String, String> in) throws Exception {
        String region = in.get("code");
        if (region == null || region.isEmpty() || in.get("key") == null) {
            return null;
        }
        String code = region.toLowerCase();
        String host = address.substring("http://".length());
        JSONObject ips = new JSONObject().put(code, "127.0.0.1").put("webcn", host).put("weben", host);
        return new JSONObject()
                .put("domain", code)
                .put("server_ip", ips)
                .put("func_down_pps", models)
                .put("version", "1.0.0.0")
                .toString();
    }

    /** The campaigns for the asking account; the no-device position only while it has no devices. */
    private synchronized String adConfig(JSONObject in) throws Exception {
        if (in.optString("webKey").isEmpty() || in.optJSONObject("baseInfo") == null) {
            return new JSONObject().put("code", 401).put("msg", "no key").toString();
        }
        JSONArray devices = in.optJSONArray("deviceList");
        boolean noDevices = devices == null || devices.length() == 0;
        JSONArray data = new JSONArray();
        for (JSONObject ad : ads) {
            if (!"5".equals(ad.getString("ad_position")) || noDevices) {
                data.put(ad);
            }
        }
        return new JSONObject().put("code", 200).put("msg", "").put("data", data).toString();
    }

    /** Issues an authorization code for the user, handed back in the redirect address. */
    private String oauthCode(Map<String, String> query, Map<String, String> in) throws Exception {
        String user = in.get("username");
        if (user == null || user.isEmpty() || in.get("password") == null || in.get("password").isEmpty()) {
            return new JSONObject().put("code", 401).put("message", "unauthorized").toString();
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, user);
        String clientId = "app" + query.get("app_id");
        return new JSONObject().put("code", 200).put("data", new JSONObject()
                .put("client_id", clientId)
                .put("redirect_uri", address + "/echo/oauth/callback?code=" + code)).toString();
    }

    /** Trades an issued authorization code (once) for an access token. */
    private String oauthToken(Map<String, String> in) throws Exception {
        String user = in.get("code") == null ? null : codes.remove(in.get("code"));
        if (!"authorization_code".equals(in.get("grant_type")) || user == null) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return new JSONObject().put("access_token", token).put("expires_in", 3600)
                .put("refresh_token", UUID.randomUUID().toString()).put("token_type", "bearer").toString();
    }

    /**
     * The assistant's linking page for the token's user; it sends the user back to the app with
     * a code ({@link #assistantCode(String)}).
     */
    private String alexaUrls(JSONObject in) throws Exception {
        String user = tokens.get(in.getString("token"));
        if (user == null) {
            return null;
        }
        String awsCode = UUID.randomUUID().toString().replace("-", "");
        awsCodes.put(awsCode, user);
        String link = address + "/echo/alexa/link?state=" + awsCode;
        return new JSONObject().put("alex_url", link).put("lwa_url", link).toString();
    }

    /** The code the assistant's linking page (link) hands back to the app for the user. */
    public static String assistantCode(String link) {
        return link.substring(link.indexOf("state=") + "state=".length());
    }

    /** 200: the token's user is bound, 201: not bound. */
    private String bindState(JSONObject in) throws Exception {
        String user = tokens.get(in.getString("token"));
        if (user == null) {
            return new JSONObject().put("code", 401).put("aws_token", "").put("aws_endpoint", "").toString();
        }
        String awsCode = in.optString("aws_auth_code", "");
        if (!awsCode.isEmpty() && !user.equals(awsCodes.get(awsCode))) {
            return new JSONObject().put("code", 401).put("aws_token", "").put("aws_endpoint", "").toString();
        }
        return new JSONObject().put("code", Boolean.TRUE.equals(bound.get(user)) ? 200 : 201)
                .put("aws_token", "aws-" + in.getString("token"))
                .put("aws_endpoint", address + "/echo/aws").toString();
    }

    private String setBound(JSONObject in, boolean bind) throws Exception {
        String user = tokens.get(in.getString("token"));
        if (user == null || !("aws-" + in.getString("token")).equals(in.optString("aws_token"))) {
            return new JSONObject().put("code", 401)
                    .put("message", new JSONObject().put("message", "not authorized").toString()).toString();
        }
        bound.put(user, bind);
        return new JSONObject().put("code", 200).put("message", "ok").toString();
    }

    /**
     * Verifies a store purchase for its order ("para"): "success" only for a paid order. No payment
     * can be made here, so every order is unpaid.
     */
    private String verifyPurchase(JSONObject in) {
        if (in.optString("signtureData").isEmpty() || in.optString("para").isEmpty()) {
            return null;
        }
        return "unpaid";
    }

    /**
     * The store's record of the SIM cards in 4G cameras: for each camera of the UUID_list asked
     * for (uuid to [camera id, name, firmware, dev para]) that the cloud service knows, the IMSI
     * and module serial of the card in it.
     */
    private String simCards(Map<String, String> in) throws Exception {
        if (in.get("key") == null || in.get("UUID_list") == null) {
            return null;
        }
        JSONObject asked = new JSONObject(in.get("UUID_list"));
        JSONObject info = new JSONObject();
        for (Iterator<String> it = asked.keys(); it.hasNext(); ) {
            SdkHost.Camera camera = SdkHost.get().cameraByUuid(it.next());
            if (camera != null) {
                info.put(camera.uuid, new JSONObject().put("imsi", camera.imsi()).put("modulesn", camera.moduleSerial()));
            }
        }
        return new JSONObject().put("result_code", 0).put("msg", "").put("dcp_info", info).toString();
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
