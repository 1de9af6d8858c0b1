/*
 * Connects a game page in a DWebView to native Android services. The page calls the
 * @JavascriptInterface methods to read assets, preload files into a cache, show dialogs, use the
 * clipboard, use a key/value store backed by SharedPreferences, and query device and version data.
 * It also calls them for login, role reporting, payment and sharing through the SDK singleton.
 * Native code pushes events to the page with callHandler, and every such push is dropped until
 * setPageFinish(true), except that initFinish still records SDK readiness so a later initSDK call
 * can replay it. Results reach JavaScript either as return values or through a DSBridge
 * CompletionHandler, often completed later from an SDK callback.
 */
package com.taltazo.fumoBridge;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.evmevex.commsdk.base.YYXXCommSdk;
import cn.evmevex.commsdk.base.entity.SdkChargeInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.entity.ShareSdkInfo;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.support.device.DeviceInfoUtils;
import cn.evmevex.support.hawkeye.ToastUtils;

import com.taltazo.cache.AssetsCacheUtil;
import com.taltazo.config.GameConst;
import com.taltazo.fumo.FumoCustomExitGameDialog;
import com.taltazo.util.DeviceUtil;
import com.taltazo.util.FumoLogger;
import com.taltazo.util.FumoUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class FumoBridge {
    private DWebView mDWebView;
    private File mResourceFile;
    private Activity mActivity;
    /**
     * Set only by setPageFinish; while false, onResume, onPause, both sendError overloads,
     * initFinish and onFloatCenterLogout return without calling into the page.
     */
    private Boolean mHadPageFinished = false;
    /**
     * Set to true by initFinish and never reset in this class; initSDK reads it to decide whether
     * to replay onInitFinish.
     */
    private Boolean sdkInit = false;

    /**
     * Only stores the references until destroy; no call is made to the webview or activity here.
     */
    public FumoBridge(Activity act, DWebView dw, File fe){
        this.mActivity = act;
        this.mDWebView = dw;
        this.mResourceFile = fe;
    }
    public void onResume(){
        if(!mHadPageFinished){
            return;
        }
        // Forwards the host activity's resume to the page's "onResume" handler with no arguments.
        mDWebView.callHandler("onResume",new Object[]{});
    }
    public void onPause(){
        if(!mHadPageFinished){
            return;
        }
        // Forwards the host activity's pause to the page's "onPause" handler with no arguments.
        mDWebView.callHandler("onPause",new Object[]{});
    }

    /**
     * 设置webview加载完毕标签
     */
    public void setPageFinish(Boolean flag){
        // The flag is taken as given, so passing false turns the gated native-to-page calls back
        // into no-ops.
        this.mHadPageFinished = flag;
        Log.d("Fumo","fumo: webview load finish");
    }

    public void sendError(String resp,Object statusCode) {
        if(!mHadPageFinished){
            return;
        }
        // The page's "onSendError" handler receives the response text and a status code of any
        // type.
        mDWebView.callHandler("onSendError", new Object[]{resp,statusCode});
    }

    public void sendError(Object statusCode) {
        if(!mHadPageFinished){
            return;
        }
        // Sends an empty string as the response so the page handler always gets the same two
        // arguments as the overload above.
        mDWebView.callHandler("onSendError", new Object[]{"",statusCode});
    }

    /**
     * 记录本地资源地址
     */
    @JavascriptInterface
    public void setLocalAssets(Object msg){
        try {
            // The bridge is expected to pass a JSONObject; a missing "url" key makes getString
            // throw JSONException, which is logged below.
            String url = ((JSONObject) msg).getString("url");
            // The indexOf check keeps the shared GameConst.LocalAssets list free of duplicates, so
            // calling twice with "a.js" adds it once; empty urls are ignored.
            if(url!=null && !url.equals("") && GameConst.LocalAssets.indexOf(url) == -1){
                GameConst.LocalAssets.add(url);
                FumoLogger.d("设置本地资源：" + url);
            }
        } catch (JSONException e) {
            FumoLogger.e("设置本地资源错误",e);
        }
    }

    /**
     * 读取assets中的文本资源
     */
    @JavascriptInterface
    public String getAssets(Object msg){
        try {
            String url = ((JSONObject) msg).getString("url");
            // url is a path inside the APK assets folder; if no such asset exists, open throws an
            // IOException, which the catch below turns into an empty result.
            InputStreamReader inputReader = new InputStreamReader(mActivity.getResources().getAssets().open(url));
            try (BufferedReader bufReader = new BufferedReader(inputReader)) {
                String result = "";
                String line;
                // readLine strips line terminators and the lines are joined directly, so an asset
                // holding "a\nb" comes back as "ab".
                while((line = bufReader.readLine()) != null){
                    result = result + line;
                }
                return result;
            }
        } catch (Exception e) {
            // Every failure (missing key, missing asset, read error) gives the page an empty
            // string instead of an exception.
            FumoLogger.e("获取本地Assets资源错误",e);
            return "";
        }
    }

    /**
     * 预加载资源，已缓存则直接回调
     */
    @JavascriptInterface
    public void preload(Object msg,CompletionHandler mHandler){
        // A null message returns without completing mHandler, so the page gets no callback in this
        // case.
        if(msg == null){
            return;
        }
        String url = "";
        try {
            url = ((JSONObject) msg).getString("url");
            // Only URLs accepted by FumoUtil.isTargetUrl are fetched; others return silently, also
            // without completing the handler.
            if(!FumoUtil.isTargetUrl(url)){
                return;
            }
            Uri uri = Uri.parse(url);
            // On a cache hit the handler is completed at once on the calling thread and no request
            // is made.
            if(AssetsCacheUtil.hitCacheByUri(uri)){
                if(mHandler!=null){
                    mHandler.complete();
                }
                FumoLogger.d("缓存命中preload：" + url);
                return;
            }
            // The download runs on a pool thread, so doHttpsRequest completes the handler from
            // that thread, not the bridge thread.
            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    doHttpsRequest(uri, mHandler);
                }
            });
        } catch (JSONException e) {
            // A missing "url" key is logged with url still holding its initial empty string.
            FumoLogger.e("preload error: " + url,e);
        }
    }

    /**
     * 下载资源并写入临时缓存
     */
    private void doHttpsRequest(Uri uri,CompletionHandler mHandler){
        // Reads the whole body into memory and stores it with AssetsCacheUtil.pushToTemp, keyed by
        // the cache path and the "v" version. A non-200 status, a read or store error, or an
        // IOException from connecting all complete the handler. A ProtocolException or
        // MalformedURLException is only logged, and the handler is not completed.
        InputStream input = null;
        HttpURLConnection connection = null;
        try {
            FumoLogger.d("线程预加载资源：" + uri.toString());
            // The cache path is derived from the URI before connecting and is the key later used
            // by pushToTemp.
            String filePath = FumoUtil.getFilePathByUri(uri);
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(GameConst.CONNECTTIME);
            connection.setReadTimeout(GameConst.READTIME);
            connection.connect();
            // Any status other than 200 completes the handler and returns with nothing cached; the
            // outer finally still disconnects.
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK){
                if(mHandler!=null){
                    mHandler.complete();
                }
                return;
            }
            // The "v" query parameter is null when absent; for ".../a.png?v=3" the cached version
            // is "3".
            String version = uri.getQueryParameter("v");
            input = connection.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Reads chunks of GameConst.BufferLen bytes until read returns -1 at end of stream.
            byte[] buffer = new byte[GameConst.BufferLen];
            try {
                int len;
                while((len = input.read(buffer)) != -1){
                    output.write(buffer, 0, len);
                }
                // Storing happens only after the full body is read, so a failure midway caches
                // nothing.
                AssetsCacheUtil.pushToTemp(filePath, version, output.toByteArray());
            } catch (IOException e) {
                FumoLogger.e("pushToTemp error",e);
            } finally {
                try {
                    output.close();
                } catch (IOException e) {
                    FumoLogger.e("pushToTemp close output error",e);
                }
                // Completing in finally means the page hears back whether or not the bytes were
                // stored.
                if(mHandler!=null){
                    mHandler.complete();
                }
            }
        } catch (ProtocolException e) {
            // ProtocolException and MalformedURLException are subclasses of IOException caught
            // first, so these paths log only and skip the completion done in the IOException
            // branch.
            FumoLogger.e("preload error: " + uri.toString(),e);
        } catch (MalformedURLException e) {
            FumoLogger.e("preload error: " + uri.toString(),e);
        } catch (IOException e) {
            FumoLogger.e("preload error: " + uri.toString(),e);
            // JS is told it is done, as for a non-200 status; nothing is cached.
            if(mHandler!=null){
                mHandler.complete();
            }
        } finally {
            // Runs on every exit, including the early non-200 return, releasing the connection and
            // stream.
            if(connection!=null){
                connection.disconnect();
            }
            if(input!=null){
                try {
                    input.close();
                } catch (IOException e) {
                    FumoLogger.e("preload error: " + uri.toString(),e);
                }
            }
        }
    }

    @JavascriptInterface
    public void initSDK(Object msg){
        // Replays the init notice only if initFinish already ran; otherwise the later initFinish
        // call notifies the page itself once the page has finished.
        if(sdkInit){
            initFinish();
        }
    }

    @JavascriptInterface
    public void showModal(Object msg,CompletionHandler mHandler){
        // With a null message no dialog is shown and the handler is never completed.
        if(msg == null){
            return ;
        }
        try {
            // All four keys must be present, or getString throws and nothing is shown.
            String title = ((JSONObject) msg).getString("title");
            String content = ((JSONObject) msg).getString("content");
            String cancelText = ((JSONObject) msg).getString("cancelText");
            String confirmText = ((JSONObject) msg).getString("confirmText");


            // When both button labels are non-empty, the callback variant is used and reports "1"
            // or "0". Otherwise the two-argument variant is used, whose buttons only dismiss, and
            // mHandler is never completed.
            if(cancelText!=null && !cancelText.equals("") && confirmText!=null && !confirmText.equals("")){
                showModal(title,content,cancelText,confirmText,mHandler);
            }else{
                showModal(title,content);
            }
        } catch (JSONException e) {
            FumoLogger.e("showModal error",e);
        }

    }
    /**
     * 退出游戏提示框
     * title,content,cancel button,confirm button, callback
     */
    public void showModal(String title,String content,String cancel_text,String confirm_text,CompletionHandler<String> mHandler){
        // Confirm completes with "1", cancel with "0", and both then dismiss. mHandler is called
        // without a null check, so it must not be null.
        FumoCustomExitGameDialog.Builder builder = new FumoCustomExitGameDialog.Builder(mActivity);
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mHandler.complete("1");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mHandler.complete("0");
                dialog.dismiss();
            }
        });
        builder.create().show();
        builder.setTitle(title);
        builder.setConfirmText(confirm_text);
        builder.setCancelText(cancel_text);
        builder.setContentText(content);
    }
    /**
     * 无回调的提示框
     */
    public void showModal(String title,String content){
        // Both buttons only dismiss, and no confirm or cancel text is set here.
        FumoCustomExitGameDialog.Builder builder = new FumoCustomExitGameDialog.Builder(mActivity);
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        builder.setTitle(title);
        builder.setContentText(content);
    }

    @JavascriptInterface
    /**
     * 获取手机类型
     */
    public String getBrand(Object msg){
        return  DeviceUtil.getPhoneBrand();
    }
    /**
     * 获取手机型号
     */
    @JavascriptInterface
    public String getModel(Object msg){
        return DeviceUtil.getPhoneModel();
    }
    /**
     * 获取game_code
     */
    @JavascriptInterface
    public String getAppId(Object msg){
        // Same value as getGameCode: the game code from the manifest meta-data, as a string.
        return getGameCode(null);
    }
    /**
     * sdk初始化完毕
     */
    public void initFinish(){
        // The flag is set before the page check so an SDK init that comes before the page finishes
        // is remembered for initSDK to replay.
        this.sdkInit = true;
        if(!mHadPageFinished){
            return;
        }
        mDWebView.callHandler("onInitFinish", new Object[]{});
        Log.d("Fumo","onInitFinish finish");
    }

    /**
     *webview回调退出登录
     */
    public void onFloatCenterLogout() {
        if(!mHadPageFinished){
            return;
        }
        // Also reached from logout after the SDK logout, so the page hears "onLogout" either way.
        mDWebView.callHandler("onLogout", new Object[]{});
    }

    /**
     * 复制到剪切板
     */
    @JavascriptInterface
    public void setClipBoardData(Object msg){
        // A null message or empty content leaves the clipboard untouched.
        if(msg == null){
            return ;
        }
        try {
            String content = ((JSONObject) msg).getString("content");
            if(content == null || content.equals("")){
                return ;
            }
            ClipboardManager cmb = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The text is stored as plain text under the fixed label "label".
            cmb.setPrimaryClip(ClipData.newPlainText("label", content));
        } catch (JSONException e) {
            FumoLogger.e("复制内容到剪切板报错",e);
        }
    }


    @JavascriptInterface
    /**
     * 设置本地存储
     */
    public void setItem(Object msg){
        try {
            String key = ((JSONObject) msg).getString("key");
            String value = ((JSONObject) msg).getString("value");
            // Empty keys and empty values are both rejected, so setItem cannot store "";
            // removeItem is the way to drop a key.
            if(key==null || key.equals("") || value==null || value.equals("")){
                return ;
            }
            // setItem, getItem, removeItem and clearStorage share the private "localStorage"
            // preferences file, which persists across launches.
            SharedPreferences mSharedPreferences = mActivity.getSharedPreferences("localStorage", Context.MODE_PRIVATE);
            if(mSharedPreferences==null) return;
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(key,value);
            // apply writes to disk asynchronously, but a following getItem sees the new value at
            // once.
            editor.apply();
        } catch (JSONException e) {
            FumoLogger.e("set Storage error",e);
        }
    }

    @JavascriptInterface
    /**
     * 获取本地存储
     */
    public String getItem(Object msg){
        try {
            String key = ((JSONObject) msg).getString("key");
            if(key==null || key.equals("")){
                // An empty key gives null, an unknown key gives "" (the getString default), and a
                // JSON error gives null.
                return null;
            }
            SharedPreferences mSharedPreferences = mActivity.getSharedPreferences("localStorage", Context.MODE_PRIVATE);
            if(mSharedPreferences==null) return null;
            return mSharedPreferences.getString(key,"");
        } catch (JSONException e) {
            FumoLogger.e("get Storage error",e);
            return null;
        }
    }

    @JavascriptInterface
    /**
     * 删除本地存储
     */
    public void removeItem(Object msg){
        try {
            String key = ((JSONObject) msg).getString("key");
            if(key==null || key.equals("")){
                return ;
            }
            SharedPreferences mSharedPreferences = mActivity.getSharedPreferences("localStorage", Context.MODE_PRIVATE);
            if(mSharedPreferences==null) return;
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.remove(key);
            editor.apply();
        } catch (JSONException e) {
            FumoLogger.e("remove Storage error",e);
        }
    }

    @JavascriptInterface
    /**
     * 清空本地存储
     */
    public void clearStorage(Object msg){
        // Removes every key in the file, including "uuid" and "uname" written by getUID and
        // loginGame, so those are regenerated next time.
        SharedPreferences mSharedPreferences = mActivity.getSharedPreferences("localStorage", Context.MODE_PRIVATE);
        if(mSharedPreferences==null) return;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.apply();
    }


    /**
     * 获取uid 没有权限获取到的用uuid补偿重新存储
     */
    @JavascriptInterface
    public String getUID(Object msg){
        // A device identifier is used when one is readable; otherwise a generated id is kept under
        // "uuid" in the localStorage file, so it stays the same until storage is cleared.
        String uid = getAndroidUID();
        if(uid==null){
            try {
                JSONObject msgJson = new JSONObject();
                msgJson.put("key","uuid");
                String uuid = getItem(msgJson);
                if(uuid==null || uuid.equals("")){
                    // The id is the millis in base 36 plus the random double's bit pattern in
                    // decimal with its first two characters dropped. Millis 1000 and random 0.5
                    // (bits 4602678819172646912) give "rs02678819172646912".
                    uuid = Long.toString(System.currentTimeMillis(), 36) + Long.toString(Double.doubleToLongBits(Math.random())).substring(2);
                    msgJson.put("value",uuid);
                    setItem(msgJson);
                }
                return uuid;
            } catch (JSONException e) {
                // After a JSON error, control falls through to return uid, which is null here.
                FumoLogger.e("getUID error",e);
            }
        }
        return uid;
    }
    /**
     * 获取设备标识
     * @return 无法获取时为null
     */
    private String getAndroidUID() {
        try {
            // Tries OAID, IMEI, MAC and Android ID in that order and returns the first usable one,
            // skipping "0", "" and the placeholder MAC. A SecurityException stops the chain, so
            // the sources after it are not tried and null is returned.
            String oaid = YYXXCommSdk.getInstance().getOaid();
            if (oaid !=null && !oaid.equals("")) {
                return oaid;
            }

            String imei = DeviceUtil.getImei(mActivity);
            if (imei !=null && !imei.equals("0") && !imei.equals("")) {
                return imei;
            }
            String mac = DeviceUtil.getMACAddress(mActivity);
            if (mac !=null && !mac.equals("") && !mac.equals("0") && !mac.equals("02:00:00:00:00:00")) {
                return mac;
            }
            String android_id = DeviceInfoUtils.getAndroidDeviceId(mActivity);
            if (android_id !=null && !android_id.equals("0") && !android_id.equals("")) {
                return android_id;
            }
        } catch (SecurityException e) {
            FumoLogger.e("没有获取权限",e);
        }
        return null;
    }

    @JavascriptInterface
    /**
     * 登出
     */
    public void logout(Object msg){
        // The SDK logs out first, then the page is told through onFloatCenterLogout, which is
        // skipped before the page finishes.
        YYXXCommSdk.getInstance().logout();
        onFloatCenterLogout();
    }

    @JavascriptInterface
    /**
     * 登陆游戏
     */
    public void loginGame(Object msg,CompletionHandler<String> mHandler){
        FumoLogger.d("--*-- 开始登陆 --*--");
        // The callback fires later. Code 1 is success; any other code shows data as a toast and
        // never completes mHandler.
        YYXXCommSdk.getInstance().login(mActivity, new ICallback() {
                @Override
                /**
                 * 登陆返回参数回调
                 * 1.登陆成功
                 * 其他.登陆失败
                 */
                public void onResult(int code, String data) {
                    if (code == 1){
                        JSONObject mResObj = new JSONObject();
                        try {
                            JSONObject msgJson = new JSONObject();
                            msgJson.put("key","uname");
                            String uname = getItem(msgJson);
                            // On first login a name is made from "u", the millis and a random
                            // number from 10000 to 99999. For example, millis 1700 and 12345 give
                            // "u170012345". It is stored under "uname", so later logins reuse it.
                            if(uname==null || uname.equals("")){
                                long n1 = System.currentTimeMillis();
                                int n2 = (int)(Math.random() * 90000) + 10000;
                                uname = "u" + n1 + n2;
                                msgJson.put("value",uname);
                                setItem(msgJson);
                            }
                            // The page sees code 0 for success, a fixed openid "0", and the SDK's
                            // data string as game_token.
                            mResObj.put("code",0);
                            mResObj.put("openid","0");
                            mResObj.put("uname",uname);
                            mResObj.put("game_token", data);
                        } catch (RuntimeException e){
                            //解析json数据异常
                            FumoLogger.e("FumoBridge loginGame json parse error: "+data, e);
                        } catch (JSONException e) {
                            FumoLogger.d("login JSON parse error:" + data,e);
                        }finally {
                            // The handler is completed even after a JSON error, with whatever
                            // fields were already put, possibly just "{}".
                            if(mHandler!=null) mHandler.complete(mResObj.toString());
                            FumoLogger.d("登录结果:" + data);
                        }
                    }else { //失败
                        ToastUtils.toastInfo(mActivity,data);
                    }
                }
        });
    }

    /**
     * 创建角色
     */
    @JavascriptInterface
    public void roleCreate(Object data){
        if(data==null) return;
        // roleCreate, roleLauncher and roleUpgrade all pass through roleInfoSend, which maps them
        // to the SDK events "createRole", "enterGame" and "roleUpgrade".
        roleInfoSend("roleCreate",(JSONObject)data);
    }

    /**
     * 登录游戏
     */
    @JavascriptInterface
    public void roleLauncher(Object data) {
        if(data==null) return;
        roleInfoSend("roleLauncher",(JSONObject)data);
    }

    /**
     * 角色升级
     */
    @JavascriptInterface
    public void roleUpgrade(Object data) {
        if(data==null) return;
        roleInfoSend("roleUpgrade",(JSONObject)data);
    }

    public void roleInfoSend(String type,JSONObject data) {
        // Every listed key must be present, or getString throws and nothing is uploaded. A gender
        // of "0" maps to "男" and any other value to "女".
        try {
            //创建SdkRoleInfo对象
            SdkRoleInfo info = new SdkRoleInfo();
            //角色id
            info.setRoleId(data.getString("role_id"));
            //角色名称
            info.setRoleName(data.getString("role_name"));
            //角色等级
            info.setRoleLevel(data.getString("level"));
            //角色性别
            info.setGender("0".equals(data.getString("gender"))?"男":"女");
            //游戏内区服id
            info.setServerId(data.getString("server_no"));
            //游戏内区服名称
            info.setServerName(data.getString("server_name"));
            //角色当前游戏货币值
            info.setHasGold(data.getString("balance"));
            //角色当前游戏VIP等级
            info.setVipLevel(data.getString("vip_level"));
            //角色当前游戏战力值
            info.setRolePower(data.getString("power"));
            //角色职业
            info.setProfession("");
            //公会id
            info.setPartyId(data.getString("partyId"));
            //公会名字
            info.setPartyName(data.getString("partyName"));
            //玩家角色创建时间
            info.setRoleCreateTime(data.getString("roleCTime"));
            //角色职业代码
            info.setReincarnationCount(data.getString("career"));
            //玩家当前充值总额度
            info.setCharge(data.getString("recharge"));
            //预留拓展参数
            info.setRoleExt(data.getString("ext"));
            // A type matching no case builds the info but uploads nothing.
            switch (type){
                case "roleCreate":
                    YYXXCommSdk.getInstance().uploadRoleInfo(mActivity, "createRole", info);
                    break;
                case "roleLauncher":
                    YYXXCommSdk.getInstance().uploadRoleInfo(mActivity, "enterGame", info);
                    break;
                case "roleUpgrade":
                    YYXXCommSdk.getInstance().uploadRoleInfo(mActivity, "roleUpgrade", info);
                    break;
            }
        } catch (JSONException e) {
            FumoLogger.e("FumoBridge "+type+" error",e);
        }
    }

    @JavascriptInterface
    public void createOrder(Object msg,CompletionHandler<String> mHandler){
        // A missing key throws JSONException before charge is called, so the error is only logged
        // and mHandler is never completed.
        try {
            JSONObject msgObj = (JSONObject)msg;
            SdkChargeInfo order = new SdkChargeInfo();
            order.setServer_id(msgObj.getString("server_no"));
            order.setServer_name(msgObj.getString("server_name"));
            order.setRole_id(msgObj.getString("role_id"));               //角色id
            order.setRole_name(msgObj.getString("role_name"));              //角色名称
            order.setRole_level(msgObj.getString("level"));            //角色等级
            order.setHasGold(msgObj.getString("balance"));                 //角色当前游戏内虚拟币
            order.setVip_level(msgObj.getString("vip_level"));               //VIP等级
            order.setGame_no(msgObj.getString("cp_order_id"));             //游戏订单号
            order.setProduct_name(msgObj.getString("order_name"));         //商品名
            order.setPay_money(msgObj.getString("amount"));                //支付金额
            order.setProduct_id(msgObj.getString("product_label"));           //商品ID
            order.setOrder_name(msgObj.getString("order_name"));              //订单名称
            // Fixed values: ratio "10", count "1", reincarnation count "0". order_name fills
            // product name, order name and description.
            order.setRatio("10");                 //比例
            order.setOrder_desc(msgObj.getString("order_name"));              //订单描述
            order.setCount("1");                               //购买数量
            order.setParty_name(msgObj.getString("partyName"));
            order.setParty_id(msgObj.getString("partyId"));
            order.setReincarnationCount("0");
            order.setExt(msgObj.getString("ext"));
            order.setRoleCreateTime(msgObj.getString("roleCTime"));
            //支付调起sdk接口
            YYXXCommSdk.getInstance().charge(mActivity, order, new ICallback() {
                @Override
                public void onResult(int code, String result) {
                    JSONObject data = new JSONObject();
                    try {
                        // SDK code 1 becomes "0" for the page and every other code becomes "-1";
                        // for example, code 2 gives "-1". The SDK's result text passes through as
                        // message.
                        data.put("code",code==1?"0":"-1");
                        data.put("message",result);
                        if(mHandler!=null){
                            mHandler.complete(data.toString());
                        }
                    } catch (JSONException e) {
                        FumoLogger.e("支付调起数据解析错误",e);
                    }
                }
            });
        } catch (JSONException e) {
            FumoLogger.e("支付错误",e);
        }
    }

    /**
     * 获取游戏内部版本名称
     */
    @JavascriptInterface
    public String getVersionName(Object msg){
        // Returns null when the package lookup fails.
        String versionName = null;
        try {
            PackageManager packageManager = mActivity.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  versionName;
    }

    /**
     * 获取游戏内部版本
     */
    @JavascriptInterface
    public int getVersionCode(Object msg){
        // Falls back to 1 when the package lookup fails.
        int versionCode = 1;
        try {
            PackageManager packageManager = mActivity.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  versionCode;
    }

    @JavascriptInterface
    public String getClientVersion(Object msg){
        return getVersionName(null);
    }

    @JavascriptInterface
    public String getQSPackageVersion(Object msg){
        return GameConst.PackageVersion;
    }

    @JavascriptInterface
    public String getQsGcpId(Object msg){
        return "0";
    }

    /**
     * 获取game_code值
     */
    @JavascriptInterface
    public String getGameCode(Object msg){
        // An absent meta-data key makes getInt return 0, so the page receives "0"; a lookup
        // failure is logged and also yields "0".
        int game_code = 0;
        try {
            ApplicationInfo appInfo = mActivity.getPackageManager()
                    .getApplicationInfo(mActivity.getPackageName(),
                            PackageManager.GET_META_DATA);
            game_code = appInfo.metaData.getInt("YYXX_COMM_GAME_CODE");
        } catch (PackageManager.NameNotFoundException e) {
            FumoLogger.e("获取game_code出错",e);
        }
        finally {
            return game_code+"";
        }
    }

    @JavascriptInterface
    /**
     * 分享通用方法
     * @param msg 分享参数信息 url,imageUrl
     * @param mHandler 分享回调
     */
    public void shareToApp(Object msg,CompletionHandler mHandler) {
        // title, content, url, imageUrl and type are all required keys, and a missing one logs and
        // skips sharing.
        try {
            JSONObject msgObj = (JSONObject)msg;
            String title = msgObj.getString("title");
            String content = msgObj.getString("content");

            String url = msgObj.getString("url");
            // An empty url is replaced with a fixed default so the share always has an action
            // link.
            if(url==null || url.equals("")){
                url = "http://www.sharegame.example/";
            }

            String imageUrl = msgObj.getString("imageUrl");

            ShareSdkInfo shareInfo = new ShareSdkInfo();
            shareInfo.setTitle(title);
            shareInfo.setDescription(content);
            shareInfo.setActionUrl(url);
            // org.json's getInt also accepts a numeric string here, such as "2".
            shareInfo.setShareType(msgObj.getInt("type"));
            // An empty imageUrl leaves the image path unset instead of passing "".
            if(imageUrl!=null && !imageUrl.equals("")){
                shareInfo.setImaPath(imageUrl);
            }
            YYXXCommSdk.getInstance().shareToSdk(mActivity, shareInfo, new ICallback() {
                @Override
                public void onResult(int code, String result) {
                    if(mHandler!=null){
                        try {
                            JSONObject data = new JSONObject();
                            // The page gets the SDK's raw code and text, unlike createOrder, which
                            // maps them to "0" and "-1".
                            data.put("code",code);
                            data.put("msg",result);
                            mHandler.complete(data.toString());
                        } catch (JSONException e){
                            FumoLogger.e("分享到第三方app返回数据错误",e);
                        }
                    }
                    // Codes 1, -1 and 2 show the SDK text as a long toast; any other code shows
                    // nothing.
                    if (code == 1) {
                        //分享成功
                        Toast.makeText(mActivity, result, Toast.LENGTH_LONG).show();
                    } else if (code == -1) {
                        //分享失败
                        Toast.makeText(mActivity, result, Toast.LENGTH_LONG)
                                .show();
                    } else if (code == 2) {
                        //分享中
                        Toast.makeText(mActivity, result, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });
        } catch (JSONException e) {
            FumoLogger.e("分享到第三方app数据解析",e);
        }
    }

    /**
     * webview销毁
     */
    public void destroy(){
        // Only the references are cleared; mHadPageFinished and sdkInit keep their values.
        this.mActivity = null;
        this.mDWebView = null;
        this.mResourceFile = null;
    }
}
