/*
 * Requests runtime permissions through a builder. with() makes an instance, permission() collects
 * names, and request() either answers at once or asks Android for the missing ones. In the second
 * case it parks the activity, the full list and the callback in static fields.
 * onRequestPermissionsResult takes those fields, sorts every collected permission into granted or
 * denied, calls the callback and may offer the app's settings. Only one request can wait at a
 * time, because the pending state is static.
 */
package cn.evmevex.support.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks Android for the permissions not yet granted. The answer comes back through the host
 * Activity's onRequestPermissionsResult, which must hand it to onRequestPermissionsResult here.
 */
public final class PermissionKit {

    /**
     * When a permission is denied for good, show a dialog that leads to the app's settings.
     */
    public static boolean enablePermissionDialog = true;

    /**
     * Matched in onRequestPermissionsResult so that results of other requests are ignored.
     */
    static final int REQUEST_CODE = 0x7e01;

    // 正在等待系统回复的请求
    private static Activity pendingActivity;
    /**
     * Holds the full collected list, not only the missing ones, so the answer also covers
     * permissions granted before the request.
     */
    private static List<String> pendingPermissions;
    private static IPermissionCallback pendingCallback;

    private final List<String> permissions = new ArrayList<>();

    private PermissionKit() {
    }

    public static PermissionKit with() {
        return new PermissionKit();
    }

    public PermissionKit permission(String... permissions) {
        return permission(Arrays.asList(permissions));
    }

    /**
     * Duplicates are kept, and repeated calls add to the same list.
     */
    public PermissionKit permission(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    public static boolean isGranted(Context context, String permission) {
        // Context.checkSelfPermission needs API 23.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * All already granted: onGranted and onProxyFinish at once. Otherwise Android is asked for
     * the missing ones, and a request still waiting is replaced.
     */
    public void request(Activity activity, IPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // An empty permission list also lands here and reports all granted.
            callback.onGranted(permissions, true);
            callback.onProxyFinish();
            return;
        }
        pendingActivity = activity;
        // This is the instance's own list; later permission() calls on this kit change what the
        // result walks.
        pendingPermissions = permissions;
        pendingCallback = callback;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        // Pending state is read and cleared before any callback runs. A duplicate result is then
        // ignored, and a new request made inside the callback does not mix with this one.
        Activity activity = pendingActivity;
        IPermissionCallback callback = pendingCallback;
        List<String> requested = pendingPermissions;
        pendingActivity = null;
        pendingPermissions = null;
        pendingCallback = null;

        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : requested) {
            // Permissions absent from the reply, such as ones already granted and not asked for,
            // are checked again directly.
            int index = Arrays.asList(permissions).indexOf(permission);
            boolean isGranted = index >= 0 ? grantResults[index] == PackageManager.PERMISSION_GRANTED : isGranted(activity, permission);
            if (isGranted) {
                granted.add(permission);
            } else {
                denied.add(permission);
                // A denial with no rationale to show is read as "don't ask again". One such
                // permission makes never true for the whole denied list.
                never |= !activity.shouldShowRequestPermissionRationale(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
        } else {
            // Example: A and B are asked for, A is granted and B denied. The callback gets
            // onGranted([A], false), then onDenied([B], never), then onProxyFinish.
            if (!granted.isEmpty()) {
                callback.onGranted(granted, false);
            }
            callback.onDenied(denied, never);
            // The settings dialog opens only when some denial is permanent and the flag is on.
            if (never && enablePermissionDialog) {
                showSettingsDialog(activity);
            }
        }
        callback.onProxyFinish();
    }

    private static void showSettingsDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("部分权限被拒绝，请到设置中开启")
                .setPositiveButton("去设置", (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton("取消", null)
                .show();
    }
}
