package com.taltazo.util;

import android.net.Uri;

import com.taltazo.config.GameConst;

public class FumoUtil {

    /**
     * True for a URL on the game's own host, the host of GameConst.GameUrl.
     */
    public static boolean isTargetUrl(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equals(Uri.parse(GameConst.GameUrl).getHost());
    }

    /**
     * The URL's path without its leading "/", which is where the file is kept under the resource
     * root: "https://host/fm/js/a.js?v=3" gives "fm/js/a.js".
     */
    public static String getFilePathByUri(Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            return "";
        }
        return path.startsWith("/") ? path.substring(1) : path;
    }
}
