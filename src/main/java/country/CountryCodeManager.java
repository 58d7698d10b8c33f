package country;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks countries up by code (upper-case ISO 3166, e.g. "US") and by name, with the names of
 * CountryDataSource. init builds the tables; lookups before init build them on first use.
 */
public final class CountryCodeManager {

    private static final CountryCodeManager INSTANCE = new CountryCodeManager();

    private final Map<String, String> nameByCode = new HashMap<>();
    private final Map<String, String> codeByName = new HashMap<>();

    private CountryCodeManager() {
    }

    public static CountryCodeManager getInstance() {
        return INSTANCE;
    }

    /** (Re)builds the tables in the current language. */
    public synchronized void init(Context context) {
        nameByCode.clear();
        codeByName.clear();
        List<String> codes = CountryDataSource.getCountryCodes(context);
        List<String> names = CountryDataSource.getCountryNames(context);
        List<String> localNames = CountryDataSource.getLocalNames(context);
        for (int i = 0; i < codes.size(); i++) {
            nameByCode.put(codes.get(i), names.get(i));
            codeByName.put(names.get(i), codes.get(i));
            if (!codeByName.containsKey(localNames.get(i))) {
                codeByName.put(localNames.get(i), codes.get(i));
            }
        }
    }

    private void ensureLoaded() {
        if (nameByCode.isEmpty()) {
            init(null);
        }
    }

    /**
     * Name of the country in the current language; "" for an empty code, the code itself when it
     * names no known country.
     */
    public synchronized String getCountryName(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return "";
        }
        ensureLoaded();
        String name = nameByCode.get(countryCode.toUpperCase());
        return name == null ? countryCode : name;
    }

    /**
     * Code of the country with this name (in the current language or its own); "" when no
     * country has it.
     */
    public synchronized String getCountryCode(String countryName) {
        if (TextUtils.isEmpty(countryName)) {
            return "";
        }
        ensureLoaded();
        String code = codeByName.get(countryName.trim());
        return code == null ? "" : code;
    }

    /** The country code to relocate the account to for a country name; see getCountryCode. */
    public String resolveServer(String countryName) {
        return getCountryCode(countryName);
    }
}
