// Stand-in for the IoT Wi-Fi configuration SDK's entry point (the SDK is not served here). Its
// configurator sends the network to the devices in pairing mode of the SDK stand-in's model
// (com.nordaren.stub.SdkHost), so what it reports follows from the devices waiting there.
package configprovider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nordaren.stub.SdkHost;

import iotconfig.BindInfo;
import iotconfig.DeviceActionListener;
import iotconfig.DeviceItem;

import java.util.Locale;
import java.util.Random;

public final class ConfigProvider {
    private static DeviceActionListener instance;

    private ConfigProvider() {
    }

    /** The one configurator of the app. */
    public static synchronized DeviceActionListener get() {
        if (instance == null) {
            instance = new WifiConfigurator();
        }
        return instance;
    }

    /**
     * Each start sends the network once: when devices join it, the listener gets the bind info
     * and then onSendReady; when none does (none waiting, or the router refused the password),
     * onBindFailed. Results arrive on the main thread after start returns; none arrives after
     * stop or a later start.
     */
    private static final class WifiConfigurator implements DeviceActionListener {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final Random random = new Random();
        private DeviceItem listener;
        private int round;

        @Override
        public synchronized void setListener(DeviceItem listener) {
            this.listener = listener;
        }

        @Override
        public synchronized void start(Context context, String password, String ssid) {
            final int thisRound = ++round;
            String bindId = Long.toHexString(random.nextLong());
            String secret = String.format(Locale.US, "%08x", random.nextInt());
            final BindInfo info = new BindInfo(bindId, bindId + ":" + secret, secret);
            final boolean joined = SdkHost.get().iotConfigure(ssid, password, info.getUdpMessage()) > 0;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceItem target;
                    synchronized (WifiConfigurator.this) {
                        if (thisRound != round) {
                            return;
                        }
                        target = listener;
                    }
                    if (target == null) {
                        return;
                    }
                    if (joined) {
                        target.onBindInfo(info);
                        target.onSendReady();
                    } else {
                        target.onBindFailed();
                    }
                }
            });
        }

        @Override
        public synchronized void stop() {
            round++;
        }
    }
}
