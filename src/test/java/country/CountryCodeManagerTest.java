package country;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Region choice: the country list and the name/code lookups the login and bind screens use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountryCodeManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Locale savedLocale;

    @Before
    public void english() {
        savedLocale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
        CountryCodeManager.getInstance().init(context);
    }

    @After
    public void restore() {
        Locale.setDefault(savedLocale);
    }

    @Test
    public void namesAndCodesResolveBothWays() {
        CountryCodeManager manager = CountryCodeManager.getInstance();
        assertEquals("United States", manager.getCountryName("US"));
        assertEquals("United States", manager.getCountryName("us"));
        assertEquals("US", manager.getCountryCode("United States"));
        assertEquals("CN", manager.resolveServer(manager.getCountryName("CN")));
    }

    @Test
    public void unknownValuesDoNotResolve() {
        CountryCodeManager manager = CountryCodeManager.getInstance();
        assertEquals("", manager.getCountryName(""));
        assertEquals("XX", manager.getCountryName("XX"));
        assertEquals("", manager.getCountryCode("Atlantis"));
    }

    @Test
    public void listsAreParallelAndSortedByName() {
        List<String> codes = CountryDataSource.getCountryCodes(context);
        List<String> names = CountryDataSource.getCountryNames(context);
        List<String> local = CountryDataSource.getLocalNames(context);
        assertEquals(codes.size(), names.size());
        assertEquals(codes.size(), local.size());
        int us = codes.indexOf("US");
        assertEquals("United States", names.get(us));
        for (int i = 1; i < names.size(); i++) {
            assertEquals(true, java.text.Collator.getInstance(Locale.ENGLISH).compare(names.get(i - 1), names.get(i)) <= 0);
        }
    }
}
