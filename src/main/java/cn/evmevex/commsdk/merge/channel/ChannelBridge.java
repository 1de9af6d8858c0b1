/*
 * Adapts one distribution channel to the common SDK's feature, lifecycle, application and order
 * interfaces by handing every call to a ChannelBridgeImpl created in the constructor. Each method
 * except getChannelOcfg forwards its arguments unchanged and returns the implementation's result,
 * so all behaviour and all state, such as the stored game activity and callbacks, live in that one
 * instance. Call order therefore follows the implementation: initialize before logout, onCreate
 * before login or exit results can arrive, and login before a login success is reported.
 */
package cn.evmevex.commsdk.merge.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.entity.bean.InitBean;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.internal.IMsaDeviceCallback;
import cn.evmevex.commsdk.base.internal.feature.IApplication;
import cn.evmevex.commsdk.base.internal.feature.IFeature;
import cn.evmevex.commsdk.base.internal.feature.ILifeCycle;
import cn.evmevex.commsdk.base.internal.feature.IOrder;
import cn.evmevex.commsdk.merge.channel.uc.ChannelBridgeImpl;

import org.json.JSONObject;

public class ChannelBridge implements IFeature, ILifeCycle, IApplication, IOrder {
    /**
     * The only state; set once in the constructor and never replaced, so every forwarding method
     * talks to the same instance and sees the activity and callbacks it has stored.
     */
    private ChannelBridgeImpl impl = null;

    public ChannelBridge(Context appContext) {
        // The field initializer has already set impl to null, so this check always passes and each
        // ChannelBridge builds its own implementation.
        if (impl == null) {
            impl = new ChannelBridgeImpl(appContext);
        }

    }

    @Override
    public void attachBaseContext(Application app, Context base) {
        impl.attachBaseContext(app, base);
    }

    @Override
    public void initApplication(Application app) {
        impl.initApplication(app);
    }

    @Override
    public void initialize(final Activity activity, final ICallback listener) {
        // The implementation keeps this activity and later uses it for logout and for login
        // verification, so initialize must run before those.
        impl.initialize(activity, listener);
    }

    @Override
    public void initializeSuccess( final Activity activity, final int result) {
        // This is where the channel SDK is actually started, using the GAME_ID configuration
        // value, not in initialize.
        impl.initializeSuccess(activity, result);
    }

    @Override
    public void setLogoutListener(final Activity activity, final ICallback listener){
        impl.setLogoutListener(activity, listener);
    }

    @Override
    public void login(final Activity activity, final InitBean initBean, final ICallback listener) {
        // The login outcome is not available when this returns; it arrives later through the
        // implementation's event receiver.
        impl.login(activity, initBean, listener);
    }

    @Override
    public void logout() {
        impl.logout();
    }

    @Override
    public boolean hasExitView(final Activity activity) {
        // The implementation always answers true, so callers should route exit through
        // openExitView.
        return impl.hasExitView(activity);
    }

    @Override
    public void openExitView(final Activity activity, final ICallback listener) {
        // The listener is kept and is only called once the channel reports that exit was
        // confirmed.
        impl.openExitView(activity, listener);
    }

    @Override
    public void uploadRoleInfo(final Activity activity, final String type, final SdkRoleInfo roleInfo) {
        impl.uploadRoleInfo(activity, type, roleInfo);
    }

    @Override
    public void reportGameEvent(final Activity activity, final String eventName, final JSONObject eventdata) {
        impl.reportGameEvent(activity, eventName, eventdata);
    }

    @Override
    public void initMsaDeviceIds(Context context, IMsaDeviceCallback callback){
        impl.initMsaDeviceIds(context, callback);
    }

    @Override
    public void setGameExitListener(final Activity activity, final ICallback listener) {
        impl.setGameExitListener(activity, listener);
    }

    @Override
    public void onStart(Activity activity) {
        impl.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        impl.onResume(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        impl.onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        impl.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        impl.onStop(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        impl.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        impl.onNewIntent(activity, intent);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        impl.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        impl.onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Removes the event receiver registered in onCreate; no login or exit results are
        // delivered after this.
        impl.onDestroy(activity);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Registers the event receiver, which must happen before login or exit so their
        // asynchronous results reach the implementation.
        impl.onCreate(activity, savedInstanceState);
    }

    @Override
    public void startPay(final Activity activity, final SdkOrderInfo orderInfo, final ICallback listener) {
        // The order's order_ext must be a JSON object carrying the channel payment fields the
        // implementation reads.
        impl.startPay(activity, orderInfo, listener);
    }

    @Override
    public String getChannelOrderExt() {
        return impl.getChannelOrderExt();
    }

    @Override
    public String getChannelOcfg(Activity activity) {
        // Answered here without consulting the implementation; both return null.
        return null;
    }
}
