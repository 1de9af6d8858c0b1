/*
 * Tests the page's share call and the activity's exit paths through AppTest's helpers. Outcomes
 * are read from Robolectric shadows: toasts, activities started for a result, and the DWebView log
 * tag, where each completion sent to the page appears as a _dsbridge_complete line. Exits are
 * caught with exitStatus, so a back key or destroy that ends the process becomes a status the test
 * can check instead of ending the run.
 */
package com.taltazo.fumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;

import cn.evmevex.commsdk.base.YYXXCommSdk;

import java.security.Permission;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ShareExitTest extends AppTest {

    /**
     * Share payload with an empty url and type 1; the second test strips the exact text ,"type":1
     * from it, so the two must stay in step.
     */
    private static final String SHARE = "{\"title\":\"Fumo\",\"content\":\"Come play\",\"url\":\"\",\"imageUrl\":\"\",\"type\":1}";

    /**
     * Collects one call's completions, oldest first; the comma after the id keeps call 1 from also
     * matching calls such as 12 or 13.
     */
    private static List<String> completions(int callId) {
        return ShadowLog.getLogsForTag("DWebView").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("_dsbridge_complete(" + callId + ",")).collect(Collectors.toList());
    }

    @Test
    public void shareOpensTheSystemSheetAndAnswersWhenItReturns() throws Exception {
        launchInitialised();
        // A device app that accepts ACTION_SEND with text/plain is registered; without one the
        // share fails at once, as the next test shows.
        ResolveInfo shareApp = new ResolveInfo();
        shareApp.activityInfo = new ActivityInfo();
        shareApp.activityInfo.packageName = "device.share";
        shareApp.activityInfo.name = "device.share.Share";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), shareApp);

        int callId = call("shareToApp", SHARE).getInt("callId");
        assertEquals("分享中", ShadowToast.getTextOfLatestToast());
        // The started intent is a chooser that wraps the send intent in EXTRA_INTENT; the text
        // carries a link after the content even though the payload's url is empty.
        ShadowActivity.IntentForResult sheet = shadowOf(activity).getNextStartedActivityForResult();
        Intent send = sheet.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Fumo", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Come play http://www.sharegame.example/", send.getStringExtra(Intent.EXTRA_TEXT));

        // Even a cancelled sheet counts as shared, and the one call is completed twice: first with
        // code 2, then with code 1.
        shadowOf(activity).receiveResult(sheet.intent, Activity.RESULT_CANCELED, null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        List<String> answers = completions(callId);
        assertEquals(2, answers.size());
        assertTrue(answers.get(0).contains("{\\\"code\\\":2,"));
        assertTrue(answers.get(1).contains("{\\\"code\\\":1,"));
    }

    @Test
    public void shareWithNothingToShareWithFailsAndWithoutTypeStartsNothing() throws Exception {
        launchInitialised();
        assertTrue(completions(call("shareToApp", SHARE).getInt("callId")).get(0).contains("{\\\"code\\\":-1,\\\"msg\\\":\\\"分享失败\\\"}"));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // The replace drops only the type field, leaving the payload that failed above otherwise
        // unchanged.
        int callId = call("shareToApp", SHARE.replace(",\"type\":1", "")).getInt("callId");
        assertTrue(completions(callId).isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * Runs what with System.exit trapped; gives the exit status, or null when nothing exited.
     */
    private static Integer exitStatus(Runnable what) {
        // A one-element array lets the anonymous manager record the status; it is set before the
        // throw, so an exit from any thread while the manager is installed is recorded.
        Integer[] status = {null};
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit trapped");
            }

            // Allowing every permission lets the code under test run and lets the finally block
            // put the previous manager back.
            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            what.run();
        } catch (SecurityException e) {
            // the trapped exit
        } finally {
            System.setSecurityManager(old);
        }
        return status[0];
    }

    @Test
    public void backKeyExitsThroughUc() throws Exception {
        launchInitialised();
        Integer status = exitStatus(() -> {
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            waitFor(() -> logged("UCGameSdk", "event 15 error"));
        });
        assertEquals(Integer.valueOf(0), status);
        assertTrue(logged("UCGameSdk", "exit"));
    }

    @Test
    public void backKeyBeforeInitIsDroppedAndTheGameGoesOn() {
        launch();
        // Before initialisation the key is still consumed, but the SDK refuses to open its exit
        // view, so nothing exits.
        Integer status = exitStatus(() -> {
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            settle();
        });
        assertNull(status);
        assertTrue(logged("YYXXCommSdk", "invoke openExitView error ... YYXXCommSdk not initialized yet"));
        assertFalse(logged("UCGameSdk", "exit"));
    }

    @Test
    public void lifecycleReachesTheChannelAndDestroyLetsUcGo() throws Exception {
        launchInitialised();
        callAndWait("loginGame", "{}");
        // Drives each lifecycle and system callback the activity forwards, then requires that none
        // produced a YYXXCommSdk error line.
        controller.pause().stop().restart().start().resume().newIntent(new Intent());
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        activity.onWindowFocusChanged(false);
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(7, new String[0], new int[0]);
        YYXXCommSdk.getInstance().setGameExitListener(activity, (code, msg) -> { });
        YYXXCommSdk.getInstance().setLogoutListener(activity, (code, msg) -> { });
        assertFalse(ShadowLog.getLogsForTag("YYXXCommSdk").stream().anyMatch(item -> item.msg.contains("error")));

        // Destroy ends the process with status 0; pause and stop come first to keep the lifecycle
        // order valid.
        assertEquals(Integer.valueOf(0), exitStatus(() -> controller.pause().stop().destroy()));
        // UC's receiver is gone: a UC login no longer reaches the channel's verification
        cn.uc.gamesdk.UCGameSdk.defaultSdk().login(activity, null);
        settle();
        // Still one request: the loginGame call above sent it, and the later UC login added none.
        assertEquals(1, server.received("channel_login").size());
    }
}
