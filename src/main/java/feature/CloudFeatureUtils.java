package feature;

import com.nordaren.core.model.XmVersionFeatureIndependent;

/**
 * Camera features that depend on the firmware version. A version is dotted ("3.12.70", a leading
 * "V" allowed) and compares as the code major * 10000 + minor * 100 + patch, so "3.12.70" is
 * 31270, the form the XmVersionFeature names use. A firmware line is named by its "major.minor".
 * The thresholds and lines below are this build's table; the tree carries no firmware list.
 */
public class CloudFeatureUtils {
    /** Cloud storage needs firmware 6 (XmVersionFeature.Version_MinCloudIPCVersion6). */
    public static final int CLOUD_VERSION = 60000;
    public static final int CLOUD_MIN_VERSION = CLOUD_VERSION;
    public static final int CLOUD_STORAGE = CLOUD_VERSION;
    public static final int CLOUD_FEATURE = CLOUD_VERSION;
    public static final int FEATURE_CLOUD = CLOUD_VERSION;
    public static final int BASE_VERSION = CLOUD_VERSION;
    public static final int checkVersionCode = CLOUD_VERSION;
    public static final int featureKey = CLOUD_VERSION;
    /** PIR alarm settings need the 3.12.70 firmware (XmVersionFeature.Version_V31270). */
    public static final int PIR_VERSION = 31270;
    public static final int pirVersions = PIR_VERSION;
    /** The cloud-plus firmware line starts at 7. */
    static final int CLOUD_PLUS_VERSION = 70000;

    /** Older lines whose combined alarm switch is only on or off. */
    public static final String[] COMBINE_ALARM_VERSIONS = {"3.10", "3.11", "3.12"};
    /** Lines with RTSP and an ONVIF password. */
    public static final String[] RTSP_VERSIONS = {"3.13", "3.14", "6.0", "6.1"};
    /** Lines that record to TF card and cloud and let the user choose. */
    public static final String[] STORAGE_LOCATION_VERSIONS = {"6.0", "6.1"};

    /** The version's code, or -1 when it is no dotted version. */
    public static int versionCode(String version) {
        if (version == null) {
            return -1;
        }
        String v = version.trim();
        if (v.startsWith("V") || v.startsWith("v")) {
            v = v.substring(1);
        }
        String[] parts = v.split("\\.");
        if (parts.length < 2) {
            return -1;
        }
        int code = 0;
        int[] weights = {10000, 100, 1};
        try {
            for (int i = 0; i < 3; i++) {
                int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
                code += part * weights[i];
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return code;
    }

    public static boolean isVersionAtLeast(int minCode, String version) {
        int code = versionCode(version);
        return code >= 0 && code >= minCode;
    }

    /** version is at least featureVersion, both dotted. */
    public static boolean isValidFeature(String featureVersion, String version) {
        return isVersionAtLeast(versionCode(featureVersion), version);
    }

    /** The camera names the feature in its dev para, as FeatureChecker reads it. */
    public static boolean isValidIndependentFeature(XmVersionFeatureIndependent feature, String devPara) {
        if (feature == null || devPara == null) {
            return false;
        }
        String[] segments = devPara.split("-");
        for (int i = 1; i < segments.length; i++) {
            if (segments[i].trim().equalsIgnoreCase(feature.name())) {
                return true;
            }
        }
        return false;
    }

    /** Cloud firmware before the cloud-plus line. */
    public static boolean isCloudVersion(String version) {
        return isVersionAtLeast(CLOUD_VERSION, version) && !isVersionAtLeast(CLOUD_PLUS_VERSION, version);
    }

    /** The version's "major.minor" is one of lines. */
    public static boolean isInGroup(String[] lines, String version) {
        int code = versionCode(version);
        if (code < 0) {
            return false;
        }
        String line = (code / 10000) + "." + (code / 100 % 100);
        for (String l : lines) {
            if (l.equals(line)) {
                return true;
            }
        }
        return false;
    }

    /** No readable version: nothing can be offered for it. */
    public static boolean isExcludedVersion(String version) {
        return versionCode(version) <= 0;
    }

    public static boolean supportsOnvifPwd(String version) {
        return isInGroup(RTSP_VERSIONS, version);
    }

    public static boolean supportsTfAndCloud(String version) {
        return isInGroup(STORAGE_LOCATION_VERSIONS, version);
    }
}
