/*
 * Builds each request the SDK sends to its server as a JSONObject and hands it to
 * HttpRequestHelper. Most methods put a route_path naming the server action plus their own fields,
 * turn the JSON text into a message with SdkDrive.invokeJob, and post that with postJob to
 * NetworkManager.BASE_URL; the caller's IRequestCallback receives the result. Where a password is
 * sent, it is joined with other values using "|" and passed through invokeEncryptRsa, and only
 * that result goes into the JSON. initAgreement, dpEventRecord and requestChannelExtInfo leave
 * that path in how they encode the body or where they post it. Methods that send uname or
 * channel_uid read them from SdkLoginInfo at the moment of the call.
 */
package cn.evmevex.commsdk.core.network;

import android.content.Context;
import android.text.TextUtils;

import cn.evmevex.commsdk.base.entity.ResultInfo;
import cn.evmevex.commsdk.base.entity.SdkChargeInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.internal.IRequestCallback;
import cn.evmevex.commsdk.core.SdkDrive;
import cn.evmevex.commsdk.core.common.CommonOperationManager;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.ui.dialog.LoadingDialogManager;
import cn.evmevex.commsdk.core.utils.ManifestUtils;
import cn.evmevex.support.AppUtils;
import cn.evmevex.support.PropertiesUtils;
import cn.evmevex.support.StrUtils;
import cn.evmevex.support.encryption.Base64Utils;
import cn.evmevex.support.encryption.HexUtils;
import cn.evmevex.support.encryption.Md5Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****************************************************
 * @description：sdk请求
 ****************************************************/
public class SdkRequest {


    private static volatile SdkRequest instance = null;

    private SdkRequest() {

    }

    /**
     * Hands out the single SdkRequest; the constructor is private, so this is the only way to get
     * one, and an instance is created only when the field is still null.
     */
    public static SdkRequest getInstance() {
        if (instance == null) {
            synchronized (SdkRequest.class) {
                instance = new SdkRequest();
            }
        }
        return instance;
    }

    /**
     * activate
     *
     * @param context
     * @param o_cfg    透传cfg
     * @param iRequest
     */
    public void initSdk(final Context context, String o_cfg, final IRequestCallback iRequest) {
        // Activation starts from the JSON that getIfaInfo returns rather than an empty object, so
        // it carries those fields along with route_path; no other method here calls getIfaInfo.
        JSONObject jsonObject = CommonOperationManager.getInstance().getIfaInfo(context);
        try {
            jsonObject.put("route_path", "activate");
            // o_cfg is forwarded unchanged and is left out entirely when null or empty.
            if (!TextUtils.isEmpty(o_cfg)) {
                jsonObject.put("o_cfg", o_cfg);
            }
        } catch (JSONException e) {
            // A JSONException is only printed; the request below still goes out with whatever
            // fields were put before the failure. The same pattern holds in every method here.
            e.printStackTrace();
        }
        // invokeJob turns the JSON text into the posted message; postJob sends it to BASE_URL and
        // delivers the result to iRequest.
        String message = SdkDrive.getInstance().invokeJob(context, jsonObject.toString());
        HttpRequestHelper.postJob(context, NetworkManager.BASE_URL, message, iRequest);
    }

    public void charge(final Context context, SdkChargeInfo info, final IRequestCallback iRequest) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route_path", "recharge_init");
            // uname and channel_uid come from the SdkLoginInfo singleton as it stands now, so an
            // order carries whatever login is stored when charge is called.
            jsonObject.put("uname", SdkLoginInfo.getInstance().uname);
            jsonObject.put("channel_uid", SdkLoginInfo.getInstance().channel_uid);
            // Android's JSONObject.put removes the key when the value is null, so any getter here
            // that returns null leaves its field out of the request instead of sending an empty
            // value.
            jsonObject.put("cp_order_id", info.getGame_no());//游戏订单号
            jsonObject.put("money", info.getPay_money());//支付金额

