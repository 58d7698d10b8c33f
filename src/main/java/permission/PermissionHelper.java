package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the results of runtime permission requests to the screens: every registered
 * {@link PermissionCallback}, and the request's target when it is a callback itself but not
 * registered.
 */
public final class PermissionHelper {
    private static final List<PermissionCallback> callbacks = new ArrayList<>();

    private PermissionHelper() {
    }

    public static void register(PermissionCallback callback) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public static void unregister(PermissionCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /** The result of a request an activity made. */
    public static void handleActivityResult(Activity target, int requestCode, String[] permissions, int[] grantResults) {
        dispatch(target, requestCode, grantResults);
    }

    /** The result of a request a fragment made. */
    public static void handleFragmentResult(Fragment target, int requestCode, String[] permissions, int[] grantResults) {
        dispatch(target, requestCode, grantResults);
    }

    /** The result of a request without a known target. */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        dispatch(null, requestCode, grantResults);
    }

    /** True when there was at least one permission and all were granted. */
    static boolean isGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void dispatch(Object target, int requestCode, int[] grantResults) {
        boolean granted = isGranted(grantResults);
        List<PermissionCallback> receivers;
        synchronized (callbacks) {
            receivers = new ArrayList<>(callbacks);
        }
        if (target instanceof PermissionCallback && !receivers.contains(target)) {
            receivers.add((PermissionCallback) target);
        }
        for (PermissionCallback callback : receivers) {
            callback.onPermissionResult(granted, requestCode);
        }
    }
}
