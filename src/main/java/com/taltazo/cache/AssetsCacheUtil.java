package com.taltazo.cache;

import android.app.Activity;
import android.net.Uri;

import com.taltazo.config.GameConst;
import com.taltazo.util.FumoLogger;
import com.taltazo.util.FumoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Cache of the game's files under the resource root: a file is kept at its URL path
 * (FumoUtil.getFilePathByUri), and its "v" in GameConst.VersionCacheFile, so that a URL is a hit
 * only while its "v" is the one cached.
 */
public class AssetsCacheUtil {

    private static File root;
    // 文件路径 -> 缓存时的版本
    private static Properties versions = new Properties();

    public static synchronized void init(File resourceRoot, Activity activity) {
        root = resourceRoot;
        versions = new Properties();
        File versionFile = new File(root, GameConst.VersionCacheFile);
        if (versionFile.isFile()) {
            try (InputStream input = new FileInputStream(versionFile)) {
                versions.load(input);
            } catch (IOException e) {
                FumoLogger.e("读取缓存版本失败", e);
            }
        }
    }

    public static synchronized void destroy() {
        root = null;
        versions = new Properties();
    }

    public static synchronized boolean hitCacheByUri(Uri uri) {
        if (root == null) {
            return false;
        }
        String path = FumoUtil.getFilePathByUri(uri);
        String cached = versions.getProperty(path);
        return cached != null && cached.equals(String.valueOf(uri.getQueryParameter("v"))) && new File(root, path).isFile();
    }

    /**
     * Writes the file beside its place first and then moves it there, so that a half-written file
     * is never served; then records its version.
     */
    public static synchronized void pushToTemp(String path, String version, byte[] bytes) throws IOException {
        if (root == null) {
            throw new IOException("cache is not initialised");
        }
        File target = new File(root, path);
        File temp = new File(root, path + ".tmp");
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (OutputStream output = new FileOutputStream(temp)) {
            output.write(bytes);
        }
        if (!temp.renameTo(target)) {
            throw new IOException("cannot move " + temp + " to " + target);
        }
        versions.setProperty(path, String.valueOf(version));
        try (OutputStream output = new FileOutputStream(new File(root, GameConst.VersionCacheFile))) {
            versions.store(output, null);
        }
    }
}
