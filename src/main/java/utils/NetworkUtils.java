package utils;

import com.nordaren.core.model.XmNetTypeInfo;
import com.nordaren.core.sys.SdkRegistry;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Net types for choosing how to reach a camera: the phone's own net type, found by resolving the
 * ISP test host, and the code combining two types.
 */
public class NetworkUtils {
    private static final String ISP_TEST_HOST = "isp-test.camera-cloud.example";

    /** The first type in the high byte, the second in the low byte. */
    public static int getNetTypeCode(int first, int second) {
        return ((first & 0xFF) << 8) | (second & 0xFF);
    }

    /**
     * Blocking: the phone's net type from the address its network resolves the ISP test host to;
     * null when it cannot be resolved.
     */
    public static XmNetTypeInfo getLocalNetInfo() {
        try {
            String ip = InetAddress.getByName(ISP_TEST_HOST).getHostAddress();
            return new XmNetTypeInfo(SdkRegistry.getInstance().getNetTypeByIp(ip));
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
