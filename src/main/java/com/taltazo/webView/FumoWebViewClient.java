/*
 * Serves the game page's requests from local files when it can. shouldInterceptRequest first tries
 * URLs listed in GameConst.LocalAssets from the APK assets by path. It then tries URLs on the
 * game's host from the resource root when AssetsCacheUtil confirms the cached version. Anything
 * else is left to WebView's own network load. When the page finishes, the flash image is hidden
 * and the bridge is marked; errors go to the bridge. After destroy clears every reference, the
 * callbacks skip the bridge and the flash image.
 */
package com.taltazo.webView;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.taltazo.cache.AssetsCacheUtil;
import com.taltazo.config.GameConst;
import com.taltazo.fumoBridge.FumoBridge;
import com.taltazo.util.FumoLogger;
import com.taltazo.util.FumoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import wendu.dsbridge.DWebView;

/**
 * Serves the game's files from the cache under the resource root, and the URLs the page
 * registered with setLocalAssets from the APK assets; tells the bridge when the page has loaded
 * and when a load fails.
 */
public class FumoWebViewClient extends WebViewClient {
    /**
     * Root that cached paths are resolved against when a cache hit is served.
     */
    private File mResourceFile;
    private Activity mActivity;
    private DWebView mDWebView;
    private ImageView mFlash;
    private FumoBridge mBridge;

    public FumoWebViewClient(File resourceFile, Activity activity, DWebView webView, ImageView flash, FumoBridge bridge) {
        this.mResourceFile = resourceFile;
        this.mActivity = activity;
        this.mDWebView = webView;
        this.mFlash = flash;
        this.mBridge = bridge;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Fields are null after destroy, hence the checks.
        if (mFlash != null) {
            mFlash.setVisibility(View.GONE);
        }
        if (mBridge != null) {
            mBridge.setPageFinish(true);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (mBridge != null) {
            // getDescription returns a CharSequence, hence String.valueOf. This callback fires for
            // subresources as well as the main page.
            mBridge.sendError(String.valueOf(error.getDescription()), error.getErrorCode());
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (mBridge != null) {
            mBridge.sendError(errorResponse.getStatusCode());
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String path = FumoUtil.getFilePathByUri(uri);
        try {
            // An exact match on the full URL string, query included. It is checked before the
            // cache, so a listed URL never reads the cache.
            if (GameConst.LocalAssets.contains(uri.toString()) && mActivity != null) {
                FumoLogger.d("本地资源：" + uri);
                return response(uri, mActivity.getAssets().open(path));
            }
            // The host check comes first, so URLs on other sites never reach the cache lookup.
            if (FumoUtil.isTargetUrl(uri.toString()) && AssetsCacheUtil.hitCacheByUri(uri)) {
                FumoLogger.d("缓存命中：" + uri);
                return response(uri, new FileInputStream(new File(mResourceFile, path)));
            }
        } catch (IOException e) {
            // A missing asset or file falls through to the network instead of failing the request.
            FumoLogger.e("本地资源读取失败：" + uri, e);
        }
        return super.shouldInterceptRequest(view, request);
    }

    private WebResourceResponse response(Uri uri, InputStream input) {
        // The MIME type comes from the URL's extension, such as .js or .png, and unknown
        // extensions get application/octet-stream. The encoding is always reported as UTF-8.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        WebResourceResponse response = new WebResourceResponse(mime != null ? mime : "application/octet-stream", "UTF-8", input);
        // Allows any origin to read the served file.
        response.setResponseHeaders(Collections.singletonMap("Access-Control-Allow-Origin", "*"));
        return response;
    }

    /**
     * Drops references to the activity, views and bridge. Afterwards shouldInterceptRequest no
     * longer serves APK assets, though cache hits still open files relative to a null root.
     */
    public void destroy() {
        this.mResourceFile = null;
        this.mActivity = null;
        this.mDWebView = null;
        this.mFlash = null;
        this.mBridge = null;
    }
}
