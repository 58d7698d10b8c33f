/*
 * Contract for a context-bound source of string values by key, with a default key and a secondary
 * lookup.
 */
package app.config;

import android.content.Context;

public interface ServerConfigProvider {
    String getDefaultKey();

    void setContext(Context context);

    String getValue(String key);

    String getSecondaryValue(String key);
}
