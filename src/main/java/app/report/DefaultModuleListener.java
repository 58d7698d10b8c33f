package app.report;

import app.module.ModuleType;
import logging.LogSink;
import logging.Logger;

/**
 * The listener ModuleManager always has: writes each finished module and its log sink to the app
 * log.
 */
public class DefaultModuleListener implements ModuleListener {

    static final String TAG = "ModuleManager";

    @Override
    public void onModuleFinished(ModuleType type, LogSink logSink) {
        Logger.info(TAG, "module finished: " + type + ", sink=" + logSink);
    }
}