            jsonObject.put("server_id", info.getServer_id());//区服id
            jsonObject.put("server_name", info.getServer_name());//区服名称
            jsonObject.put("role_id", info.getRole_id());//玩家角色id
            jsonObject.put("role_name", info.getRole_name());//玩家角色名称
            jsonObject.put("role_level", info.getRole_level());//玩家角色等级
            jsonObject.put("ext", info.getExt());//透传参数
            jsonObject.put("order_name", info.getOrder_name());//订单名称
            jsonObject.put("app_name", AppUtils.getAppName(context)); // 应用名称
            jsonObject.put("role_ctime", info.getRoleCreateTime());//角色创建时间
            jsonObject.put("product_id", info.getProduct_id());//商品ID
            /**用来区分 渠道特殊充值时需要的参数**/
            if (!TextUtils.isEmpty(info.getSdk_params())){
                jsonObject.put("sdk_params",info.getSdk_params());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String message = SdkDrive.getInstance().invokeJob(context, jsonObject.toString());
        HttpRequestHelper.postJob(context, NetworkManager.BASE_URL, message, iRequest);
    }

    /**
     * 帐号注册
     */
    public void registerAccount(final Context context, String uname, String pwd, final IRequestCallback iRequest) {
        JSONObject jsonObject = new JSONObject();
        // Name and password are joined with "|" before encryption, e.g. "a" and "b" become "a|b";
        // only the invokeEncryptRsa result is sent, never the plain values.
        String uname_pwd=SdkDrive.getInstance().invokeEncryptRsa(uname +"|"+ pwd);
        try {
            jsonObject.put("route_path", "fast_register");
            // smt_type is read from the static CommonOperationManager.initBean, so initBean must
            // be set before any of the account methods run.
            jsonObject.put("smt_type", CommonOperationManager.initBean.isEmulator);
            jsonObject.put("uname_pwd",uname_pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String message = SdkDrive.getInstance().invokeJob(context, jsonObject.toString());
        HttpRequestHelper.postJob(context, NetworkManager.BASE_URL, message, iRequest);
    }

    /**
     * 帐号登录
     */
    public void accountLogin(final Context context, String uname, String pwd, String login_token,final IRequestCallback iRequest) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route_path", "user_login");
            jsonObject.put("smt_type", CommonOperationManager.initBean.isEmulator);
            // An empty or null pwd selects token login: login_token is sent and uname is not used
            // at all. Otherwise uname|pwd is encrypted as in registerAccount and no token is sent.
            if (TextUtils.isEmpty(pwd)){
                jsonObject.put("login_token",login_token);
            }else {
                String uname_pwd=SdkDrive.getInstance().invokeEncryptRsa(uname +"|"+ pwd);
                jsonObject.put("uname_pwd",uname_pwd);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String message = SdkDrive.getInstance().invokeJob(context, jsonObject.toString());
        HttpRequestHelper.postJob(context, NetworkManager.BASE_URL, message, iRequest);
    }
    /**
     * Registers by phone under phone_register: phone|password is encrypted into uname_pwd, while
     * the SMS code goes as its own plain field, sms.
     */
    public void setPassword(final Context context,String phone, String password,String sms ,final  IRequestCallback iRequest){
        JSONObject jsonObject = new JSONObject();
        String phone_pwd=SdkDrive.getInstance().invokeEncryptRsa(phone +"|"+ password);
        try {
            jsonObject.put("route_path", "phone_register");
            jsonObject.put("smt_type", CommonOperationManager.initBean.isEmulator);
            jsonObject.put("sms", sms);
            jsonObject.put("uname_pwd",phone_pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String message = SdkDrive.getInstance().invokeJob(context, jsonObject.toString());
        HttpRequestHelper.postJob(context, NetworkManager.BASE_URL, message, iRequest);
    }
    /**
     * 获取短信
     */
    public void getPhoneCaptcha(final Context context, String phone_number, String actiontype, final IRequestCallback iRequest){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route_path", "phone_captcha");
            jsonObject.put("phone", phone_number);
            jsonObject.put("action", actiontype);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String message = SdkDrive.getInstance().invokeJob(context, jsonObject.toString());
        HttpRequestHelper.postJob(context, NetworkManager.BASE_URL, message, iRequest);
    }
    /**
     * 手机号直接登录
     */
    public void phoneLoginWithSms(final Context context,String phone_number, String sms_code,final IRequestCallback iRequest){
        // Phone number and SMS code are sent as plain fields; unlike the password routes, nothing
        // here passes through invokeEncryptRsa.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route_path", "phone_sms_login");
            jsonObject.put("phone", phone_number);
            jsonObject.put("sms", sms_code);
            jsonObject.put("smt_type", CommonOperationManager.initBean.isEmulator);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String message = SdkDrive.getInstance().invokeJob(context, jsonObject.toString());
        HttpRequestHelper.postJob(context, NetworkManager.BASE_URL, message, iRequest);
    }
    /**
     * 重设密码
     */
    public void resetPassword(final Context context,String phone_number,String password,String captcha_code,final IRequestCallback iRequest){
        JSONObject jsonObject = new JSONObject();
        // All three values are joined into one string, e.g. "p", "w" and "c" give "p|w|c", so the
        // captcha travels inside the encrypted phone_pwd. setPassword, by contrast, sends its sms
        // code as a separate field.
        String phone_pwd=SdkDrive.getInstance().invokeEncryptRsa(phone_number +"|"+ password+"|"+captcha_code);
        try {
            jsonObject.put("route_path", "phone_reset_pwd");
            jsonObject.put("phone_pwd",phone_pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String message = SdkDrive.getInstance().invokeJob(context, jsonObject.toString());
        HttpRequestHelper.postJob(context, NetworkManager.BASE_URL, message, iRequest);
    }
    /**
     * Puts order_id and the caller's eventType, as query_params, under order_query and posts
     * through invokeJob like the other routes.
     */
    public void queryOrder(Context context, String orderid, String eventType, IRequestCallback iRequest){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route_path", "order_query");
            jsonObject.put("order_id", orderid);
            jsonObject.put("query_params",eventType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String message = SdkDrive.getInstance().invokeJob(context, jsonObject.toString());
        HttpRequestHelper.postJob(context, NetworkManager.BASE_URL, message, iRequest);
    }
    /**
     * 上传角色信息
     */
    public void uploadRoleInfo(final Context context, String eventType, SdkRoleInfo info, final IRequestCallback iRequest) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route_path", "report_role_info");
            // The caller's eventType becomes report_role_type, so this one method serves each kind
            // of role report; the rest of the fields are the same for every kind.
            jsonObject.put("report_role_type", eventType);
            jsonObject.put("uname", SdkLoginInfo.getInstance().uname);
            jsonObject.put("channel_uid", SdkLoginInfo.getInstance().channel_uid);
            jsonObject.put("party_id", info.getPartyId());
            jsonObject.put("party_name", info.getPartyName());
            jsonObject.put("server_id", info.getServerId());
            jsonObject.put("server_name", info.getServerName());
            jsonObject.put("role_id", info.getRoleId());
            jsonObject.put("role_name", info.getRoleName());//角色名称
            jsonObject.put("role_level", info.getRoleLevel());//角色等级
            jsonObject.put("vip_level", info.getVipLevel());//vip 等级
            jsonObject.put("role_power", info.getRolePower());//战力
            jsonObject.put("role_gold", info.getHasGold());//金币
            jsonObject.put("role_ctime", info.getRoleCreateTime());//创建时间
            jsonObject.put("role_charge", info.getCharge());//总充值多少钱
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String message = SdkDrive.getInstance().invokeJob(context, jsonObject.toString());
        HttpRequestHelper.postJob(context, NetworkManager.BASE_URL, message, iRequest);
    }

    /**
     * 上传(打点)数据
     *
     * @param context
     * @param jsonArray
     * @param iRequest
     */
    public void dpEventRecord(final Context context, JSONArray jsonArray, final IRequestCallback iRequest) {
        JSONObject paramJson = new JSONObject();
        try {
            // row holds the number of events in data, so an empty array sends row 0 with an empty
            // data list.
            paramJson.put("row", jsonArray.length());
            paramJson.put("data", jsonArray);

            // A new key is derived on each call: ts is the MD5 of the current millis plus 16
            // random characters, and new_ts is the MD5 of ts followed by ts reversed.
            String baseTime = System.currentTimeMillis() + "";
            String ts = Md5Utils.encodeByMD5(baseTime + StrUtils.getRandomString(16));
            String new_ts = Md5Utils.encodeByMD5(ts + StrUtils.reverseString(ts));
            // Characters 8 to 23 of new_ts give the 16-character key for invokeDpJob, so new_ts
            // must be at least 24 characters long.
            String aesKey = new_ts.substring(8, 24);
            String entryHex = SdkDrive.getInstance().invokeDpJob(aesKey, paramJson.toString());
            // invokeDpJob returns hex text; it is turned back into bytes and then Base64 encoded,
            // so the body field p carries Base64, not hex.
            byte[] entryBytes = HexUtils.hexString2Bytes(entryHex);
            String entryBase64 = Base64Utils.encode(entryBytes);
            JSONObject totalJson = new JSONObject();
            totalJson.put("p", entryBase64);
            // ts goes in plain beside p. The key depends on ts alone through the two hashes above,
            // so ts is enough to recompute it.
            totalJson.put("ts", ts);
            // This request posts to its own endpoint, the cfg file's event-record address, with
            // HttpRequestHelper.post, not to BASE_URL through invokeJob and postJob.
            HttpRequestHelper.post(context, NetworkManager.EVENT_RECORD_URL, totalJson, iRequest);
        } catch (Exception e) {
            // Any failure from hashing up to the post is only printed; if it happens before the
            // post, nothing is sent and iRequest is never called.
            e.printStackTrace();
        }
    }

    /**
     * 上传用户在线数据(rn)
     */
    public void uploadUserOnlineAction(final Context context, String bt, String si, final IRequestCallback iRequest) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route_path", "rn_user_action");
            jsonObject.put("si", si);
            jsonObject.put("bt", bt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String message = SdkDrive.getInstance().invokeJob(context, jsonObject.toString());
        HttpRequestHelper.postJob(context, NetworkManager.BASE_URL, message, iRequest);
    }

    /**
     * 验证渠道传过来uid 是否有效
     * @param context
     * @param sdkparams
     * @param iRequest
     */
    public void verifyChannelLoginInfo(final Context context,String sdkparams,final IRequestCallback iRequest){
        // The loading dialog opens before the request is built. The wrapping callback closes it
        // only after the caller's onResponse has returned.
        LoadingDialogManager.getInstance().show(context);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route_path", "channel_login");
            jsonObject.put("sdk_params",sdkparams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String message = SdkDrive.getInstance().invokeJob(context, jsonObject.toString());
        HttpRequestHelper.postJob(context, NetworkManager.BASE_URL, message, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo bean) {
                iRequest.onResponse(bean);
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    /**
     * 额外配置
     */
    public void initAgreement(final Context context, final IRequestCallback iRequest){
        // game_code is read from the manifest meta-data and gcp_code from yyxx_cfg.properties
        // through PropertiesUtils; either may be absent, in which case put drops a null value.
        String  game_code = ManifestUtils.getMetaDataValue(context, "YYXX_COMM_GAME_CODE");
        String sdk_gcp_code = PropertiesUtils.getValue4Properties(context, "yyxx_cfg.properties", "yyxx_game", "YYXX_GCP_CODE");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("game_code",game_code);
            jsonObject.put("gcp_code",sdk_gcp_code);
            jsonObject.put("route_path", "agreement_init");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // invokeJobWithoutParams takes no Context, unlike the invokeJob calls elsewhere, but its
        // result still posts to BASE_URL through postJob.
        String message = SdkDrive.getInstance().invokeJobWithoutParams(jsonObject.toString());
        HttpRequestHelper.postJob(context, NetworkManager.BASE_URL, message, iRequest);

    }

    /**
     * 查询预约
     */
    public void queryIsReservationUser(Context context,String uname, final IRequestCallback callback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route_path", "appointment_query");
            jsonObject.put("uname", uname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String message = SdkDrive.getInstance().invokeJob(context, jsonObject.toString());
        // The wrapper only forwards to callback, so the caller gets exactly what postJob delivers.
        HttpRequestHelper.postJob(context, NetworkManager.BASE_URL, message, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo bean) {
                callback.onResponse(bean);
            }
        });
    }

    /**
     * Posts to the caller's URL rather than BASE_URL. The JSON text goes through
     * invokeParamSignWithoutAes instead of invokeJob, and no route_path is added, so the caller
     * must supply every field.
     */
    public void requestChannelExtInfo(Context context, String requestUrl, JSONObject jsonObject, IRequestCallback iRequest){
        HttpRequestHelper.post(context, requestUrl, SdkDrive.getInstance().invokeParamSignWithoutAes(jsonObject.toString()), iRequest);
    }
}
