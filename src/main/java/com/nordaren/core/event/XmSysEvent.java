package com.nordaren.core.event;

/**
 * Payloads of system events.
 */
public class XmSysEvent {

    /**
     * Payload of the debug event; postDebugEvent fills both fields.
     */
    public static class XmSysDebugEventInfo {
        public int debugId;
        public String msg;
    }
}
