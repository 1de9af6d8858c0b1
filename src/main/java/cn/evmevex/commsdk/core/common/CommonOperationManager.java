/*
 * Drives SDK startup and a few game-facing operations from one lazily created instance. Startup
 * runs initAgreement, which may fetch the agreement, then checkPermissionAndInit, which may
 * request runtime permissions; initWithOaid, called separately, waits for the OAID before initSdk
 * sends the init request and stores the parsed InitBean. readOaid or setOaid fill the shared oaid
 * field and set oaidReady, which initWithOaid and OaidWaitTask check, and getIfaInfo reads the
 * same field to choose a device identifier. Charge and role reports require a non-empty user name
 * and non-empty required fields before calling SdkRequest.
 */
package cn.evmevex.commsdk.core.common;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.evmevex.commsdk.base.entity.ResultInfo;
import cn.evmevex.commsdk.base.entity.SdkChargeInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.entity.ShareSdkInfo;
import cn.evmevex.commsdk.base.entity.bean.InitBean;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.internal.IMsaDeviceCallback;
import cn.evmevex.commsdk.base.internal.IRequestCallback;
import cn.evmevex.commsdk.base.utils.Logger;
import cn.evmevex.commsdk.core.SdkDrive;
import cn.evmevex.commsdk.core.datapoint.DataPointEvent;
import cn.evmevex.commsdk.core.datapoint.DataPointRecorder;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.network.SdkRequest;
import cn.evmevex.commsdk.core.share.ShareManager;
import cn.evmevex.commsdk.core.ui.dialog.ConfirmDialog;
import cn.evmevex.commsdk.core.ui.dialog.LoadingDialogManager;
import cn.evmevex.commsdk.core.utils.MMKVUtils;
import cn.evmevex.commsdk.core.utils.ManifestUtils;
import cn.evmevex.commsdk.core.utils.ParamsUtils;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.support.hawkeye.ToastUtils;
import cn.evmevex.support.permission.IPermissionCallback;
import cn.evmevex.support.permission.PermissionKit;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonOperationManager {
    /**
     * Created lazily by getInstance; the constructor is private, so callers going through
     * getInstance share this one instance and its oaid state.
     */
    public static CommonOperationManager instance = null;

    //初始化返回的数据
    public static InitBean initBean = null;

    /**
     * Set true by readOaid's callback, by setOaid, by initWithOaid below Android 10, or by
     * OaidWaitTask after its fifth wait; initWithOaid and OaidWaitTask read it to decide when
     * initSdk may run.
     */
    boolean oaidReady  = false;

    private CommonOperationManager() {
    }

    /**
     * Starts empty and changes only through readOaid on a successful read or through setOaid; on
     * Android 10 and later getIfaInfo uses it as is, so an unread value falls through to the
     * Android ID branch there.
     */
    String oaid = "";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CommonOperationManager getInstance() {
        if (instance == null) {
            instance = new CommonOperationManager();
        }
        return instance;
    }

    /**
     * md5加密
     */
    public static String md5(String string) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9','a', 'b', 'c', 'd', 'e', 'f'};
        String s = null;
        try {
            // Hashes the string's bytes in the platform default charset and returns 32 lowercase
            // hex characters; any exception, including one from a null input, is printed and the
            // method returns null.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            byte tmp[] = md.digest();
            char str[] = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = tmp[i];
                // Each byte yields two characters, high nibble first; the & 0xf drops the sign
                // bits kept by >>> after byte-to-int widening. Example: byte 0xAB is -85, widens
                // to 0xFFFFFFAB, >>> 4 gives 0x0FFFFFFA, & 0xf gives 10, so 'a'; then 0xAB & 0xf
                // gives 11, so 'b'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            s = new String(str);

        } catch (Exception e) {
                e.printStackTrace();
        }
        return s;

    }

    /**
     * Builds a 13-digit prefix from the last digit of each build field's length, so a BRAND of
     * length 7 adds "7" and one of length 12 adds "2", then appends the current time in
     * milliseconds and hashes the whole string with md5; calls in different milliseconds therefore
     * hash different inputs.
     */
    static String generateDeviceHash() {

        StringBuilder deviceIdShort = new StringBuilder();
        deviceIdShort.append(Build.BOARD.length() % 10);

        deviceIdShort.append(Build.BRAND.length() % 10);
        deviceIdShort.append(Build.CPU_ABI.length() % 10);
        deviceIdShort.append(Build.DEVICE.length() % 10);
        deviceIdShort.append(Build.DISPLAY.length() % 10);
        deviceIdShort.append(Build.HOST.length() % 10);
        deviceIdShort.append(Build.ID.length() % 10);
        deviceIdShort.append(Build.MANUFACTURER.length() % 10);
        deviceIdShort.append(Build.MODEL.length() % 10);
        deviceIdShort.append(Build.PRODUCT.length() % 10);
        deviceIdShort.append(Build.TAGS.length() % 10);
        deviceIdShort.append(Build.TYPE.length() % 10);
        deviceIdShort.append(Build.USER.length() % 10);

        deviceIdShort.append(System.currentTimeMillis());

        return CommonOperationManager.md5(deviceIdShort.toString());
    }

    public static String getSimulateImei(Context context) {
        // Reuses the value stored under "simulateImei" in the common MMKV store, so after the
        // first call the same identifier is returned for as long as that storage is kept.
        String simulateImei = MMKVUtils.getInstance().commonKV.decodeString("simulateImei", "");

        if (!TextUtils.isEmpty(simulateImei)) {
            // 从本地读取并返回
            return simulateImei;
        }

        // 生成新的模拟IMEI并保存到本地
        String uniqueId = "YYR" + CommonOperationManager.generateDeviceHash().substring(8, 24);

        // The new value is "YYR" followed by hash characters 8 through 23, 19 characters in all;
        // it is saved before returning so later calls take the early return above.
        MMKVUtils.getInstance().commonKV.encode("simulateImei", uniqueId);


        return uniqueId;
    }
    /**
     * Tries OAID on API 29 and later, or IMEI/device ID on API 28 and below, then Android ID, then
     * the stored simulated id; each candidate is recorded through DataPointRecorder and the final
     * choice is returned as the keys "ifa" and "ifa_type".
     */
    public JSONObject getIfaInfo( Context context) {
        String ifa = "";//获取用户设备唯一标识
        String ifa_type = "0";//用户设备唯一标识来源 0=模拟 1=IMEI 2=OAID 3=AndroidID
        // P is API 28, so this branch covers Android 10 and later, the same range in which
        // initWithOaid waits for the OAID.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ifa = oaid;
            ifa_type = "2";
            DataPointRecorder.getInstance(context).record(ifa, 4);
        } else {
            // Without READ_PHONE_STATE, ifa stays empty and ifa_type stays "0", so the check below
            // moves on to the Android ID.
            if (PermissionKit.isGranted(context,Manifest.permission.READ_PHONE_STATE)) {
                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ifa = tm.getImei();
                } else {
                    ifa = tm.getDeviceId();
                }
                ifa_type = "1";
            }
            DataPointRecorder.getInstance(context).record(ifa, 2);
        }
        // An empty value or a string of sixteen zeros counts as no identifier. Example: on API 28
        // without the phone permission ifa is "" here, so ANDROID_ID is read and ifa_type becomes
        // "3"; only if that is also empty does the simulated id with type "0" replace it.
        if (TextUtils.isEmpty(ifa) || ifa.equals("0000000000000000")) {
            ifa = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            ifa_type = "3";
            DataPointRecorder.getInstance(context).record(ifa, 1);
            if (TextUtils.isEmpty(ifa) || ifa.equals("0000000000000000")) {
                ifa = CommonOperationManager.getSimulateImei(context);
                ifa_type ="0";//模拟
                DataPointRecorder.getInstance(context).record(ifa, 5);
            }
        }

        // Recorded on every call, whichever source was chosen.
        DataPointRecorder.getInstance(context).record(context, new DataPointEvent("app_granted_permission",null));

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("ifa",ifa);
            dataJson.put("ifa_type",ifa_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataJson;
    }

    /**
     * 发起游戏下单
     *
     * @param activity
     * @param sdkChargeInfo
     */
    public void submitCharge(final Activity activity, SdkChargeInfo sdkChargeInfo, ICallback callback) {

        // A missing login or any empty required field ends the call without invoking callback, so
        // the caller gets no result in those cases; only the login case tells the user, through a
        // toast.
        if (TextUtils.isEmpty(SdkLoginInfo.getInstance().uname)) {
            ToastUtils.toastInfo(activity,"请先登录");
            return;
        }

        if (TextUtils.isEmpty(sdkChargeInfo.getGame_no())
            || TextUtils.isEmpty(sdkChargeInfo.getPay_money())
            || TextUtils.isEmpty(sdkChargeInfo.getServer_id())
            || TextUtils.isEmpty(sdkChargeInfo.getServer_name())
            || TextUtils.isEmpty(sdkChargeInfo.getRole_id())
            || TextUtils.isEmpty(sdkChargeInfo.getRole_level())
            || TextUtils.isEmpty(sdkChargeInfo.getRole_name())
            || TextUtils.isEmpty(sdkChargeInfo.getExt())
            || TextUtils.isEmpty(sdkChargeInfo.getOrder_desc())
            || TextUtils.isEmpty(sdkChargeInfo.getProduct_id())
        ){
            Logger.i("下单参数有空值，请检查: " + sdkChargeInfo.toString());
            return;
        }

        // The server's code and data go straight to callback; nothing here interprets them.
        SdkRequest.getInstance().charge(activity, sdkChargeInfo, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                callback.onResult(resultInfo.code,resultInfo.data);
            }
        });
    }

    /**
     * 分享
     *
     * @param activity 上下文
     *
     * @param shareSdkInfo 分享信息
     *
     * @param callback 回调
     */
    public void share(Activity activity, ShareSdkInfo shareSdkInfo, ICallback callback){
        // Delegates to the ShareManager obtained for this activity, which runs the share flow and
        // calls callback.
        ShareManager.getInstance(activity).shareToSdk(activity,shareSdkInfo,callback);
    }

    /**
     * Asks for storage only on API 29 and later, and also for READ_PHONE_STATE on API 28 and
     * below, where getIfaInfo can read the IMEI; each PermissionKit outcome is turned into a
     * Result for listener.
     */
    void requestPermissions(Activity activity,ResultListener listener){
        // This is a static flag on PermissionKit, so switching its own dialog off also applies to
        // later requests made elsewhere in the process.
        PermissionKit.enablePermissionDialog = false;
        String[] permissions;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        PermissionKit.with().permission(permissions).request(activity, new IPermissionCallback() {
            @Override
            public void onGranted(List<String> list, boolean b) {
                listener.onPermissionResult(Result.GRANT);
            }

            @Override
            public void onDenied(List<String> list, boolean b) {
                listener.onPermissionResult(Result.DENIED);
            }

            @Override
            public void onProxyFinish() {
                listener.onPermissionResult(Result.FINISH);
            }
        });

    }

    /**
     * Only GRANT, DENIED and FINISH are produced in this class.
     */
    public enum Result{
        GRANT,DENIED,SKIP,STOP,FINISH
    }

    public interface ResultListener{
        void onPermissionResult(Result result);
    }
    /**
     * Prepares SdkDrive, then ends in callback with code 1 along one of three paths: the manifest
     * skip flag, a stored stop flag, or the end of the permission request; only the message tells
     * them apart.
     */
    void checkPermissionAndInit(Activity activity, ICallback callback) {
        SdkDrive.getInstance().initDrive(activity);

        //用户跳过权限申请
        String skip = ManifestUtils.getMetaDataValue(activity, "yyxx.SkipPermission");
        if (!TextUtils.isEmpty(skip)) {
            callback.onResult(1, "User skip permission required");
            return;
        }

        //不再申请权限
        String stop = MMKVUtils.getInstance().commonKV.decodeString("yyxx.StopRequestPermission", "");
        if (!TextUtils.isEmpty(stop)) {
            callback.onResult(1, "No more permissions required");
            return;
        }

        // GRANT and DENIED are ignored, so callback fires only on FINISH, whether or not the
        // permissions were given.
        ResultListener listener = result -> {
            if (result == Result.FINISH) {
                // 配置了yyxx.StopRequestPermission时，记录下次不再申请权限
                String stop1 = ManifestUtils.getMetaDataValue(activity, "yyxx.StopRequestPermission");
                // Storing "1" makes the stored-flag check above return early on later calls, so
                // with this meta-data present the permission prompt is shown at most once while
                // the store is kept.
                if (!TextUtils.isEmpty(stop1))
                    MMKVUtils.getInstance().commonKV.encode("yyxx.StopRequestPermission", "1");

                callback.onResult(1, "The permission application is complete");
            }
        };

        // When this meta-data is set, a confirm dialog explains the request first, and the system
        // request starts only after its button is clicked.
        String show = ManifestUtils.getMetaDataValue(activity, "yyxx.ShowRequestPermissionTip");
        if (TextUtils.isEmpty(show)) {
            requestPermissions(activity,listener);
        }else{
            new ConfirmDialog.Builder(activity)
                .setOnClickListener((dialog, which) -> {
                    dialog.dismiss();
                    requestPermissions(activity,listener);
                })
                .buildWithMessage(activity.getString(ResourceUtil.getStringId(activity, "yyxx_comm_request_permission_tip")))
                .show();

        }

    }

    /**
     * Shows the loading dialog and reaches initSdk by one of three routes: directly when oaidReady
     * is already set, directly below API 29 after setting it, or through a background OaidWaitTask
     * that waits up to about five seconds.
     */
    public void initWithOaid(Activity activity, String ocfg, ICallback listener) {
        // Shows the loading dialog here; initSdk's response hides it.
        LoadingDialogManager.getInstance().show(activity, activity.getString(ResourceUtil.getStringId(activity,"yyxx_comm_initing")));

        if (!oaidReady ){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                oaidReady = true;
                Logger.e("Android 10以下版本，不调用oaid");
                initSdk(activity, ocfg, listener);
            } else {
                Logger.e("还未读取到ids，将延迟初始化");
                AtomicInteger count = new AtomicInteger(0);
                // A fresh counter starting at 0 on each call, so every wait gets its own five
                // tries.
                new Thread(new OaidWaitTask(this, count, activity, ocfg, listener)).start();
            }
        } else {
            Logger.i("读取到ids，开始初始化");
            initSdk(activity, ocfg, listener);
        }
    }

    /**
     * On code 1, stores the parsed InitBean in the static initBean, passes its access_token to
     * SdkDrive and reports success; code 400 shows a network error dialog without calling
     * callback; any other code calls callback with -1 and shows the server message. Both error
     * dialogs end the process when clicked.
     */
    final void initSdk(final Activity activity,String ocfg, ICallback callback){
        //        执行初始化
        SdkRequest.getInstance().initSdk(activity, ocfg, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                // Hidden before any branch runs, so the dialog shown by initWithOaid is dismissed
                // on every response.
                LoadingDialogManager.getInstance().hide();

                switch (resultInfo.code){
                    case 1:
                        initBean = InitBean.toBean(resultInfo.data,activity);
                        SdkDrive.setClientSignature(initBean.access_token);
                        Logger.i("初始化成功");
                        callback.onResult(1, activity.getString(ResourceUtil.getStringId(activity, "yyxx_comm_init_success")));
                        break;
                    case 400:
                        showErrorDialog(activity, activity.getString(ResourceUtil.getStringId(activity, "yyxx_comm_network_error_tip")));
                        break;
                    default:
                        callback.onResult(-1, activity.getString(ResourceUtil.getStringId(activity, "yyxx_comm_init_fail")));
                        showErrorDialog(activity, resultInfo.msg);
                        break;

                }

            }
        });
    }

    /**
     * Requires a game code from ParamsUtils; without one, a dialog whose button ends the process
     * is shown. The agreement request runs only while "isShowPolicy" is empty in the common store;
     * this class never writes that key, so otherwise the call goes straight to
     * checkPermissionAndInit.
     */
    public void initAgreement(final Activity activity,ICallback callback){
        if (TextUtils.isEmpty(ParamsUtils.getGameCode(activity))) {
            new ConfirmDialog.Builder(activity)
                .setOnClickListener((dialog, which) -> System.exit(0))
                .buildWithMessage(activity.getString(ResourceUtil.getStringId(activity, "yyxx_comm_params_error_tip")))
                .show();
            return;
        }

        if (TextUtils.isEmpty( MMKVUtils.getInstance().commonKV.decodeString("isShowPolicy", ""))){

            LoadingDialogManager.getInstance().show(activity);

            SdkRequest.getInstance().initAgreement(activity,new IRequestCallback() {
                @Override
                public void onResponse(ResultInfo resultInfo) {
                    LoadingDialogManager.getInstance().hide();

                    // Only code 1 continues to the permission step; 400 and other codes show error
                    // dialogs that exit, and callback is not called.
                    switch (resultInfo.code){
                        case 1:
                            checkPermissionAndInit(activity, callback);
                            break;
                        case 400:
                            showErrorDialog(activity, activity.getString(ResourceUtil.getStringId(activity, "yyxx_comm_network_error_tip")));
                            break;
                        default:
                            showErrorDialog(activity, resultInfo.msg);
                            break;
                    }
                }
            });
        }else{
            checkPermissionAndInit(activity, callback);
        }
    }

    /**
     * Clicking the button terminates the process with System.exit(0) instead of just closing the
     * dialog.
     */
    void showErrorDialog(Activity activity, String message) {
        new ConfirmDialog.Builder(activity)
            .setOnClickListener((dialog, which) -> {
                System.exit(0);
            })
            .buildWithMessage(message)
            .show();
    }

    /**
     * 上报角色信息
     *
     * @param activity          上下文
     *
     * @param sdkRoleInfo       角色信息
     *
     * @param type              事件类型：
     * roleUpgrade:角色升级
     * createRole:创建角色
     * enterGame:进入游戏
     */
    public void uploadRoleInfo(final Activity activity, String type, SdkRoleInfo sdkRoleInfo) {

        // Same login guard as submitCharge: a toast, then a return with no request.
        if (TextUtils.isEmpty(SdkLoginInfo.getInstance().uname)) {
            ToastUtils.toastInfo(activity,"请先登录");
            return;
        }

        // Charge defaults to "0" before validation, so an empty charge never triggers the
        // rejection below; the default is written into the caller's object.
        if (TextUtils.isEmpty(sdkRoleInfo.getCharge())){
            sdkRoleInfo.setCharge("0");
        }

        if ( TextUtils.isEmpty(sdkRoleInfo.getRoleId())
            || TextUtils.isEmpty(sdkRoleInfo.getRoleName())
            || TextUtils.isEmpty(sdkRoleInfo.getRoleLevel())
            || TextUtils.isEmpty(sdkRoleInfo.getGender())
            || TextUtils.isEmpty(sdkRoleInfo.getServerId())
            || TextUtils.isEmpty(sdkRoleInfo.getServerName())
            || TextUtils.isEmpty(sdkRoleInfo.getHasGold())
            || TextUtils.isEmpty(sdkRoleInfo.getVipLevel())
            || TextUtils.isEmpty(sdkRoleInfo.getRoleCreateTime())
            || TextUtils.isEmpty(sdkRoleInfo.getRolePower())
            || TextUtils.isEmpty(sdkRoleInfo.getReincarnationCount())
        ){
            Logger.i("上报参数有空值，请检查: " + sdkRoleInfo);
            return;
        }

        // The creation time must be exactly 10 characters, such as a Unix time in seconds; a
        // 13-digit millisecond value is rejected with a toast.
        if (sdkRoleInfo.getRoleCreateTime().length() != 10){
            ToastUtils.toastInfo(activity,activity.getString(ResourceUtil.getStringId(activity, "yyxx_comm_ctime_format_error")));
            return;
        }

        // roleUpgrade ends here after logging, with no data point and no request; type must not be
        // null, since equals is called on it.
        if (type.equals("roleUpgrade")) {
            Logger.i("上报角色成功");
            return;
        }

        // createRole and enterGame each record their own data point; any other type is uploaded
        // without one.
        if (type.equals("createRole")) {
            // app_create_role 创建角色
            DataPointRecorder.getInstance(activity).record(activity,new DataPointEvent("app_create_role",null));
        } else if (type.equals("enterGame")) {
            // app_enter_game 进入游戏事件
            DataPointRecorder.getInstance(activity).record(activity,new DataPointEvent("app_enter_game",null));
        }

        SdkRequest.getInstance().uploadRoleInfo(activity, type, sdkRoleInfo, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                // The response is only logged; no outcome reaches the caller.
                switch (resultInfo.code){
                    case 1:
                        Logger.i("上报角色成功");
                        break;
                    default:
                        Logger.i("上报角色失败");

                        break;

                }

            }
        });
    }

    /**
     * Loads MsaDeviceHandler by name through reflection and calls its initMsaDeviceIds with a
     * callback; if the class or method is absent, the exception is printed and oaidReady stays
     * false, so on API 29 and later initWithOaid falls back on OaidWaitTask's five-second limit.
     */
    public void readOaid(Application application) {
        try {
            Class<?> clazz = Class.forName("cn.evmevex.commsdk.merge.channel.msa.MsaDeviceHandler");
            Object oaidObject = clazz.getDeclaredConstructor().newInstance();
            Method initMethod = clazz.getDeclaredMethod("initMsaDeviceIds", Context.class, IMsaDeviceCallback.class);
            initMethod.setAccessible(true);
            initMethod.invoke(oaidObject, application, new IMsaDeviceCallback() {
                @Override
                public void onIdsRead(int code, String msg, Map<String, String> map) {
                    // oaid is taken only when code is 0, but oaidReady is set for every code, so a
                    // failed read ends any wait at once and leaves oaid unchanged.
                    if (code == 0) {
                        Logger.i(map.toString());
                        oaid = map.get("oaid");
                    }
                    oaidReady = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getOaid(){
        return oaid;
    }

    /**
     * Lets the host supply the identifier directly; setting oaidReady makes a pending OaidWaitTask
     * leave its loop at its next check.
     */
    public void setOaid(String oaid){
        this.oaid = oaid;
        oaidReady = true;
        Logger.i("oaid is :" + oaid);
    }
}
