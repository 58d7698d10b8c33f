/*
 * Posted to the UI thread when a brief list arrives. It drops every camera the brief list no
 * longer contains from the in-memory list and from the stored JSON cache.
 */
package app.device;

import java.util.List;

import logging.Logger;

class CheckCacheTask implements Runnable {

    CheckCacheTask(DeviceBriefListListener listener, List briefs) {
        this.outer = listener;
        this.briefs = briefs;
    }

    final DeviceBriefListListener outer;
    final List briefs;

    @Override
    public void run() {
        Logger.info("checkCache", "checkCache: 1");
        outer.monitor.removeOfflineDevices(briefs);
    }
}
