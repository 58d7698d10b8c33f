package prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ad.AdSettings;
import caid.CaidGenerator;
import caid.CaidStore;

/**
 * Alarm marks, the cloud-tip choice, the ad switches and the client id survive in their
 * preferences as the screens read them back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmTipAndAdPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void alarmMarksAreKeptPerCameraAndClearedOnLogout() {
        assertFalse(AlarmTipPrefs.hasAlarmTip(context, 7));
        AlarmTipPrefs.recordAlarm(context, 7);
        AlarmTipPrefs.recordAlarm(context, 8);
        assertTrue(AlarmTipPrefs.hasAlarmTip(context, 7));

        AlarmTipPrefs.clearAlarmTip(context, 7);
        assertFalse(AlarmTipPrefs.hasAlarmTip(context, 7));
        assertTrue(AlarmTipPrefs.hasAlarmTip(context, 8));

        AlarmTipPrefs.setAlarmTip(context, false);
        assertFalse(AlarmTipPrefs.hasAlarmTip(context, 8));

        assertFalse(AlarmTipPrefs.isNotRemind(context));
        AlarmTipPrefs.setNotRemind(context, true);
        assertTrue(AlarmTipPrefs.isNotRemind(context));
    }

    @Test
    public void adSettingsRoundTrip() {
        assertFalse(AdSettings.isAdClosed(context));
        AdSettings.setAdClosed(context, true);
        assertTrue(AdSettings.isAdClosed(context));

        assertEquals(0L, AdSettings.getLastRequestTime(context));
        AdSettings.setLastRequestTime(context, 1234L);
        assertEquals(1234L, AdSettings.getLastRequestTime(context));

        AdSettings.setLastShown(context, 5, "home", 99L);
        assertEquals(99L, AdSettings.getLastShown(context, 5, "home"));
        assertEquals(0L, AdSettings.getLastShown(context, 6, "home"));
        assertEquals(0L, AdSettings.getLastShown(context, 5, "list"));
    }

    @Test
    public void clientIdIsStoredAndNoncesKeepIdsApart() {
        String a = CaidGenerator.create(1000L, 1);
        String b = CaidGenerator.create(1000L, 2);
        assertEquals(32, a.length());
        assertNotEquals(a, b);
        assertEquals(a, CaidGenerator.create(1000L, 1));

        CaidStore.init(context);
        assertEquals("", CaidStore.get());
        CaidStore.put(a);
        assertEquals(a, CaidStore.get());
    }
}
