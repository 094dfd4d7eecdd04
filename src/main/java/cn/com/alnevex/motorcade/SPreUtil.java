package cn.com.alnevex.motorcade;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings kept in one SharedPreferences file.
 */
public class SPreUtil {
    private static final String FILE_NAME = "motorcade_config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    /** Kept as text: every setting is read back with getString. */
    public static void setValue(Context context, String key, Object value) {
        sp(context).edit().putString(key, value == null ? null : String.valueOf(value)).commit();
    }
}
