/*
 * Every post, JSON or string, ends in post(String), which queues request on a shared pool and
 * hands its ResultInfo to a main-looper Handler. request writes the body as UTF-8 with 10-second
 * connect and read timeouts, and parses the reply only on HTTP 200. A reply that is not JSON gives
 * code -1, so callers can tell a broken reply from a failed connection.
 */
package cn.evmevex.commsdk.core.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.evmevex.commsdk.base.entity.ResultInfo;
import cn.evmevex.commsdk.base.internal.IRequestCallback;
import cn.evmevex.commsdk.base.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to the platform off the main thread and hands the reply {code,msg,data} to the callback on
 * the main thread. A request that does not reach the platform answers code 400.
 */
public final class HttpRequestHelper {

    /**
     * Cached pool: a new thread starts when none is idle, so many concurrent posts run in parallel
     * rather than queueing.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private HttpRequestHelper() {
    }

    /**
     * Posts a job sealed by SdkDrive.
     */
    public static void postJob(Context context, String url, String message, IRequestCallback callback) {
        post(context, url, message, callback);
    }

    public static void post(Context context, String url, JSONObject body, IRequestCallback callback) {
        post(context, url, body.toString(), callback);
    }

    public static void post(Context context, String url, String body, IRequestCallback callback) {
        EXECUTOR.execute(() -> {
            ResultInfo resultInfo = request(url, body);
            // Posting to the main looper keeps the callback off the worker thread; a null callback
            // still sends the request and just drops the reply.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) {
                    callback.onResponse(resultInfo);
                }
            });
        });
    }

    private static ResultInfo request(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, such as 201 or 500, becomes code 400 without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e("request " + url + " answered HTTP " + connection.getResponseCode());
                return new ResultInfo(400, "网络请求失败", "");
            }
            JSONObject reply = new JSONObject(read(connection.getInputStream()));
            // A missing code gives -1; data is read with optString, so an object reply like
            // {"code":1,"data":{"a":1}} yields data "{"a":1}".
            return new ResultInfo(reply.optInt("code", -1), reply.optString("msg", ""), reply.optString("data", ""));
        } catch (IOException e) {
            Logger.e("request " + url + " error: " + e);
            return new ResultInfo(400, "网络请求失败", "");
        } catch (JSONException e) {
            Logger.e("request " + url + " reply is not JSON");
            return new ResultInfo(-1, "平台返回数据错误", "");
        } finally {
            // Disconnect runs on every path, including early returns and exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream input) throws IOException {
        try (InputStream in = input) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            // Decoding only after the whole body is buffered keeps multi-byte UTF-8 characters
            // intact when they straddle two 1024-byte reads.
            return output.toString("UTF-8");
        }
    }
}
