package app.report;

import app.module.ModuleType;
import logging.LogSink;

/**
 * Told by ModuleManager when a module's log sink has finished, before the sink is dropped.
 */
public interface ModuleListener {
    void onModuleFinished(ModuleType type, LogSink logSink);
}
