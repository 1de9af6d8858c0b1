/*
 * Connects the common SDK interfaces to the UCGameSdk channel library. initialize only stores the
 * game activity; initializeSuccess builds initialization parameters from the GAME_ID configuration
 * and starts the channel SDK. onCreate registers an SDKEventReceiver whose handlers carry
 * asynchronous results: a login session id is wrapped as JSON and handed to the LoginViewModel
 * created by login, and a confirmed exit calls the callback saved by openExitView. Role data and
 * payments are translated into SDKParams maps, and most lifecycle hooks do nothing.
 */
package cn.evmevex.commsdk.merge.channel.uc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;
import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.entity.bean.InitBean;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.internal.IMsaDeviceCallback;
import cn.evmevex.commsdk.base.internal.feature.IApplication;
import cn.evmevex.commsdk.base.internal.feature.IFeature;
import cn.evmevex.commsdk.base.internal.feature.ILifeCycle;
import cn.evmevex.commsdk.base.internal.feature.IOrder;
import cn.evmevex.commsdk.base.utils.Logger;
import cn.evmevex.commsdk.merge.LoginViewModel;
import cn.evmevex.commsdk.merge.channel.msa.MsaDeviceHandler;
import cn.evmevex.commsdk.merge.channel.utils.ParamsUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelBridgeImpl implements IFeature, ILifeCycle, IApplication, IOrder {

    /**
     * Set by openExitView and read only by the exit handler; a later openExitView replaces it.
     */
    private ICallback exitCallback;
    /**
     * Set only in initialize; used by logout and the login-success handler, which get no activity
     * of their own.
     */
    private Activity gameActivity;
    /**
     * Rebuilt on every login with that call's listener, so a login success goes to the most recent
     * caller.
     */
    LoginViewModel loginViewModel;

    public ChannelBridgeImpl(Context appContext) {

    }

    @Override
    public void attachBaseContext(Application app, Context base) {

    }

    @Override
    public void initApplication(Application app) {

    }

    @Override
    public void initialize(final Activity activity, final ICallback listener) {
        // Only the activity is kept here; the channel SDK is started later in initializeSuccess.
        gameActivity = activity;
    }

    @Override
    public void initializeSuccess( final Activity activity, final int result) {
        Logger.i("Uc begin init.");
        // GAME_ID must be a decimal integer string; Integer.parseInt throws NumberFormatException
        // otherwise, and it is not caught here.
        int gameId = Integer.parseInt(ParamsUtils.getCfgParam(activity, "GAME_ID"));
        ParamInfo gameParamInfo = new ParamInfo();
        gameParamInfo.setGameId(gameId);
        // Orientation is fixed to portrait whatever the activity's own orientation.
        gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        sdkParams.put("game_had_request_permission", true);
        try {
            // Success or failure arrives later as init events at the receiver, which only logs
            // them; a missing-activity exception is only printed.
            UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLogoutListener(final Activity activity, final ICallback listener){

    }

    @Override
    public void login(final Activity activity, final InitBean initBean, final ICallback listener) {
        // Replaced before the login call so the success event is verified against this call's
        // listener.
        this.loginViewModel = new LoginViewModel(listener);
        try {
            // The login outcome arrives through onLoginSucc; if the SDK is not initialized, the
            // listener gets code -1 at once with a message asking the player to retry later.
            UCGameSdk.defaultSdk().login(activity,null);
        } catch (AliNotInitException e) {
            listener.onResult(-1, "渠道SDK未初始化完成，请稍后再登录");
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logout() {
        try {
            UCGameSdk.defaultSdk().logout(gameActivity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasExitView(final Activity activity) {
        // Exit confirmation is always left to the channel SDK through openExitView.
        return true;
    }

    @Override
    public void openExitView(final Activity activity, final ICallback listener) {
        // Saved before calling exit because confirmation arrives later in onExit; the cancel
        // handler never calls it.
        exitCallback = listener;
        try {
            UCGameSdk.defaultSdk().exit(activity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uploadRoleInfo(final Activity activity, final String type, final SdkRoleInfo roleInfo) {
        SDKParams sdkParams = new SDKParams();
        // Maps SdkRoleInfo onto the channel's key names, e.g. the server id is sent as zoneId and
        // the creation time as roleCTime.
        sdkParams.put("roleId", roleInfo.getRoleId());
        sdkParams.put("roleName", roleInfo.getRoleName());
        sdkParams.put("roleLevel", roleInfo.getRoleLevel());
        sdkParams.put("roleCTime", roleInfo.getRoleCreateTime());
        sdkParams.put("zoneId", roleInfo.getServerId());
        sdkParams.put("zoneName", roleInfo.getServerName());
        // 角色数据(sdkParams)
        try {
            // Argument, not-initialized and missing-activity exceptions are all swallowed, so the
            // caller never learns of a rejected submission.
            UCGameSdk.defaultSdk().submitRoleData(activity, sdkParams);
        } catch (IllegalArgumentException | AliNotInitException | AliLackActivityException e) {
        }
    }

    @Override
    public void reportGameEvent(final Activity activity, final String eventName, final JSONObject eventdata) {

    }

    @Override
    public void initMsaDeviceIds(Context context, IMsaDeviceCallback callback){
        // Device id lookup does not depend on the channel and is handed to MsaDeviceHandler.
        MsaDeviceHandler.initMsaDeviceIds(context, callback);
    }

    @Override
    public void setGameExitListener(final Activity activity, final ICallback listener) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Pairs with the registration in onCreate; onExit also unregisters before reporting exit.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Must run before login, exit or payment so their results reach the handlers of
        // eventReceiver.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
    }

    private SDKEventReceiver eventReceiver=new SDKEventReceiver(){

        /**
         * 登陆成功回调
         *
         * @param sid 会话id
         */
        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            JSONObject jsonObject=new JSONObject();
            try {
                // The session id is sent as a one-key JSON object, e.g. {"sid":"abc"}.
                jsonObject.put("sid",sid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The inline callback ignores its result; any reply to the game must come from the
            // LoginViewModel, which holds the listener given to login.
            loginViewModel.verifyChannelInfo(gameActivity, jsonObject.toString(), new ICallback() {
                @Override
                public void onResult(int code, String msg) {

                }
            });
        }

        /**
         * 登录失败回调
         *
         * @param error 错误消息
         */
        @Subscribe(event = 5)
        private void onLoginFailed(String error) {

        }

        /**
         * 游戏初始化成功
         */
        @Subscribe(event = 1)
        private void onInitSucc() {
            // Init outcomes are only logged; the caller of initialize is not told.
            Logger.i("Uc onInitSucc");
        }

        /**
         * 游戏初始化失败
         *
         * @param error 错误消息
         */
        @Subscribe(event = 2)
        private void onInitFailed(String error) {
            Logger.i("Uc onInitFailed:"+error);
        }

        /**
         * 创建订单成功
         *
         * @param orderInfo 订单信息
         */
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {

        }

        /**
         * 当前用户取消了本次支付
         *
         * @param orderInfo 订单信息
         */
        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo){

        }

        /**
         * 退出游戏回调
         *
         * @param result 信息
         */
        @Subscribe(event = 15)
        private void onExit(String result) {
            // Unregistered first so no further events arrive after the game is told to exit; code
            // 1 goes to the listener saved by openExitView.
            UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
            exitCallback.onResult(1, "UC Exit Game.");
        }

        /**
         * 取消游戏退出回调
         *
         * @param result 信息
         */
        @Subscribe(event = 16)
        private void onExitCanceled(String result) {

        }

        /**
         * 注销成功，即已退出当前账号
         */
        @Subscribe(event = 13)
        private void onLogoutSucc() {

        }

        /**
         * 注销失败
         */
        @Subscribe(event = 14)
        private void onLogoutFailed() {
        }
    };

    @Override
    public String getChannelOcfg(Activity activity) {
        return null;
    }

    @Override
    public String getChannelOrderExt() {
        return null;
    }

    @Override
    public void startPay(final Activity activity, final SdkOrderInfo orderInfo, final ICallback listener) {
        String cpOrderId = null;
        String accountId = null;
        String sign = null;
        String signType = null;
        // pay_money is in hundredths, e.g. "1999" becomes 19.99 and then "19.99", and "600"
        // becomes "6.00".
        String moneyStr = orderInfo.getSdkChargeInfo().getPay_money();
        String extraStr = orderInfo.getOrder_ext();
        //金额转换为元并保留两位小数
        double moneyDb = Double.parseDouble(moneyStr)/100;
        // Always with a leading digit and a point, whatever the device's locale: 50 becomes "0.50".
        String amount = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(moneyDb);
        JSONObject jsonObject;
        try {
            // Keys are read in the order sign, accountId, signType, cpOrderId; a parse error or
            // missing key stops the reads, leaving later fields null, e.g. a missing signType
            // leaves signType and cpOrderId null, and payment is still attempted.
            jsonObject = new JSONObject(extraStr);
            sign = jsonObject.getString("sign");
            accountId = jsonObject.getString("accountId");
            signType = jsonObject.getString("signType");
            cpOrderId = jsonObject.getString("cpOrderId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("accountId", accountId);
        sdkParams.put("signType", signType);
        sdkParams.put("sign", sign);
        sdkParams.put("amount", amount);
        sdkParams.put("cpOrderId",cpOrderId );
        try {
            // The payment outcome is not returned and the listener is not called from this method.
            UCGameSdk.defaultSdk().pay(activity, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }
}
