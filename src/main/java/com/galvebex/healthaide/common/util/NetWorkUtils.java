/*
 * Answers connectivity questions from the active NetworkInfo returned by ConnectivityManager, and
 * can probe a host with the system ping command. Each check fetches the active network again. No
 * active network counts as not connected, and getNetWorkType maps the mobile subtype to a
 * generation label.
 */
package com.galvebex.healthaide.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具类
 */
public class NetWorkUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; every caller checks for that before reading the result.
        return manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 当前网络类型：wifi、2g、3g、4g、unknown，没有网络时为 none
     */
    public static String getNetWorkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Checked before the type, so a network that exists but is not connected reports "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Reached for any connected network that is not Wi-Fi. Subtypes not listed here give
        // "unknown", and LTE is the only one reported as "4g".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "unknown";
        }
    }

    /**
     * 用系统的 ping 命令检测主机能否连通（发 1 个包，最多等 3 秒）
     */
    public static boolean pingHostnamePass(String hostname) {
        try {
            // -c 1 sends one packet and -w 3 ends the command after three seconds. waitFor blocks
            // the calling thread until then, and exit status 0 means a reply came back.
            Process process = Runtime.getRuntime().exec("ping -c 1 -w 3 " + hostname);
            return process.waitFor() == 0;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to start the process or an interrupted wait both report the host as
            // unreachable.
            return false;
        }
    }
}
