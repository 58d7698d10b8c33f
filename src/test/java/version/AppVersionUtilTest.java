package version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppVersionUtilTest {

    @Test
    public void eachPartTakesTwoDigits() {
        assertEquals(3090904, AppVersionUtil.parseVersion("3.9.9.4"));
        assertEquals(31002, AppVersionUtil.parseVersion("3.10.2"));
        assertEquals(AppVersionUtil.parseVersion("3.9.9.4"), AppVersionUtil.toVersionCode("3.9.9.4"));
        assertTrue(AppVersionUtil.parseVersion("3.10.0.0") > AppVersionUtil.parseVersion("3.9.9.4"));
    }

    @Test
    public void oddNamesDoNotThrow() {
        assertEquals(0, AppVersionUtil.parseVersion(null));
        assertEquals(0, AppVersionUtil.parseVersion(""));
        assertEquals(30004, AppVersionUtil.parseVersion("3.0.4-beta"));
    }
}
