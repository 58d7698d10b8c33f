/*
 * Adds stopping the search and adding, removing and renaming devices to the DeviceController
 * operations.
 */
package app.device;

import com.nordaren.core.model.XmDevice;

public interface DeviceManager extends DeviceController {
    void stopSearch();

    void addDevice(XmDevice xmDevice);

    void removeDevice(int cameraId);

    void renameDevice(int cameraId, String s);
}
