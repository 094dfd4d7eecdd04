/*
 * Starts turn-by-turn routing to a point in an installed map app. Each method resolves the
 * activity from its WeakReference, returns quietly if it is gone or the point is null, shows a
 * toast if the app is not installed, and otherwise fires an ACTION_VIEW intent with that app's URI
 * scheme, pinned to its package. The Baidu path first converts the coordinates with gcjToBd and
 * sends them as bd09ll.
 */
package cn.com.alnevex.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.com.alnevex.changancv.tools.ToastUtil;

import com.amap.api.maps.model.LatLng;

import java.lang.ref.WeakReference;

public class MapUtils {
    private static final String GAODE_PACKAGE = "com.autonavi.minimap";
    private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";

    /**
     * 用高德地图App导航到该点（GCJ-02）
     */
    public static void startNaviGao(WeakReference<Activity> ref, LatLng latLng, String name) {
        Activity activity = ref.get();
        // The activity may already be collected, so no toast or launch happens in that case.
        if (activity == null || latLng == null) return;
        if (!PackageUtil.hasApkInstalled(activity, GAODE_PACKAGE)) {
            ToastUtil.show(activity, "您尚未安装高德地图");
            return;
        }
        // The app label and the destination name are URI-encoded because they can hold Chinese or
        // reserved characters; a null name becomes an empty dname.
        String uri = "androidamap://route?sourceApplication=" + Uri.encode(appName(activity))
                + "&dlat=" + latLng.latitude + "&dlon=" + latLng.longitude
                + "&dname=" + Uri.encode(name == null ? "" : name) + "&dev=0&t=0";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Pinning the package keeps another app that handles the same scheme from taking the
        // intent.
        intent.setPackage(GAODE_PACKAGE);
        activity.startActivity(intent);
    }

    /**
     * 用百度地图App导航到该点（由GCJ-02转为BD-09）
     */
    public static void startNaviBaidu(WeakReference<Activity> ref, LatLng latLng, String name) {
        Activity activity = ref.get();
        if (activity == null || latLng == null) return;
        if (!PackageUtil.hasApkInstalled(activity, BAIDU_PACKAGE)) {
            ToastUtil.show(activity, "您尚未安装百度地图");
            return;
        }
        // Returned as {lat, lng}, so bd[0] goes first in the latlng pair.
        double[] bd = gcjToBd(latLng.latitude, latLng.longitude);
        String uri = "baidumap://map/direction?destination=name:" + Uri.encode(name == null ? "" : name)
                + "|latlng:" + bd[0] + "," + bd[1] + "&coord_type=bd09ll&mode=driving&src=" + activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(BAIDU_PACKAGE);
        activity.startActivity(intent);
    }

    /**
     * GCJ-02 → BD-09，返回 {lat, lng}
     */
    private static double[] gcjToBd(double lat, double lng) {
        // Treats (lng, lat) as a point in the plane: z is its distance from the origin nudged by a
        // sine term, theta its angle nudged by a cosine term; the result converts back and adds
        // fixed offsets of 0.006 to latitude and 0.0065 to longitude.
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    /**
     * loadLabel returns a CharSequence; String.valueOf turns it into the String that appName feeds
     * into the URI.
     */
    private static String appName(Activity activity) {
        return String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
    }
}
