/*
 * Hashes text to a 32-character lowercase hexadecimal MD5 of its UTF-8 bytes.
 */
package cn.com.alnevex.changancv.cache;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheUtil {
    /**
     * @return 小写十六进制的MD5
     */
    public static String encodeMd5(String text) {
        try {
            // String.valueOf turns null into the text "null", so a null input hashes like that
            // word instead of throwing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes each byte non-negative so it prints as exactly two
                // digits; byte -1 becomes ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
