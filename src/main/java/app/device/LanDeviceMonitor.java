/*
 * Keeps an in-memory list of owner-type-3 devices in step with the device database and with LAN
 * search results from the SDK binder manager. initialize loads the stored rows, registers the
 * search and database listeners, begins a search and starts the refresh timer. Each refresh tick
 * marks every entry offline and begins a new search unless one is running, and the search timer
 * ends each search. Every device the SDK reports goes through updateExistingDevice, which copies
 * its network fields into the matching entry, saves changed network data, marks it online,
 * re-sorts and notifies observers. A static lock guards the list in the search, lookup and update
 * paths, and release undoes what initialize registered.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.model.MdXmDevice;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import listener.ErrorCodeListener;
import dao.DeviceDaoProvider;
import logging.Logger;
import state.AliveCheckable;
import timer.CountdownTimer;
import util.DeviceHelper;
import util.DeviceUtil;

public class LanDeviceMonitor extends ObservableBase implements AliveCheckable, DeviceManager {

    /**
     * Static, so one monitor object is shared by every instance of the class. All synchronized
     * (lock) blocks here use it for `devices`.
     */
    private static final Object lock = new Object();

    /**
     * Created lazily by the first sort in updateExistingDevice or addDevice.
     */
    private DeviceComparator comparator;
    private DeviceHelper helper;
    /**
     * Set true near the end of initialize and false in release; isMonitoring reports it.
     */
    private boolean monitoring = false;
    /**
     * Entries wrap the SDK XmDevice in getDevInfo(). Lookups by camera id or UUID return the first
     * match, so the sort order decides which duplicate wins.
     */
    private List<MdXmDevice> devices = new ArrayList<>();
    private IXmExtraBinderManager binderManager;
    private IDeviceDao deviceDao;
    private DbChangeListener dbListener = new DbChangeListener();
    private IXmSystem xmSystem;
    /**
     * Each tick runs searchLanDevices. initialize starts it with 120000 ms and release stops it.
     */
    private CountdownTimer refreshTimer = new CountdownTimer(true, "LanMonitorRefreshTimer") {
        @Override
        public void onTick() {
            searchLanDevices();
        }
    };
    /**
     * Each tick ends the running LAN search. It is restarted with 5000 ms whenever a search is
     * begun.
     */
    private CountdownTimer searchTimer = new CountdownTimer(false, "LanMonitorSearchDevTimer") {
        @Override
        public void onTick() {
            stopLanSearch();
        }
    };
    /**
     * The SDK reports each device found in a LAN search here. A device with no matching entry
     * makes updateExistingDevice return false, and the callback drops it.
     */
    private IXmOnLanSearchDevListener searchListener = new IXmOnLanSearchDevListener() {
        @Override
        public void onSearchedLanDev(XmDevice xmDevice) {
            updateExistingDevice(xmDevice);
        }
    };
    Context context;

    /**
     * initialize runs last, so the stored devices are loaded and the first search has begun before
     * the constructor returns.
     */
    public LanDeviceMonitor(Context context) {
        this.context = context.getApplicationContext();
        deviceDao = DeviceDaoProvider.getDeviceDao(this.context);
        xmSystem = SdkRegistry.getInstance();
        binderManager = xmSystem.xmGetExtraBinderManager();
        helper = new DeviceHelper(context);
        initialize();
    }

    private void startLanSearch() {
        Objects.toString(devices);
        if (devices == null) {
            return;
        }
        // The stop timer is armed on both success and error, so the search is ended either way.
        binderManager.xmBeginSearchDevInLan(context, new OnXmSimpleListener() {

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                scheduleNextSearch();
            }

            @Override
            public void onSuc() {
                scheduleNextSearch();
            }
        });
    }

    /**
     * The timer is stopped before it is restarted, so the 5000 ms count runs from the latest
     * search start.
     */
    private void scheduleNextSearch() {
        searchTimer.stop();
        searchTimer.startDelayed(5000L);
    }

    /**
     * Builds an entry from the stored row's version, image path, use frequency and screen flag. It
     * returns null when no row has owner type 3 and this UUID, and addDevice then builds a default
     * entry instead.
     */
    private MdXmDevice toMdDevice(XmDevice xmDevice) {
        DbXmDevice dbXmDevice = deviceDao.queryByOwnerTypeAndUuid(3, xmDevice.getmUuid());
        MdXmDevice mdXmDevice;
        if (dbXmDevice != null) {
            mdXmDevice = new MdXmDevice(xmDevice, false, dbXmDevice.getDeviceVersion(), dbXmDevice.getTinyImgFilePath(), (int) dbXmDevice.getUseFreq(), dbXmDevice.isScreenBand());
        } else {
            mdXmDevice = null;
        }
        return mdXmDevice;
    }

    /**
     * The result is false as soon as the IP, subnet mask, TCP port or gateway differs. For
     * example, the same IP with port 34567 against 34568 gives false, and the caller then saves
     * the device. The stored entry's strings must be non-null because equals is called on them.
     */
    private boolean isSameNetwork(XmDevice xmDevice, MdXmDevice mdXmDevice) {
        if (!mdXmDevice.getDevInfo().getmIpcIp().equals(xmDevice.getmIpcIp())) {
            return false;
        } else if (!mdXmDevice.getDevInfo().getmIpcSubMask().equals(xmDevice.getmIpcSubMask())) {
            return false;
        } else if (mdXmDevice.getDevInfo().getmIpcTcpPort() != xmDevice.getmIpcTcpPort()) {
            return false;
        } else if (!mdXmDevice.getDevInfo().getmIpcGateWay().equals(xmDevice.getmIpcGateWay())) {
            return false;
        }

        return true;
    }

    private void stopLanSearch() {
        // Both outcomes of ending the search are ignored.
        binderManager.xmEndSearchDev(new OnXmSimpleListener() {

            @Override
            public void onErr(XmErrInfo xmErrInfo) {

            }

            @Override
            public void onSuc() {

            }
        });
    }

    /**
     * Scans linearly under the lock. hasNext is checked before each next, so an empty list or no
     * match gives null.
     */
    private MdXmDevice findByCameraId(int cameraId) {
        synchronized (lock) {
            Iterator<MdXmDevice> iterator = devices.iterator();

            MdXmDevice device;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                device = iterator.next();
            }
            while (device.getDevInfo().getmCameraId() != cameraId);

            return device;
        }
    }

    /**
     * Same scan as findByCameraId, but compares UUIDs with equals on the stored value. A null
     * argument therefore matches nothing and gives null.
     */
    private MdXmDevice findByUuid(String uuid) {
        synchronized (lock) {
            Iterator<MdXmDevice> iterator = devices.iterator();

            MdXmDevice device;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                device = iterator.next();
            }
            while (!device.getDevInfo().getmUuid().equals(uuid));

            return device;

        }
    }

    /**
     * Copies the row's image path, use frequency and screen flag onto the entry with the same
     * camera id. Rows with no entry are ignored, and observers are not notified here.
     */
    private void onDbDeviceChanged(DbXmDevice dbXmDevice) {
        MdXmDevice mdXmDevice = findByCameraId(dbXmDevice.getCameraId());
        if (mdXmDevice != null) {
            mdXmDevice.setmImgPath(dbXmDevice.getTinyImgFilePath());
            mdXmDevice.setmUseFreq((int) dbXmDevice.getUseFreq());
            mdXmDevice.setScreenBand(dbXmDevice.isScreenBand());
        }

    }

    /**
     * An entry matches only when its UUID equals the found device's UUID and its owner type is 3.
     * The whole update, sort and notification runs while holding the lock.
     */
    private boolean updateExistingDevice(XmDevice xmDevice) {
        synchronized (lock) {
            Iterator<MdXmDevice> deviceIterator = devices.iterator();

            MdXmDevice mdXmDevice;
            do {
                if (!deviceIterator.hasNext()) {
                    return false;
                }

                mdXmDevice = deviceIterator.next();
            }
            while (!mdXmDevice.getDevInfo().getmUuid().equals(xmDevice.getmUuid()) || mdXmDevice.getDevInfo().getmOwnerType() != 3);

            // The database is written only when the IP, mask, port or gateway changed since the
            // last time they were stored.
            if (!isSameNetwork(xmDevice, mdXmDevice)) {
                saveDevice(xmDevice);
            }

            mdXmDevice.getDevInfo().getmCameraId();
            xmSystem.xmGetServerCode();

            XmDevice device = mdXmDevice.getDevInfo();
            // The camera id is taken from the search result, so later camera-id lookups follow the
            // latest search.
            device.setmCameraId(xmDevice.getmCameraId());
            device.setmIpcIp(xmDevice.getmIpcIp());
            device.setmIpcGateWay(xmDevice.getmIpcGateWay());
            device.setmIpcTcpPort(xmDevice.getmIpcTcpPort());
            device.setmServerCode(xmSystem.xmGetServerCode());
            device.setmIpcSubMask(xmDevice.getmIpcSubMask());

            mdXmDevice.getDevInfo().getmUuid();
            mdXmDevice.setOnline(true);
            // A device whose TF card was formatted within the last two minutes is still shown as offline.
            if (System.currentTimeMillis() - mdXmDevice.getmLastTfCardFormatTime() <= 120000L) {
                mdXmDevice.setOnline(false);
            }

            if (comparator == null) {
                comparator = new DeviceComparator();
            }

            // Sorting after the online flag changes moves newly seen devices ahead of offline
            // ones. notifyChanged runs with `lock` still held, and Java monitors are reentrant, so
            // observers on this thread can still call the locked lookups.
            Collections.sort(devices, comparator);
            notifyChanged();
            return true;
        }
    }

    /**
     * Reuses the stored row for owner type 3 and this UUID. Otherwise it creates one with the
     * current account's user id, or -1 when no account is logged in. The owner type written is the
     * device's own, while the lookups in this class query owner type 3.
     */
    private void saveDevice(XmDevice xmDevice) {
        DbXmDevice devDB = deviceDao.queryByOwnerTypeAndUuid(3, xmDevice.getmUuid());
        XmAccount account = xmSystem.xmGetCurAccount();
        if (devDB == null) {
            devDB = new DbXmDevice(account == null ? -1 : account.getmUserId(), xmDevice.getmCameraId(), "", 0);
        }

        devDB.setUuid(xmDevice.getmUuid());
        devDB.setIpcIp(xmDevice.getmIpcIp());
        devDB.setIpcGateWay(xmDevice.getmIpcGateWay());
        devDB.setIpcTcpPort(xmDevice.getmIpcTcpPort());
        devDB.setIpcSubMask(xmDevice.getmIpcSubMask());
        devDB.setOwnerType(xmDevice.getmOwnerType());
        devDB.setDevType(xmDevice.getmDevType());
        devDB.setmDevPara(xmDevice.getmDevPara());
        devDB.setName(xmDevice.getmName());
        deviceDao.insertOrUpdate(devDB);
    }

    /**
     * setChanged is required because Observable.notifyObservers does nothing unless the changed
     * flag is set, and it clears the flag afterwards. This synchronizes on the monitor itself, not
     * on `lock`.
     */
    public synchronized void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    public void refreshDevices() {
        searchLanDevices();
    }

    public void stopMonitoring() {
    }

    @Override
    public boolean isMonitoring() {
        return monitoring;
    }

    /**
     * Returns the field itself, not a copy, and does not take the lock.
     */
    public List<MdXmDevice> getDevices() {
        return devices;
    }

    @Override
    public List<MdXmDevice> getCachedDevices() {
        return null;
    }

    public void startPlayback(int cameraId, boolean b, ErrorCodeListener errorCodeListener) {

    }

    public void getDeviceList(OnXmListener<List<XmDevice>> onXmListener) {

    }

    /**
     * A device already in the list is only updated. A new one is built from its stored row, or
     * from defaults with empty version and image path, then saved, added and re-sorted. On this
     * new-device path observers are notified only inside updateExistingDevice, not after the add.
     */
    public void addDevice(XmDevice xmDevice) {
        if (!updateExistingDevice(xmDevice)) {
            MdXmDevice mdXmDevice = toMdDevice(xmDevice);
            if (mdXmDevice == null) {
                mdXmDevice = new MdXmDevice(xmDevice, true, "", "", 0, false);
            }

            saveDevice(xmDevice);
            synchronized (lock) {
                devices.add(mdXmDevice);
            }

            if (comparator == null) {
                comparator = new DeviceComparator();
            }

            synchronized (lock) {
                Collections.sort(devices, comparator);
            }

            // The device's time is synced over the LAN only when it has an IP address. Success is
            // only logged and errors are ignored.
            if (xmDevice != null && !TextUtils.isEmpty(xmDevice.getmIpcIp())) {
                xmSystem.xmGetInfoManager(xmDevice.getmCameraId()).xmSyncLanIPCTime(xmDevice
                        .getmIpcIp(), new OnXmSimpleListener() {

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                    }

                    @Override
                    public void onSuc() {
                        Logger.d("LanAdded", "===sync time suc!!======");
                    }
                });
            }

            return;
        }
    }

    public MdXmDevice getDeviceByUuid(String s) {
        if (devices == null) {
            return null;
        } else {
            // Passes the match, or null when there is none, to DeviceUtil.copy.
            // getDeviceByCameraId, by contrast, hands back the live entry.
            MdXmDevice mdXmDevice = findByUuid(s);
            return DeviceUtil.copy(mdXmDevice);
        }
    }

    public void resetDevice(int i) {

    }

    public void restartSearch() {
        searchLanDevices();
    }

    /**
     * Returns the live entry, so changes to it are seen by the list and by the sort.
     */
    public MdXmDevice getDeviceByCameraId(int cameraId) {
        devices.size();
        synchronized (lock) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getDevInfo().getmCameraId() == cameraId) {
                    return devices.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Removes the first entry with this camera id, then deletes its stored row, found by owner
     * type 3 and UUID, through a one-element list. Observers are not notified.
     */
    public void removeDevice(int cameraId) {
        MdXmDevice mdXmDevice = findByCameraId(cameraId);
        if (mdXmDevice == null) {
            return;
        }

        synchronized (lock) {
            devices.remove(mdXmDevice);
        }

        DbXmDevice devDB = deviceDao.queryByOwnerTypeAndUuid(3, mdXmDevice.getDevInfo().getmUuid());
        if (devDB == null) {
            return;
        }
        List<DbXmDevice> list = new ArrayList<>();
        list.add(devDB);
        deviceDao.Remove(list);
    }

    /**
     * The recorded time makes updateExistingDevice keep this device offline for 120000 ms after
     * later searches find it. Observers are notified even when no entry matches.
     */
    public void setFormatTime(int cameraId, long timeMs) {
        MdXmDevice mdXmDevice = findByCameraId(cameraId);
        if (mdXmDevice != null) {
            mdXmDevice.setmLastTfCardFormatTime(timeMs);
            mdXmDevice.setOnline(false);
        }

        notifyChanged();
    }

    /**
     * Cancels the pending stop tick and ends the search at once instead of waiting for the timer.
     */
    public void stopSearch() {
        searchTimer.stop();
        stopLanSearch();
    }

    public void playDevice(int cameraId, ErrorCodeListener errorCodeListener, boolean b, boolean b2) {

    }

    public void stopDevice(int cameraId) {

    }

    /**
     * Updates the name in memory and in the stored row. The list is not re-sorted by name until
     * the next update or add.
     */
    public void renameDevice(int cameraId, String s) {
        MdXmDevice mdXmDevice = findByCameraId(cameraId);
        if (mdXmDevice == null) {
            return;
        }

        mdXmDevice.getDevInfo().setmName(s);
        DbXmDevice devDB = deviceDao.queryByOwnerTypeAndUuid(3, mdXmDevice.getDevInfo().getmUuid());
        if (devDB != null) {
            devDB.setName(s);
            deviceDao.insertOrUpdate(devDB);
        }

        notifyChanged();
    }

    /**
     * Observers are notified while the lock is held, once per call and not once per device.
     */
    public void markAllOffline() {
        synchronized (lock) {
            List temp = devices;
            if (temp != null) {
                Iterator<MdXmDevice> mdXmDevice = temp.iterator();

                while (mdXmDevice.hasNext()) {
                    mdXmDevice.next().setOnline(false);
                }

                notifyChanged();
            }
        }
    }

    /**
     * Does nothing while the SDK reports a search in progress. Otherwise every entry is marked
     * offline, without notifying observers, so only devices that answer the new search come back
     * online through updateExistingDevice.
     */
    public void searchLanDevices() {
        binderManager.xmIsLanSearching();
        if (!binderManager.xmIsLanSearching()) {
            synchronized (lock) {
                Iterator<MdXmDevice> deviceIterator = devices.iterator();
                while (deviceIterator.hasNext()) {
                    deviceIterator.next().setOnline(false);
                }
            }

            startLanSearch();
        }
    }

    /**
     * Only the first entry with this camera id gets the time.
     */
    public void setLastTrafficQueryTime(int cameraId, long timeMs) {
        synchronized (lock) {
            Iterator iterator = devices.iterator();

            while (iterator.hasNext()) {
                MdXmDevice mdXmDevice = (MdXmDevice) iterator.next();
                if (mdXmDevice.getDevInfo().getmCameraId() == cameraId) {
                    mdXmDevice.setLastQuery4GTrafficTime(timeMs);
                    break;
                }
            }
        }
    }

    /**
     * Returns the same live list as getDevices.
     */
    public List<MdXmDevice> getAllDevices() {
        devices.size();
        return devices;
    }

    /**
     * The refresh timer is stopped first, so no new search can begin while the search is being
     * ended. MonitorRegistry.unregister calls this before removing observers.
     */
    @Override
    void release() {
        super.release();
        refreshTimer.stop();
        stopLanSearch();
        searchTimer.stop();
        monitoring = false;
        binderManager.xmRemoveLanSearchListener(searchListener);
        deviceDao.unregisterOnDbChangeListener(dbListener);
    }

    /**
     * Loads every stored owner-type-3 row into the list. Each entry takes the row's IP, gateway,
     * mask, port, device type, UUID, camera id and name.
     */
    @Override
    void initialize() {
        super.initialize();

        List<DbXmDevice> list = deviceDao.queryByOwnerType(3);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("queryByOwnerType:");
        stringBuilder.append(list);
        Logger.d("LanMonitor", stringBuilder.toString());
        if (list != null) {
            Iterator<DbXmDevice> iterator = list.iterator();

            while (iterator.hasNext()) {
                DbXmDevice dbXmDevice = iterator.next();
                XmDevice xmDevice = new XmDevice();
                xmDevice.setmOwnerType(3);
                xmDevice.setmIpcIp(dbXmDevice.getIpcIp());
                xmDevice.setmIpcGateWay(dbXmDevice.getIpcGateWay());
                xmDevice.setmIpcSubMask(dbXmDevice.getIpcSubMask());
                xmDevice.setmIpcTcpPort(dbXmDevice.getIpcTcpPort());
                xmDevice.setmDevType(dbXmDevice.getDevType());
                xmDevice.setmUuid(dbXmDevice.getUuid());
                xmDevice.setmName(dbXmDevice.getUuid());
                xmDevice.setmCameraId(dbXmDevice.getCameraId());
                xmDevice.setmName(dbXmDevice.getName());
                MdXmDevice mdXmDevice = new MdXmDevice(xmDevice, false, dbXmDevice.getDeviceVersion(), dbXmDevice.getTinyImgFilePath(), (int) dbXmDevice.getUseFreq(), dbXmDevice.isScreenBand());
                synchronized (lock) {
                    devices.add(mdXmDevice);
                }

                StringBuilder builder = new StringBuilder();
                builder.append("-XmLanDeviceMonitor-onInit ");
                builder.append(dbXmDevice.getCameraId());
                builder.append(" uuid ");
                builder.append(dbXmDevice.getUuid());
                builder.append(" ");
                builder.append(dbXmDevice.getTinyImgFilePath());
                builder.append(" name ");
                builder.append(dbXmDevice.getName());
                Logger.d("LanMonitor", builder.toString());
            }

        }

        // The first search is begun directly rather than through startLanSearch, and either
        // outcome arms the 5000 ms stop timer.
        monitoring = true;
        binderManager.xmAddLanSearchListener(searchListener);
        binderManager.xmBeginSearchDevInLan(context, new OnXmSimpleListener() {

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                searchTimer.startDelayed(5000L);
            }

            @Override
            public void onSuc() {
                searchTimer.startDelayed(5000L);
            }
        });

        deviceDao.registerOnDbChangeListener(dbListener);
        // The refresh timer starts last, after the listeners are registered and the first search
        // has begun.
        refreshTimer.start(120000L, true);
    }

    /**
     * Inserts and updates both refresh the cached metadata. Deletes are ignored, so an entry stays
     * in the list until removeDevice removes it.
     */
    private class DbChangeListener implements IDeviceDao.OnDevDbChangeListener {

        @Override
        public void onDbDelete(DbXmDevice dbXmDevice) {
        }

        @Override
        public void onDbInsert(DbXmDevice dbXmDevice) {
            onDbDeviceChanged(dbXmDevice);
        }

        @Override
        public void onDbUpdate(DbXmDevice dbXmDevice) {
            onDbDeviceChanged(dbXmDevice);
        }
    }

    // Sorts online devices first, then by name.
    private class DeviceComparator implements Comparator {

        private RuleBasedCollator collator = null;

        public DeviceComparator() {
            // An English-locale collator compares the names, so letters differing only in case or
            // accent rank after the base letter difference. For example, "attic" sorts before
            // "Garage".
            collator = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);
        }

        @Override
        public int compare(Object object1, Object object2) {
            MdXmDevice device1 = (MdXmDevice) object1;
            MdXmDevice device2 = (MdXmDevice) object2;
            String cameraName1 = device1.getDevInfo().getmName();
            String cameraName2 = device2.getDevInfo().getmName();
            CollationKey key1 = collator.getCollationKey(cameraName1);
            CollationKey key2 = collator.getCollationKey(cameraName2);

            // For example, an online "Garage" returns -1 against an offline "Attic" and so comes
            // first. Two entries with the same online state fall through to the name comparison.
            if (device1.isOnline() == false && device2.isOnline() == true) {
                return 1;
            } else if (device1.isOnline() == true && device2.isOnline() == false) {
                return -1;
            } else if (device1.isOnline() == true && device2.isOnline() == true) {
                return collator.compare(key1.getSourceString(), key2.getSourceString());
            } else if (device1.isOnline() == false && device1.isOnline() == false) {
                return collator.compare(key1.getSourceString(), key2.getSourceString());
            } else {
                return 0;
            }
        }
    }

}
