package common;

import android.content.Context;

/**
 * Byte/hex conversions and dp-to-pixel sizes.
 */
public final class ByteUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private ByteUtil() {
    }

    /** Lowercase hex digits of bytes, two per byte ({0x0f, 0xa0} gives "0fa0"). */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * Bytes of a hex string ("0fA0" gives {0x0f, 0xa0}); whitespace is skipped. Null or empty text
     * gives an empty array; a string with an odd number of digits or a non-hex character gives
     * IllegalArgumentException.
     */
    public static byte[] parseBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        String digits = hex.replaceAll("\\s", "");
        if (digits.length() % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex digits: " + hex);
        }
        byte[] out = new byte[digits.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(digits.charAt(i * 2), 16);
            int low = Character.digit(digits.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hex string: " + hex);
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    /** dp converted to whole pixels, rounded to nearest. */
    public static int toPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp(Context context, int dp) {
        return toPx(context, dp);
    }

    public static int dpToPx(Context context, int dp) {
        return toPx(context, dp);
    }

    /**
     * A size for LayoutParams from a pixel size: layout params take pixels, so the value is
     * returned unchanged.
     */
    public static int toLayoutPx(Context context, int px) {
        return px;
    }
}
