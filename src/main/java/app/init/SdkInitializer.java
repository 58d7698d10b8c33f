/*
 * Runs the app's module start-up once. initSdks checks the context with ArgChecker and, while the
 * flag is still false, sets it and then initialises each module and helper in a fixed order.
 * Because the flag is set before those calls, any later call does nothing, even if one of the
 * modules threw part way through. SdkBootstrap reads the flag through getInitialized.
 */
package app.init;

import android.content.Context;

import modules.CacheModule;
import modules.ReportModule;
import modules.SettingsModule;
import modules.StatsModule;
import modules.ThreadModule;

import helpers.ArgChecker;
import helpers.ChannelHelper;
import helpers.ComponentHelper;
import helpers.LaunchHelper;

public class SdkInitializer {
    private boolean initialized;

    private void checkContext(Context context) {
        ArgChecker.checkNotNull(context, "Application Context cannot be null");
    }

    void initSdks(Context context) {
        checkContext(context);
        if (!getInitialized()) {
            setInitialized(true);
            StatsModule.getInstance().init(context);
            SettingsModule.getInstance().init(context);
            LaunchHelper.init(context);
            ComponentHelper.init(context);
            ChannelHelper.init(context);
            ThreadModule.getInstance().init(context);
            CacheModule.getInstance().init(context);
            ReportModule.getInstance().init(context);
        }
    }

    void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    boolean getInitialized() {
        return initialized;
    }
}
