/*
 * Runs on the UI thread for each failed per-device fetch in a brief refresh round, so failures
 * still count toward finishing the round. Error codes 1200 and 1202 also report a failed refresh
 * to observers.
 */
package app.device;

import com.nordaren.core.model.XmDeviceBriefInfo;
import com.nordaren.core.model.XmErrInfo;

class DeviceFetchErrorTask implements Runnable {
    DeviceFetchErrorTask(DeviceFetchListener listener, XmErrInfo info) {
        this.outer = listener;
        this.info = info;
    }

    final DeviceFetchListener outer;
    final XmErrInfo info;

    @Override
    public void run() {
        long errCode = info.errCode;
        if (errCode == 1200 || errCode == 1202) {
            outer.monitor.notifyDevicesRefreshFailed();
        }
        Object obj = info.getObject();
        // This is the only place the shared fetched list grows: an error that carries an
        // XmDeviceBriefInfo is kept.
        if (obj instanceof XmDeviceBriefInfo) {
            outer.fetched.add((XmDeviceBriefInfo) obj);
            int count = outer.fetched.size();
        }
        // Example: with 3 briefs requested, 2 successes and then this error raise briefCount to 3.
        // That finishes the round, which replaces briefInfos with fetched and sends
        // OperationResult code 4.
        outer.monitor.briefCount++;
        int count = outer.monitor.briefCount;

        if (outer.monitor.briefCount == outer.requested.size()) {
            outer.monitor.briefInfos.clear();
            outer.monitor.briefInfos.addAll(outer.fetched);
            outer.monitor.notifyListRefreshed();
        }
    }
}
