package billing;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The in-app products asked of the store when the server's product list has none for a camera's
 * rate: cloud-storage plans keeping 7 or 30 days of recordings, paid monthly or yearly.
 */
public final class SkuDefaults {
    private SkuDefaults() {
    }

    public static final List<String> defaultSkus = Collections.unmodifiableList(Arrays.asList(
            "cloud_7days_monthly",
            "cloud_30days_monthly",
            "cloud_7days_yearly",
            "cloud_30days_yearly"));
}
