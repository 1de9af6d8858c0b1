package cn.evmevex.support.device;

import android.content.Context;
import android.provider.Settings;

public final class DeviceInfoUtils {

    private DeviceInfoUtils() {
    }

    /**
     * The Android ID, or null when the device has none.
     */
    public static String getAndroidDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
