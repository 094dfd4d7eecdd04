package cn.com.alnevex.sso;

import android.util.Base64;

/**
 * Base64 text for keys and cipher bytes.
 */
public class BaseUtils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
