package cn.com.alnevex.motorcade.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.json.JSONArray;

import java.io.File;

public class MyUtils {

    /**
     * "无网络", "WIFI", or the mobile network's type (e.g. "LTE").
     */
    public static String getNetTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "无网络";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        return TextUtils.isEmpty(info.getSubtypeName()) ? info.getTypeName() : info.getSubtypeName();
    }

    /**
     * The names of the files in dir ending with "." + ext, as a JSON array; any other file there
     * (an unfinished download) is deleted.
     */
    public static String getOrDeletepdf(String dir, String ext) {
        JSONArray names = new JSONArray();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                if (file.getName().toLowerCase().endsWith("." + ext.toLowerCase())) {
                    names.put(file.getName());
                } else {
                    file.delete();
                }
            }
        }
        return names.toString();
    }
}
