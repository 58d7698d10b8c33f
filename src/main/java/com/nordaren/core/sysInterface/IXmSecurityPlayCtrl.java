package com.nordaren.core.sysInterface;

/**
 * Passwords for playing encrypted streams and files.
 */
public interface IXmSecurityPlayCtrl {

    boolean setSecurityPsw(String psw);

    boolean setOwnerAccount(int cameraId, String account);

    void clearSecurityPsw();
}
