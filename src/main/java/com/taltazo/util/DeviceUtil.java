/*
 * Static readers of device facts. Brand and model come from Build; the IMEI and Wi-Fi MAC come
 * through system services.
 */
package com.taltazo.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtil {

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * Throws SecurityException without READ_PHONE_STATE.
     */
    public static String getImei(Activity activity) {
        // TelephonyManager.getImei exists from API 26. A missing service gives null.
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? null : manager.getImei();
    }

    /**
     * The Wi-Fi MAC address; Android 6 and later give "02:00:00:00:00:00" to apps.
     */
    public static String getMACAddress(Activity activity) {
        // WifiManager is taken from the application context. A missing service or missing
        // connection info gives null.
        WifiManager manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }
}
