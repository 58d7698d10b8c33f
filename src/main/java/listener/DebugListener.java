package listener;

import com.nordaren.core.event.XmSysEvent;

/**
 * Receives debug messages posted to XmSysEventDistributor.
 */
public interface DebugListener {
    void onDebug(XmSysEvent.XmSysDebugEventInfo info);
}
