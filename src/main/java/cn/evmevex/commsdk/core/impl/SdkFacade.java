/*
 * Serves as the single entry point a game calls for SDK work: lifecycle hooks, initialization,
 * login, charging, payment, sharing, permissions, and role and event reporting. Most methods
 * forward to a channel layer through ReflectInvoker, naming the target method and giving its
 * parameter types and values; many of them first make sure the bridge object has been loaded.
 * Shared state lives outside this class: CommonOperationManager holds the init result and the
 * oaid, SdkLoginInfo holds the logged-in user, and DataPointRecorder and ShareManager are
 * per-activity singletons. initSdk reads CommonOperationManager.initBean only after initWithOaid
 * reports success, and login passes that same object on to the channel.
 */
package cn.evmevex.commsdk.core.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import cn.evmevex.commsdk.base.entity.ResultInfo;
import cn.evmevex.commsdk.base.entity.SdkChargeInfo;
import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.entity.ShareSdkInfo;
import cn.evmevex.commsdk.base.entity.bean.InitBean;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.internal.IMsaDeviceCallback;
import cn.evmevex.commsdk.base.internal.IRequestCallback;
import cn.evmevex.commsdk.base.utils.Logger;
import cn.evmevex.commsdk.core.SdkDrive;
import cn.evmevex.commsdk.core.common.CommonOperationManager;
import cn.evmevex.commsdk.core.datapoint.DataPointEvent;
import cn.evmevex.commsdk.core.datapoint.DataPointRecorder;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.network.SdkRequest;
import cn.evmevex.commsdk.core.share.ShareManager;
import cn.evmevex.commsdk.core.ui.dialog.WebPayDialog;
import cn.evmevex.commsdk.core.utils.MMKVUtils;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.support.permission.IPermissionCallback;
import cn.evmevex.support.permission.PermissionKit;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类是SDK提供接口实现类，用于支付回调，接口调用等等操作入口 所有框架方法调用都放在这里
 */
public final class SdkFacade  {
    /**
     * Lazily loaded channel bridge object. It stays null until the first call that goes through
     * getBridge, then is reused for the life of this facade.
     */
    private Object bridge;


    /**
     * Does no work at construction; the bridge is loaded on the first lifecycle or SDK call that
     * checks for it.
     */
    public SdkFacade(Context context) {
    }


    /**
     * Loads the bridge at most once while loadBridge returns non-null; if it returns null, the
     * next call tries the load again.
     */
    private Object getBridge(Context context) {
        if (bridge == null) {
            bridge = ReflectInvoker.loadBridge(context);
        }
        return bridge;
    }

    /**
     * Wraps permission names as a JSON object, e.g. [CAMERA, MICROPHONE] becomes
     * {"permissions":["CAMERA","MICROPHONE"]}. It returns null only when JSON building throws, and
     * callers then send an empty string. A null list is not caught here, because iterating it
     * throws NullPointerException, not JSONException.
     */
    private JSONObject buildPermissionJson(List<String> permissions) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (String permission : permissions) {
                jsonArray.put(permission);
            }
            jsonObject.put("permissions", jsonArray);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Continues a charge after the order submit. Code 1 builds an SdkOrderInfo from the charge and
     * the returned ext. If sdk_pay is 1, it pays through the channel via startPay; otherwise a
     * non-empty pay_web_url opens a web pay dialog, and with an empty URL no callback fires. Any
     * other code reports -1 with the returned ext.
     */
    private void handleChargeResult(SdkChargeInfo info, Activity context, ICallback callback, int code, String ext) {
        if (code == 1) {
            SdkOrderInfo orderInfo = new SdkOrderInfo();
            orderInfo.initOrderInfo(info, ext);
            if (orderInfo.getSdk_pay() == 1) {
                startPay(context, orderInfo, callback);
            } else {
                if (!TextUtils.isEmpty(orderInfo.getPay_web_url())) {
                    WebPayDialog webPayDialog = new WebPayDialog(context, ResourceUtil.getStyleId(context, "yyxx_comm_base_dialog"), orderInfo);
                    webPayDialog.show();
                }
            }
        } else {
            callback.onResult(-1, ext);
        }
    }


