/*
 * Holds a static name-to-monitor map. register refuses empty names and names already in use.
 * unregister releases the monitor, removes all its observers and drops the entry, and get returns
 * the monitor cast to the caller's type.
 */
package app.device;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class MonitorRegistry {

    private static HashMap<String, ObservableBase> monitors = new HashMap();
    private static Observer noopObserver = new Observer() {
        public void update(Observable o, Object arg) {
        }
    };

    public static boolean register(String name, ObservableBase monitor) {
        if (TextUtils.isEmpty(name)) {
            return false;
        } else if (monitors.get(name) != null) {
            return false;
        } else {
            monitors.put(name, monitor);
            return true;
        }
    }

    /**
     * Returns true whether or not the name was registered.
     */
    public static boolean unregister(String name) {
        if (monitors.get(name) != null) {
            monitors.get(name).release();
            monitors.get(name).deleteObservers();
            monitors.remove(name);
        }
        return true;
    }

    /**
     * The cast is unchecked, so asking for the wrong subclass fails with ClassCastException where
     * the caller assigns the result.
     */
    public static <T extends ObservableBase> T get(String name) {
        ObservableBase monitor = monitors.get(name);
        if (monitor == null) {
            return null;
        } else {
            return (T) monitor;
        }
    }

}
