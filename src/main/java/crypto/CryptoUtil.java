package crypto;

import app.wifi.Md5Hash;

/**
 * Digests for request signatures and account passwords (MD5, 32 lowercase hex digits), and the
 * decryption of the credentials the native library hands over.
 */
public class CryptoUtil {

    public static String md5(String text) {
        return Md5Hash.md5(text);
    }

    /**
     * Stand-in: the credentials arrive sealed by the SDK's native library, and their decoding is
     * left out of this build. Gives null, so callers skip the setup they would feed.
     */
    public static String decrypt(String sealed, String key) {
        return null;
    }
}
