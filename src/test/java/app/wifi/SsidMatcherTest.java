package app.wifi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SsidMatcherTest {

    @Test
    public void onlyDeviceHotspotPrefixesMatch() {
        assertTrue(SsidMatcher.isKnownDevicePrefix("PWIOT-1A2B"));
        assertTrue(SsidMatcher.isKnownDevicePrefix("IPC365_AP-0001"));
        assertFalse(SsidMatcher.isKnownDevicePrefix("HomeWifi"));
        assertFalse(SsidMatcher.isKnownDevicePrefix("pwiot-1a2b"));
        assertFalse(SsidMatcher.isKnownDevicePrefix(""));
        assertFalse(SsidMatcher.isKnownDevicePrefix(null));
    }
}
