/*
 * Declares the operations for device lists, observers, LAN search and per-camera state.
 * LanDeviceMonitor implements it through DeviceManager.
 */
package app.device;

import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;
import java.util.Observer;

import listener.ErrorCodeListener;

public interface DeviceController {

    void refreshDevices();

    /**
     * In LanDeviceMonitor, this method and deleteObserver come from java.util.Observable through
     * ObservableBase rather than being written out.
     */
    void addObserver(Observer observer);

    void stopMonitoring();

    List<MdXmDevice> getDevices();

    void deleteObserver(Observer observer);

    List<MdXmDevice> getCachedDevices();

    void startPlayback(int cameraId, boolean b, ErrorCodeListener errorCodeListener);

    void getDeviceList(OnXmListener<List<XmDevice>> onXmListener);

    MdXmDevice getDeviceByUuid(String s);

    void resetDevice(int cameraId);

    void restartSearch();

    MdXmDevice getDeviceByCameraId(int cameraId);

    void setFormatTime(int cameraId, long timeMs);

    void playDevice(int cameraId, ErrorCodeListener errorCodeListener, boolean b, boolean b2);

    void stopDevice(int cameraId);

    /**
     * LanDeviceMonitor sets every cached entry offline and notifies observers once.
     */
    void markAllOffline();

    void searchLanDevices();

    void setLastTrafficQueryTime(int cameraId, long timeMs);

    List<MdXmDevice> getAllDevices();
}
