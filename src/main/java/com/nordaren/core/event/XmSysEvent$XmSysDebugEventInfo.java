package com.nordaren.core.event;

/**
 * Payload of the debug event; postDebugEvent fills both fields.
 */
public class XmSysEvent$XmSysDebugEventInfo {
    public int debugId;
    public String msg;
}
