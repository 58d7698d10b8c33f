package helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The distribution channel the build declares in the manifest meta-data "CHANNEL", read once at
 * SDK setup.
 */
public final class ChannelHelper {

    static final String META_CHANNEL = "CHANNEL";

    private static volatile String channel = "";

    private ChannelHelper() {
    }

    public static void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(META_CHANNEL) != null) {
                channel = String.valueOf(info.metaData.get(META_CHANNEL));
            }
        } catch (PackageManager.NameNotFoundException e) {
            channel = "";
        }
    }
}
