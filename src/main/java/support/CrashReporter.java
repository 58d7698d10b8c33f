package support;

import android.content.Context;

import app.puwell.util.log.LogUtil;

import com.pelrelio.base.ChannelChecker;
import com.pelrelio.base.PelrelioApplication;
import h6.DeviceIdProvider;
import o6.LaunchCounter;

import xcrash.e;
import xcrash.k_2;

public class CrashReporter {
    private static boolean initialized = false;
    private static final Object lock = new Object();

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
        e crashCallback = new e() {
            @Override
            public void a(String logPath, String emergency) {
                LogUtil.d("onCrash() logPath: " + logPath +
                        ", emergency: " + emergency);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };
        k_2.b(appContext, new k_2.a_2()
                .d(com.blankj.utilcode.util.b_2.c())
                .h(true)
                .g(10)
                .f(10)
                .e(crashCallback)
                .n(true)
                .m(10)
                .l(10)
                .k(crashCallback)
                .c(true)
                .b(10)
                .a(crashCallback)
                .i(DeviceIdProvider.getDeviceId(appContext))
                .j(1000));
    }

    public static boolean isCrashReportEnabled(Context context) {
        Context appContext = context.getApplicationContext();
        if (ChannelChecker.isOtherMarket("googleplay")) {
            return LaunchCounter.checkLaunchCount(appContext);
        }
        return true;
    }
}
