package env;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

/**
 * The third-party libraries that are set up with the Application, once per process: the utility
 * library (com.blankj utilcode) the app's helpers call for app facts and JSON.
 */
public final class ThirdPartyServices {

    private static final ThirdPartyServices INSTANCE = new ThirdPartyServices();

    private boolean initialized;

    private ThirdPartyServices() {
    }

    public static ThirdPartyServices getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application app) {
        if (initialized) {
            return;
        }
        initialized = true;
        Utils.init(app);
    }
}
