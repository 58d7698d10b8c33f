package permission;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Permission results reach the registered screens: granted only when every permission of the
 * request was granted, and no longer after a screen unregistered.
 */
public class PermissionResultTest {
    private final List<String> results = new ArrayList<>();
    private final PermissionCallback screen = new PermissionCallback() {
        @Override
        public void onPermissionResult(boolean granted, int requestCode) {
            results.add(requestCode + ":" + granted);
        }
    };

    @After
    public void tearDown() {
        PermissionHelper.unregister(screen);
    }

    @Test
    public void registeredScreenGetsTheOutcome() {
        PermissionHelper.register(screen);
        PermissionHelper.register(screen);
        String[] perms = {"a", "b"};
        PermissionHelper.handleResult(109, perms,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        PermissionHelper.handleResult(110, perms,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // A request the system cancelled comes back with no results.
        PermissionHelper.handleResult(111, new String[0], new int[0]);
        assertEquals(List.of("109:true", "110:false", "111:false"), results);
    }

    @Test
    public void unregisteredScreenHearsNothing() {
        PermissionHelper.register(screen);
        PermissionHelper.unregister(screen);
        PermissionHelper.handleResult(109, new String[]{"a"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(), results);
    }
}
