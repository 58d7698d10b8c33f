package helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

public class IpUtilTest {

    @Test
    public void addressesUseDhcpByteOrderAndRoundTrip() {
        // 192.168.1.20 as Android's DhcpInfo holds it: first part in the lowest byte.
        int ip = 192 | (168 << 8) | (1 << 16) | (20 << 24);
        assertEquals("192.168.1.20", IpUtil.intToIp(ip));
        assertEquals(ip, IpUtil.ipToInt("192.168.1.20"));
        assertEquals("255.255.255.0", IpUtil.intToIp(IpUtil.ipToInt("255.255.255.0")));
    }

    @Test
    public void malformedAddressesGiveZero() {
        assertEquals(0, IpUtil.ipToInt(null));
        assertEquals(0, IpUtil.ipToInt(""));
        assertEquals(0, IpUtil.ipToInt("1.2.3"));
        assertEquals(0, IpUtil.ipToInt("1.2.3.300"));
    }

    @Test
    public void storedTimesAndMapsParse() {
        Date d = ParseUtil.parseTime("2024-03-05 06:07:08");
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(8, c.get(Calendar.SECOND));
        assertEquals(1700000000000L, ParseUtil.parseTime("1700000000").getTime());
        assertNull(ParseUtil.parseTime("soon"));

        Map<String, String> map = ParseUtil.parseMap("{\"us\":\"1.2.3.4\",\"eu\":5}");
        assertEquals("1.2.3.4", map.get("us"));
        assertEquals("5", map.get("eu"));
        assertNull(ParseUtil.parseMap("[1,2]"));
    }
}
