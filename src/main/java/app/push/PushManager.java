/*
 * Holds one static token listener and one static message listener for Firebase Cloud Messaging,
 * and setting either replaces the previous one. dispatchMessage hands an incoming message to the
 * message listener and drops it when none is set. fetchToken asks Firebase for the registration
 * token asynchronously.
 */
package app.push;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

public class PushManager {
    private static TokenCallback tokenListener;
    private static MessageCallback messageListener;

    public static void setTokenListener(TokenCallback cb) {
        tokenListener = cb;
    }

    public static void setMessageListener(MessageCallback cb) {
        messageListener = cb;
    }

    public static void dispatchMessage(RemoteMessage msg) {
        if (messageListener != null) {
            messageListener.onMessage(msg);
        }
    }

    public static void fetchToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // A failed task is ignored, and the token goes to whichever listener is set when
                // the task completes, not when it was started.
                if (task.isSuccessful()) {
                    String result = task.getResult();
                    if (tokenListener != null) {
                        // No context is at hand here, so null is passed to the listener.
                        tokenListener.onTokenReceived(null, result);
                    }
                }
            }
        });
    }
}
