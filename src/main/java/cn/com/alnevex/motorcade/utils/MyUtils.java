package cn.com.alnevex.motorcade.utils;

import android.content.Context;

import org.json.JSONArray;

import java.io.File;

import cn.com.alnevex.util.NetworkUtil;

public class MyUtils {

    /**
     * "无网络", "WIFI", or the mobile network's type.
     */
    public static String getNetTypeName(Context context) {
        return NetworkUtil.getNetworkType(context);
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
