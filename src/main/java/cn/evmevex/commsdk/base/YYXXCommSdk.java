/*
 * Process-wide singleton facade through which a game calls the SDK: each public method runs its
 * guards, then passes a method name, its parameter types and arguments to SdkBridge instead of
 * calling an implementation directly. The bridge object is created lazily by initApplication or
 * attachBaseContext, and only in the process whose name equals the package name; until then
 * bridge-checked calls are rejected with a logged error and, where a callback is passed in, a -1
 * result. initialize must then report code 1 before charge, login, getOaid, hasExitView,
 * openExitView, reportGameEvent and uploadRoleInfo will run, and onDestroy clears that flag again.
 * Login, logout, charge and reservation queries are each throttled to one accepted call per 1500
 * ms.
 */
package cn.evmevex.commsdk.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.evmevex.commsdk.base.entity.SdkChargeInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.entity.ShareSdkInfo;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.utils.Logger;
import cn.evmevex.support.AppUtils;

import java.util.List;

import org.json.JSONObject;

public final class YYXXCommSdk {

    /**
     * Set only through getBridge in the main process; a null value is what rejectIfBridgeMissing
     * treats as a failed setup.
     */
    private Object bridge = null;

    /**
     * Times in milliseconds of the last accepted call of each kind, compared against a 1500 ms
     * window; zero lets the first call through.
     */
    private long lastLoginTime = 0;
    private long lastLogoutTime = 0;
    private long lastChargeTime = 0;
    private long lastQueryTime = 0;

    /**
     * Cached on the first call to attachBaseContext or initApplication, whichever comes first, so
     * both use the same name afterwards.
     */
    private String processName = "";

    // sdk是否完成初始化
    private boolean initialized = false;
    
    private YYXXCommSdk() {
    }

    /**
     * Creates the bridge at most once; later calls return the cached object even if a different
     * context is passed.
     */
    private Object getBridge(Context context) {
        if (bridge == null) {
            bridge = SdkBridge.createBridge(context);
        }
        return bridge;
    }

    /**
     * 方法调用时，如果SdkBridge为空就回调失败给游戏, 并打印日志
     */
    private boolean rejectIfBridgeMissing(String methodName, ICallback callback) {
        // Returns true when the caller must stop. The failure is reported to the callback only if
        // one is given, so callers that pass null get just the log line.
        if (bridge != null) {
            return false;
        } else {
            Logger.e("invoke " + methodName + " error ... SdkBridge is null");
            if (callback != null) {
                callback.onResult(-1, "YYXXCommSdk初始化失败");
            }
            return true;
        }
    }

