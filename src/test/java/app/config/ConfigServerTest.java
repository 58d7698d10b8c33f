package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.nordaren.core.model.XmAppType;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.pelrelio.stub.WebServers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import config.AppConfig;
import util.RegionResolver;

/** The SDK's init takes its server code, login server and device models from the configuration server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigServerTest {

    private XmErrInfo init(String country) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putInt(AppConfig.META_TYPE_ID, XmAppType.PELRELIO.value);
        meta.putString(AppConfig.META_TYPE_PREFIX, "TEST");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        RegionResolver.init(app);
        RegionResolver.setCountryCode(country);
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<XmErrInfo> error = new AtomicReference<>();
        SdkRegistry.getInstance().xmInitWithCountryCode(app, new OnXmSimpleListener() {
            public void onSuc() {
                done.countDown();
            }

            public void onErr(XmErrInfo e) {
                error.set(e);
                done.countDown();
            }
        });
        assertTrue("no answer from init", done.await(60, TimeUnit.SECONDS));
        return error.get();
    }

    @Test
    public void initFetchesTheRegionsConfiguration() throws Exception {
        WebServers servers = WebServers.start();
        assertNull(init("US"));
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("us", DevParaParser.getPrefs(app).getString("__XM_SDK_SERVER_SP__US", ""));
        JSONObject ips = new JSONObject(DevParaParser.getPrefs(app).getString("__XM_SDK_IP_SP", ""));
        assertEquals("127.0.0.1", ips.getString("us"));
        assertTrue(servers.requests().contains("/Client/Initconfig"));
    }

    @Test
    public void initFailsWhenTheConfigurationServerIsDown() throws Exception {
        WebServers servers = WebServers.start();
        servers.setRefusing(true);
        try {
            XmErrInfo error = init("DE");
            assertNotNull(error);
            assertEquals("", DevParaParser.getPrefs(RuntimeEnvironment.getApplication()).getString("__XM_SDK_SERVER_SP__DE", ""));
        } finally {
            servers.setRefusing(false);
        }
    }
}
