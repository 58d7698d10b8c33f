/*
 * Reports whether the GPS location provider is currently enabled, by querying the system
 * LocationManager.
 */
package network;

import android.content.Context;
import android.location.LocationManager;

public class GpsUtils {

    public static final boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }

        return false;
    }
}
