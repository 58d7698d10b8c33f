package prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import store.LaunchCounter;
import util.RegionResolver;

/**
 * Values stored through the preference helpers come back from the same file and keys the
 * screens read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsRoundTripTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesRoundTripAndMissingOnesReadEmpty() {
        assertEquals("", PrefsStore.getString(context, "last_ssid"));
        assertEquals(0, PrefsStore.getInt(context, "ABS_LAST_MODIFY_TIMEbob"));
        PrefsStore.putString(context, "last_ssid", "home");
        PrefsStore.putInt(context, "ABS_LAST_MODIFY_TIMEbob", 42);
        PrefsStore.putLong(context, "t", -1L);
        assertEquals("home", PrefsStore.getString(context, "last_ssid"));
        assertEquals(42, PrefsStore.getInt(context, "ABS_LAST_MODIFY_TIMEbob"));
        assertEquals(-1L, PrefsStore.getLong(context, "t"));
        PrefsStore.remove(context, "last_ssid");
        assertEquals("", PrefsStore.getString(context, "last_ssid"));
        // The screens open the same file themselves.
        PrefsStore.saveString(context, "curkeyCountryPolitical", "DE");
        assertEquals("DE", context.getSharedPreferences("SHAREDPERENCES_NAME", 0)
                .getString("curkeyCountryPolitical", null));
    }

    @Test
    public void regionIsTheStoredCountryAndItsCachedServerCode() {
        RegionResolver.init(context);
        assertEquals("", RegionResolver.getCountryCode());
        RegionResolver.setCurrentCountry("FR");
        PrefsStore.putString(context, "keycountry2servecodeFR", "eu");
        assertEquals("FR", RegionResolver.resolve());
        assertEquals("eu", RegionResolver.getServerCode());
        RegionResolver.setCountryCode("");
        assertEquals("", RegionResolver.getCountryCode());
    }

    @Test
    public void launchIsCountedOncePerProcess() {
        assertFalse(LaunchCounter.checkLaunchCount(context));
        assertFalse(LaunchCounter.checkLaunchCount(context));
        assertEquals(1, LaunchCounter.getLaunchCount(context));
        assertFalse(LaunchCounter.isAgreementConfirmed(context));
    }
}
