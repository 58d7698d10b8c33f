/*
 * Installs xCrash crash capture once per process, but only when isCrashReportEnabled allows it.
 * Java, native and ANR crashes share one callback that logs the crash and ends the process.
 */
package support;

import android.content.Context;

import app.puwell.util.log.LogUtil;

import com.pelrelio.base.ChannelChecker;
import com.pelrelio.base.PelrelioApplication;
import device.DeviceIdProvider;
import store.LaunchCounter;

import xcrash.ICrashCallback;
import xcrash.XCrash;

public class CrashReporter {
    private static boolean initialized = false;
    private static final Object lock = new Object();

    /**
     * The unlocked check is a fast path, and the locked check lets only one thread proceed. A
     * disabled result leaves initialized false, so a later call checks again.
     */
    public static void init(Context context) {
        if (initialized) {
            return;
        }
        Context appContext = context.getApplicationContext();
        if (!isCrashReportEnabled(appContext)) {
            return;
        }
        synchronized (lock) {
            if (initialized) {
                return;
            }
            initialized = true;
        }
        PelrelioApplication.getLogTag();
        // Kills the process once the crash has been logged.
        ICrashCallback crashCallback = new ICrashCallback() {
            @Override
            public void onCrash(String logPath, String emergency) {
                LogUtil.d("onCrash() logPath: " + logPath +
                        ", emergency: " + emergency);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };
        // Rethrow is on for all three crash kinds. Up to 10 logs of each kind are kept under
        // files/tombstones, and log maintenance runs after a 1000 ms delay.
        XCrash.init(appContext, new XCrash.InitParameters()
                .setAppVersion(com.blankj.utilcode.util.AppUtils.getAppVersionName())
                .setJavaRethrow(true)
                .setJavaLogCountMax(10)
                .setJavaDumpAllThreadsCountMax(10)
                .setJavaCallback(crashCallback)
                .setNativeRethrow(true)
                .setNativeLogCountMax(10)
                .setNativeDumpAllThreadsCountMax(10)
                .setNativeCallback(crashCallback)
                .setAnrRethrow(true)
                .setAnrLogCountMax(10)
                .setAnrCallback(crashCallback)
                .setLogDir(appContext.getFilesDir() + "/tombstones")
                .setLogFileMaintainDelayMs(1000));
    }

    /**
     * When ChannelChecker.isOtherMarket("googleplay") is true, LaunchCounter.checkLaunchCount
     * decides; in every other case reporting is enabled.
     */
    public static boolean isCrashReportEnabled(Context context) {
        Context appContext = context.getApplicationContext();
        if (ChannelChecker.isOtherMarket("googleplay")) {
            return LaunchCounter.checkLaunchCount(appContext);
        }
        return true;
    }
}
