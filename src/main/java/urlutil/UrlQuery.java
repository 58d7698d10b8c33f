package urlutil;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the query part of a URL.
 */
public final class UrlQuery {
    private UrlQuery() {
    }

    /**
     * The query parameters of url, decoded, by name; a name given twice keeps its first value. A
     * URL without a query gives an empty map.
     */
    public static Map<String, String> parse(String url) {
        Map<String, String> result = new HashMap<>();
        if (url == null) {
            return result;
        }
        Uri uri = Uri.parse(url);
        if (uri.isOpaque()) {
            return result;
        }
        for (String name : uri.getQueryParameterNames()) {
            result.put(name, uri.getQueryParameter(name));
        }
        return result;
    }
}
