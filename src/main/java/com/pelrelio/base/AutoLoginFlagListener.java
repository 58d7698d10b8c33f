/*
 * Keeps the stored auto-login flag in step with account events. A login of a non-local account
 * turns it on and records that account as the last one, and a password change always turns it off.
 * A logout turns it off only while the static switch allows it. Callbacks arrive only after
 * registerListeners attaches this object to the SDK's distributor.
 */
package com.pelrelio.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmSystem;

import logging.Logger;

import prefs.AutoLoginStore;

import listener.LoginedListener;
import listener.LogoutedListener;
import listener.PswModifyListener;

public class AutoLoginFlagListener
    implements LogoutedListener, LoginedListener, PswModifyListener
{
    public Context context;

    /**
     * Shared by every instance; when set false, a logout leaves whatever flag was stored
     * untouched.
     */
    static public boolean autoLoginEnabled = true;

    public AutoLoginFlagListener(Context context)
    {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onLogouted(String s, String s1)
    {
        if (autoLoginEnabled)
        {
            AutoLoginStore.setAutoLogin(context, false);
        }
    }


    private static final String SHAREDPERENCES_NAME = "SHAREDPERENCES_NAME";

    public void registerListeners()
    {
        IXmSystem sysApi = SdkRegistry.getInstance();
        sysApi.xmGetSysEventDistributor().registerOnLogoutedListener(this);
        sysApi.xmGetSysEventDistributor().registerOnLoginedListener(this);
        sysApi.xmGetSysEventDistributor().registerOnPswModifyListener(this);
    }

    @Override
    public void onPswModified(String s)
    {
        AutoLoginStore.setAutoLogin(context, false);
    }

    @Override
    public void onLogined(String s, String s1)
    {
        final SharedPreferences preferences = context.getSharedPreferences(SHAREDPERENCES_NAME, Context.MODE_PRIVATE);
        // The local sentinel account neither becomes the last account nor enables auto-login;
        // apply() writes the preference asynchronously.
        if(!s.equals("_local_")) {
            // 记录最后成功登录的账号
            preferences.edit().putString(AppConstants.LAST_ACCOUNT_KEY, s).apply();
            Logger.info("MyCheckAutoLoginFlagListener, onLogined, setIsAutoLogin: true");
            AutoLoginStore.setAutoLogin(context, true);
        }
    }
}
