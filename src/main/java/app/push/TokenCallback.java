/*
 * Receives a push registration token; PushManager passes null for the context.
 */
package app.push;

import android.content.Context;

public interface TokenCallback {
    void onTokenReceived(Context context, String token);
}
