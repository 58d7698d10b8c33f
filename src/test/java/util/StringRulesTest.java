package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Input rules of the account and device screens, and the name helpers of the cloud playback.
 */
public class StringRulesTest {

    @Test
    public void passwordsAreSixToThirtyTwoVisibleCharacters() {
        assertTrue(StringUtils.isValidPassword("abc123"));
        assertTrue(StringUtils.isPasswordFormat("P@ssw0rd!"));
        assertFalse(StringUtils.isValidPassword("abc12"));
        assertFalse(StringUtils.isValidPassword("abc 123"));
        assertFalse(StringUtils.isValidPassword("123456789012345678901234567890123"));
        assertFalse(StringUtils.isValidPassword(null));
    }

    @Test
    public void emailsAndDeviceNames() {
        assertTrue(StringUtils.isEmail("user@example.com"));
        assertFalse(StringUtils.isEmail("user@example"));
        assertTrue(StringUtils.isValidDeviceName("Garden"));
        assertFalse(StringUtils.isValidDeviceName("   "));
    }

    @Test
    public void sdkValuesAndSsids() {
        assertFalse(StringUtils.isValid("null"));
        assertTrue(StringUtils.isValid("A1B2C3"));
        assertFalse(StringUtils.isValidSsid(""));
        assertFalse(StringUtils.isValidSsid("<unknown ssid>"));
        assertTrue(StringUtils.isValidSsid("home"));
    }

    @Test
    public void cloudFileNames() {
        // A cloud file name: its extension is cut before the time is parsed, and segments 0 and 4
        // make the remote folder.
        assertEquals("20240309080507", StringUtils.cut("20240309080507.h264", 5));
        assertEquals("dev", StringUtils.getSegment("dev_1_2_3_20240309", 0));
        assertEquals("20240309", StringUtils.getSegment("dev_1_2_3_20240309", 4));
        assertEquals("", StringUtils.getSegment("dev", 4));
    }
}