    /**
     * 方法调用时，如果SDK未初始化就回调失败给游戏, 并打印日志
     */
    private boolean rejectIfNotInitialized(String methodName, ICallback callback) {
        // Same contract as rejectIfBridgeMissing, but for the flag set by a successful initialize;
        // callers check the bridge first, so this message only appears once the bridge exists.
        if (!initialized) {
            Logger.e("invoke " + methodName + " error ... YYXXCommSdk not initialized yet");
            if (callback != null) {
                callback.onResult(-1, "YYXXCommSdk还未进行初始化");
            }
            return true;
        }
        return false;
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static final class InstanceHolder {
        private static final YYXXCommSdk INSTANCE = new YYXXCommSdk();
    }

    public static YYXXCommSdk getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 账号充值接口，在游戏中充值按钮的点击回调中调用
     */
    public void charge(final Activity activity, final SdkChargeInfo chargeInfo, final ICallback callback) {
        // Guard order matters: bridge, then initialization, then throttle, so a rejected call
        // never moves lastChargeTime.
        if (rejectIfBridgeMissing("charge", callback)) {
            return;
        }
        if (rejectIfNotInitialized("charge", callback)) {
            return;
        }
        // 点击频繁的验证
        if ((System.currentTimeMillis() - lastChargeTime) < 1500) {
            Logger.e("调用充值接口太频繁，拦截此次操作");
            return;
        }
        // Stamped only after the throttle passes, so the window runs from the last accepted call:
        // charges at 10000, 11200 and 11600 ms give differences 1200 (blocked, no callback) and
        // 1600 (accepted).
        lastChargeTime = System.currentTimeMillis();

        SdkBridge.invoke("charge",
                new Class[]{Activity.class, SdkChargeInfo.class, ICallback.class},
                new Object[]{activity, chargeInfo, callback});
    }

    /**
     * 获取SDK初始化后的oaid
     */
    public String getOaid() {
        if (rejectIfBridgeMissing("getOaid", null)) {
            return "";
        }
        if (rejectIfNotInitialized("getOaid", null)) {
            return "";
        }

        // The cast assumes the bridge returns a String or null; on either guard failure the caller
        // gets "" instead.
        return (String) SdkBridge.invokeWithResult("getOaid", new Class[]{}, new Object[]{});
    }

    /**
     * 判断是否有退出界面
     */
    public Boolean hasExitView(final Activity activity) {
        if (rejectIfBridgeMissing("hasExitView", null)) {
            return false;
        }
        if (rejectIfNotInitialized("hasExitView", null)) {
            return false;
        }

        // A false result here can mean either no exit view or that the bridge or initialization
        // was missing; the two cannot be told apart.
        return (Boolean) SdkBridge.invokeWithResult("hasExitView", new Class[]{Activity.class}, new Object[]{activity});
    }

    /**
     * 根据是否同意协议调用
     */
    public void initAgreement(final Activity activity, final ICallback callback) {
        if (rejectIfBridgeMissing("initAgreement", callback)) {
            return;
        }
        // No initialization check, so this can run before initialize succeeds.
        SdkBridge.invoke("initAgreement",
                new Class[]{Activity.class, ICallback.class},
                new Object[]{activity, callback});
    }

    /**
     * 请在游戏Application的onCreate方法中调用
     */
    public void initApplication(Application app) {
        // If attachBaseContext already ran, its cached name is reused here.
        if (TextUtils.isEmpty(processName)) {
            processName = AppUtils.getProcessName(app);
        }
        // From Android P a WebView data directory cannot be shared between processes, so every
        // process other than the main one gets its own suffix; failures are printed and do not
        // stop the method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                if (!app.getPackageName().equals(processName)) {
                    //ProcessName有值且不等于packageName则设置成不同的目录
                    Logger.d("Android P 设置webView不同的目录");
                    WebView.setDataDirectorySuffix(processName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 只在主进程中初始化
        if (TextUtils.isEmpty(processName) || !processName.equals(app.getPackageName())) {
            // Secondary processes, and any case where the name could not be found, stop here
            // without creating the bridge.
            return;
        }

        // The null check keeps the bridge from attachBaseContext when both entry points run.
        if (bridge == null) {
            bridge = getBridge(app);
        }

        // Runs only in the main process, after the bridge exists.
        SdkBridge.invoke("initApplication",
                new Class[]{Application.class},
                new Object[]{app});
    }

    /**
     * 请在游戏Application的attachBaseContext方法中调用
     */
    public void attachBaseContext(Application app, Context context) {
        if (TextUtils.isEmpty(processName)) {
            processName = AppUtils.getProcessName(context);
        }
        // 只在主进程中初始化
        if (TextUtils.isEmpty(processName) || !processName.equals(context.getPackageName())) {
            // Compares against context.getPackageName(), while initApplication compares against
            // app's package name.
            return;
        }
        if (bridge == null) {
            bridge = getBridge(context);
        }
        // Usually the first forwarded call, since attachBaseContext runs before
        // Application.onCreate.
        SdkBridge.invoke("attachBaseContext",
                new Class[]{Application.class, Context.class},
                new Object[]{app, context});
    }

    /**
     * SDK 初始化接口
     *
     * @param activity 平台的Activity
     * @param callback 平台初始化回调
     */
    public void initialize(final Activity activity, final ICallback callback) {
        if (rejectIfBridgeMissing("initialize", callback)) {
            return;
        }
        // A second call after success returns silently without invoking the new callback.
        if (initialized) {
            Logger.e("YYXX_Comm_GameSdk initialize 已经执行，拦截此次调用");
            return;
        }
        // Wraps the game's callback so the initialized flag is set before the game sees the
        // result.
        ICallback initCallback = new ICallback() {
            @Override
            public void onResult(int code, String msg) {
                // Only code 1 counts as success; any other code leaves gated methods rejecting and
                // lets initialize be retried.
                if (code == 1) {
                    initialized = true;
                }
                callback.onResult(code, msg);
            }
        };

        SdkBridge.invoke("initialize",
                new Class[]{Activity.class, ICallback.class},
                new Object[]{activity, initCallback});
    }

    /**
     * 账号登录接口
     *
     * @param activity 平台的Activity
     * @param callback 登录回调
     */
    public void login(final Activity activity, final ICallback callback) {
        // A throttled login gives no callback; the call is only logged.
        if (rejectIfBridgeMissing("login", callback)) {
            return;
        }
        if (rejectIfNotInitialized("login", callback)) {
            return;
        }
        // 点击频繁的验证
        if ((System.currentTimeMillis() - lastLoginTime) < 1500) {
            Logger.e("调用登录接口太频繁，拦截此次操作");
            return;
        }
        // This stamp is also read by logout to block a logout within 1500 ms of a login.
        lastLoginTime = System.currentTimeMillis();

        SdkBridge.invoke("login",
                new Class[]{Activity.class, ICallback.class},
                new Object[]{activity, callback});
    }

    /**
     * 登出账号接口
     */
    public void logout() {
        // 登录后立即登出的验证
        if ((System.currentTimeMillis() - lastLoginTime) < 1500) {
            // No bridge or initialization check here, so the throttles run even before setup.
            Logger.e("调用登录接口后，调用登出账号接口间隔太短，拦截此次操作");
            return;
        }
        // 点击频繁的验证
        if ((System.currentTimeMillis() - lastLogoutTime) < 1500) {
            Logger.e("调用登出账号接口太频繁，拦截此次操作");
            return;
        }
        // Updated only after both windows pass; a blocked logout does not extend either window.
        lastLogoutTime = System.currentTimeMillis();

        SdkBridge.invoke("logout", new Class[]{}, new Object[]{});
    }

    /**
     * 请在游戏Activity的onActivityResult方法中调用
     *
     * @param activity    平台的Activity
     * @param requestCode 平台的参数
     * @param resultCode  平台的参数
     * @param data        平台的参数
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Lifecycle forwarders like this one need only the bridge, not a successful initialize,
        // and report failures only in the log.
        if (rejectIfBridgeMissing("onActivityResult", null)) {
            return;
        }

        SdkBridge.invoke("onActivityResult",
                new Class[]{Activity.class, int.class, int.class, Intent.class},
                new Object[]{activity, requestCode, resultCode, data});
    }

    /**
     * 请在游戏Activity的onConfigurationChanged方法中调用
     *
     * @param activity      平台的Activity
     * @param configuration 平台的Configuration
     */
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        if (rejectIfBridgeMissing("onConfigurationChanged", null)) {
            return;
        }
        SdkBridge.invoke("onConfigurationChanged",
                new Class[]{Activity.class, Configuration.class},
                new Object[]{activity, configuration});
    }

    /**
     * 请在游戏Activity的onCreate方法中调用
     *
     * @param activity           平台的Activity
     * @param savedInstanceState 平台的savedInstanceState
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (rejectIfBridgeMissing("onCreate", null)) {
            return;
        }

        SdkBridge.invoke("onCreate",
                new Class[]{Activity.class, Bundle.class},
                new Object[]{activity, savedInstanceState});
    }

    /**
     * 请在游戏Activity的onDestroy方法中调用
     *
     * @param activity 平台的Activity
     */
    public void onDestroy(Activity activity) {
        if (rejectIfBridgeMissing("onDestroy", null)) {
            return;
        }
        // Cleared before forwarding, so after an activity is destroyed the gated methods reject
        // until initialize succeeds again.
        initialized = false;
        SdkBridge.invoke("onDestroy",
                new Class[]{Activity.class},
                new Object[]{activity});
    }

    /**
     * 请在游戏Activity的onNewIntent方法中调用
     *
     * @param activity 平台的Activity
     * @param intent   平台的Intent
     */
    public void onNewIntent(Activity activity, Intent intent) {
        if (rejectIfBridgeMissing("onNewIntent", null)) {
            return;
        }

        SdkBridge.invoke("onNewIntent",
                new Class[]{Activity.class, Intent.class},
                new Object[]{activity, intent});
    }

    /**
     * 请在游戏Activity的onPause方法中调用
     *
     * @param activity 平台的Activity
     */
    public void onPause(Activity activity) {
        if (rejectIfBridgeMissing("onPause", null)) {
            return;
        }

        SdkBridge.invoke("onPause",
                new Class[]{Activity.class},
                new Object[]{activity});
    }

    /**
     * 请在游戏Activity的onRequestPermissionsResult方法中调用
     *
     * @param requestCode  平台的参数
     * @param permissions  平台的参数
     * @param grantResults 平台的参数
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (rejectIfBridgeMissing("onRequestPermissionsResult", null)) {
            return;
        }

        SdkBridge.invoke("onRequestPermissionsResult",
                new Class[]{int.class, String[].class, int[].class},
                new Object[]{requestCode, permissions, grantResults});
    }

    /**
     * 请在游戏Activity的onRestart方法中调用
     *
     * @param activity 平台的Activity
     */
    public void onRestart(Activity activity) {
        if (rejectIfBridgeMissing("onRestart", null)) {
            return;
        }

        SdkBridge.invoke("onRestart",
                new Class[]{Activity.class},
                new Object[]{activity});
    }

    /**
     * 请在游戏Activity的onResume方法中调用
     *
     * @param activity 平台的Activity
     */
    public void onResume(Activity activity) {
        if (rejectIfBridgeMissing("onResume", null)) {
            return;
        }

        SdkBridge.invoke("onResume",
                new Class[]{Activity.class},
                new Object[]{activity});
    }

    /**
     * 请在游戏Activity的onStart方法中调用
     *
     * @param activity 平台的Activity
     */
    public void onStart(Activity activity) {
        if (rejectIfBridgeMissing("onStart", null)) {
            return;
        }

        SdkBridge.invoke("onStart",
                new Class[]{Activity.class},
                new Object[]{activity});
    }

    /**
     * 请在游戏Activity的onStop方法中调用
     *
     * @param activity 平台的Activity
     */
    public void onStop(Activity activity) {
        if (rejectIfBridgeMissing("onStop", null)) {
            return;
        }

        SdkBridge.invoke("onStop",
                new Class[]{Activity.class},
                new Object[]{activity});
    }

    /**
     * 请在游戏Activity的onWindowFocusChanged方法中调用
     *
     * @param activity   平台的Activity
     * @param hasFocused 平台的参数
     */
    public void onWindowFocusChanged(Activity activity, boolean hasFocused) {
        if (rejectIfBridgeMissing("onWindowFocusChanged", null)) {
            return;
        }

        SdkBridge.invoke("onWindowFocusChanged",
                new Class[]{Activity.class, boolean.class},
                new Object[]{activity, hasFocused});
    }

    /**
     * SDK 退出时打开退出界面接口
     *
     * @param activity 平台的Activity
     * @param callback 退出界面回调
     */
    public void openExitView(Activity activity, ICallback callback) {
        // Rejections pass null, so the callback given here is not told when the call is refused.
        if (rejectIfBridgeMissing("openExitView", null)) {
            return;
        }
        if (rejectIfNotInitialized("openExitView", null)) {
            return;
        }
        SdkBridge.invoke("openExitView",
                new Class[]{Activity.class, ICallback.class},
                new Object[]{activity, callback});
    }

    /**
     * 查询账号是否是预约用户
     */
    public void queryIsReservationUser(final Activity activity, final ICallback callback) {
        // 点击频繁的验证
        if ((System.currentTimeMillis() - lastQueryTime) < 1500) {
            // Throttled without any bridge or initialization check; a blocked query gives the
            // callback no result.
            Logger.e("调用查询接口太频繁，拦截此次操作");
            return;
        }
        lastQueryTime = System.currentTimeMillis();

        // The value returned by the bridge is dropped; results reach the game only through the
        // callback.
        SdkBridge.invokeWithResult("queryIsReservationUser", new Class[]{Activity.class, ICallback.class}, new Object[]{activity, callback});
    }

    /**
     * 上报游戏数据统计
     *
     * @param activity  平台的Activity
     * @param eventId   事件类型
     * @param eventData 平台的JSONObject
     */
    public void reportGameEvent(Activity activity, String eventId, JSONObject eventData) {
        if (rejectIfBridgeMissing("reportGameEvent", null)) {
            return;
        }
        if (rejectIfNotInitialized("reportGameEvent", null)) {
            return;
        }
        // Needs a successful initialize; a refused event is only logged and is not queued.
        SdkBridge.invoke("reportGameEvent",
                new Class[]{Activity.class, String.class, JSONObject.class},
                new Object[]{activity, eventId, eventData});
    }

    /**
     * 动态申请平台权限
     *
     * @param activity    平台的Activity
     * @param permissions 授权的权限List
     * @param callback    授权的回调
     */
    public void requestPermission(final Activity activity, final List<String> permissions, final ICallback callback) {
        // Needs only the bridge, so permissions can be requested before initialize succeeds.
        if (rejectIfBridgeMissing("requestPermission", null)) {
            return;
        }
        SdkBridge.invoke("requestPermission",
                new Class[]{Activity.class, List.class, ICallback.class},
                new Object[]{activity, permissions, callback});
    }

    /**
     * 渠道初始化完成后，方便SDK调用游戏回调退出游戏
     *
     * @param activity 平台的Activity
     * @param callback 退出游戏回调
     */
    public void setGameExitListener(Activity activity, ICallback callback) {
        if (rejectIfBridgeMissing("setGameExitListener", callback)) {
            return;
        }
        // Unlike most other methods, a missing bridge is reported to this callback with -1.
        SdkBridge.invoke("setGameExitListener",
                new Class[]{Activity.class, ICallback.class},
                new Object[]{activity, callback});
    }

    /**
     * 初始化渠道完成以后就需要调用这个接口
     */
    public void setLogoutListener(Activity activity, ICallback callback) {
        if (rejectIfBridgeMissing("setLogoutListener", callback)) {
            return;
        }
        // Needs only the bridge and reports a missing one to the callback, so it can be registered
        // before initialize completes.
        SdkBridge.invoke("setLogoutListener",
                new Class[]{Activity.class, ICallback.class},
                new Object[]{activity, callback});
    }

    /**
     * 分享信息
     */
    public void shareToSdk(Activity activity, ShareSdkInfo data, ICallback callback) {
        if (rejectIfBridgeMissing("shareToSdk", null)) {
            return;
        }
        // A refusal is only logged; the callback passed here is not told.
        SdkBridge.invoke("shareToSdk",
                new Class[]{Activity.class, ShareSdkInfo.class, ICallback.class},
                new Object[]{activity, data, callback});
    }

    /**
     * 上传角色相关信息的接口
     *
     * @param activity 平台的Activity
     * @param eventId  事件类型
     * @param roleInfo 角色的信息
     */
    public void uploadRoleInfo(final Activity activity, final String eventId, SdkRoleInfo roleInfo) {

        if (rejectIfBridgeMissing("uploadRoleInfo", null)) {
            return;
        }
        if (rejectIfNotInitialized("uploadRoleInfo", null)) {
            return;
        }
        // Like reportGameEvent, forwarded only once both the bridge and a successful initialize
        // are in place.
        SdkBridge.invoke("uploadRoleInfo",
                new Class[]{Activity.class, String.class, SdkRoleInfo.class},
                new Object[]{activity, eventId, roleInfo});
    }
}
