/*
 * Ties push registration and the stored app credentials to account login and logout events from
 * the SDK's event distributor. registerListeners must be called before any callback arrives. After
 * that, a login registers push for non-local accounts, and a logout unregisters push and clears
 * the app secret and key.
 */
package com.pelrelio.base;

import android.content.Context;

import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmSystem;

import logging.Logger;

import session.PwPushManager;

import listener.LoginedListener;
import listener.LogoutedListener;

public class AccountEventListener
        implements LogoutedListener, LoginedListener {

    public Context context;

    public AccountEventListener(Context context) {
        // Holding the application context keeps this long-lived listener from pinning an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onLogouted(String s, String logoutReason) {
        Logger.debug("PwPush On Logout:" + logoutReason);
        PwPushManager.unregister(context);
        PelrelioApplication.getInstance().setAppSecret(null);
        PelrelioApplication.getInstance().setAppKey(null);
    }
    public void registerListeners() {
        IXmSystem sysApi = SdkRegistry.getInstance();
        sysApi.xmGetSysEventDistributor().registerOnLogoutedListener(this);
        sysApi.xmGetSysEventDistributor().registerOnLoginedListener(this);
    }

    @Override
    public void onLogined(String s, String s1) {
        if (SdkRegistry.getInstance().xmGetCurAccount().isLocal()) {
            return;
        }
        PwPushManager.register(context);
    }
}
