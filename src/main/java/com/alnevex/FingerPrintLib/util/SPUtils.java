/*
 * Every call opens the same private preferences file. Getters return the default when a key is
 * missing. put stores Boolean values as booleans and all others as text via String.valueOf, so a
 * number put here can only be read back with getString.
 */
package com.alnevex.FingerPrintLib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The fingerprint module's own settings file.
 */
public class SPUtils {
    private static final String FILE_NAME = "fingerprint_lib";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // A null value is written as a null string, which SharedPreferences treats as removing
            // the key.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply writes to disk in the background; reads in this process see the change at once.
        editor.apply();
    }
}
