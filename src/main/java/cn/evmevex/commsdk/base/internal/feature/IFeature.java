package cn.evmevex.commsdk.base.internal.feature;

import android.app.Activity;
import android.content.Context;

import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.entity.bean.InitBean;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.internal.IMsaDeviceCallback;

import org.json.JSONObject;

/**
 * SDK features a channel provides.
 */
public interface IFeature {
    void initialize(Activity activity, ICallback listener);

    /**
     * Called after the platform init succeeded, with its sdk_login value.
     */
    void initializeSuccess(Activity activity, int result);

    void setLogoutListener(Activity activity, ICallback listener);

    void login(Activity activity, InitBean initBean, ICallback listener);

    void logout();

    boolean hasExitView(Activity activity);

    void openExitView(Activity activity, ICallback listener);

    void uploadRoleInfo(Activity activity, String type, SdkRoleInfo roleInfo);

    void reportGameEvent(Activity activity, String eventName, JSONObject eventdata);

    void initMsaDeviceIds(Context context, IMsaDeviceCallback callback);

    void setGameExitListener(Activity activity, ICallback listener);

    /**
     * Channel config passed through to the platform init, or null.
     */
    String getChannelOcfg(Activity activity);
}
