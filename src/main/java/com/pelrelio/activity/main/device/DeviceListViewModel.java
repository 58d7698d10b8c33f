/*
 * Holds per-account state for a device list screen and loads ad configurations from a web service
 * in the background. initData records the account, user id and region once, using a lock with a
 * double check. requestCustomAdInfo submits one background task at a time. The task waits for the
 * monitored device list, posts account and device details as JSON with up to three attempts,
 * parses the returned "data" array and stores configs keyed by ad position. Completion updates the
 * shared flags under the same lock and posts a timestamp to adRefreshSignal, so observers know to
 * read getAdConfig again.
 */
package com.pelrelio.activity.main.device;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import app.puwell.util.log.LogUtil;

import com.blankj.utilcode.util.GsonUtils;
import com.pelrelio.biz.BizWeb;
import com.pelrelio.entity.web.BizPostRequest;
import com.pelrelio.entity.web.H5AdConfig;
import com.pelrelio.entity.web.NetResponseBody;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.JsonUtil;
import com.un.utilax.livedata.LiveDataSetDirect;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmInfoManager;

import codec.StringCodec;
import collection.ListUtils;
import app.device.MonitorRegistry;
import app.device.XmDeviceMonitor;
import support.PwHttpClient;
import logging.Logger;
import app.task.FetchTask;
import timeutil.TimeFormatter;
import timeutil.TimeZoneUtil;
import version.AppVersionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceListViewModel extends AndroidViewModel {

    /**
     * Guards the initialized, adRequesting and adInfoLoaded transitions so each check and its
     * matching set happen together.
     */
    private final Object lock = new Object();
    /**
     * Set once by initData and never reset; the fast path in initData and isInitialized read it
     * without the lock.
     */
    private boolean initialized;
    private XmAccount account;
    private int userId;
    /**
     * Login country from the SDK, or "CN" when that is empty; requestAdConfig reads it through
     * getRegionCode, so it stays null until initData succeeds.
     */
    private String regionCode;

    /**
     * True while a task is in flight and cleared in onFinished; a second requestCustomAdInfo call
     * during that time returns at once.
     */
    private volatile boolean adRequesting = false;

    //key: ad position
    private final ConcurrentHashMap<String, H5AdConfig> adConfigMap = new ConcurrentHashMap<>();

    /**
     * Set by onCleared and polled by the background task between device fetch attempts.
     */
    private volatile boolean exited = false;

    /**
     * Each completion posts the current time in milliseconds, so observers get a new value even
     * when the result is unchanged.
     */
    public final LiveDataSetDirect<Long> adRefreshSignal = new LiveDataSetDirect<>();

    public DeviceListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Null until a completed request has stored a config for that position, or when the last list
     * that replaced the map had none for it.
     */
    public H5AdConfig getAdConfig(String id) {
        return adConfigMap.get(id);
    }

    public String getRegionCode() {
        return regionCode;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Only the first call with a non-null account takes effect; later calls log and return. The
     * SDK lookups run outside the lock, and the flag is checked again inside it so two concurrent
     * callers cannot both assign the fields.
     */
    public void initData(XmAccount xmAccount) {
        if (initialized) {
            LogUtil.i("[DeviceListViewModel]initData cancel, init is true.");
            return;
        }

        if (xmAccount == null) {
            LogUtil.i("[DeviceListViewModel]initData account is null.");
            return;
        }

        int uid = xmAccount.getmUserId();
        String region = SdkRegistry.getInstance().xmGetUserLoginCountry();
        if (TextUtils.isEmpty(region)) {
            region = "CN";
        }
        // Read here only so it can be logged.
        String serverCode = SdkRegistry.getInstance().xmGetServerCode();

        synchronized (lock) {
            if (initialized) {
                LogUtil.i("[DeviceListViewModel]initData cancel, init is true.");
                return;
            }

            this.account = xmAccount;
            this.userId = uid;
            this.regionCode = region;
            initialized = true;
        }
        LogUtil.i("[DeviceListViewModel]initData account=[id=" + xmAccount.getmUserId() + ", name=" + xmAccount.getmUsername()
                + ", mgr=" + xmAccount.getmMgrIp() + "], regionCode=[" + regionCode + "], serverCode=[" + serverCode + "].");
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * At most one task is submitted at a time, and none once a load has succeeded; a failed load
     * leaves adInfoLoaded false, so a later call tries again.
     */
    public void requestCustomAdInfo() {
        synchronized (lock) {
            if (adInfoLoaded) {
                Logger.info("[DeviceListViewModel]requestCustomAdInfo - had got, return.");
                return;
            }

            if (adRequesting) {
                return;
            }

            adRequesting = true;
        }

        Logger.info("[DeviceListViewModel]requestCustomAdInfo - start.");
        // All SDK, network and parsing work below runs on the FetchTask thread, not on the
        // caller's thread.
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                SdkRegistry xmSystem = SdkRegistry.getInstance();

                final XmAccount xmAccount = xmSystem.xmGetCurAccount();
                // This exit and the local-account exit report failure through onFinished, which
                // clears adRequesting and posts the signal.
                if (xmAccount == null) {
                    Logger.warn("[DeviceListViewModel]requestCustomAdInfo - xmAccount is null, return.");
                    onFinished(false, null);
                    return;
                }

                if (xmAccount.isLocal()) {
                    Logger.info("[DeviceListViewModel]requestCustomAdInfo - local account, return.");
                    onFinished(false, null);
                    return;
                }

                // wait up to 5 seconds for the device list to become available
                List<MdXmDevice> devices = null;
                // Up to five attempts, with a one second sleep after each empty or null result, so
                // the wait is about five seconds at most; a non-empty list breaks out early. After
                // the loop the list can still be empty, for example when no monitor is registered.
                for(int i = 0; i < 5; i++) {
                    if (exited) {
                        Logger.info("[DeviceListViewModel]requestCustomAdInfo - mExited is true, return.");
                        return;
                    }

                    devices = fetchMonitoredDevices();
                    if (ListUtils.isEmpty(devices)) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ce) {
                            // An interrupt is only logged; the loop moves on to its next attempt.
                            LogUtil.e("[DeviceListViewModel]requestCustomAdInfo - Thread.sleep exception: " + ce, ce);
                        }
                    }
                    else {
                        break;
                    }
                }
                // A null list becomes an empty one, so the request still carries a device list.
                if (devices == null) {
                    devices = new ArrayList<>(0);
                }
                final List<MdXmDevice> finalDeviceList = devices;

                String url;
                // A server code of "sh" selects the web_cloud_cn base URL; any other value, null
                // included, selects web_cloud_en.
                if(TextUtils.equals("sh", xmSystem.xmGetServerCode())) {
                    url = BizWeb.getWebUrl(null, "web_cloud_cn");
                }
                else {
                    url = BizWeb.getWebUrl(null, "web_cloud_en");
                }
                final String finalUrl = url;

                NetResponseBody responseBody = null;
                // requestAdConfig returns null on a network error, non-2xx status, empty body or
                // unparseable JSON. The attempts run back to back with no delay. A parsed body
                // whose code means failure ends the loop and is not retried.
                for(int i = 0; i < 3; i++) {
                    responseBody = requestAdConfig(xmAccount, finalUrl, finalDeviceList);
                    if (responseBody != null) {
                        break;
                    }
                }

                List<H5AdConfig> finalConfigList = null;

                // When isSuccess is true, the finally block reports success even if parsing
                // throws, passing whatever was parsed so far.
                if (responseBody != null && responseBody.isSuccess()) {
                    try {
                        // When "data" is missing, finalConfigList stays null, so onFinished(true,
                        // null) marks the load done but keeps any configs already stored.
                        JSONArray array = JsonUtil.getJSONArray(responseBody.getRootJson(), "data");
                        if (array != null) {
                            // entries parsed before a failure are still delivered
                            finalConfigList = new ArrayList<>(array.length());
                            for (int i = 0; i < array.length(); i++) {
                                // Each array element is turned back into a JSON string and parsed
                                // by Gson; elements that yield null are skipped.
                                String data = array.get(i).toString();
                                H5AdConfig config = GsonUtils.fromJson(data, H5AdConfig.class);
                                if (config != null) {
                                    finalConfigList.add(config);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e("[DeviceListViewModel]requestCustomAdInfo parse config fail. resp=[" + responseBody + "].", e);
                    } finally {
                        onFinished(true, finalConfigList);
                    }
                } else {
                    LogUtil.i("[DeviceListViewModel]requestCustomAdInfo fail, response not success. resp=[" + responseBody + "].");
                    onFinished(false, null);
                }
            }

            // Null in gives null out; devices that convert to null are dropped, so three devices
            // with one lacking device info give a list of two.
            private ArrayList<BizPostRequest.Device> toPostDevices(List<MdXmDevice> mdList) {
                if (mdList == null) {
                    return null;
                }
                ArrayList<BizPostRequest.Device> arrayList = new ArrayList<>(mdList.size());
                for(MdXmDevice md : mdList) {
                    BizPostRequest.Device pd = toPostDevice(md);
                    if (pd != null) {
                        arrayList.add(pd);
                    }
                }
                return arrayList;
            }

            // Builds the payload entry for one device, or returns null when md or its device info
            // is null.
            private BizPostRequest.Device toPostDevice(MdXmDevice md) {
                if (md == null) {
                    return null;
                }

                XmDevice from = md.getDevInfo();
                if (from == null) {
                    return null;
                }

                String uuid = from.getmUuid();
                int deviceId = from.getmCameraId();
                String deviceName = from.getmName();
                String deviceType = from.getmDevPara();
                // The two prefix checks run in turn on the already trimmed value, so "00000ABC"
                // becomes "ABC", and "0000001111XY" loses both prefixes to become "XY". A null
                // parameter is sent as "".
                if (deviceType != null) {
                    // strip the 5-character prefix from the device parameter
                    if (deviceType.startsWith("00000")) {
                        deviceType = deviceType.substring(5);
                    }
                    if (deviceType.startsWith("01111")) {
                        deviceType = deviceType.substring(5);
                    }
                } else {
                    deviceType = "";
                }
                String firmwareVersion = getFirmwareVersion(deviceId);
                String server = from.getmServerCode();
                // Online maps to "on" and offline to "off"; a shared device is reported as
                // "share", any other as "owner".
                String deviceState = md.isOnline() ? "on" : "off";
                String deviceAttribute = from.isShared() ? "share" : "owner";//[分享设备|拥有者]; 分享设备|拥有者: [share|owner]

                String imsi = "";
                String iccid = "";
                String msn = "";
                // The SIM fields stay "" when this check is false; otherwise they come from the
                // locally held 4G parameters, or "unknown" when none are available.
                if (SdkRegistry.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, deviceId)) {
                    Xm4GDeviceParam p4G = getCamera4gParam(deviceId);
                    if (p4G != null) {
                        imsi = p4G.getImsi();
                        iccid = p4G.getIccid();
                        msn = p4G.getCgsn();
                    } else {
                        imsi = "unknown";
                        iccid = "unknown";
                        msn = "unknown";
                    }
                }

                BizPostRequest.Device to = new BizPostRequest.Device();
                to.setUuid(uuid);
                to.setDeviceId(deviceId);
                to.setDeviceName(deviceName);
                to.setDeviceType(deviceType);
                to.setFirmwareVersion(firmwareVersion);
                to.setServer(server);
                to.setDeviceState(deviceState);
                to.setDeviceAttribute(deviceAttribute);
                to.setImsi(imsi);
                to.setIccid(iccid);
                to.setMsn(msn);
                return to;
            }

            // Reads the locally held 4G parameters through the device's info manager; null when
            // the SDK has no manager for that device.
            private Xm4GDeviceParam getCamera4gParam(int deviceId) {
                IXmInfoManager manager = SdkRegistry.getInstance().xmGetInfoManager(deviceId);
                if (manager != null) {
                    return manager.XmGet4gDeviceParamsLocal(deviceId);
                }
                return null;
            }

            private List<MdXmDevice> fetchMonitoredDevices() {
                XmDeviceMonitor monitor = (XmDeviceMonitor)MonitorRegistry.get("TAG_DEV_MONITOR");
                if (monitor == null) {
                    return null;
                }
                else {
                    return monitor.getAllDevices();
                }
            }

            // Returns the tail from the last "_V" onward, so "ABC_V1_V2.3" gives "_V2.3";
            // "unknown" when there is no manager, no version or no "_V".
            private String getFirmwareVersion(int deviceId) {
                IXmInfoManager manager = SdkRegistry.getInstance().xmGetInfoManager(deviceId);
                if (manager == null) {
                    return "unknown";
                }

                String version = manager.xmGetLocalCameraVersion();
                if (version != null && version.contains("_V")) {
                    return version.substring(version.lastIndexOf("_V"));
                }
                else {
                    return "unknown";
                }
            }

            // Builds and sends one blocking POST and returns the parsed body, or null on any
            // failure along the way.
            private NetResponseBody requestAdConfig(XmAccount xmAccount, String webUrl, List<MdXmDevice> deviceList) {
                String account = StringCodec.encode(xmAccount.getmUsername());
                int accountId = xmAccount.getmUserId();
                String lan = Locale.getDefault().getLanguage();
                String region = getRegionCode();
                // Integer division by 1000 truncates, so an offset of 28800000 gives 28800.
                int zone = TimeZoneUtil.getOffset() / 1000;
                int appId = 153;
                int appVersion = AppVersionUtil.toVersionCode("3.9.9.4");

                // The device list is converted again on each attempt, so firmware and SIM values
                // are read fresh every time.
                ArrayList<BizPostRequest.Device> postDeviceList = toPostDevices(deviceList);
                LogUtil.i("[DeviceListViewModel]requestCustomAdInfo deviceList=[" + postDeviceList + "].");

                BizPostRequest.BaseInfo baseInfo = new BizPostRequest.BaseInfo();
                baseInfo.setAccount(account);
                baseInfo.setAccountId(accountId);
                baseInfo.setNickname("");
                baseInfo.setLan(lan);
                baseInfo.setRegion(region);
                baseInfo.setZone(zone);
                baseInfo.setAppId(appId);
                baseInfo.setAppVersion(appVersion);
                LogUtil.i("[DeviceListViewModel]requestCustomAdInfo baseInfo=[" + baseInfo + "].");

                long useTime = TimeFormatter.now();
                LogUtil.i("[DeviceListViewModel]requestCustomAdInfo now=[" + useTime + "].");
                // The key is derived from the same timestamp that was just logged, and a new one
                // is made for each attempt.
                String webKey = BizWeb.genWebKey2(useTime);
                BizPostRequest request = new BizPostRequest(webKey, baseInfo, postDeviceList);

                String url = webUrl + "/H5AdProcess";
                // The whole request, key, base info and devices, is serialized by Gson as the JSON
                // body.
                RequestBody formRequest = RequestBody.create(PwHttpClient.jsonMediaType(), GsonUtils.toJson(request));
                Request.Builder builder = new Request.Builder()
                        .url(url)
                        .method("POST", formRequest);
                Request request2 = builder.build();

                Call call = PwHttpClient.getInstance().getClient().newCall(request2);

                Response response;
                try {
                    // execute blocks this background thread until a response arrives; an
                    // IOException is logged and becomes a null response.
                    response = call.execute();
                } catch (IOException e) {
                    LogUtil.e("[DeviceListViewModel]requestCustomAdInfo - call.execute exception: " + e, e);
                    response = null;
                }

                if (response == null) {
                    Logger.warn("[DeviceListViewModel]requestCustomAdInfo - response is null.");
                    return null;
                }

                // The early returns for a failed status and an empty body close the response
                // before returning.
                if (!response.isSuccessful()) {
                    Logger.warn("[DeviceListViewModel]requestCustomAdInfo - response is not successful, code=[" + response.code() + "].");
                    response.close();
                    return null;
                }

                String body = PwHttpClient.readBodyString(response);
                if (TextUtils.isEmpty(body)) {
                    Logger.warn("[DeviceListViewModel]requestCustomAdInfo - response body is empty.");
                    response.close();
                    return null;
                }

                LogUtil.i("[DeviceListViewModel]requestCustomAdInfo - response body: " + body);

                NetResponseBody networkBody = null;
                try {
                    // "code" is required: getInt throws when it is missing or not numeric, the
                    // catch below logs it and null is returned, which makes the caller try again.
                    // "msg" defaults to "".
                    JSONObject bodyJson = JsonUtil.parseJSONObject(body);
                    NetResponseBody responseBody = new NetResponseBody();
                    responseBody.setCode(bodyJson.getInt("code"));
                    responseBody.setMsg(bodyJson.optString("msg", ""));
                    responseBody.setRawJson(body);
                    responseBody.setRootJson(bodyJson);
                    networkBody = responseBody;
                } catch (Exception e) {
                    LogUtil.e("[DeviceListViewModel]requestCustomAdInfo - GsonUtils.fromJson exception: " + e, e);
                }

                return networkBody;
            }

            // A non-null list replaces the whole map, and a later item with the same position
            // overwrites an earlier one; a null list leaves the previous configs in place. The
            // flags change under the lock, and the signal is posted after that.
            private void onFinished(boolean reqSuc, List<H5AdConfig> adConfigList) {
                if (adConfigList != null) {
                    adConfigMap.clear();
                    for (H5AdConfig item : adConfigList) {
                        adConfigMap.put(item.getAdPosition(), item);
                    }
                }
                LogUtil.i("[DeviceListViewModel]requestCustomAdInfo onFinished. suc=[" + reqSuc + "], data=[" + adConfigList + "].");
                synchronized (lock) {
                    adRequesting = false;
                    // Success stops further requests; failure lets the next requestCustomAdInfo
                    // call start a new task.
                    adInfoLoaded = reqSuc;
                }
                adRefreshSignal.postValue(System.currentTimeMillis());
            }
        });
    }

    /**
     * Read and written only inside the lock, by requestCustomAdInfo and onFinished.
     */
    private boolean adInfoLoaded = false;

    @Override
    protected void onCleared() {
        // The task sees this flag only in its device wait loop; once past that loop, its request
        // and completion still run.
        exited = true;
        super.onCleared();
    }
}