    /**
     * Returns the oaid cached in CommonOperationManager, which initSdk's device-id callback sets
     * only when the read returns code 0.
     */
    public String getOaid() {
        return CommonOperationManager.getInstance().getOaid();
    }


    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (bridge == null) {
            bridge = getBridge(activity);
        }
        // The Class array lists the named method's parameter types, so primitive slots use
        // int.class while the matching values are boxed in the Object array. The channel is called
        // before ShareManager gets the same result.
        ReflectInvoker.invoke("onActivityResult", new Class[]{Activity.class, int.class, int.class, Intent.class}, new Object[]{activity, requestCode, resultCode, data});

        //分享相关回调
        ShareManager.getInstance(activity).onActivityResult(activity, requestCode, resultCode, data);
    }


    public void onNewIntent(Activity activity, Intent intent) {
        if (bridge == null) {
            bridge = getBridge(activity);
        }

        ReflectInvoker.invoke("onNewIntent", new Class[]{Activity.class, Intent.class}, new Object[]{activity, intent});
    }


    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (bridge == null) {
            bridge = getBridge(activity);
        }
        ReflectInvoker.invoke("onConfigurationChanged", new Class[]{Activity.class, Configuration.class}, new Object[]{activity, newConfig});
    }


    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (bridge == null) {
            bridge = getBridge(activity);
        }

        ReflectInvoker.invoke("onCreate", new Class[]{Activity.class, Bundle.class}, new Object[]{activity, savedInstanceState});
    }


    /**
     * 充值
     */

    public void startCharge(Activity context, SdkChargeInfo info, ICallback callback) {
        // Asks the channel for its order extension string and stores it in sdk_params before
        // submitting, so the submitted charge carries it.
        String chargeExt = (String) ReflectInvoker.invokeForResult("getChannelOrderExt", new Class[]{}, new Object[]{});
        info.setSdk_params(chargeExt);
        // The submit result is routed to handleChargeResult, which decides between channel
        // payment, web payment and failure.
        CommonOperationManager.getInstance().submitCharge(context, info, (code, ext) -> handleChargeResult(info, context, callback, code, ext));
    }


    /**
     * 支付
     */
    public void startPay(Activity context, SdkOrderInfo info, ICallback callback) {
        // Forwards the game's callback straight to the channel. Unlike the lifecycle hooks, it
        // does not load the bridge first.
        ReflectInvoker.invoke("startPay", new Class[]{Activity.class, SdkOrderInfo.class, ICallback.class}, new Object[]{context, info, callback});
    }


    public void share(Activity context, ShareSdkInfo info, ICallback callback) {
        CommonOperationManager.getInstance().share(context, info, callback);
    }

    /**
     * 获取平台信息
     *
     */

    public void queryPlatformInfo(Activity activity, ICallback callback) {
        // Platform information comes from CommonOperationManager.initAgreement, with the game's
        // callback passed through unchanged.
        CommonOperationManager.getInstance().initAgreement(activity, callback);
    }

    /**
     * 数据接口
     *
     */
    public void uploadRoleInfo(Activity activity, String type, SdkRoleInfo roleInfo) {
        // Role data goes first to CommonOperationManager and then to the channel, both with the
        // same type string.
        CommonOperationManager.getInstance().uploadRoleInfo(activity, type, roleInfo);
        ReflectInvoker.invoke("uploadRoleInfo", new Class[]{Activity.class, String.class, SdkRoleInfo.class}, new Object[]{activity, type, roleInfo});
    }


    public void reportGameEvent(Activity activity, String eventName, JSONObject jsonObject) {
        //在这里记录游戏事件
        DataPointRecorder.getInstance(activity).record(activity, new DataPointEvent(eventName, jsonObject));

        // The event is recorded locally before being forwarded, so local recording happens even if
        // forwarding has no effect.
        ReflectInvoker.invoke("reportGameEvent", new Class[]{Activity.class, String.class, JSONObject.class}, new Object[]{activity, eventName, jsonObject});
    }

    /**
     * 特权申请接口
     */

    public void requestExtendPermissions(Activity activity, List<String> permissions, ICallback callback) {
        Logger.i(" request  extend permission ...");
        // Granted permissions report code 1 and denied ones report -1, each with the JSON list
        // built from the permissions that PermissionKit hands to that callback. onProxyFinish only
        // logs.
        PermissionKit.with()
                .permission(permissions)
                .request(activity, new IPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        Logger.i(" request  extend permission:onGranted");
                        JSONObject jsonObject = buildPermissionJson(permissions);
                        if (jsonObject != null) {
                            // The all flag is not checked, so a partial grant still reports 1.
                            callback.onResult(1, jsonObject.toString());
                        } else {
                            callback.onResult(1, "");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        Logger.i(" request  extend permission :onDenied...");
                        JSONObject jsonObject = buildPermissionJson(permissions);

                        if (jsonObject != null) {
                            // The never flag is not passed on, so the game cannot tell a plain
                            // denial from a permanent one.
                            callback.onResult(-1, jsonObject.toString());
                        } else {
                            callback.onResult(-1, "");
                        }
                    }

                    @Override
                    public void onProxyFinish() {
                        Logger.i(" request  extend permission :onProxyFinish...");
                    }
                });
    }

    /**
     * 权限申请结果，交给等待它的PermissionKit请求
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionKit.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (bridge == null) {
            bridge = getBridge(activity);
        }
        ReflectInvoker.invoke("onWindowFocusChanged", new Class[]{Activity.class, boolean.class}, new Object[]{activity, hasFocus});
    }

    public void initApplication(Application application) {
        Logger.i("initApplication ...");
        // MMKV storage is initialized before the bridge is loaded or anything is forwarded.
        MMKVUtils.getInstance().init(application);

        if (bridge == null) {
            bridge = getBridge(application);
        }
        ReflectInvoker.invoke("initApplication", new Class[]{Application.class}, new Object[]{application});
    }

    public void attachBaseContext(Application application, Context context) {
        Logger.i("application   attachBaseContext ...");
        if (bridge == null) {
            // The bridge is loaded with the application, not the base context being attached.
            bridge = getBridge(application);
        }
        ReflectInvoker.invoke("attachBaseContext", new Class[]{Application.class, Context.class}, new Object[]{application, context});
    }

    public boolean hasExitView(Activity activity) {
        // The result is unboxed to boolean, so a null result would throw NullPointerException. The
        // bridge is not loaded here first.
        return (boolean) ReflectInvoker.invokeForResult("hasExitView", new Class[]{Activity.class}, new Object[]{activity});
    }

    /**
     * 更换账号
     */

    public void logout() {
        // Forwards with no arguments and does not load the bridge first.
        ReflectInvoker.invoke("logout", new Class[]{}, new Object[]{});
    }

    public void onDestroy(Activity activity) {
        if (bridge == null) {
            bridge = getBridge(activity);
        }
        // MMKV storage is released before the channel's onDestroy runs.
        MMKVUtils.getInstance().release();
        ReflectInvoker.invoke("onDestroy", new Class[]{Activity.class}, new Object[]{activity});
    }


    public void initSdk(Activity activity, ICallback callback) {
        // Sets up logging and SdkDrive before the bridge is loaded, then starts channel
        // initialization.
        Logger.initZap(activity.getApplication());

        SdkDrive.getInstance().initDrive(activity);

        if (bridge == null) {
            bridge = getBridge(activity);
        }

        //get oaid
        ReflectInvoker.invoke("initMsaDeviceIds", new Class[]{Context.class, IMsaDeviceCallback.class}, new Object[]{activity, new IMsaDeviceCallback() {
            @Override
            public void onIdsRead(int resultCode, String message, Map<String, String> ids) {
                // The oaid is stored only on result code 0; on any other code the cached value is
                // left unchanged.
                if (resultCode == 0) {
                    CommonOperationManager.getInstance().setOaid(ids.get("oaid"));
                }
            }
        }});

        // The same game callback is handed to the channel here and is also invoked with the result
        // of initWithOaid below.
        ReflectInvoker.invoke("initialize", new Class[]{Activity.class, ICallback.class}, new Object[]{activity, callback});


        // The channel's config string is passed into initWithOaid.
        String ocfg = (String) ReflectInvoker.invokeForResult("getChannelOcfg", new Class[]{Activity.class}, new Object[]{activity});


        CommonOperationManager.getInstance().initWithOaid(activity, ocfg, new ICallback() {
            @Override
            public void onResult(int code, String ext) {
                // The game is told the result first. Only on code 1 is the channel given
                // initBean.sdk_login and sharing initialized; on other codes initBean is not read.
                callback.onResult(code, ext);
                if (code == 1) {
                    InitBean initBean = CommonOperationManager.initBean;
                    ReflectInvoker.invoke("initializeSuccess", new Class[]{Activity.class, int.class}, new Object[]{activity, initBean.sdk_login});
                    //分享初始化
                    ShareManager.getInstance(activity).shareSdkInit(activity);
                }
            }
        });
    }


    public void onPause(Activity activity) {
        if (bridge == null) {
            bridge = getBridge(activity);
        }
        ReflectInvoker.invoke("onPause", new Class[]{Activity.class}, new Object[]{activity});
    }

    /**
     * 登录接口
     *
     */

    public void login(final Activity activity, final ICallback callback) {
        if (bridge == null) {
            bridge = getBridge(activity);
        }

        // app_login_callback is recorded before every login attempt, while app_login_success is
        // recorded only when the channel reports code 1. The game's callback receives every result
        // unchanged.
        DataPointRecorder.getInstance(activity).record(activity, new DataPointEvent("app_login_callback", null));

        // CommonOperationManager.initBean is passed as it currently is, so login relies on initSdk
        // having filled it.
        ReflectInvoker.invoke("login", new Class[]{Activity.class, InitBean.class, ICallback.class}, new Object[]{activity, CommonOperationManager.initBean, new ICallback() {
            @Override
            public void onResult(final int code, String ext) {
                if (code == 1) {
                    //在这里记录用户登录事件
                    DataPointRecorder.getInstance(activity).record(activity, new DataPointEvent("app_login_success", null));
                }
                callback.onResult(code, ext);

            }
        }});

    }


    public void onRestart(Activity activity) {
        if (bridge == null) {
            bridge = getBridge(activity);
        }

        ReflectInvoker.invoke("onRestart", new Class[]{Activity.class}, new Object[]{activity});
    }


    public void openExitView(Activity activity, ICallback callback) {
        ReflectInvoker.invoke("openExitView", new Class[]{Activity.class, ICallback.class}, new Object[]{activity, callback});
    }


    public void onResume(Activity activity) {
        if (bridge == null) {
            bridge = getBridge(activity);
        }
        ReflectInvoker.invoke("onResume", new Class[]{Activity.class}, new Object[]{activity});
    }

    /**
     * 用户查询接口
     *
     */
    public void queryReservation(Activity context, ICallback callback) {
        // A null or empty uname counts as not logged in and returns -1 without a request.
        if (TextUtils.isEmpty(SdkLoginInfo.getInstance().uname)) {
            callback.onResult(-1, "用户未登录，无法提供预约查询。");
        } else {
            SdkRequest.getInstance().queryIsReservationUser(context, SdkLoginInfo.getInstance().uname, new IRequestCallback() {
                @Override
                public void onResponse(ResultInfo resultInfo) {
                    if (resultInfo.code == 1) {
                        try {
                            // The response maps to (1, invite_amount) when is_appointment is 1,
                            // and to (-1, invite_amount) otherwise. Missing fields default to 0
                            // and "0", so {"is_appointment":1,"invite_amount":"30"} gives (1,"30")
                            // and {} gives (-1,"0"). If the data is not valid JSON, only a stack
                            // trace is printed and the callback is not called.
                            JSONObject object = new JSONObject(resultInfo.data);
                            int appointment = object.optInt("is_appointment", 0);
                            String amount = object.optString("invite_amount", "0");
                            if (appointment == 1) {
                                callback.onResult(1, amount);
                            } else {
                                callback.onResult(-1, amount);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any non-1 request code is reported as 400 with a fixed failure message.
                        callback.onResult(400, "查询失败");
                    }
                }
            });
        }
    }


    public void onStart(Activity activity) {
        if (bridge == null) {
            bridge = getBridge(activity);
        }
        ReflectInvoker.invoke("onStart", new Class[]{Activity.class}, new Object[]{activity});
    }


    public void setGameExitListener(Activity activity, ICallback callback) {
        if (bridge == null) {
            bridge = getBridge(activity);
        }
        // The listener is forwarded to the channel, which decides when to call it.
        ReflectInvoker.invoke("setGameExitListener", new Class[]{Activity.class, ICallback.class}, new Object[]{activity, callback});
    }


    public void onStop(Activity activity) {
        if (bridge == null) {
            bridge = getBridge(activity);
        }
        ReflectInvoker.invoke("onStop", new Class[]{Activity.class}, new Object[]{activity});
    }

    public void setLogoutListener(Activity activity, ICallback callback) {
        if (bridge == null) {
            bridge = getBridge(activity);
        }
        // The logout listener is forwarded to the channel after making sure the bridge is loaded.
        ReflectInvoker.invoke("setLogoutListener", new Class[]{Activity.class, ICallback.class}, new Object[]{activity, callback});
    }

}
