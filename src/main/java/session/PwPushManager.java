package session;

import android.content.Context;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.sys.SdkRegistry;

import app.push.PushManager;
import app.push.TokenCallback;
import logging.Logger;

/**
 * Push registration of the signed-in account: after login the device's push token is fetched
 * and handed to the SDK for the account; after logout no further token is handed over.
 */
public final class PwPushManager {
    private PwPushManager() {
    }

    public static void register(Context context) {
        PushManager.setTokenListener(new TokenCallback() {
            @Override
            public void onTokenReceived(Context ignored, String token) {
                XmAccount account = SdkRegistry.getInstance().xmGetCurAccount();
                if (account == null) {
                    return;
                }
                boolean ok = SdkRegistry.getInstance().XmSetPushToken(
                        new XmParamPushToken(account.getmUsername(), account.getmTokenType(), token));
                Logger.info("[PwPushManager]token handed to SDK, ok=[" + ok + "].");
            }
        });
        PushManager.fetchToken();
    }

    public static void unregister(Context context) {
        PushManager.setTokenListener(null);
    }
}
