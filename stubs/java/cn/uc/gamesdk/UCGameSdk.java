/*
 * Stand-in for the UC game SDK (cn.uc.gamesdk), the UC channel's sign-in and billing service,
 * which no registry serves and which needs UC's own app and servers. It keeps the calls' rules
 * (no call before initSdk, none without an Activity) and answers through the registered
 * receivers' @Subscribe methods, on the main thread: 1 init done (2 failed), 4 login with a fresh
 * session id, 8 the user left the payment (it takes no money), 13 logout (14 nobody logged in),
 * 15 exit. Each call is logged under the tag "UCGameSdk".
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {

    static final String TAG = "UCGameSdk";

    private static final UCGameSdk DEFAULT = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private boolean initialized = false;
    private String sid = null;

    public static UCGameSdk defaultSdk() {
        return DEFAULT;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        Object gameParams = params.get("gameParams");
        if (!(gameParams instanceof ParamInfo) || ((ParamInfo) gameParams).getGameId() <= 0) {
            Log.i(TAG, "initSdk failed: " + gameParams);
            tell(2, "gameId is missing");
            return;
        }
        initialized = true;
        Log.i(TAG, "initSdk " + gameParams);
        tell(1);
    }

    public void login(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        // Signs in at once with a random session id and no screen, unlike the UC SDK, whose login
        // shows UC's own sign-in page and reports event 4 only after the user has signed in there.
        sid = UUID.randomUUID().toString().replace("-", "");
        Log.i(TAG, "login sid=" + sid);
        tell(4, sid);
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        Log.i(TAG, "logout sid=" + sid);
        if (sid == null) {
            tell(14);
        } else {
            sid = null;
            tell(13);
        }
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        Log.i(TAG, "exit");
        tell(15, "exit");
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        for (String key : new String[]{"roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName"}) {
            if (params.get(key) == null || String.valueOf(params.get(key)).isEmpty()) {
                throw new IllegalArgumentException(key + " is missing");
            }
        }
        Log.i(TAG, "submitRoleData " + params);
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        OrderInfo orderInfo = new OrderInfo((String) params.get("cpOrderId"), (String) params.get("amount"));
        Log.i(TAG, "pay " + params + " -> the user left the payment");
        // Shows no payment page and always reports the payment as left, unlike the UC SDK, which
        // opens its own cashier page where the user can pay.
        tell(8, orderInfo);
    }

    private void check(Activity activity) throws AliNotInitException, AliLackActivityException {
        if (!initialized) {
            throw new AliNotInitException();
        }
        if (activity == null) {
            throw new AliLackActivityException();
        }
    }

    /**
     * Calls each receiver's @Subscribe(event) methods, with the argument when they take one.
     */
    private void tell(int event, Object... args) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : receivers) {
                for (Method method : receiver.getClass().getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe == null || subscribe.event() != event) {
                        continue;
                    }
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver, method.getParameterCount() == 0 ? new Object[0] : args);
                    } catch (ReflectiveOperationException e) {
                        Log.e(TAG, "event " + event + " error", e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        });
    }
}
