package common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class ByteUtilTest {

    @Test
    public void hexRoundTrip() {
        byte[] bytes = {0x0f, (byte) 0xa0, 0x00, (byte) 0xff};
        assertEquals("0fa000ff", ByteUtil.toHex(bytes));
        assertArrayEquals(bytes, ByteUtil.parseBytes("0FA0 00ff"));
        assertArrayEquals(new byte[0], ByteUtil.parseBytes(null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void oddHexIsRejected() {
        ByteUtil.parseBytes("abc");
    }

    @Test
    public void keyFollowsTheDate() {
        assertEquals(AppKeys.getOldKey(), AppKeys.getKeyForDate(new GregorianCalendar(2017, Calendar.JUNE, 1).getTime()));
        assertEquals(AppKeys.getKey(), AppKeys.getKeyForDate(new GregorianCalendar(2018, Calendar.JANUARY, 1).getTime()));
        // MD5 of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AppKeys.hash("abc"));
    }
}
