package cn.evmevex.commsdk.merge;

import android.app.Activity;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.utils.Logger;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.network.SdkRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies a channel login with the platform. On success the platform user is kept in
 * SdkLoginInfo, and the login listener and the given callback get code 1 with the reply data;
 * otherwise they get -1 with the reason.
 */
public class LoginViewModel {

    // 游戏的登录回调
    private final ICallback listener;

    public LoginViewModel(ICallback listener) {
        this.listener = listener;
    }

    public void verifyChannelInfo(Activity activity, String sdkParams, ICallback callback) {
        SdkRequest.getInstance().verifyChannelLoginInfo(activity, sdkParams, resultInfo -> {
            if (resultInfo.code != 1) {
                tell(callback, -1, resultInfo.msg);
                return;
            }
            try {
                JSONObject data = new JSONObject(resultInfo.data);
                SdkLoginInfo.getInstance().uname = data.getString("uname");
                SdkLoginInfo.getInstance().channel_uid = data.optString("channel_uid", "");
            } catch (JSONException e) {
                Logger.e("channel login reply error: " + resultInfo.data);
                tell(callback, -1, "登录验证失败");
                return;
            }
            tell(callback, 1, resultInfo.data);
        });
    }

    private void tell(ICallback callback, int code, String msg) {
        listener.onResult(code, msg);
        callback.onResult(code, msg);
    }
}
