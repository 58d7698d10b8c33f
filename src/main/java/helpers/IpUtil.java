package helpers;

/**
 * IPv4 addresses as the SDK stores them: an int whose lowest byte is the first part of the dotted
 * address (the byte order of Android's DhcpInfo).
 */
public class IpUtil {

    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * The inverse of intToIp; 0 for null or anything that is not a dotted IPv4 address.
     */
    public static int ipToInt(String ip) {
        if (ip == null) {
            return 0;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        int result = 0;
        try {
            for (int i = 0; i < 4; i++) {
                int part = Integer.parseInt(parts[i]);
                if (part < 0 || part > 255) {
                    return 0;
                }
                result |= part << (8 * i);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return result;
    }
}
