package com.nordaren.core.sys;

/**
 * The work for AP pairing. In AP mode the phone is joined to the camera's own hotspot and the
 * bind info goes to the camera through sendApBindInfo, outside the dispatcher, so this work has
 * no send and no search phase of its own. It only marks the dispatcher's AP state, so that a
 * switch to another kind of work exits the previous one.
 */
public class ApWork implements Work {

    @Override
    public boolean continueWork() {
        return true;
    }

    @Override
    public boolean exitSearchWork() {
        return true;
    }

    @Override
    public boolean exitSendWork() {
        return true;
    }

    @Override
    public boolean pauseWork() {
        return true;
    }
}
