package utils;

/**
 * The database region that serves a server code: the mainland China server ("sh") is served from
 * the China region, every other server from the default region.
 */
public class RegionMapper {
    static final String CHINA_REGION = "cn-north-1";
    static final String DEFAULT_REGION = "us-east-1";

    public static String toDdbRegion(String serverCode) {
        return "sh".equalsIgnoreCase(serverCode) ? CHINA_REGION : DEFAULT_REGION;
    }
}
