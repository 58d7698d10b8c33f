package splash;

import android.os.Bundle;

/**
 * The extras the splash screen was started with: a push that relaunched the app passes its
 * message, type and payload on to the launcher, which may forward them here.
 */
public class SplashParams {
    private final String message;
    private final int messageType;
    private final String androidMsg;

    public SplashParams(Bundle extras) {
        if (extras == null) {
            extras = Bundle.EMPTY;
        }
        message = extras.getString("message");
        messageType = extras.getInt("messageType", -1);
        androidMsg = extras.getString("android_msg");
    }

    @Override
    public String toString() {
        return "SplashParams{message=" + message + ", messageType=" + messageType + ", androidMsg=" + androidMsg + "}";
    }
}
