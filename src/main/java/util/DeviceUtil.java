package util;

import com.google.gson.Gson;
import com.pelrelio.model.MdXmDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Deep copies of device entries, so a monitor hands out snapshots that callers may change without
 * touching its own list.
 */
public final class DeviceUtil {

    private static final Gson GSON = new Gson();

    private DeviceUtil() {
    }

    /** A deep copy of device (its SDK device included); null for null. */
    public static MdXmDevice copy(MdXmDevice device) {
        if (device == null) {
            return null;
        }
        return GSON.fromJson(GSON.toJson(device), MdXmDevice.class);
    }

    /** A new list holding deep copies of devices, in order; an empty list for null. */
    public static List<MdXmDevice> copyList(List<MdXmDevice> devices) {
        List<MdXmDevice> copies = new ArrayList<>();
        if (devices == null) {
            return copies;
        }
        for (MdXmDevice device : devices) {
            copies.add(copy(device));
        }
        return copies;
    }
}
