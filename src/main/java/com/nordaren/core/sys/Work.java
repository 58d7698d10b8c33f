package com.nordaren.core.sys;

/**
 * One pairing job run by WorkDispatcher. A work may have a send phase (pushing the Wi-Fi
 * credentials or bind info to the device) and a search phase (looking for the uuid of the device
 * that came online). The dispatcher starts, pauses, resumes and exits the current work; a work
 * reports what it finds through its BindCallback.
 */
public interface Work {

    /**
     * Runs the send phase. A work whose send phase succeeds starts its own search when it needs
     * one. A work that sends nothing returns false, and the search phase is started instead.
     */
    default boolean start() {
        if (startSendWork()) {
            return true;
        }
        return startSearchWork();
    }

    /**
     * True once the work has nothing left to do.
     */
    default boolean isFinished() {
        return false;
    }

    /**
     * Sends the pairing data. Returns false when nothing was sent.
     */
    default boolean startSendWork() {
        return false;
    }

    /**
     * Starts looking for the paired device. Returns false when no search was started.
     */
    default boolean startSearchWork() {
        return false;
    }

    boolean continueWork();

    boolean exitSearchWork();

    boolean exitSendWork();

    boolean pauseWork();
}
