/*
 * Resolves a server code and reports it against the SDK's current code through ServerCodeCallback.
 * loadServerCode tries the cached code for the stored country first and falls back to the SDK
 * parse in parseServerCode. With no stored country, it first asks LocationHelper for one. Parsed
 * codes can be cached per country in PrefsStore.
 */
package server;

import android.content.Context;
import android.text.TextUtils;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

import geo.LocationHelper;
import prefs.PrefsStore;

public class ServerCodeResolver {
    /**
     * countryKey only names the cache entry; the SDK call itself receives just the context and the
     * listener. On success the result is cached when save is set, then compared with
     * currentServerCode to choose the callback.
     */
    public static void parseServerCode(final Context context, final String countryKey,
                                       final String currentServerCode, final boolean save,
                                       final ServerCodeCallback callback) {

        SdkRegistry.getInstance().xmParseCountryCodeToServerCode(context,
                new OnXmListener<String>() {
                    @Override
                    public void onErr(XmErrInfo err) {
                        callback.onError();
                    }

                    @Override
                    public void onSuc(String newServerCode) {
                        if (save) {
                            PrefsStore.putString(context, "keycountry2servecode" + countryKey, newServerCode);
                        }
                        if (!newServerCode.equals(currentServerCode)) {
                            callback.onServerCodeChanged(newServerCode);
                        } else {
                            callback.onServerCodeSame(newServerCode);
                        }
                    }
                });

    }

    public static void loadServerCode(final Context context, final ServerCodeCallback callback) {
        String category = "curkeyCountryPolitical";
        String countryPolitical = PrefsStore.getString(context, category);
        String tempKey = "keycountry2servecode" + countryPolitical;

        String lastServerCode = PrefsStore.getString(context, tempKey);
        final IXmSystem system = SdkRegistry.getInstance();
        final String currentServerCode = system.xmGetServerCode();
        // Config type 3 ends with onError, whatever the cached values hold.
        if (system.xmGetServercodeConfigType() == 3) {
            callback.onError();
            return;
        }
        // With no stored country, the location lookup supplies one. On success the parse is
        // started with caching on and the country is then stored, so later calls take the cached
        // branches.
        if (TextUtils.isEmpty(countryPolitical)) {
            LocationHelper.getCountryFromLocation(context, new LocationHelper.LocationCallback() {
                @Override
                public void onLocation(int code) {
                    callback.onError();
                }

                @Override
                public void onCountry(String location) {
                    if (TextUtils.isEmpty(location)) {
                        callback.onError();
                    } else {
                        parseServerCode(context, location, currentServerCode, true, callback);
                        PrefsStore.putString(context, "curkeyCountryPolitical", location);
                    }
                }
            });
        } else {
            // A stored country without a cached code triggers a parse that caches its result; a
            // cached code is reported without calling the SDK parse.
            if (TextUtils.isEmpty(lastServerCode)) {
                parseServerCode(context, countryPolitical, currentServerCode, true, callback);
            } else {
                if (!lastServerCode.equals(currentServerCode)) {
                    callback.onServerCodeChanged(lastServerCode);
                } else {
                    callback.onServerCodeSame(lastServerCode);
                }
            }
        }
    }
}
