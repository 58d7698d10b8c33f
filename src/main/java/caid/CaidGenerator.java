package caid;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes a new client id: 32 lowercase hex digits, the MD5 digest of the creation time and a nonce,
 * so two ids made in the same millisecond differ by their nonce.
 */
public final class CaidGenerator {

    private CaidGenerator() {
    }

    public static String create(long timeMillis, int nonce) {
        String seed = timeMillis + ":" + nonce;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
