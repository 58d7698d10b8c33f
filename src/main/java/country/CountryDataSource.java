package country;

import android.content.Context;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The countries the app offers for a region, from the ISO 3166 list the platform knows: three
 * parallel lists (same order, sorted by the name in the current language) of the name in the
 * current language, the upper-case two-letter code, and the name in the country's own language.
 */
public final class CountryDataSource {

    private CountryDataSource() {
    }

    /** The codes, ordered by their name in the current language. */
    static List<String> sortedCodes() {
        final Locale current = Locale.getDefault();
        final Collator collator = Collator.getInstance(current);
        List<String> codes = new ArrayList<>(Arrays.asList(Locale.getISOCountries()));
        codes.sort(new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return collator.compare(displayName(a, current), displayName(b, current));
            }
        });
        return codes;
    }

    static String displayName(String code, Locale inLocale) {
        return new Locale("", code).getDisplayCountry(inLocale);
    }

    /** Name of the country in its own language: the first of its languages the platform names it in. */
    static String localName(String code) {
        for (Locale locale : Locale.getAvailableLocales()) {
            if (code.equals(locale.getCountry()) && !locale.getLanguage().isEmpty()) {
                return displayName(code, new Locale(locale.getLanguage(), code));
            }
        }
        return displayName(code, Locale.ENGLISH);
    }

    public static List<String> getCountryNames(Context context) {
        Locale current = Locale.getDefault();
        List<String> names = new ArrayList<>();
        for (String code : sortedCodes()) {
            names.add(displayName(code, current));
        }
        return names;
    }

    public static List<String> getCountryCodes(Context context) {
        return sortedCodes();
    }

    public static List<String> getLocalNames(Context context) {
        List<String> names = new ArrayList<>();
        for (String code : sortedCodes()) {
            names.add(localName(code));
        }
        return names;
    }
}
