/*
 * Collects the state of a device-binding session from key/value events. It keeps the network
 * details, server address, user and location sent with the bind, plus one BindDevice record per
 * searched device UUID whose flags later events update. Each LogBase entry point routes its pairs
 * to handleEvents, which first lets LogBase record log lines and then applies its own keys in
 * order. finish stamps lastActionTime before the final pairs are handled.
 */
package logging;

import app.module.StringPair;
import helpers.IpUtil;
import logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BindLog extends LogBase {
    /**
     * Devices in the order their UUIDs were first searched; a repeated searchedUUID is never
     * added, so each UUID appears at most once.
     */
    private List<BindDevice> devices = new ArrayList();
    private String ssid;
    private String psw;
    private String wifiMac;
    private String mgrIp;
    private String serverAddr;
    private String userName;
    private int userId;
    private String location;
    private long bindBeginTime;
    private long lastActionTime;

    public BindLog() {
    }

    /**
     * Stamps lastActionTime before LogBase handles the final pairs and records hasException; the
     * result is always true because LogBase.finish always returns true.
     */
    public boolean finish(boolean hasException, StringPair... params) {
        this.lastActionTime = System.currentTimeMillis();
        return super.finish(hasException, params);
    }

    /**
     * Keys are matched ignoring case, except searchedUUID and mgrIp, which must match exactly. A
     * device pair whose UUID is not in the list is skipped and the loop moves to the next pair.
     * Once a device pair finds its device, or a searchedUUID repeats a known one, the method
     * returns and later pairs in the same call are not handled: [otherbind=A, ssid=X] with A known
     * leaves ssid unchanged.
     */
    protected synchronized void handleEvents(StringPair... params) {
        super.handleEvents(params);
        StringPair[] pairs = params;
        int count = params.length;

        nextPair:
        for (int index = 0; index < count; ++index) {
            StringPair pair = pairs[index];
            Iterator iterator;
            BindDevice existing;
            // A new UUID is appended as a device with both flags false and no success time.
            if (pair.first.equals("searchedUUID")) {
                iterator = this.devices.iterator();

                do {
                    if (!iterator.hasNext()) {
                        BindDevice added = new BindDevice();
                        added.uuid = pair.second;
                        this.devices.add(added);
                        continue nextPair;
                    }

                    existing = (BindDevice) iterator.next();
                } while (!existing.uuid.equals(pair.second));

                // an already known uuid ends handling of the whole batch
                return;
            }

            Iterator deviceIterator;
            BindDevice device;
            // The otherbind, canbind, binderr and bindsuc branches share one search: walk the list
            // until the UUID matches, and fall through to the next pair when it runs out.
            if (pair.first.toLowerCase().equals("otherbind")) {
                deviceIterator = this.devices.iterator();

                do {
                    if (!deviceIterator.hasNext()) {
                        continue nextPair;
                    }

                    device = (BindDevice) deviceIterator.next();
                } while (!device.uuid.equals(pair.second));

                device.otherBind = true;
                return;
            }

            if (pair.first.toLowerCase().equals("canbind")) {
                deviceIterator = this.devices.iterator();

                do {
                    if (!deviceIterator.hasNext()) {
                        continue nextPair;
                    }

                    device = (BindDevice) deviceIterator.next();
                } while (!device.uuid.equals(pair.second));

                device.otherBind = false;
                return;
            }

            if (pair.first.toLowerCase().equals("binderr")) {
                deviceIterator = this.devices.iterator();

                do {
                    if (!deviceIterator.hasNext()) {
                        continue nextPair;
                    }

                    device = (BindDevice) deviceIterator.next();
                } while (!device.uuid.equals(pair.second));

                device.bindSuccess = false;
                return;
            }

            if (pair.first.toLowerCase().equals("bindsuc")) {
                deviceIterator = this.devices.iterator();

                do {
                    if (!deviceIterator.hasNext()) {
                        continue nextPair;
                    }

                    device = (BindDevice) deviceIterator.next();
                } while (!device.uuid.equals(pair.second));

                device.bindSuccess = true;
                // Only bindsuc sets a success time; a later binderr clears bindSuccess but leaves
                // this time as it was.
                device.bindSucTime = System.currentTimeMillis();
                return;
            }

            if (pair.first.toLowerCase().equals("ssid")) {
                this.ssid = pair.second;
            } else if (pair.first.toLowerCase().equals("psw")) {
                this.psw = pair.second;
            } else if (pair.first.toLowerCase().equals("wifimac")) {
                this.wifiMac = pair.second;
            } else {
                long mgrIpInt;
                if (pair.first.equals("mgrIp")) {
                    // Starts at -1, so text that is not a long passes -1 on. The long is cast to
                    // int, keeping its low 32 bits, so 4294967295 becomes -1 before IpUtil.intToIp
                    // sees it.
                    mgrIpInt = -1L;

                    try {
                        mgrIpInt = Long.parseLong(pair.second);
                    } catch (Exception ignored) {
                    }

                    this.mgrIp = IpUtil.intToIp((int) mgrIpInt);
                } else if (pair.first.toLowerCase().equals("serveraddr")) {
                    this.serverAddr = pair.second;
                } else if (pair.first.toLowerCase().equals("username")) {
                    this.userName = pair.second;
                } else if (pair.first.toLowerCase().equals("userid")) {
                    // Left at -1 when the value is not an int.
                    this.userId = -1;

                    try {
                        this.userId = Integer.parseInt(pair.second);
                    } catch (Exception ignored) {
                    }
                } else if (pair.first.toLowerCase().equals("location")) {
                    this.location = pair.second;
                } else if (pair.first.toLowerCase().equals("bindbegin")) {
                    this.bindBeginTime = System.currentTimeMillis();
                    Logger.d("BindLog", "======bindbegin " + this.bindBeginTime);
                }
            }
        }

    }

    public static class BindDevice {
        public String uuid = "";
        public boolean otherBind;
        public boolean bindSuccess;
        public long bindSucTime;

        BindDevice() {
        }
    }
}
