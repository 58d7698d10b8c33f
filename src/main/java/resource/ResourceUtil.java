package resource;

import android.content.Context;

/**
 * Looks up the app's resources by name.
 */
public class ResourceUtil {

    /** The id of the drawable called name, or -1 when the app has none. */
    public static int getResourceId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? -1 : id;
    }
}
