/*
 * Gives a game one entry point to the SDK by forwarding each public call to a single SdkFacade
 * built in the constructor, so the bridge keeps no state of its own beyond that facade. The host
 * calls the Application hooks, forwards its Activity lifecycle and result callbacks, and makes the
 * feature calls for agreement, initialization, login, payment, role reporting, sharing and exit.
 * Results come back through the ICallback passed to each call rather than through return values;
 * only hasExitView and getOaid answer directly.
 */
package cn.evmevex.commsdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.evmevex.commsdk.base.entity.SdkChargeInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.entity.ShareSdkInfo;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.impl.SdkFacade;
import cn.evmevex.commsdk.core.network.NetworkManager;

import java.util.List;

import org.json.JSONObject;

/**
 * SDK接口桥接器
 *
 */
public final class SdkBridge {
    /**
     * The single delegate for every method; it is assigned once in the constructor and never
     * replaced, so the bridge is usable as soon as it is constructed.
     */
    private SdkFacade impl = null;
    /**
     * Builds the facade first and then sets up NetworkManager with the same context, so both exist
     * before any request can be made through this bridge.
     */
    public SdkBridge(Context context) {
      impl = new SdkFacade(context);
      NetworkManager.init(context);
    }

    /**
     * 上报游戏事件
     * @param type 事件类型
     * @param data 事件数据
     */
    public void reportGameEvent(final Activity activity, String type, JSONObject data) {
      impl.reportGameEvent(activity, type, data);
    }


    /**
     * 申请权限
     * @param permissions 权限列表
     * @param listener 回调
     */
    public void requestPermission(Activity activity, List<String> permissions, ICallback listener) {
      // Forwards to requestExtendPermissions; the outcome reaches the caller only through
      // listener.
      impl.requestExtendPermissions(activity, permissions, listener);
    }

    /**
     * 查询是否预约用户
     * @param callback 回调
     */
    public void queryIsReservationUser(Activity activity, ICallback callback) {
      impl.queryReservation(activity, callback);
    }

    /**
     * 是否需要弹出退出界面
     */
    public boolean hasExitView(Activity activity) {
      // Answered synchronously by the facade, so the caller can check it before deciding whether
      // to call openExitView.
      return impl.hasExitView(activity);
    }

    /**
     * 打开游戏退出界面
     *
     * @param callback ICallback 回调
     */
    public void openExitView(Activity activity, ICallback callback) {
      impl.openExitView(activity, callback);
    }

    /**
     * 初始化sdk
     */
    public void initialize(final Activity activity,
        final ICallback listener) {
      // Forwards to initSdk with activity and listener unchanged; completion is reported only
      // through listener.
      impl.initSdk(activity, listener);
    }

    /**
     * 登录
     */
    public void login(final Activity activity, ICallback listener) {
      impl.login(activity, listener);
    }

    /**
     * 发起支付
     */
    public void charge(final Activity activity, SdkChargeInfo info,
        ICallback listener) {
      // Forwards to startCharge; the outcome of the payment is delivered through listener, not
      // returned.
      impl.startCharge(activity, info, listener);
    }

    /**
     * 上报角色数据
     *
     * @param activity Activity 上下文
     * @param event 标识事件的类型
     * roleUpgrade:角色升级
     * createRole:创建角色
     * enterGame:进入游戏
     * @param data 角色数据
     */
    public void uploadRoleInfo(final Activity activity,
        String event, SdkRoleInfo data) {
      impl.uploadRoleInfo(activity, event, data);
    }


    /**
     * 分享数据
     *
     * @param activity Activity 上下文
     * @param sdkInfo ShareSdkInfo 分享数据
     */
    public void shareToSdk(final Activity activity,
        ShareSdkInfo sdkInfo,
        ICallback callback) {
      impl.share(activity, sdkInfo, callback);
    }

    /**
     * 注销监听器
     */
    public void setLogoutListener(final Activity activity,
        ICallback listener) {
      impl.setLogoutListener(activity, listener);
    }

    /**
     * 设置游戏退出监听器
     */
    public void setGameExitListener(final Activity activity,
        ICallback listener) {
      impl.setGameExitListener(activity,listener);

    }

    /**
     * 切号，注销
     */
    public void logout() {
      // Takes no Activity or callback; the facade is asked to log out with no arguments.
      impl.logout();

    }

    /**
     * BaseApplication 的attachBaseContext方法调用
     */
    public void attachBaseContext(Application application, Context base) {
      impl.attachBaseContext(application, base);
    }

    /**
     * BaseApplication 的onCreate方法调用
     */
    public void initApplication(Application application) {
      impl.initApplication(application);
    }

    //生命周期转发
    public void onCreate(final Activity activity, Bundle savedInstanceState) {
      // Plain forwards follow: the host Activity calls each from its matching override so the
      // facade receives that lifecycle event with the same arguments.
      impl.onCreate(activity, savedInstanceState);
    }

    public void onResume(final Activity activity) {
      impl.onResume(activity);
    }

    public void onStart(final Activity activity) {
      impl.onStart(activity);
    }

    public void onStop(final Activity activity) {
      impl.onStop(activity);
    }

    public void onDestroy(final Activity activity) {
      impl.onDestroy(activity);
    }

    public void onPause(final Activity activity) {
      impl.onPause(activity);
    }

    public void onRestart(final Activity activity) {
      impl.onRestart(activity);
    }

    public void onNewIntent(final Activity activity, Intent intent) {
      impl.onNewIntent(activity, intent);
    }

    public void onConfigurationChanged(final Activity activity,
        Configuration newConfig) {
      impl.onConfigurationChanged(activity, newConfig);
    }

    public void onActivityResult(final Activity activity, int requestCode,
        int resultCode, Intent data) {
      impl.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onWindowFocusChanged(final Activity activity, boolean hasFocus) {
      impl.onWindowFocusChanged(activity, hasFocus);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Unlike the other forwards this takes no Activity; only the request code and the two arrays
      // are passed on.
      impl.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 启动调用它
     *
     * @param activity 上下文
     * @param listener 回调
     */
    public void initAgreement(final Activity activity, ICallback listener) {
      // Forwards to the facade's queryPlatformInfo, not to a method named initAgreement.
      impl.queryPlatformInfo(activity, listener);
    }

    public String getOaid(){
      // Read synchronously from the facade; no callback is involved.
      return impl.getOaid();
    }

}
