package cn.evmevex.commsdk.base.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The SDK's log, under the tag "YYXXCommSdk". Debug lines are written only for a debuggable app,
 * once initZap has looked at it.
 */
public final class Logger {

    private static final String TAG = "YYXXCommSdk";

    private static boolean debug = false;

    private Logger() {
    }

    public static void initZap(Application application) {
        debug = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
