package com.nordaren.core.model;

/**
 * Summary of the account's device list.
 */
public class XmUserRightABS {
    private int last_modify_time;
    private int has_ipc_dev;

    public int getLast_modify_time() {
        return last_modify_time;
    }

    public void setLast_modify_time(int last_modify_time) {
        this.last_modify_time = last_modify_time;
    }

    public int getHas_ipc_dev() {
        return has_ipc_dev;
    }

    public void setHas_ipc_dev(int has_ipc_dev) {
        this.has_ipc_dev = has_ipc_dev;
    }
}
