package event;

import android.net.Uri;

/**
 * Posted on the event bus after a picture or clip was saved to the gallery.
 */
public class CaptureEvent {

    public static final String ACTION_NEW_CAPTURE = "com._360eyesPro.new_capture";

    private final String action = ACTION_NEW_CAPTURE;
    private final Uri uri;

    public CaptureEvent(Uri uri) {
        this.uri = uri;
    }

    public String getAction() {
        return action;
    }

    /** Content uri of the saved file; null when saving failed. */
    public Uri getUri() {
        return uri;
    }
}
