package permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.Set;

/**
 * Runtime permissions of the screens: whether a group is granted, requesting it for an activity
 * or a fragment, and whether the system will no longer show its dialog (asked before, still
 * denied, no rationale allowed), in which case the screens send the user to the app settings.
 * Results come back through PermissionHelper.
 */
public class DeviceConnector {

    public enum PermissionType {
        Storage,
        Micro,
        Location,
        Location_wifi
    }

    /** Permissions requested in this process. */
    private static final Set<String> requested = new HashSet<>();
    private static PermissionType lastRequested;

    public static String[] permissionsOf(PermissionType type) {
        switch (type) {
            case Storage:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
                }
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            case Micro:
                return new String[]{Manifest.permission.RECORD_AUDIO};
            case Location_wifi:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES};
                }
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case Location:
            default:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
    }

    /**
     * True when every permission of the group is granted.
     */
    public static boolean hasPermission(Context context, PermissionType type) {
        for (String permission : permissionsOf(type)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the group was requested before in this process, is still not granted, and the
     * system allows no rationale any more: a new request would show no dialog.
     */
    public static boolean isDeniedForever(Activity activity, PermissionType type) {
        if (activity == null || type == null || hasPermission(activity, type)) {
            return false;
        }
        for (String permission : permissionsOf(type)) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            synchronized (requested) {
                if (!requested.contains(permission)) {
                    return false;
                }
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    /** The group of the latest request, or null before the first one. */
    public static PermissionType getLastRequested() {
        return lastRequested;
    }

    /**
     * Asks for the group on behalf of target (an Activity or an androidx Fragment); the result comes
     * back to the host activity's onRequestPermissionsResult with requestCode. With showDialog false
     * nothing is asked.
     */
    public void request(Object target, PermissionType type, int requestCode, boolean showDialog) {
        if (!showDialog) {
            return;
        }
        String[] permissions = permissionsOf(type);
        synchronized (requested) {
            for (String permission : permissions) {
                requested.add(permission);
            }
        }
        lastRequested = type;
        if (target instanceof Fragment) {
            ((Fragment) target).requestPermissions(permissions, requestCode);
        } else if (target instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) target, permissions, requestCode);
        }
    }
}
