/*
 * Hashes UTF-8 text with MD5 and returns lowercase hex.
 */
package app.wifi;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hash {

    /**
     * The id's decimal digits are joined with the username, so 42 and "bob" hash "42bob".
     */
    public static String md5WithId(int userId, String username) {
        return md5(userId + username);
    }

    public static String md5(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes("UTF-8"));
            byte[] bytes = digest.digest();

            StringBuffer hex = new StringBuffer();

            int i = 0;
            while (i < bytes.length) {
                // & 255 turns the signed byte into 0 to 255, and single digits get a leading 0.
                // Each byte thus gives two characters, for 32 in all.
                if (Integer.toHexString(bytes[i] & 255).length() == 1) {
                    hex.append("0");
                    hex.append(Integer.toHexString(bytes[i] & 255));
                } else {
                    hex.append(Integer.toHexString(bytes[i] & 255));
                }

                i += 1;
            }

            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Returns an empty string when the algorithm or the encoding is unavailable.
            return "";
        }
    }
}
