/*
 * Static helpers that read the current process name, the app label and the screen orientation from
 * a Context.
 */
package cn.evmevex.support;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Process;

/**
 * Facts about the running app.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The current process's name, or "" when it cannot be found.
     */
    public static String getProcessName(Context context) {
        // From Android P the platform gives the name directly. Earlier versions scan the running
        // processes for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list or no matching pid falls through to "".
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    /**
     * The app's label.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isLandscape(Context context) {
        // Only landscape gives true; portrait and undefined orientations give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
