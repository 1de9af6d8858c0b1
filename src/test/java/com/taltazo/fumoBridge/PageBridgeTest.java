/*
 * Tests the calls the game page makes through the bridge and the web view hooks the activity
 * installs. Bridge calls go through AppTest's call, whose result carries either returned data or a
 * callId whose completion is read later; storage, device info, clipboard, assets, preload and
 * modal dialogs are checked that way. Web view behaviour is driven directly through the shadowed
 * WebViewClient and WebChromeClient. request builds a minimal GET, and intercept, read, id and
 * texts turn responses and dialog views into strings.
 */
package com.taltazo.fumoBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.evmevex.commsdk.base.YYXXCommSdk;

import com.taltazo.cache.AssetsCacheUtil;
import com.taltazo.fumo.AppTest;
import com.taltazo.util.FumoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PageBridgeTest extends AppTest {

    @Test
    public void storageKeepsItemsAndIgnoresEmptyKeysAndValues() throws Exception {
        launch();
        call("setItem", "{\"key\":\"a\",\"value\":\"1\"}");
        call("setItem", "{\"key\":\"b\",\"value\":\"\"}");
        call("setItem", "{\"key\":\"\",\"value\":\"2\"}");
        assertEquals("1", call("getItem", "{\"key\":\"a\"}").getString("data"));
        // b reads as empty because missing keys read as empty, not because an empty value was
        // stored; the single stored entry counted below shows that the empty-value write and the
        // empty-key write were both dropped.
        assertEquals("", call("getItem", "{\"key\":\"b\"}").getString("data"));
        assertTrue(call("getItem", "{\"key\":\"\"}").isNull("data"));
        assertEquals(1, activity.getSharedPreferences("localStorage", Context.MODE_PRIVATE).getAll().size());

        call("removeItem", "{\"key\":\"a\"}");
        // After removing and clearing, the keys read as empty, the same as keys that were never
        // set.
        assertEquals("", call("getItem", "{\"key\":\"a\"}").getString("data"));
        call("setItem", "{\"key\":\"c\",\"value\":\"3\"}");
        call("clearStorage", "{}");
        assertEquals("", call("getItem", "{\"key\":\"c\"}").getString("data"));
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        launch();
        assertEquals(Build.BRAND, call("getBrand", "{}").getString("data"));
        assertEquals(Build.MODEL, call("getModel", "{}").getString("data"));
        assertEquals("1.0.0", call("getVersionName", "{}").getString("data"));
        assertEquals(1, call("getVersionCode", "{}").getInt("data"));
        assertEquals("1.0.0", call("getClientVersion", "{}").getString("data"));
        assertEquals("20230821", call("getQSPackageVersion", "{}").getString("data"));
        assertEquals("0", call("getQsGcpId", "{}").getString("data"));
        assertEquals("1001", call("getGameCode", "{}").getString("data"));
        assertEquals("1001", call("getAppId", "{}").getString("data"));

        // before init there is no OAID and no readable device id: a kept fallback id
        String uid = call("getUID", "{}").getString("data");
        assertFalse(uid.isEmpty());
        assertEquals(uid, call("getUID", "{}").getString("data"));
        assertEquals(uid, call("getItem", "{\"key\":\"uuid\"}").getString("data"));
    }

    @Test
    public void uidIsTheOaidAfterInit() throws Exception {
        launchInitialised();
        String oaid = YYXXCommSdk.getInstance().getOaid();
        // Init must have produced a non-empty OAID, or this would only repeat the fallback check.
        assertFalse(oaid.isEmpty());
        assertEquals(oaid, call("getUID", "{}").getString("data"));
    }

    @Test
    public void clipboardTakesTheText() throws Exception {
        launch();
        call("setClipBoardData", "{\"content\":\"invite-42\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void localAssetsAreServedFromTheApk() throws Exception {
        launch();
        String url = "https://cdn.game.example/yyxx_game/yyxx_cfg.properties";
        // Before setLocalAssets the interceptor returns null, leaving the web view to fetch the
        // URL itself; afterwards the file at the same path in the app's assets is served.
        assertNull(intercept(url));
        call("setLocalAssets", "{\"url\":\"" + url + "\"}");
        assertTrue(read(intercept(url)).contains("GAME_ID=1234567"));

        // getAssets takes a path relative to the assets and returns empty text for a missing file.
        assertTrue(call("getAssets", "{\"url\":\"yyxx_game/yyxx_cfg.properties\"}").getString("data").contains("GAME_ID=1234567"));
        assertEquals("", call("getAssets", "{\"url\":\"missing.txt\"}").getString("data"));
    }

    @Test
    public void preloadedFilesAreCacheHitsForTheirVersionOnly() throws Exception {
        launch();
        AssetsCacheUtil.pushToTemp("fm/js/main.js", "3", "var v = 3;".getBytes(StandardCharsets.UTF_8));
        // pushToTemp stores files under an fm folder of the external files directory, so the path
        // fm/js/main.js lands at fm/fm/js/main.js.
        assertTrue(new File(activity.getExternalFilesDir(null), "fm/fm/js/main.js").isFile());

        // preload completes with empty data; the cached bytes are then served only for the pushed
        // version 3, and the URI without a version is not a cache hit.
        assertEquals("", callAndWait("preload", "{\"url\":\"https://cdn.game.example/fm/js/main.js?v=3\"}"));
        assertEquals("var v = 3;", read(intercept("https://cdn.game.example/fm/js/main.js?v=3")));
        assertNull(intercept("https://cdn.game.example/fm/js/main.js?v=4"));
        assertFalse(AssetsCacheUtil.hitCacheByUri(Uri.parse("https://cdn.game.example/fm/js/main.js")));

        // a download that fails (the host is unreachable here) completes too, over https or http
        for (String scheme : new String[]{"https", "http"}) {
            // The scheme is the failure message, so a failure names the scheme that did not
            // complete.
            assertEquals(scheme, "", callAndWait("preload", "{\"url\":\"" + scheme + "://cdn.game.example/fm/js/other.js?v=1\"}"));
        }

        // not the game's host: nothing is fetched and the call never completes
        int callId = call("preload", "{\"url\":\"https://other.example/fm/js/main.js?v=3\"}").getInt("callId");
        settle();
        // settle gives the call time to complete before its absence is checked.
        assertNull(completion(callId));
    }

    @Test
    public void targetUrlsAreTheGamesHostOnly() {
        assertTrue(FumoUtil.isTargetUrl("https://cdn.game.example/fm/a.png?v=1"));
        // The host must match exactly; a longer host that begins with the game's host is rejected.
        assertFalse(FumoUtil.isTargetUrl("https://cdn.game.example.evil/fm/a.png"));
        assertFalse(FumoUtil.isTargetUrl(null));
        // The file path is the URL path without its leading slash or query, so .../fm/a.png?v=1
        // gives fm/a.png.
        assertEquals("fm/a.png", FumoUtil.getFilePathByUri(Uri.parse("https://cdn.game.example/fm/a.png?v=1")));
    }

    @Test
    public void pageEventsReachThePageOnlyOnceItHasLoaded() throws Exception {
        // Built directly instead of through launch, so onPageFinished has not run and pause and
        // resume must not reach the page yet.
        controller = Robolectric.buildActivity(com.taltazo.fumo.FumoMainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(activity.getResources().getIdentifier("webView", "id", activity.getPackageName()));
        controller.pause().resume();
        assertFalse(pageGot("onPause") || pageGot("onResume"));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Once the page reports finished, pause and resume are forwarded to it.
        client.onPageFinished(webView, "https://cdn.game.example/fm/index.html");
        controller.pause();
        assertTrue(pageGot("onPause"));
        controller.resume();
        assertTrue(pageGot("onResume"));

        // A resource load error reaches the page as onSendError with the description and the error
        // code, here -2.
        client.onReceivedError(webView, request("https://cdn.game.example/fm/a.js"), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertTrue(logged("DWebView", "_dsbridge_handle(\"onSendError\",[\"net::ERR_NAME_NOT_RESOLVED\",-2])"));
        // An HTTP error sends an empty description and the status code, here 404.
        client.onReceivedHttpError(webView, request("https://cdn.game.example/fm/b.js"),
                new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", Collections.emptyMap(), null));
        assertTrue(logged("DWebView", "_dsbridge_handle(\"onSendError\",[\"\",404])"));
    }

    @Test
    public void modalWithButtonsCompletesWithTheChoice() throws Exception {
        launch();
        int callId = call("showModal", "{\"title\":\"提示\",\"content\":\"领取奖励？\",\"cancelText\":\"不要\",\"confirmText\":\"好的\"}").getInt("callId");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("提示 领取奖励？ 不要 好的", texts(dialog, "title", "content", "cancel", "confirm"));
        // Confirm completes the call with 1 and cancel with 0, and each dismisses the dialog.
        dialog.findViewById(id("confirm")).performClick();
        assertEquals("1", completion(callId));
        assertFalse(dialog.isShowing());

        callId = call("showModal", "{\"title\":\"t\",\"content\":\"c\",\"cancelText\":\"no\",\"confirmText\":\"yes\"}").getInt("callId");
        ShadowDialog.getLatestDialog().findViewById(id("cancel")).performClick();
        assertEquals("0", completion(callId));

        // without button texts: the plain dialog, and the call is not completed
        callId = call("showModal", "{\"title\":\"T\",\"content\":\"C\",\"cancelText\":\"\",\"confirmText\":\"\"}").getInt("callId");
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("T C", texts(dialog, "title", "content"));
        dialog.findViewById(id("confirm")).performClick();
        assertFalse(dialog.isShowing());
        // The plain dialog's confirm only dismisses it.
        assertNull(completion(callId));
    }

    @Test
    public void javascriptAlertIsLoggedAndConfirmed() {
        launch();
        boolean[] confirmed = {false};
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The JsResult's confirm callback sets the flag, which shows that the chrome client
        // confirmed the alert itself and reported it handled.
        android.webkit.JsResult result = new android.webkit.JsResult(r -> confirmed[0] = true);
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "https://cdn.game.example/fm/index.html", "boom", result));
        assertTrue(confirmed[0]);
        assertTrue(logged("Fumo", "JavaScript报错：boom"));
        // a release build shows no dialog for it
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Goes through the activity's WebViewClient; a null result means the web view loads the URL
     * from the network itself.
     */
    private WebResourceResponse intercept(String url) {
        return shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request(url));
    }

    /**
     * Drains the response body as UTF-8 and closes its stream; the response must not be null.
     */
    private static String read(WebResourceResponse response) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream input = response.getData()) {
            input.transferTo(output);
        }
        return output.toString("UTF-8");
    }

    /**
     * Resource ids are looked up by name in the app's package.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Joins the named views' texts with single spaces, e.g. title "t" and content "c" give "t c";
     * each name must be the id of a TextView in the dialog.
     */
    private String texts(Dialog dialog, String... ids) {
        StringBuilder builder = new StringBuilder();
        for (String name : ids) {
            builder.append(builder.length() > 0 ? " " : "").append(((TextView) dialog.findViewById(id(name))).getText());
        }
        return builder.toString();
    }

    /**
     * A minimal GET request that is not for the main frame, with no headers, no gesture and no
     * redirect, which is enough for the client hooks.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
