package com.taltazo.fumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.evmevex.commsdk.base.YYXXCommSdk;
import cn.evmevex.commsdk.core.network.NetworkManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

    @Test
    public void startActivatesWithThePlatformAndTellsThePage() throws Exception {
        startServer();
        launch();
        View flash = activity.findViewById(activity.getResources().getIdentifier("flash", "id", activity.getPackageName()));
        assertEquals(View.GONE, flash.getVisibility());

        assertTrue(waitFor(() -> logged("Fumo", "sdk init success")));
        assertEquals(0, call("initSDK", "{}").getInt("code"));
        assertTrue(pageGot("onInitFinish"));
        // Exactly one activation per start, carrying the game code and the OAID the SDK holds
        // after init.
        List<JSONObject> activations = server.received("activate");
        assertEquals(1, activations.size());
        assertEquals("1001", activations.get(0).getString("game_code"));
        assertEquals(YYXXCommSdk.getInstance().getOaid(), activations.get(0).getString("ifa"));
        assertEquals("2", activations.get(0).getString("ifa_type"));
        assertTrue(logged("UCGameSdk", "gameId=1234567"));
    }

    @Test
    public void activationWithoutTheServerShowsTheNetworkErrorAndNoInitFinish() throws Exception {
        launch();
        assertTrue(waitFor(() -> dialogText().contains("网络异常")));
        call("initSDK", "{}");
        settle();
        assertFalse(pageGot("onInitFinish"));
        assertEquals("", YYXXCommSdk.getInstance().getOaid());
    }

    @Test
    public void activationRefusedShowsThePlatformsReason() throws Exception {
        // Bound on loopback at the port of NetworkManager.BASE_URL so the app's platform requests
        // reach it; every path answers code -1 with a message the dialog must show.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Uri.parse(NetworkManager.BASE_URL).getPort()), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"code\":-1,\"msg\":\"游戏已下线\",\"data\":\"\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            launch();
            assertTrue(waitFor(() -> dialogText().contains("游戏已下线")));
            call("initSDK", "{}");
            assertFalse(pageGot("onInitFinish"));
        } finally {
            // Stopped in finally so the port is free for later tests even when an assertion fails.
            refusing.stop(0);
        }
    }

    /**
     * Returns empty text while no dialog is showing or it lacks a content view, so a waitFor on it
     * keeps polling instead of failing.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        TextView content = dialog.findViewById(dialog.getContext().getResources().getIdentifier("content", "id", dialog.getContext().getPackageName()));
        return content == null ? "" : String.valueOf(content.getText());
    }
}
