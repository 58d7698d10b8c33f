package sysinfo;

import android.os.Build;

/**
 * A one-line description of the phone and the process, for crash reports.
 */
public class SystemInfo {

    public static String getSummary() {
        Runtime rt = Runtime.getRuntime();
        long usedKb = (rt.totalMemory() - rt.freeMemory()) / 1024;
        return "model=" + Build.MANUFACTURER + " " + Build.MODEL
                + ", android=" + Build.VERSION.RELEASE + " (sdk " + Build.VERSION.SDK_INT + ")"
                + ", abi=" + (Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "")
                + ", heapUsedKb=" + usedKb + ", heapMaxKb=" + rt.maxMemory() / 1024
                + ", thread=" + Thread.currentThread().getName();
    }
}
