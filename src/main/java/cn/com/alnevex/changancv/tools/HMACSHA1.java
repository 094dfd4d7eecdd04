/*
 * Computes the raw 20-byte HMAC-SHA1 of a string under a string key, both taken as UTF-8. Encoding
 * the result is left to callers, and provider errors are thrown as Exception.
 */
package cn.com.alnevex.changancv.tools;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACSHA1 {
    private static final String HMAC_SHA1 = "HmacSHA1";

    public static byte[] getSignature(String data, String key) throws Exception {
        Mac mac = Mac.getInstance(HMAC_SHA1);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC_SHA1));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }
}
