package security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.nordaren.core.model.XmDevice;

import org.junit.Test;

public class SecurityHelperTest {

    private static XmDevice device(String uuid) {
        XmDevice dev = new XmDevice();
        dev.setmUuid(uuid);
        return dev;
    }

    @Test
    public void defaultPasswordIsShortAccountAndUpperUuid() {
        assertEquals("abcdefUUID9", SecurityHelper.buildDefaultPassword("AbCdEfGh", device("uuid9")));
        assertEquals("bob", SecurityHelper.buildDefaultPassword("Bob", null));
    }

    @Test
    public void keyDependsOnSecurityVersion() {
        XmDevice dev = device("uuid9");
        assertEquals(SecurityHelper.buildDefaultPassword("AbCdEfGh", dev), SecurityHelper.buildKey(0, "AbCdEfGh", dev));
        String derived = SecurityHelper.buildPassword("AbCdEfGh", dev);
        assertEquals(32, derived.length());
        assertEquals(derived, SecurityHelper.buildKey(1, "AbCdEfGh", dev));
        // Only the first six characters of the account count.
        assertEquals(derived, SecurityHelper.buildPassword("abcdefXYZ", dev));
        assertNotEquals(derived, SecurityHelper.buildPassword("AbCdEfGh", device("other")));
    }
}
