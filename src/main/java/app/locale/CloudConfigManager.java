/*
 * Process-wide front for the cloud configuration. A lazily created singleton forwards every
 * CloudConfig call to a NotifyConfigClient built from the first context and region it receives.
 * Only checkJump adds behaviour: it moves the blocking lookup onto FetchTask and turns a failure
 * into a result carrying fixed fallback links.
 */
package app.locale;

import android.content.Context;

import app.task.FetchTask;

import java.util.HashMap;

public class CloudConfigManager implements CloudConfig {
    private static CloudConfigManager instance;
    /**
     * Fallback store links keyed as region_tag. Only the cn_360 and en_360 entries are read in
     * this class.
     */
    private static HashMap<String, String> jumpLinks;
    private CloudConfig delegate;

    static {
        HashMap<String, String> hashMap = new HashMap<>();
        jumpLinks = hashMap;
        hashMap.put("cn_360", "http://a.app.qq.com/o/simple.jsp?pkgname=com.ipc360");
        jumpLinks.put("en_360", "https://play.google.com/store/apps/details?id=com.ipc360");
        jumpLinks.put("cn_sm", "http://a.app.qq.com/o/simple.jsp?pkgname=com.pelrelio");
        jumpLinks.put("en_sm", "https://play.google.com/store/apps/details?id=com.pelrelio");
    }

    private CloudConfigManager(Context context, String region) {
        this.delegate = new NotifyConfigClient(context, region);
    }

    /**
     * Later calls return the first instance and ignore their arguments, so a context or region
     * passed after the first call has no effect.
     */
    public static synchronized CloudConfigManager getInstance(Context context, String region) {
        CloudConfigManager cloudConfigManager;
        synchronized (CloudConfigManager.class) {
            if (instance == null) {
                instance = new CloudConfigManager(context, region);
            }
            cloudConfigManager = instance;
        }
        return cloudConfigManager;
    }

    @Override
    public String buildRequestParams(DeviceInfo deviceInfo) {
        return this.delegate.buildRequestParams(deviceInfo);
    }

    @Override
    public void checkJump(final String mac, final JumpCallback jumpCallback) {
        // The delegate's checkJump makes its HTTPS requests on whatever thread calls it, so the
        // call is handed to FetchTask. The callback is therefore invoked from that task, not from
        // this method.
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                CloudConfigManager.this.delegate.checkJump(mac, new JumpCallback() {
                    @Override
                    public void onError() {
                        // On failure fall back to the default store links
                        JumpCallback target = jumpCallback;
                        if (target != null) {
                            // A failure is reported through onResult, not onError: enabled is
                            // false and the addresses are the cn_360 and en_360 fallbacks. Callers
                            // of this class therefore never receive onError from checkJump, and a
                            // null callback is simply skipped.
                            target.onResult(false, (String) jumpLinks.get("cn_360"), (String) jumpLinks.get("en_360"));
                        }
                    }

                    @Override
                    public void onResult(boolean enabled, String cnAddress, String enAddress) {
                        JumpCallback target = jumpCallback;
                        if (target != null) {
                            target.onResult(enabled, cnAddress, enAddress);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void fetchAnnouncement(AnnouncementCallback announcementCallback) {
        this.delegate.fetchAnnouncement(announcementCallback);
    }

    @Override
    public String introduceUrl(String region) {
        return this.delegate.introduceUrl(region);
    }

    @Override
    public String manualUrl() {
        return this.delegate.manualUrl();
    }

    @Override
    public String storeIndexUrl(String region) {
        return this.delegate.storeIndexUrl(region);
    }

    @Override
    public String storeUrl() {
        return this.delegate.storeUrl();
    }
}
