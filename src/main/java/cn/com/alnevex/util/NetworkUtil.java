/*
 * Three independent static queries on system services: the connection kind as a display label, the
 * Wi-Fi signal, and a carrier short name from the SIM operator code. Each one returns a fallback
 * value rather than failing when its service or data is absent.
 */
package cn.com.alnevex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    /**
     * @return "WIFI"，移动网络时为 "2G" / "3G" / "4G" / "5G"，无网络时为 "无网络"
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "无网络";
        }
        // Any connected network that is not Wi-Fi is classified by its subtype below.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Only the five listed subtypes count as 2G, LTE as 4G and NR as 5G; every other subtype,
        // unknown ones included, falls to "3G". Example: NETWORK_TYPE_UMTS matches no case and
        // returns "3G".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "3G";
        }
    }

    /**
     * 当前WIFI的信号强度（RSSI，dBm）
     */
    public static int getWifiSignal(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // 0 is returned when the manager or its connection info is unavailable; otherwise the RSSI
        // is read from a second getConnectionInfo call.
        if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
            return 0;
        }
        return wifiManager.getConnectionInfo().getRssi();
    }

    /**
     * 由SIM卡运营商编码得出 "CMCC"（移动）、"CUCC"（联通）、"CTCC"（电信），未知时为 ""
     */
    public static String getMobileSubscriberName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager gives a null operator and so an empty result.
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator == null) {
            return "";
        }
        // A String switch compares with equals; any code not listed, including one of a different
        // length, returns "".
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "CMCC";
            case "46001":
            case "46006":
            case "46009":
                return "CUCC";
            case "46003":
            case "46005":
            case "46011":
                return "CTCC";
            default:
                return "";
        }
    }
}
