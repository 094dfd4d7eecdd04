/*
 * Opens the system's application details screen for the calling app.
 */
package cn.com.alnevex.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PackageUtils {
    /**
     * 跳转到本应用的系统详情设置页（用于手动开启权限）
     */
    public static void jumpDetailSettingIntent(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Uri.fromParts builds a package-scheme URI naming this app, which is how the details
        // screen knows which app to show.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // NEW_TASK makes the settings screen start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
