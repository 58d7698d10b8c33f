/*
 * Static helpers for camera cloud storage. They delete a day's alarm records from the cloud index,
 * and they post account, device-binding, 4G-card, traffic and cloud-plan requests to HTTP
 * endpoints. Alarm deletion is an asynchronous chain: checkCloudSetTime calls updateCloudInfo,
 * then CloudSetTimeCheck fetches a credential through getCloudCredentialInfo,
 * CloudCredentialCallback runs downloadCloudFile, and IndexDownloadCallback edits the index and
 * runs uploadCloudIndexFile, with each step passing failures back to the first caller's callback.
 * The HTTP helpers wait for HttpClientUtil's reply string, and several of them retry once with the
 * other app key. Cloud-plan queries share preference entries keyed by user id and uuid:
 * parseCloudResults writes a refresh-limit time and the result JSON, splitDevicesByRefreshTime
 * reads the limit, and loadCachedCloudResults reads the JSON back.
 */
package cloudstore;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.google.gson.Gson;
import com.pelrelio.model.Data4GTraffic;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.model.NetData;
import com.pelrelio.myutil.CloudAuthHelper;
import com.pelrelio.myutil.CameraUtils;
import com.pelrelio.myutil.CloudIndexUtil;
import com.pelrelio.myutil.TimezoneUtils;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import logging.Logger;

