/*
 * Holds the Context, a list of DeviceItem entries and an int code for one session.
 */
package session;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SessionData {

    private Context context;
    private List<DeviceItem> items;

    public SessionData(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the list itself, so changes made by callers are seen by every holder of this object.
     */
    public List<DeviceItem> getItems() {
        return items;
    }

    private int code;
    public void setCode(int code) {
        this.code = code;
    }
}
