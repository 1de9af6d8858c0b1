/*
 * Tests permission requests made through the game's SDK call, through PermissionKit directly, and
 * through the agreement step of init. answer plays the device's reply to Robolectric's latest
 * request, granting the named permissions and denying the rest. Each test then reads what the
 * callbacks collected, in told or in a local list. The agreement cases use metaData to switch the
 * skip, stop and tip flags in the app's manifest meta-data.
 */
package cn.evmevex.support.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.evmevex.commsdk.base.YYXXCommSdk;
import cn.evmevex.commsdk.core.ui.dialog.ConfirmDialog;

import com.taltazo.fumo.AppTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PermissionTest extends AppTest {

    /**
     * Collects code and message strings from SDK callbacks; JUnit makes a new instance for each
     * test, so lists never mix.
     */
    private final List<String> told = new ArrayList<>();

    /**
     * The device answers the last permission request: the given ones granted, the rest denied.
     */
    private void answer(String... granted) throws Exception {
        // A request must already have been made; with none, request is null and sizing the results
        // fails.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(granted);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Each requested permission is answered by whether it is in granted, in the request's
            // order; for example CAMERA is granted and RECORD_AUDIO denied.
            results[i] = Arrays.asList(granted).contains(request.requestedPermissions[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // as Android's dispatch of the answer, which ends the request under way
        Field current = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
        current.setAccessible(true);
        current.set(activity, false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private Bundle metaData() {
        // Returns the mutable manifest meta-data, so puts and removes here change what the app
        // reads on its next lookup.
        return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
    }

    @Test
    public void grantedAndDeniedPermissionsReachTheGame() throws Exception {
        launch();
        YYXXCommSdk.getInstance().requestPermission(activity, Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), (code, msg) -> told.add(code + " " + msg));
        assertTrue(told.isEmpty());
        answer(Manifest.permission.CAMERA);
        // One answer is split into two callbacks, granted first with 1 and then denied with -1,
        // each listing its permissions as JSON.
        assertEquals("[1 {\"permissions\":[\"android.permission.CAMERA\"]}, -1 {\"permissions\":[\"android.permission.RECORD_AUDIO\"]}]", told.toString());

        // all granted already: 1 at once, nothing asked
        YYXXCommSdk.getInstance().requestPermission(activity, Arrays.asList(Manifest.permission.CAMERA), (code, msg) -> told.add(code + " " + msg));
        // This lands third in told, after the two from the first request.
        assertEquals("1 {\"permissions\":[\"android.permission.CAMERA\"]}", told.get(2));
    }

    @Test
    public void deniedForGoodLeadsToSettingsUnlessTurnedOff() throws Exception {
        launch();
        List<String> calls = new ArrayList<>();
        IPermissionCallback callback = new IPermissionCallback() {
            public void onGranted(List<String> permissions, boolean all) {
                calls.add("granted " + permissions + " " + all);
            }

            public void onDenied(List<String> permissions, boolean never) {
                calls.add("denied " + permissions + " " + never);
            }

            public void onProxyFinish() {
                calls.add("finish");
            }
        };
        // With the dialog on, a permanent denial, never being true, shows an AlertDialog that
        // leads to settings.
        PermissionKit.enablePermissionDialog = true;
        PermissionKit.with().permission(Manifest.permission.CAMERA).request(activity, callback);
        // Granting nothing denies CAMERA, and onProxyFinish follows onDenied.
        answer();
        assertEquals("[denied [android.permission.CAMERA] true, finish]", calls.toString());
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());

        // Once turned off, a later permanent denial shows no new AlertDialog, so the latest is
        // still the dismissed one.
        PermissionKit.enablePermissionDialog = false;
        settings.dismiss();
        PermissionKit.with().permission(Manifest.permission.RECORD_AUDIO).request(activity, callback);
        answer(Manifest.permission.RECORD_AUDIO);
        PermissionKit.with().permission(Manifest.permission.CAMERA).request(activity, callback);
        answer();
        // The third entry is the grant of RECORD_AUDIO with all set to true.
        assertEquals("granted [android.permission.RECORD_AUDIO] true", calls.get(2));
        assertEquals(settings, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void agreementAsksForPermissionsThenCallsBack() throws Exception {
        // The agreement posts agreement_init to the server before it asks for permissions.
        startServer();
        launch();
        YYXXCommSdk.getInstance().initAgreement(activity, (code, msg) -> told.add(code + " " + msg));
        assertTrue(waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null));
        assertEquals("2001", server.received("agreement_init").get(0).getString("gcp_code"));
        answer(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting only WRITE_EXTERNAL_STORAGE yields a single callback with code 1.
        assertEquals("[1 The permission application is complete]", told.toString());
    }

    @Test
    public void agreementSkipStopAndTipRules() throws Exception {
        startServer();
        launch();
        // With SkipPermission set to 1 the agreement answers 1 without asking the device anything.
        metaData().putString("yyxx.SkipPermission", "1");
        YYXXCommSdk.getInstance().initAgreement(activity, (code, msg) -> told.add(code + " " + msg));
        assertTrue(waitFor(() -> told.size() == 1));
        assertEquals("1 User skip permission required", told.get(0));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        metaData().remove("yyxx.SkipPermission");
        // StopRequestPermission with the tip on shows a ConfirmDialog first, and the device is
        // asked only after its confirm button.
        metaData().putString("yyxx.StopRequestPermission", "1");
        metaData().putString("yyxx.ShowRequestPermissionTip", "1");
        YYXXCommSdk.getInstance().initAgreement(activity, (code, msg) -> told.add(code + " " + msg));
        assertTrue(waitFor(() -> dialogShows("为了保存游戏资源")));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ShadowDialog.getLatestDialog().findViewById(activity.getResources().getIdentifier("confirm", "id", activity.getPackageName())).performClick();
        // Denying everything still ends with code 1 and the completion message.
        answer();
        assertEquals("1 The permission application is complete", told.get(1));

        // a tip built without a listener closes on confirm
        ConfirmDialog plain = new ConfirmDialog.Builder(activity).buildWithMessage("tip");
        plain.show();
        plain.findViewById(activity.getResources().getIdentifier("confirm", "id", activity.getPackageName())).performClick();
        assertFalse(plain.isShowing());

        // stored: not asked again
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        YYXXCommSdk.getInstance().initAgreement(activity, (code, msg) -> told.add(code + " " + msg));
        assertTrue(waitFor(() -> told.size() == 3));
        assertEquals("1 No more permissions required", told.get(2));
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void agreementWithoutGameCodeOrPlatformShowsItsErrorDialog() throws Exception {
        launch();
        YYXXCommSdk.getInstance().initAgreement(activity, (code, msg) -> told.add(code + " " + msg));
        // Without startServer the agreement's request fails and the network-error dialog shows.
        assertTrue(waitFor(() -> dialogShows("网络异常")));

        // With the game code removed, the configuration error dialog appears at once, and in
        // neither case is a callback told.
        metaData().remove("YYXX_COMM_GAME_CODE");
        YYXXCommSdk.getInstance().initAgreement(activity, (code, msg) -> told.add(code + " " + msg));
        assertTrue(dialogShows("游戏参数配置错误"));
        assertTrue(told.isEmpty());
    }

    private boolean dialogShows(String text) {
        // The null check covers the case where no dialog has been shown yet.
        android.widget.TextView content = ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().findViewById(activity.getResources().getIdentifier("content", "id", activity.getPackageName()));
        // Matches only a showing dialog whose content view contains text.
        return content != null && ShadowDialog.getLatestDialog().isShowing() && content.getText().toString().contains(text);
    }
}