import app.config.DevParaParser;
import app.files.StoragePaths;
import codec.StringCodec;
import common.AppKeys;
import util.HttpClientUtil;
import util.StringUtils;
import com.google.gson.reflect.TypeToken;
import prefs.PrefsStore;
import timeutil.CalendarHelper;
import timeutil.TimeFormatUtil;
import store.WeekStorage;
import version.AppVersionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizCloudStoreUtil {

    /**
     * Asks the server for the camera's cloud order and succeeds only if the alarm falls inside the
     * plan's retention window; the result arrives only through callback, never as a return value.
     */
    static public void updateCloudInfo(int cameraId, Calendar alarmTime, CloudCallback callback) {
        SdkRegistry.getInstance().xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // Any server error becomes this one fixed code; the XmErrInfo detail is not passed
                // on.
                callback.onFailure(CloudResultCode.RESULT_ERR_UPDATE_CLOUD_FAIL);
            }

            @Override
            public void onSuc(XmCloudeOrderInfo xmCloudInfo) {
                int mValidDay = xmCloudInfo.getValidDays();
                // Cutoff in epoch seconds is now minus validDays whole days. With 7 valid days the
                // cutoff is now − 604800, so an alarm 3 days old passes and one 8 days old fails
                // with RESULT_ERR_CLOUD_ALARM_TIMEOUT.
                int mCloudExpireTime = (int) (((System.currentTimeMillis()) / 1000) - mValidDay * 3600 * 24);
                // Strictly later than the cutoff, so an alarm at exactly the cutoff second counts
                // as expired.
                if ((alarmTime.getTimeInMillis() / 1000) > mCloudExpireTime) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(CloudResultCode.RESULT_ERR_CLOUD_ALARM_TIMEOUT);
                }
            }
        });
    }

    /**
     * 检查云存储服务时效并获取临时账户
     *
     * @param alarmTime
     *            要删除的报警时间
     */
    public static void checkCloudSetTime(Context ctx, int cameraId, Calendar alarmTime, Calendar endTime,
                                         final CloudCallback tempCallback, IXmSystem system) {
        // An alarm on the current calendar day is refused with RESULT_ERR_TODAY before any network
        // call is made.
        Calendar currentTime = Calendar.getInstance();
        if (CalendarHelper.isSameDay(alarmTime, currentTime)) {
            tempCallback.onFailure(CloudResultCode.RESULT_ERR_TODAY);
            return;
        }

        // CloudSetTimeCheck wraps the caller's callback and keeps the camera, context, start and
        // end calendars and system for the later steps. Its onSuccess starts the credential step,
        // so the chain continues only after the retention check passes, and every later failure
        // reaches tempCallback through this wrapper.
        final CloudCallback callback = new CloudSetTimeCheck(tempCallback, alarmTime, cameraId, ctx, endTime, system);
        BizCloudStoreUtil.updateCloudInfo(cameraId, alarmTime, callback);
    }

    /**
     * 下载云文件
     */
    public static void downloadCloudFile(final Context ctx, final String username, final int cameraId,
                                         final XmCloudCredentialInfo credentialInfo, final Calendar time,
                                         final CloudCallback callback) {
        // The remote index path is the formatted day, a slash, then the index file name. The local
        // temp path comes from the same calendar here, in uploadCloudIndexFile and in
        // IndexDownloadCallback, so all three steps point at one temp file.
        String day = TimeFormatUtil.formatDay(time.getTimeInMillis());
        final String fileName = CloudIndexUtil.getIndexFileName(day);
        final String expireFilePath = day + "/" + fileName;
        final String localTempIndexPath = StoragePaths.getCloudTempFilePath(time);

        OnXmSimpleListener listener = new OnXmSimpleListener() {
            // The counter belongs to this listener instance, and each retry passes this same
            // listener, so the count carries across attempts. First error: retry with 1 left.
            // Second error: retry with 0 left. Third error: RESULT_ERR_DOWNLOAD_FAIL. That allows
            // at most three downloads.
            int mMaxTryCount = 2;

            @Override
            public void onErr(XmErrInfo arg0) {
                logging.Logger.debug("DeleteCloudFile", "xmDowncloudFile err:" + arg0.errCode);
                // Error codes 6 and 7 drop the stored auth value for the login country before a
                // retry reads it through getValue. Here this happens even when no retry follows.
                if (arg0.errCode == 6 || arg0.errCode == 7) {
                    CloudAuthHelper.invalidate(ctx, SdkRegistry.getInstance().xmGetUserLoginCountry());
                }
                if (mMaxTryCount-- > 0) {
                    SdkRegistry.getInstance().xmDowncloudFile(cameraId, credentialInfo, expireFilePath, localTempIndexPath,
                            CloudAuthHelper.getValue(ctx, SdkRegistry.getInstance().xmGetUserLoginCountry()), this);
                } else {
                    // Only the final failure reaches the callback; earlier errors are handled
                    // inside the listener.
                    callback.onFailure(CloudResultCode.RESULT_ERR_DOWNLOAD_FAIL);
                }
            }

            @Override
            public void onSuc() {
                logging.Logger.debug("DeleteCloudFile", "xmDowncloudFile onSuc");
                // Success only signals that the file is at localTempIndexPath; the next step reads
                // it from there.
                callback.onSuccess();
            }
        };

        // The first attempt sends an empty auth string; only retries from the listener look up a
        // value from CloudAuthHelper.
        SdkRegistry.getInstance().xmDowncloudFile(cameraId, credentialInfo, expireFilePath,
                localTempIndexPath, "", listener);

    }

    /**
     * 上传云文件
     */
    public static void uploadCloudIndexFile(final Context ctx, final int cameraId, final String username,
                                            final Calendar time, final XmCloudCredentialInfo credentialInfo, final CloudCallback callback) {
        // Builds the same remote path and local temp path as downloadCloudFile for this calendar,
        // so the file edited after download is uploaded back to where it came from.
        String day = TimeFormatUtil.formatDay(time.getTimeInMillis());
        final String fileName = CloudIndexUtil.getIndexFileName(day);
        final String expireFilePath = day + "/" + fileName;
        final String localTempIndexPath = StoragePaths.getCloudTempFilePath(time);
        OnXmSimpleListener listener = new OnXmSimpleListener() {
            int mMaxTryCount = 2;

            @Override
            public void onErr(XmErrInfo arg0) {
                // The three-attempt budget is the same as for the download, but here codes 6 and 7
                // clear the auth value only when another attempt will follow.
                if (mMaxTryCount-- > 0) {
                    if (arg0.errCode == 6 || arg0.errCode == 7) {
                        CloudAuthHelper.invalidate(ctx, SdkRegistry.getInstance()
                                .xmGetUserLoginCountry());
                    }
                    SdkRegistry.getInstance().xmUploadCloudIndexFile(cameraId,
                            credentialInfo, expireFilePath, localTempIndexPath,
                            CloudAuthHelper.getValue(ctx, SdkRegistry.getInstance().xmGetUserLoginCountry()),
                            this);
                } else {
                    callback.onFailure(CloudResultCode.RESULT_ERR_UPLOAD_FAIL);
                }
            }

            @Override
            public void onSuc() {
                callback.onSuccess();
            }
        };
        // Like the download, the first upload sends an empty auth string.
        SdkRegistry.getInstance().xmUploadCloudIndexFile(cameraId,
                credentialInfo, expireFilePath, localTempIndexPath,
                "", listener);
    }

    /**
     * Requests a temporary cloud credential for the given day. Success goes to
     * credentialCallback.onCredential rather than callback.onSuccess, so callers put the next step
     * there; callback only hears about failure.
     */
    static void getCloudCredentialInfo(final Time time, final int cameraId,
                                       final CloudCallback callback, final CredentialCallback credentialCallback) {


        OnXmListener credentialListener = new OnXmListener<XmCloudCredentialInfo>() {
            int mMaxTryCount = 2;

            @Override
            public void onErr(XmErrInfo arg0) {
                if (mMaxTryCount-- > 0) {
                    // The retry reuses this listener, so mMaxTryCount counts down across attempts:
                    // at most three requests, then RESULT_ERR_GET_CREDENTIAL_FAIL.
                    SdkRegistry.getInstance().xmGetInfoManager(cameraId)
                            .xmGetCloudCredentialInfo(this, time);
                } else {
                    callback.onFailure(CloudResultCode.RESULT_ERR_GET_CREDENTIAL_FAIL);
                }
            }

            @Override
            public void onSuc(XmCloudCredentialInfo arg0) {
                credentialCallback.onCredential(arg0);
            }
        };
        SdkRegistry.getInstance().xmGetInfoManager(cameraId).xmGetCloudCredentialInfo(credentialListener, time);
    }

    /**
     * 删除账号
     */
    public static Boolean deleteAccount(String user, boolean is2017) {

        String deleteAccountUrl;
        // The endpoint is chosen by login country: exactly "cn" after lowercasing selects the
        // China host, and any other country selects the international host.
        String country = SdkRegistry.getInstance().xmGetUserLoginCountry().toLowerCase();
        if (country.equals("cn")) {
            deleteAccountUrl = "https://pay-cn.example:20001/Api/Api_cancellation_account";
        } else {
            deleteAccountUrl = "https://pay-intl.example/Api/Api_cancellation_account";
        }

        String name = user;

        // is2017 picks which app key is tried first: true uses the old key, false the current one.
        String param = String.format("name=%1$s&key=%2$s&user_id=%3$s",
                name, is2017 ? AppKeys.getOldKey() : AppKeys.getKey(),
                SdkRegistry.getInstance().xmGetCurAccount().getmUserId());
        logging.Logger.debug("BizCloudStoreUtilTAG", "BizCloudStoreUtil DeleteAccount url:" + deleteAccountUrl);
        // postContent hands back the reply body as a String, so this method waits for the network.
        // An empty body or the text Permission denied is treated as a key mismatch.
        String retStr = HttpClientUtil.postContent(deleteAccountUrl, param);
        // maybe key err
        if (TextUtils.isEmpty(retStr) || retStr.equals("Permission denied")) {
            // The second attempt swaps to the other key. A second empty or denied reply returns
            // false without parsing anything.
            param = String.format("name=%1$s&key=%2$s&user_id=%3$s", name, is2017 ? AppKeys.getKey() : AppKeys.getOldKey(),
                    SdkRegistry.getInstance().xmGetCurAccount().getmUserId());
            retStr = HttpClientUtil.postContent(deleteAccountUrl, param);

            // maybe err again
            if (TextUtils.isEmpty(retStr) || retStr.equals("Permission denied")) {
                return false;
            }
        }

        JSONObject jsonObject;
        try {
            // Success means the JSON field result_code equals 0. Any other code returns false, and
            // so does a missing field or non-JSON text, through the catch below.
            jsonObject = new JSONObject(retStr);
            int errCode = jsonObject.getInt("result_code");
            if (errCode == 0) {
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 上报设备绑定事件
     *
     * @param is2017
     *            是否使用2017年key
     * @param time
     *            绑定开始时间，格式:yyyy-MM-dd HH:mm:ss，若为空则使用默认key
     */
    public static void bindEvent(Context ctx, String region, MdXmDevice mDevice,
                                boolean is2017, String time) {
        // Posts a device-binding event for the current account. Nothing is returned and the reply
        // is not read, so a failed post goes unnoticed by callers.
        XmAccount mAccount = SdkRegistry.getInstance().xmGetCurAccount();
        String url = "https://pay-intl.example/Api/Api_BindEvent";
        // Region "sh", compared after lowercasing, selects the China host; every other region
        // keeps the international host.
        if (region.toLowerCase().equals("sh")) {
            url = "https://pay-cn.example:20001/Api/Api_BindEvent";
        }

        // Only the account name goes through StringCodec; the other values below are inserted into
        // the body as they are.
        String username = StringCodec.encode(mAccount.getmUsername());

        String key = "";
        // With no time, the key is the old or current static key chosen by is2017. With a time,
        // the string must parse as yyyy-MM-dd HH:mm:ss in the default locale, and the key is
        // derived from that date; a parse failure returns before anything is posted.
        if (!StringUtils.isNotEmpty(time)) {
            key = is2017 ? AppKeys.getOldKey() : AppKeys.getKey();
        } else {
            // 使用指定时间生成key
            Date date = null;
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault()).parse(time);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if(date == null){
                return;
            }
            key = AppKeys.getKeyForDate(date);
        }

        String user_id = String.valueOf(mAccount.getmUserId());
        String lan = Locale.getDefault().getLanguage();
        String app_id = "153";
        String country = SdkRegistry.getInstance().xmGetUserLoginCountry();
        String app_version = String.valueOf(AppVersionUtil.parseVersion("3.9.9.4"));
        String api_version = String.format("Android.%1$s.001", "153");
        api_version = String.format(api_version);
        // Raw offset from UTC in seconds, without daylight saving: UTC+8 gives 28800, UTC−5 gives
        // −18000.
        int zone = TimeZone.getDefault().getRawOffset() / 1000;
        String uuid = mDevice.getDevInfo().getmUuid();
        String device_id = String.valueOf(mDevice.getDevInfo().getmCameraId());
        // The firmware string is read from the SDK's info manager for this camera id at call time.
        String device_firmware = SdkRegistry.getInstance()
                .xmGetInfoManager(mDevice.getDevInfo().getmCameraId()).xmGetLocalCameraVersion();
        String device_name = mDevice.getDevInfo().getmName();
        String device_type = String.valueOf(mDevice.getDevInfo().getmDevPara());
        String device_server = mDevice.getDevInfo().getmServerCode();
        // Status and ownership are sent as the words on/off and share/owner, matching the device
        // arrays built further down.
        String device_status = mDevice.isOnline() ? "on" : "off";
        String device_ownership = mDevice.getDevInfo().isShared() ? "share"
                : "owner";

        // The positional %n$s indices must stay aligned with the 17 arguments that follow;
        // reordering either side shifts values into the wrong fields.
        String param = String.format(
                "name=%1$s&user_id=%2$s&key=%3$s&lan=%4$s&app_id=%5$s"
                        + "&region=%6$s&app_version=%7$s&api_version=%8$s&zone=%9$s&uuid=%10$s"
                        + "&device_id=%11$s&device_firmware=%12$s&device_name=%13$s&device_type=%14$s"
                        + "&device_server=%15$s&device_status=%16$s&device_ownership=%17$s", username,
                user_id, key, lan, app_id, country, app_version, api_version, zone,
                uuid, device_id, device_firmware, device_name, device_type, device_server,
                device_status, device_ownership);

        // Sent with 10000 as the timeout argument; the returned body is discarded.
        HttpClientUtil.postHttpsContent(url, param, 10000);
    }

    /**
     * 按刷新限制时间拆分出需要请求的设备
     */
    private static void splitDevicesByRefreshTime(Context ctx, List<MdXmDevice> mDevices,
                                                  List<MdXmDevice> list) {
        // Moves the devices that need a fresh server query from mDevices into list, changing both.
        // What stays in mDevices is later served from the preference cache.
        int size = mDevices.size();
        long timeCurrent = System.currentTimeMillis();

        // 重置时请求全部设备
        if (TimezoneUtils.isNewWeek()) {
            PrefsStore.getString(ctx, "SP_KEY_LAST_MONDAY"
                    + SdkRegistry.getInstance().xmGetCurAccount().getmUserId());

            // 设置新数据最新时间
            WeekStorage.saveTime(timeCurrent);

            // On a new week every device is moved, in order, so the whole list is requested
            // whatever limits are stored.
            while (mDevices.size() > 0) {
                list.add(mDevices.get(0));
                mDevices.remove(0);
            }
            return;
        }

		// 根据此账号，设备最新结果时间确定是否更新
		for (int i = 0; i < mDevices.size(); i++) {
			String uuid = mDevices.get(i).getDevInfo().getmUuid();
			String spKeyLastTime = String.format(Locale.getDefault(),
					"SP_KEY_LAST_REFRESH_LIMIT_TIME-%d-%s",
					SdkRegistry.getInstance().xmGetCurAccount().getmUserId(),
					uuid);
			// The limit is written by parseCloudResults as request time plus the device's delay. A
			// device becomes due once that moment has passed: a limit of now + 30 minutes keeps it
			// cached for 30 minutes, then it moves.
			long timeLastLimit = PrefsStore.getLong(ctx, spKeyLastTime);
			if (timeLastLimit < timeCurrent) {
				list.add(mDevices.get(i));
				// Removing shifts later devices down one slot, so i-- makes the next pass look at
				// the element that slid into index i.
				mDevices.remove(i);
				i--;
			}
		}

        size = mDevices.size();
        size = list.size();
    }

    /**
     * Returns the 4G card parameters cached by fetch4GDeviceParams for this uuid, decoded by Gson,
     * or null when nothing is stored. It never contacts the server.
     */
    public static Xm4GDeviceParam get4GDeviceParam(Context ctx, String uuid) {
        String spKey_last4GCard = "Key_4G_Card_param"+uuid;
        String sp4GCardParam = PrefsStore.getString(ctx, spKey_last4GCard);
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(sp4GCardParam) ) {
            final Xm4GDeviceParam xm4GDeviceParam = gson.fromJson(sp4GCardParam,Xm4GDeviceParam.class);
            return xm4GDeviceParam;
        }

        return null;
    }

    /**
     * Returns 4G card parameters keyed by uuid. Cached preference entries are used first, and the
     * server is asked only about devices without one. The caller's list is changed: cached devices
     * are removed, leaving only those queried.
     */
    public static Map<String,Xm4GDeviceParam> fetch4GDeviceParams(Context ctx, List<MdXmDevice> mDevices){
        int size = mDevices.size();
        Map<String,Xm4GDeviceParam> xm4GDeviceParamMap = new HashMap<>();
        Gson gson = new Gson();
        // First pass: each device with a stored entry goes into the map and is dropped from
        // mDevices, and i-- keeps the loop on the shifted element.
        for (int i = 0; i < mDevices.size(); i++) {
            String spKey_last4GCard = "Key_4G_Card_param"+mDevices.get(i).getDevInfo().getmUuid();
            String sp4GCardParam = PrefsStore.getString(ctx, spKey_last4GCard);
            if (!TextUtils.isEmpty(sp4GCardParam) ) {
                //和sp文件中的4g参数关联起来
                final Xm4GDeviceParam xm4GDeviceParam = gson.fromJson(sp4GCardParam,Xm4GDeviceParam.class);
                xm4GDeviceParamMap.put(mDevices.get(i).getDevInfo().getmUuid(),xm4GDeviceParam);
                mDevices.get(i).getDevInfo().getmUuid();
                mDevices.get(i).getDevInfo().getmCameraId();
                mDevices.remove(i);
                i--;
            }
        }
        size=mDevices.size();
        if(size== 0) {
            return xm4GDeviceParamMap;//不需要刷新 4G卡号
        }
        // use 2017 key
        String pid = "153";
        String version = String.valueOf(AppVersionUtil.parseVersion("3.9.9.4"));
        String call_type = String.format(String.format("Android.%1$s.001", "153"));
        // 需要查询的设备信息
        String UUID_list = buildDeviceInfoJson(mDevices);
        if (TextUtils.isEmpty(UUID_list) || UUID_list.length() < 4) {
            return xm4GDeviceParamMap;
        }
        String key;

            // The old key is tried first here; the fallback below uses the current key.
            key = AppKeys.getOldKey();

        String user_name = SdkRegistry.getInstance().xmGetCurAccount().getmUsername();
        int user_id = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
        String url = "https://pay-cn.example:20001/Api/Api_DcpAuth";
        String params = String.format("app_id=%1$s&app_version=%2$s&api_version=%3$s&UUID_list=%4$s&" +
                        "key=%5$s&user_name=%6$s&user_id=%7$s",
                pid, version, call_type, UUID_list,
                key, user_name, user_id);
        // Waits for the reply string; an empty body or Permission denied triggers one retry.
        String getContent = HttpClientUtil.postContent(url, params);

        if (TextUtils.isEmpty(getContent) || getContent.equals("Permission denied")) { // maybe key err

            // Fallback with the current key. If this also fails, the method returns null instead
            // of the cached map, so callers must accept null.
            getContent = HttpClientUtil.postContent(url, String.format(
                    "app_id=%1$s&app_version=%2$s&api_version=%3$s&UUID_list=%4$s&key=%5$s"
                            + "&user_name=%6$s&user_id=%7$s",
                    pid, version, call_type, UUID_list, AppKeys.getKey(),
                    user_name, user_id));

            // maybe err again
            if (TextUtils.isEmpty(getContent) || getContent.equals("Permission denied")) {
                return null;
            }
        }
        try {

            JSONObject jsonObjectRet = new JSONObject(getContent);
            int errCode = jsonObjectRet.getInt("result_code");
            // A non-zero result_code returns only the entries found in cache.
            if (errCode != 0) {
                //暂时不处理
                String result_msg = jsonObjectRet.getString("msg");
                return xm4GDeviceParamMap;
            }
            // dcp_info maps each uuid to an object holding imsi and modulesn. org.json's getString
            // throws when a uuid is missing; that jumps to the catch and returns the entries
            // gathered so far.
            JSONObject jsonObjectInfo = jsonObjectRet.getJSONObject("dcp_info");
            final String spKey_last4GCard = "Key_4G_Card_param";
            for (int i = 0; i < mDevices.size(); i++) {
                if (!TextUtils.isEmpty(jsonObjectInfo.getString(mDevices.get(i).getDevInfo().getmUuid()))) {
                    JSONObject jsonObjectDeviceParam = jsonObjectInfo
                            .getJSONObject(mDevices.get(i).getDevInfo().getmUuid());
                    if (jsonObjectDeviceParam != null) {
                        String uuid = mDevices.get(i).getDevInfo().getmUuid();
                        Xm4GDeviceParam xm4GDeviceParam = new Xm4GDeviceParam();
                        String imsi = jsonObjectDeviceParam.getString("imsi");
                        String modulesn = jsonObjectDeviceParam.getString("modulesn");
                        xm4GDeviceParam.setImsi(imsi);
                        // modulesn from the server is stored in the cgsn field.
                        xm4GDeviceParam.setCgsn(modulesn);
                        logging.Logger.debug("BizCloudStoreUtilTAG", "xm4GDeviceParam:"+xm4GDeviceParam.getCgsn()+","+xm4GDeviceParam.getImsi());
                        final String spSave4gParamString = gson.toJson(xm4GDeviceParam);
                        // Saved under the same key prefix plus uuid that the first pass and
                        // get4GDeviceParam read, so the next call serves this device from cache.
                        PrefsStore.putString(ctx, spKey_last4GCard+mDevices.get(i).getDevInfo().getmUuid(),spSave4gParamString);
                        xm4GDeviceParamMap.put(mDevices.get(i).getDevInfo().getmUuid(),xm4GDeviceParam);
                    }else{
                        String uuid = mDevices.get(i).getDevInfo().getmUuid();

                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return xm4GDeviceParamMap;
    }


    /**
     * Fetches 4G traffic records for one device from the China app host. It always uses the
     * current key, with no key fallback, and decodes the reply with Gson.
     */
    public static NetData<List<Data4GTraffic>> getTrafficDetails(Context ctx, MdXmDevice device) {
        String name = SdkRegistry.getInstance().xmGetCurAccount().getmUsername();
        int user_id = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
        String key = AppKeys.getKey();
        String app_id = "153";
        String region = SdkRegistry.getInstance().xmGetUserLoginCountry();
        String app_version = String.valueOf(AppVersionUtil.parseVersion("3.9.9.4"));
        String api_version = String.format("Android.%1$s.001", "153");
        // Unlike the list builders, this includes shared devices and sends seven fields per
        // device.
        String device_info_list = buildDeviceInfoForDevice(device);

        String params = String.format("name=%1$s&user_id=%2$s&key=%3$s&app_id=%4$s&" +
                "region=%5$s&app_version=%6$s&api_version=%7$s&device_info_list=%8$s", name, user_id,
                key, app_id, region, app_version, api_version, device_info_list);

        String response = HttpClientUtil.postContent("https://app-cn.example:20443/Dcp/B2C_getTrafficDetails", params);

        Gson gson = new Gson();
       // The TypeToken keeps the generic List<Data4GTraffic> type that a plain class argument
       // would lose; a null reply decodes to null.
       NetData<List<Data4GTraffic>> mData = gson.fromJson(response, new TypeToken<NetData<List<Data4GTraffic>>>() {}.getType());
        return mData;
    }

    /**
     * Builds a JSON object mapping uuid to four strings: camera id, name, local firmware version
     * and device parameter. For example, one owned camera gives {"uuidA":["12","Door","1.0","5"]}
     * and an empty list gives "{}". Shared devices are left out, and a repeated uuid keeps only
     * the last device.
     */
    private static String buildDeviceInfoJson(List<MdXmDevice> devices) {
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < devices.size(); i++) {
            // 取非分享的设备
            if (!devices.get(i).getDevInfo().isShared()){
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(devices.get(i).getDevInfo().getmCameraId()+"");
                arrayList.add(devices.get(i).getDevInfo().getmName());
                // The firmware version is read from the SDK for each camera while the object is
                // built.
                arrayList.add(SdkRegistry.getInstance().xmGetInfoManager(devices.get(i).getDevInfo().getmCameraId()).xmGetLocalCameraVersion());
                arrayList.add(devices.get(i).getDevInfo().getmDevPara() + "");

                JSONArray jsonArray = new JSONArray(arrayList);
                try {
                    jsonObject.put(devices.get(i).getDevInfo().getmUuid(), jsonArray);
                } catch (JSONException e) {
                    // A failed put is only printed, and that device is left out of the object.
                    e.printStackTrace();
                }
            }
        }

        logging.Logger.debug("BizCloudStoreUtilTAG", "getDeviceInfo:"+jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Builds {uuid: [camera id, name, firmware, device type, server code, on/off, share/owner]}
     * for one device. This sends getmDevType, where the list builders send getmDevPara. If the put
     * fails, the exception is printed and "{}" is returned.
     */
    private static String buildDeviceInfoForDevice(MdXmDevice mdXmDevice) {
        XmDevice device = mdXmDevice.getDevInfo();

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(String.valueOf(device.getmCameraId()));
        jsonArray.put(device.getmName());
        jsonArray.put(SdkRegistry.getInstance().xmGetInfoManager(device.getmCameraId()).xmGetLocalCameraVersion());
        jsonArray.put(String.valueOf(device.getmDevType()));
        jsonArray.put(device.getmServerCode());
        jsonArray.put(mdXmDevice.isOnline() ? "on" : "off");
        jsonArray.put(device.isShared() ? "share" : "owner");

        JSONObject retObj = new JSONObject();
        try {
            retObj.put(device.getmUuid(), jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String retStr = retObj.toString();
        return retObj.toString();
    }

    /**
     * Same shape as buildDeviceInfoJson, with server code and on/off appended, for six strings per
     * uuid. Shared devices are skipped. buildProductQuery sends this as device_info_list.
     */
    private static String buildDeviceInfoJsonWithStatus(List<MdXmDevice> devices) {
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < devices.size(); i++) {
            if (!devices.get(i).getDevInfo().isShared()){ // 取非分享的设备
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(devices.get(i).getDevInfo().getmCameraId()+"");
                arrayList.add(devices.get(i).getDevInfo().getmName());
                arrayList.add(SdkRegistry.getInstance().xmGetInfoManager(devices.get(i).getDevInfo().getmCameraId()).xmGetLocalCameraVersion());
                arrayList.add(devices.get(i).getDevInfo().getmDevPara() + "");
                arrayList.add(devices.get(i).getDevInfo().getmServerCode());
                arrayList.add(devices.get(i).isOnline()?"on":"off");

                JSONArray jsonArray = new JSONArray(arrayList);
                try {
                    jsonObject.put(devices.get(i).getDevInfo().getmUuid(), jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        logging.Logger.debug("BizCloudStoreUtilTAG", "getDeviceInfo:"+jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * An exact, case-sensitive match on "sh" picks the China host. bindEvent and
     * requestCloudInformation lowercase the region first, so "SH" reaches the China host there but
     * the international one here.
     */
    public static String getTransferIndexUrl(String region){
        if (region.equals("sh")){
            return "https://pay-cn.example:20001/Index/transfer_index";
        }
        return "https://pay-intl.example/Index/transfer_index";
    }

    /**
     * Builds the form body for a product query and returns it without making any request.
     */
    public static String buildProductQuery(Context ctx, boolean is2017, List<MdXmDevice> devices){
        String name = StringCodec.encode(SdkRegistry.getInstance().xmGetCurAccount().getmUsername());
        String key = is2017 ? AppKeys.getOldKey() : AppKeys.getKey();
        String app_id = "153";
        String region = SdkRegistry.getInstance().xmGetUserLoginCountry();
        String api_version = String.format(String.format("Android.%1$s.001", "153"));

        String lan = Locale.getDefault().getLanguage();
        // Raw UTC offset in seconds, as in bindEvent: UTC+8 gives 28800.
        int zone = TimeZone.getDefault().getRawOffset() / 1000;
        String device_info_list = buildDeviceInfoJsonWithStatus(devices);
        String params = String.format("name=%1$s&key=%2$s&lan=%3$s&" +
                        "app_id=%4$s&region=%5$s&api_version=%6$s&zone=%7$s&device_info_list=%8$s", name, key, lan, app_id,
                region, api_version, zone, device_info_list);
        // The price list is whatever is stored under the SDK product-list preference, empty if
        // unset, and it is appended without encoding.
        String priceParam = "pricelist="+DevParaParser.getPrefs(ctx).getString("__XM_SDK_PRODUCT_LIST_SP", "");
        return params + "&" + priceParam;
    }

    /**
     * @return  key:cameraId
     */
    public static Map<Integer, XmCloudResult> queryCloudInformation(Context ctx, String region, boolean is2017,
                                                                    String cloudType, List<MdXmDevice> devices) {
        // Passes a fixed api type list and a null time, so the first request uses a static key.
        // The caller's devices list is changed by the split step and is left holding only the
        // devices still within their refresh limit.
        return queryCloudInformationWithRetry(ctx, region, is2017, "C-BRG,UEA-ABRG", devices, null);
    }

    /**
     * @param devices 传进来的设备列表，方法内会被删除
     */
    private static Map<Integer, XmCloudResult> queryCloudInformationWithRetry(Context ctx, String region, boolean is2017, String cloudType,
                                                                              List<MdXmDevice> devices, String time) {

        // After the split, devices holds those still within their refresh limit and requestDevices
        // holds those due for a server query.
        List<MdXmDevice> requestDevices = new ArrayList<>();
        splitDevicesByRefreshTime(ctx, devices, requestDevices);

        Map<Integer, XmCloudResult> cloudResultMap = new HashMap<>();
        // 处理本地缓存的设备结果
        if (devices.size() > 0){
            // loadCachedCloudResults returns only cached results that carry a renewal prompt, so
            // cached devices without one are absent from the map.
            Map<Integer, XmCloudResult> cachedCloudResult = loadCachedCloudResults(ctx, devices);
            cloudResultMap.putAll(cachedCloudResult);
        }


        int size = requestDevices.size();
        Logger.info("queryCloudInformation requestDevices.size(): "+requestDevices.size());
        // With every device still within its limit, only cached results are returned and no
        // request is sent.
        if (size == 0) {
            return cloudResultMap; // 不需要刷新
        }

        String deviceInfoList = buildDeviceInfoJson(requestDevices);
        // Request cloud information of devices from the server
        String getContent = requestCloudInformation(region, is2017, cloudType,
                time, deviceInfoList);

        // An empty or denied reply, after requestCloudInformation's own key fallback, yields only
        // the cached results.
        if (TextUtils.isEmpty(getContent) || getContent.equals("Permission denied")) {
             // maybe err again
            return cloudResultMap;
        }
        try {
            final JSONObject jsonObjectRet = new JSONObject(getContent);

            // The test is on the raw text: any reply containing error_msg is handled as an error,
            // even if device data is also present.
            if (getContent.contains("error_msg"))
            {
                // error_msg
                String error_msg = jsonObjectRet.getString("error_msg");
                if (error_msg.equals("key error")){ //maybe the key is expire,third attempt
                    if (StringUtils.isNotEmpty(time)){ //request with time now;
                    }else{
                        // After a key error on a request with no time, the server's additional
                        // field carries a time string, and the retry derives its key from it. The
                        // retry has a time set, so a second key error returns instead of
                        // recursing, which limits this to two requests. A missing additional field
                        // throws and ends in the catch.
                        String fixTime = jsonObjectRet.getString("additional");
                        return queryCloudInformationWithRetry(ctx, region, is2017, cloudType, requestDevices, fixTime);
                    }
                }
                // Other errors
                return cloudResultMap;
            }

            // parseCloudResults stores each parsed result's refresh limit and JSON and removes
            // that device from requestDevices. Devices absent from the reply stay in the list and
            // get no map entry.
            Map<Integer, XmCloudResult> resultMap = parseCloudResults(ctx, jsonObjectRet, requestDevices);
            cloudResultMap.putAll(resultMap);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cloudResultMap;
    }

    /**
     * @param requestDevices 外部不可用，方法内部自动删除处理
     */
    private static Map<Integer, XmCloudResult> parseCloudResults(Context ctx, JSONObject jsonObjectRet, List<MdXmDevice> requestDevices){
        Map<Integer, XmCloudResult> resultMap = new HashMap<>();
        long timeCurrent = System.currentTimeMillis();

        try {
            if(jsonObjectRet.has("dialog_limit_min")){//dialog_limit_min表示再次显示提示弹窗的时间间隔，单位为分钟
                long dialog_limit_min = jsonObjectRet.getLong("dialog_limit_min");
                String spKey_show_dialog_interval = String.format(Locale.getDefault(),
                        "SP_KEY_SHOW_DIALOG_INTERVAL-%d", SdkRegistry.getInstance().xmGetCurAccount().getmUserId());
                PrefsStore.putLong(ctx, spKey_show_dialog_interval, dialog_limit_min);
            }

            Gson gson = new Gson();
            // minuteLimit starts at one year in minutes (60*24*365 = 525600) for each device and
            // shrinks to the smaller of that device's own cloud or update delay.
            long minuteLimit = 60*24*365;
            for (int i = 0; i < requestDevices.size(); i++) {
                minuteLimit = 60*24*365;
                MdXmDevice device = requestDevices.get(i);
                String uuid = device.getDevInfo().getmUuid();
                if (jsonObjectRet.has(uuid)){
                    String contentString = jsonObjectRet.getString(uuid);
                    if(StringUtils.isNotEmpty(contentString)){
                        // Results are keyed by camera id, not uuid, matching the maps built from
                        // cache.
                        XmCloudResult cloudResult = gson.fromJson(contentString, XmCloudResult.class);
                        resultMap.put(device.getDevInfo().getmCameraId(), cloudResult);
                        // 处理时间
                        if (null != cloudResult.getCloud()) {
                            long minuteCloud = cloudResult.getCloud().getDelay();
                            if (minuteCloud < minuteLimit) {
                                minuteLimit = minuteCloud;
                            }
                        }
                        if (null != cloudResult.getUpdate()) {
                            long minuteUpdate = cloudResult.getUpdate().getDelay();
                            if (minuteUpdate < minuteLimit) {
                                minuteLimit = minuteUpdate;
                            }
                        }
                        // Example: a cloud delay of 30 and an update delay of 120 give minuteLimit
                        // 30, so the limit is now + 1,800,000 ms. With neither present, the limit
                        // is now + 525600 minutes, one year.
                        long timeLimit = timeCurrent + minuteLimit*60*1000;
                        // 云接口返回值为B且尚未记录时，记录此次时间
                        String cloudFunction = null != cloudResult.getCloud() ? cloudResult.getCloud().getFunction() : null;
                        if (cloudFunction!=null && cloudFunction.equals("B")) {
                            long timeLastShowText = PrefsStore.getLong(
                                    ctx,
                                    String.format(
                                            Locale.getDefault(),
                                            "SP_KEY_LAST_SHOW_TEXT_TIME-%d-%s",
                                            SdkRegistry.getInstance()
                                                    .xmGetCurAccount()
                                                    .getmUserId(), uuid));
                            // Only the first B result is timestamped, and a stored positive time
                            // is kept. loadCachedCloudResults and removeCloudInformation set this
                            // to -1, which also counts as not recorded.
                            if (timeLastShowText <= 0) {
                                PrefsStore.putLong(
                                        ctx,
                                        String.format(Locale.getDefault(),
                                                "SP_KEY_LAST_SHOW_TEXT_TIME-%d-%s", SdkRegistry
                                                        .getInstance()
                                                        .xmGetCurAccount()
                                                        .getmUserId(), uuid),
                                        timeCurrent);
                            }
                        }
                        // 存入此次查询结果
                        PrefsStore
                                .putLong(ctx,
                                        String.format(Locale.getDefault(),
                                                "SP_KEY_LAST_REQUEST_TIME-%d-%s", SdkRegistry
                                                        .getInstance()
                                                        .xmGetCurAccount()
                                                        .getmUserId(), uuid),
                                        timeCurrent);
                        // 存下该uuid的更新限制时间
                        PrefsStore
                                .putLong(ctx,
                                        String.format(Locale.getDefault(),
                                                "SP_KEY_LAST_REFRESH_LIMIT_TIME-%d-%s", SdkRegistry
                                                        .getInstance()
                                                        .xmGetCurAccount()
                                                        .getmUserId(), uuid),
                                        timeLimit);

                        // Cache the result json of this device

                        String spKey_last_json = "SP_KEY_QueryCloudInformation_Json" + SdkRegistry.getInstance().xmGetCurAccount().getmUserId()+uuid;
                        // The raw JSON saved here is what loadCachedCloudResults decodes while the
                        // device is still within its limit.
                        PrefsStore.putString(ctx, spKey_last_json, contentString);

                        // 去除该设备
                        requestDevices.remove(i);
                        // i-- keeps the loop on the element that shifted into this slot after
                        // removal.
                        i--;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException returns null and drops the results parsed so far; preference writes
            // made before the failure stay in place.
            return null;
        }

        return resultMap;

    }

    /**
     * @return  key:cameraId
     */
    private static Map<Integer, XmCloudResult> loadCachedCloudResults(Context ctx, List<MdXmDevice> devices){
        // Decodes each device's cached JSON and keeps a result only when its cloud function is B.
        // Results without B are read but left out of the returned map.
        Map<Integer, XmCloudResult> resultMap =new HashMap<>();

        Gson gson = new Gson();

        for (int i = 0; i < devices.size(); i++) {
            XmDevice device = devices.get(i).getDevInfo();
            String cachedCloudResultString = PrefsStore.getString(
                    ctx,
                    "SP_KEY_QueryCloudInformation_Json"
                            + SdkRegistry.getInstance().xmGetCurAccount()
                            .getmUserId() + device.getmUuid());
            device.getmName();
            if (!TextUtils.isEmpty(cachedCloudResultString)) {
                XmCloudResult cloudResult = gson.fromJson(cachedCloudResultString, XmCloudResult.class);
                if (cloudResult != null) {
                    String rs = new Gson().toJson(cloudResult);
                    String function = null != cloudResult.getCloud() ? cloudResult.getCloud().getFunction() : null;
                    device.getmName();
                    // 当有续费提醒时
                    if (function != null
                            && function.equals("B")) {
                        // Check if this device is the old device, if so skip
                        if (!CameraUtils.isOldDevice(device.getmCameraId())) {
                            resultMap.put(device.getmCameraId(), cloudResult);
                        }else {
                            String spKey_lastShowText = String.format(
                                    Locale.getDefault(),
                                    "SP_KEY_LAST_SHOW_TEXT_TIME-%d-%s", SdkRegistry
                                            .getInstance()
                                            .xmGetCurAccount()
                                            .getmUserId(),
                                    device.getmUuid());
                            PrefsStore.putLong(ctx, spKey_lastShowText,
                                    -1L);
                        }
                    }

                }
            }
        }
        return resultMap;
    }

    /**
     * 清除设备的云信息缓存
     */
    public static void removeCloudInformation(Context ctx, int cameraId, String uuid) {
        // Makes the device's next cloud query go to the server. The refresh limit is set to 0,
        // which is earlier than any current time, and the show-text time to -1, which
        // parseCloudResults treats as not yet recorded. The account's stored last-Monday value is
        // cleared as well.
        String spKey_time_last_monday = "SP_KEY_LAST_MONDAY"+ SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
        String spKey_last_time_limit = String.format(Locale.getDefault(), "SP_KEY_LAST_REFRESH_LIMIT_TIME-%d-%s", SdkRegistry.getInstance().xmGetCurAccount().getmUserId(), uuid);
        String spKey_time_last_show_text = String.format(Locale.getDefault(), "SP_KEY_LAST_SHOW_TEXT_TIME-%d-%s", SdkRegistry.getInstance().xmGetCurAccount().getmUserId(), uuid);
        PrefsStore.putString(ctx, spKey_time_last_monday,"");
        PrefsStore.putLong(ctx, spKey_last_time_limit, 0L);
        PrefsStore.putLong(ctx, spKey_time_last_show_text, -1L);
        // This key has no uuid suffix. It holds one JSON object per account, and the device's uuid
        // entry is removed from it.
        String spKey_last_json = "SP_KEY_QueryCloudInformation_Json" + SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
        String contentString = PrefsStore.getString(ctx, spKey_last_json);
        logging.Logger.debug("BizCloudStoreUtilTAG", "removeCloudInformation content:"+ contentString);
        try {
            // An empty stored value is replaced by "{}", so a first-time removal still writes back
            // a valid object.
            JSONObject jsonObjectRet = new JSONObject(TextUtils.isEmpty(contentString) ? "{}" : contentString);
            // The uuid for this entry comes from xmFindDevice(cameraId), while the per-device keys
            // below use the uuid argument.
            jsonObjectRet.remove(SdkRegistry.getInstance().xmFindDevice(cameraId).getmUuid());

            String newContentString = jsonObjectRet.toString();
            logging.Logger.debug("BizCloudStoreUtilTAG", "removeCloudInformation contentResult:"+ newContentString);
            PrefsStore.putString(ctx, spKey_last_json, newContentString);
            // Then the per-device cache entries are deleted. If anything in this try block throws,
            // the exception is printed and these removals are skipped, leaving the limit 0 and
            // show-text -1 written above.
            String extraSPKey = "SP_KEY_QueryCloudInformation_Json" + SdkRegistry.getInstance().xmGetCurAccount().getmUserId()+uuid;
            PrefsStore.remove(ctx, extraSPKey);
            String spKey_lastLimit = String.format(Locale.getDefault(), "SP_KEY_LAST_REFRESH_LIMIT_TIME-%d-%s",
                    SdkRegistry.getInstance().xmGetCurAccount().getmUserId(), uuid);
            PrefsStore.remove(ctx, spKey_lastLimit);
            String spKey_lastShowText = String.format(Locale.getDefault(), "SP_KEY_LAST_SHOW_TEXT_TIME-%d-%s",
                    SdkRegistry.getInstance().xmGetCurAccount().getmUserId(),uuid);
            PrefsStore.remove(ctx, spKey_lastShowText);
            String spKey_lastRequestTime = String.format(Locale.getDefault(), "SP_KEY_LAST_REQUEST_TIME-%d-%s",SdkRegistry.getInstance().xmGetCurAccount().getmUserId(),uuid);
            PrefsStore.remove(ctx, spKey_lastRequestTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts one cloud-information request for the given device list and returns the raw reply. It
     * returns null when timeStr cannot be parsed, and the caller treats that like an empty reply.
     */
    private static String requestCloudInformation(String region, boolean is2017, String cloudType, String timeStr,
                                                  String deviceInfoListString){

        String url;
        // Region "sh", compared after lowercasing, selects the China host; any other region
        // selects the international host.
        if (region.toLowerCase().equals("sh")){
            url = "https://app-cn.example:20443/Api/Api_Interactive";
        }else {
            url = "https://app-intl.example/Api/Api_Interactive";
        }

        String debug = "";
        XmAccount account = SdkRegistry.getInstance().xmGetCurAccount();
        String username = StringCodec.encode(account.getmUsername());
        String user_id = String.valueOf(account.getmUserId());
        String authKey = "";
        // Without timeStr, the key is the old or current static key chosen by is2017; with
        // timeStr, it is derived from that date.
        if (!StringUtils.isNotEmpty(timeStr)) {
            authKey = is2017? AppKeys.getOldKey(): AppKeys.getKey();
        }else {
            // 使用指定时间生成key
            Date date;
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault()).parse(timeStr);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (date == null){
                return null;
            }
            authKey = AppKeys.getKeyForDate(date);
        }

        String postContent = "";
        String lan = Locale.getDefault().getLanguage();
        String pid = "153";
        String country = SdkRegistry.getInstance().xmGetUserLoginCountry();
        String version = String.format(String.format("Android.%1$s.001", "153"));
        postContent = String
                .format("name=%1$s&key=%2$s&lan=%3$s&app_id=%4$s&region=%5$s&api_version=%6$s&api_type=%7$s&"
                                + "device_info_list=%8$s&user_id=%9$s&debug=%10$s", username, authKey, lan, pid,
                        country, version, cloudType, deviceInfoListString, user_id,
                        debug);
        logging.Logger.debug("BizCloudStoreUtilTAG", "queryCloudInformation requestCloudInformation url:"+ url);
        String getContent = HttpClientUtil.postHttpsContent(url, postContent,
                10000);

        logging.Logger.debug("BizCloudStoreUtilTAG", "queryCloudInformation requestCloudInformation content:"+ getContent);
        // The fallback swaps to the other static key, even when the first attempt used a
        // date-derived key. Its reply is returned whatever it contains.
        if (TextUtils.isEmpty(getContent) || getContent.equals("Permission denied")) { // maybe key err
            // keep postContent param order!
            postContent = String
                    .format("name=%1$s&key=%2$s&lan=%3$s&app_id=%4$s&region=%5$s&api_version=%6$s&api_type=%7$s&"
                                    + "device_info_list=%8$s&user_id=%9$s&debug=%10$s", username,
                            is2017 ? AppKeys.getKey() : AppKeys.getOldKey(), lan, pid,
                            country, version, cloudType, deviceInfoListString, user_id,
                            debug);
            getContent = HttpClientUtil.postHttpsContent(url,postContent,10000);

            logging.Logger.debug("BizCloudStoreUtilTAG", "queryCloudInformation postHttpsContent from web content:"+ getContent);
            return getContent;
        } else {
            return getContent;
        }
    }
}
