package com.taltazo.fumo;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import cn.evmevex.commsdk.base.YYXXCommSdk;
import cn.evmevex.commsdk.core.common.CommonOperationManager;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.network.NetworkManager;

import com.taltazo.config.GameConst;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.PlatformServer;
import wendu.dsbridge.DWebView;

/**
 * Runs the app as it is joined: FumoApplication (made by Robolectric from the manifest),
 * FumoMainActivity through its lifecycle, the stand-in server on the cfg file's port, and the page
 * through DWebView. The SDK's singletons outlive a test in Robolectric's sandbox, so their state is
 * put back as a fresh process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected PlatformServer server;
    protected ActivityController<FumoMainActivity> controller;
    protected FumoMainActivity activity;
    protected DWebView webView;

    @Before
    public void freshProcess() throws Exception {
        Field initialized = YYXXCommSdk.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(YYXXCommSdk.getInstance(), false);
        letTimePass();
        CommonOperationManager.instance = null;
        CommonOperationManager.initBean = null;
        SdkLoginInfo.getInstance().uname = "";
        SdkLoginInfo.getInstance().channel_uid = "";
        GameConst.LocalAssets.clear();
    }

    /**
     * As if more than 1.5 s had passed since the last login, logout, charge and reservation query.
     */
    protected static void letTimePass() throws Exception {
        for (String name : new String[]{"lastLoginTime", "lastLogoutTime", "lastChargeTime", "lastQueryTime"}) {
            Field field = YYXXCommSdk.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(YYXXCommSdk.getInstance(), 0L);
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected PlatformServer startServer() throws Exception {
        server = new PlatformServer(Uri.parse(NetworkManager.BASE_URL).getPort(), null);
        server.start();
        return server;
    }

    /**
     * Starts the activity and lets the page finish loading, as the WebView would.
     */
    protected FumoMainActivity launch() {
        controller = Robolectric.buildActivity(FumoMainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(activity.getResources().getIdentifier("webView", "id", activity.getPackageName()));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, GameConst.GameUrl);
        return activity;
    }

    /**
     * Launches with the server running, waits for the SDK's init to reach the activity, and has
     * the page ask for it, as the page does once loaded.
     */
    protected FumoMainActivity launchInitialised() throws Exception {
        startServer();
        launch();
        if (!waitFor(() -> logged("Fumo", "sdk init success"))) {
            throw new AssertionError("init did not finish");
        }
        call("initSDK", "{}");
        return activity;
    }

    /**
     * Launches initialised and logs in through the page; later logins, logouts and charges are
     * not held back by the 1.5 s rules.
     */
    protected FumoMainActivity launchLoggedIn() throws Exception {
        launchInitialised();
        callAndWait("loginGame", "{}");
        letTimePass();
        return activity;
    }

    /**
     * Runs the main thread until cond holds, for at most 8 s.
     */
    protected static boolean waitFor(BooleanSupplier cond) {
        return waitFor(cond, 8000);
    }

    private static boolean waitFor(BooleanSupplier cond, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /**
     * Runs the main thread for a second, for checks that something does not happen.
     */
    protected static void settle() {
        waitFor(() -> false, 1000);
    }

    /**
     * A page call through DWebView's _dsbridge, as the page makes it; its answer.
     */
    protected JSONObject call(String method, String json) throws Exception {
        DWebView.PageBridge page = (DWebView.PageBridge) shadowOf(webView).getJavascriptInterface("_dsbridge");
        return new JSONObject(page.call(method, json));
    }

    protected static boolean pageGot(String handler) {
        return ShadowLog.getLogsForTag("DWebView").stream().anyMatch(item -> item.msg.startsWith("_dsbridge_handle(\"" + handler + "\""));
    }

    /**
     * What the page call callId completed with, or null before it completes.
     */
    protected static String completion(int callId) throws Exception {
        String prefix = "_dsbridge_complete(" + callId + ",";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DWebView")) {
            if (item.msg.startsWith(prefix)) {
                Object value = new JSONTokener(item.msg.substring(prefix.length(), item.msg.length() - 1)).nextValue();
                return value == JSONObject.NULL ? "" : (String) value;
            }
        }
        return null;
    }

    /**
     * Makes an asynchronous page call and waits for its completion.
     */
    protected String callAndWait(String method, String json) throws Exception {
        int callId = call(method, json).getInt("callId");
        waitFor(() -> {
            try {
                return completion(callId) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return completion(callId);
    }

    protected static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }
}
