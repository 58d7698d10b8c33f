package eventlog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.SdkRegistry;
import com.pelrelio.entity.web.EventAccountInfo;
import com.pelrelio.entity.web.EventPhoneInfo;
import com.pelrelio.entity.web.LogEventEntity;
import com.pelrelio.entity.web.LogEventInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import helpers.IpUtil;

/**
 * Builds a statistics event: the parameters put here become its tracking info, and the phone,
 * the app and the signed-in account are filled in when it is built.
 */
public class EventEntityBuilder implements EventBuilder {
    /** Version of the event format this client sends. */
    static final int EVENT_VERSION = 1;
    static final String OS_TYPE = "android";

    private final Context context;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public EventEntityBuilder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public EventEntityBuilder put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public EventEntityBuilder putString(String key, String value) {
        return put(key, value);
    }

    public EventEntityBuilder putBool(String key, boolean value) {
        return put(key, value);
    }

    public EventEntityBuilder putBoolean(String key, boolean value) {
        return put(key, value);
    }

    @Override
    public EventEntityBuilder putParam(String key, Object value) {
        return put(key, value);
    }

    @Override
    public EventEntityBuilder addParams(Map<String, Object> values) {
        if (values != null) {
            params.putAll(values);
        }
        return this;
    }

    @Override
    public Map<String, Object> getAccountParams(XmAccount account) {
        Map<String, Object> values = new LinkedHashMap<>();
        if (account != null) {
            values.put("pw_user_id", account.getmUserId());
            values.put("pw_user_account", account.getmUsername());
            values.put("pw_mgr_ip", IpUtil.intToIp(account.getmMgrIp()));
        }
        return values;
    }

    /** Same as {@link #build}. */
    public LogEventEntity putLong(String eventType, long time) {
        return build(eventType, time);
    }

    @Override
    public LogEventEntity build(String eventType, long time) {
        LogEventEntity entity = new LogEventEntity();
        entity.setEventType(eventType);
        entity.setEventDateTime(time);
        entity.setEventVersion(EVENT_VERSION);
        entity.setOsType(OS_TYPE);
        entity.setAppVersion(appVersion());
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        entity.setIndexCategory(debuggable ? LogEventEntity.IndexCategory.QA : LogEventEntity.IndexCategory.BO);

        LogEventInfo info = new LogEventInfo();
        info.setPhoneInfo(phoneInfo());
        info.setAccountInfo(accountInfo());
        info.setTrackingInfo(new LinkedHashMap<>(params));
        entity.setEventInfo(info);
        return entity;
    }

    private String appVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static EventPhoneInfo phoneInfo() {
        EventPhoneInfo phone = new EventPhoneInfo();
        phone.setPhoneBrandType(Build.BRAND);
        phone.setPhoneModel(Build.MODEL);
        phone.setPhoneOsType(OS_TYPE);
        phone.setPhoneOsVersion(Build.VERSION.RELEASE);
        return phone;
    }

    /** The signed-in account, or null when nobody is signed in. */
    private static EventAccountInfo accountInfo() {
        XmAccount account = SdkRegistry.getInstance().xmGetCurAccount();
        if (account == null) {
            return null;
        }
        EventAccountInfo info = new EventAccountInfo();
        info.setUserId((long) account.getmUserId());
        info.setUserAccount(account.getmUsername());
        info.setCountryCode(SdkRegistry.getInstance().xmGetUserLoginCountry());
        info.setServerCode(SdkRegistry.getInstance().xmGetServerCode());
        info.setTimeZone(TimeZone.getDefault().getID());
        info.setMgrIp(IpUtil.intToIp(account.getmMgrIp()));
        return info;
    }
}
