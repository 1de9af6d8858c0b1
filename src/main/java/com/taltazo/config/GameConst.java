/*
 * Holds fixed settings shared across the app: the game page address and its query values, names of
 * the version cache file and resource folders, and logging, timeout and buffer sizes.
 */
package com.taltazo.config;

import java.util.ArrayList;

public class GameConst {
    // 渠道编号
    public final static String Game_channel_id = "0";
    public final static String Oid = "YOUR_OID";
    public final static String PackageVersion = "20230821";
    public final static String GameUrl = "https://cdn.game.example/fm/index.html";
    public final static String VersionCacheFile = "fumoVersion.txt";
    public final static String CodeDir = "js";
    public final static String UpdateDir = "update";
    public final static String AssetsDir = "assets";
    public final static String ResourceRoot = "fm";
    /**
     * The only non-final field, so any class can add to or clear this static list.
     */
    public static ArrayList<String> LocalAssets = new ArrayList<>();

    public final static boolean LogFlag = false;
    public final static int READTIME = 5000;
    public final static int CONNECTTIME = 10000;
    public final static int BufferLen = 1024;
}
