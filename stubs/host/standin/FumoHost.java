/*
 * The start: runs the game shell with Robolectric as its Android host, the stand-in platform
 * server on 127.0.0.1 (at the port of the cfg file's address), and a stand-in for the device and
 * the game page. It creates FumoApplication and FumoMainActivity through their lifecycle, lets the
 * page finish loading, then reads the page's calls from standard input, one a line:
 *
 *   <method> <json>       a call of the page through DWebView, e.g. getItem {"key":"uname"}
 *   back | pause | resume the player's back key, leaving and coming back to the game
 *   tap <view id name>    a click on that view of the top dialog, or else of the activity
 *
 * It prints what reaches the page (callHandler calls, returns, completions), toasts, dialogs,
 * the UC stand-in's calls, the SDK's and the shell's error lines, and with --verbose each request
 * the server opened. It ends at the end of input. Options: --no-server (the platform is not
 * reachable), --web-pay (the server has orders paid on its web page), --verbose.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.evmevex.commsdk.core.network.NetworkManager;

import com.taltazo.config.GameConst;
import com.taltazo.fumo.FumoMainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import wendu.dsbridge.DWebView;

public class FumoHost {

    public static void main(String[] args) {
        for (String arg : args) {
            System.setProperty("fumo.host." + arg.replace("--", ""), "true");
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("app: process ended")));
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            new FumoHost().play();
        }
    }

    private ActivityController<FumoMainActivity> controller;
    private DWebView webView;
    private int logsSeen = 0;
    private int toastsSeen = 0;
    private int dialogsSeen = 0;

    private void play() throws Exception {
        PlatformServer server = null;
        if (!Boolean.getBoolean("fumo.host.no-server")) {
            server = new PlatformServer(Uri.parse(NetworkManager.BASE_URL).getPort(), Boolean.getBoolean("fumo.host.verbose") ? System.out : null);
            server.webPay = Boolean.getBoolean("fumo.host.web-pay");
            server.start();
        }
        installShareApp();
        controller = Robolectric.buildActivity(FumoMainActivity.class).setup();
        FumoMainActivity activity = controller.get();
        webView = activity.findViewById(activity.getResources().getIdentifier("webView", "id", activity.getPackageName()));
        System.out.println("app: started, loading " + shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, GameConst.GameUrl);
        settle();

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            line = line.trim();
            if (!line.isEmpty()) {
                System.out.println("> " + line);
                perform(line);
                settle();
            }
        }
        System.out.println("app: end of input");
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The device has an app that can take shared text.
     */
    private void installShareApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "device.share";
        info.activityInfo.name = "device.share.ShareActivity";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, info);
    }

    private void perform(String line) {
        FumoMainActivity activity = controller.get();
        switch (line.split(" ")[0]) {
            case "back":
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                return;
            case "pause":
                controller.pause();
                return;
            case "resume":
                controller.resume();
                return;
            case "tap":
                tap(activity, line.substring(4).trim());
                return;
            default:
                int space = line.indexOf(' ');
                String method = space < 0 ? line : line.substring(0, space);
                String json = space < 0 ? "" : line.substring(space + 1).trim();
                DWebView.PageBridge page = (DWebView.PageBridge) shadowOf(webView).getJavascriptInterface("_dsbridge");
                System.out.println("page <- return " + page.call(method, json));
        }
    }

    private void tap(FumoMainActivity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = activity.findViewById(id);
        }
        if (view == null) {
            System.out.println("app: no view " + idName);
        } else {
            view.performClick();
        }
    }

    /**
     * Runs the main thread until nothing new has happened for a while, printing what happened.
     */
    private void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 700) {
            shadowOf(Looper.getMainLooper()).idle();
            if (print()) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }

    private boolean print() {
        boolean printed = false;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            String tag = item.tag;
            if (tag.equals("DWebView")) {
                System.out.println("page <- " + item.msg);
            } else if (tag.equals("UCGameSdk")) {
                System.out.println("uc: " + item.msg);
            } else if ((tag.equals("YYXXCommSdk") || tag.equals("Fumo")) && item.type >= Log.WARN) {
                System.out.println("log: " + item.msg);
            } else {
                continue;
            }
            printed = true;
        }
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++, printed = true) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++, printed = true) {
            StringBuilder texts = new StringBuilder();
            collectTexts(dialogs.get(dialogsSeen).getWindow().getDecorView(), texts);
            System.out.println("dialog(" + dialogs.get(dialogsSeen).getClass().getSimpleName() + "):" + texts);
        }
        // the device: an app started for a result (the share sheet) is used and comes back
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        if (started != null) {
            System.out.println("device: opened " + started.intent + ", back to the game");
            shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            printed = true;
        }
        return printed;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof WebView) {
            texts.append(" [page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
