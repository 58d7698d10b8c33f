package common;

/**
 * Reads a camera's stream-rate class from its dev para. The dev para is '-' separated; a segment
 * "rate<n>" (any case, n from 1) names the class, e.g. "01111ab3-rate2-Feature_PIR" is class 2.
 */
public final class RateParser {
    private RateParser() {
    }

    /** The rate class as a 0-based index (n - 1), or -1 when the dev para names none. */
    public static int parseRateIndex(String devPara) {
        if (devPara == null) {
            return -1;
        }
        for (String segment : devPara.split("-")) {
            String s = segment.trim();
            if (s.length() > 4 && s.regionMatches(true, 0, "rate", 0, 4)) {
                try {
                    int n = Integer.parseInt(s.substring(4));
                    if (n >= 1) {
                        return n - 1;
                    }
                } catch (NumberFormatException ignored) {
                    // not a rate segment
                }
            }
        }
        return -1;
    }
}
