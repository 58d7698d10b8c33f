package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmPtzMode;

/**
 * Turns a camera step by step and joins the pictures taken into a panorama.
 */
public interface IXmPTZPlayCtrl {

    boolean startPTZ(int cameraId, String path, XmPtzMode mode, boolean wdr);

    boolean stopPTZ(OnXmSimpleListener listener);

    boolean isPTZPlaying();

    /**
     * Resumes the run at the step where it stopped with an error.
     */
    boolean contineAtLastErrorStep();

    void setPtzSubPicSavePath(String path);

    void registerOnPTZProcessListener(OnPTZProcessListener listener);

    void unregisterOnPTZProcessListener(OnPTZProcessListener listener);

    boolean setRealPlaySecurityPsw(String psw);

    boolean setRealPlayOwnerAccount(int cameraId, String account);

    void clearSecurityPsw();
}
