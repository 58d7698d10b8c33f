/*
 * Receives a Firebase push message that PushManager forwards to it.
 */
package app.push;

import com.google.firebase.messaging.RemoteMessage;

public interface MessageCallback {
    void onMessage(RemoteMessage message);
}
