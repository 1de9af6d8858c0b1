package cn.evmevex.commsdk.base.entity.bean;

import android.app.Activity;

import cn.evmevex.commsdk.base.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data of the platform's activation reply.
 */
public class InitBean {
    // 客户端签名，之后的请求都带上它
    public String access_token = "";
    // 渠道登录方式，传给渠道的initializeSuccess
    public int sdk_login = 0;
    // 平台判断的模拟器标识，登录注册时作为smt_type上报
    public int isEmulator = 0;

    /**
     * Reads the reply data. Missing fields keep their defaults, and data that is not JSON gives
     * an InitBean with defaults and a log line.
     */
    public static InitBean toBean(String data, Activity activity) {
        InitBean bean = new InitBean();
        try {
            JSONObject object = new JSONObject(data);
            bean.access_token = object.optString("access_token", "");
            bean.sdk_login = object.optInt("sdk_login", 0);
            bean.isEmulator = object.optInt("isEmulator", 0);
        } catch (JSONException | NullPointerException e) {
            Logger.e("InitBean parse error: " + data);
        }
        return bean;
    }
}
