package com.taltazo.util;

import android.util.Log;

import com.taltazo.config.GameConst;
import com.taltazo.fumoBridge.FumoBridge;

/**
 * The shell's log, under the tag "Fumo". Debug lines are written only when GameConst.LogFlag is
 * set; errors always.
 */
public class FumoLogger {

    private static final String TAG = "Fumo";

    private static FumoBridge bridge;

    public static void init(FumoBridge fumoBridge) {
        bridge = fumoBridge;
    }

    public static void d(String msg) {
        if (GameConst.LogFlag) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String msg, Throwable t) {
        if (GameConst.LogFlag) {
            Log.d(TAG, msg, t);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
