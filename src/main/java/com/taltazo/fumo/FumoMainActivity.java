/*
 * Hosts the game in a full-screen DWebView and forwards the activity lifecycle to the YYXXCommSdk
 * singleton. onCreate sets immersive window flags and inflates a layout found by name.
 * initDWebView then builds the bridge, logger, asset cache and web client, and only after that
 * does SDK initialization start; its success callback calls the bridge's initFinish. The bridge,
 * web client and resource directory are kept in fields that the later callbacks share, and
 * onResume and onPause also notify the bridge. onDestroy releases these objects and kills the
 * process, and the back key goes through the SDK exit flow instead of closing the activity.
 */
package com.taltazo.fumo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.evmevex.commsdk.base.YYXXCommSdk;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.support.ResUtils;

import com.taltazo.cache.AssetsCacheUtil;
import com.taltazo.config.GameConst;
import com.taltazo.fumoBridge.FumoBridge;
import com.taltazo.util.FumoLogger;
import com.taltazo.webView.FumoWebViewClient;

import java.io.File;

import wendu.dsbridge.DWebView;

public class FumoMainActivity extends Activity {
    /**
     * Built in initDWebView and used by the SDK callbacks, the JS alert handler and
     * onResume/onPause, so it has to exist before initialize is called.
     */
    private FumoBridge mBridge;
    private FumoWebViewClient mClient;
    private File mResourceFile;

    /**
     * A wrong T only fails with ClassCastException where the result is assigned.
     */
    private<T extends View> T getView(int id) {
        return this.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Fumo", "fumo:onCreate success");

        // 隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 创建时底部导航栏隐藏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sticky immersive mode: a swipe shows the bars briefly, then they hide again, and the
            // layout flags let content draw where the bars would be.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏的同时隐藏虚拟键
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // 在刘海屏、水滴屏手机上延伸到刘海里面去显示
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Cutout mode exists only from API 28, so older devices keep the default behaviour and the
        // game stays below the notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;//底部导航栏隐藏
        getWindow().setAttributes(lp);

        // Layout and view ids are resolved by name at runtime, so the layout has to be set before
        // initDWebView looks up the webView and flash views in it.
        this.setContentView(ResUtils.getResId(this, "activity_main", "layout"));
        // Must run before SDK initialize, because the init callback calls mBridge.initFinish() and
        // would hit null if the bridge did not exist yet.
        this.initDWebView();

        //SDK-1.onCreate 在程序入口Activity的onCreate中调用
        YYXXCommSdk.getInstance().onCreate(this, savedInstanceState);
        //SDK-2.初始化 请在适当的地方尽早初始化(推荐在闪屏页面初始化)
        YYXXCommSdk.getInstance().initialize(this, new ICallback() {
            @Override
            public void onResult(final int resultCode, final String msg) {
                // The SDK reports success as resultCode 1. Any other code is only logged, and the
                // page then never receives initFinish.
                if(resultCode==1){
                    Log.d("Fumo", "fumo:sdk init success");
                    mBridge.initFinish();
                }else{
                    FumoLogger.e("SDK初始化失败："+msg);
                }
            }
        });
        YYXXCommSdk.getInstance().setLogoutListener(this,new ICallback() {//设置 游戏浮标注销 回调
            @Override
            public void onResult(final int resultCode, final String msg) {
                if(resultCode==1){
                    mBridge.onFloatCenterLogout();
                }
            }
        });
    }

    /**
     * Reads the FLAG_DEBUGGABLE bit of the app's flags. The result switches on remote WebView
     * debugging, changes JS dialog blocking and enables the error modals.
     */
    private boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags &
                ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private void initDWebView() {
        // getView takes its type from this assignment, so the view with id webView must really be
        // a DWebView.
        DWebView webView = this.getView(ResUtils.getResId(this, "webView", "id"));
        // The bridge, the asset cache and the web client all receive this same resource directory.
        File resourceFile = this.checkStorage();
        this.mBridge = new FumoBridge(this, webView, resourceFile);
        // The logger is bound to the bridge as soon as the bridge exists, so later steps can
        // already log through it.
        FumoLogger.init(this.mBridge);

        AssetsCacheUtil.init(resourceFile, this);

        webView.disableJavascriptDialogBlock(isDebug(this));
        DWebView.setWebContentsDebuggingEnabled(isDebug(this));
        // A null namespace exposes the bridge's methods to page scripts without a prefix.
        webView.addJavascriptObject(this.mBridge, null);
        webView.setWebChromeClient(new WebChromeClient() {
            // Every JS alert is treated as an error: it is logged, shown as a modal only in
            // debuggable builds, and then confirmed.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                super.onJsAlert(view, url, message, result);
                FumoLogger.e("JavaScript报错：" + message);
                if(isDebug(FumoMainActivity.this)) {
                    mBridge.showModal("报错", message);
                }
                // Confirming releases the page's blocked alert call. Returning true marks the
                // alert as handled, so the WebView shows no dialog of its own.
                result.confirm();
                return true;
            }
        });
        webView.setKeepScreenOn(true);
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The client also gets the flash view, the bridge and the resource directory. It is kept
        // in mClient so onDestroy can release it.
        webView.setWebViewClient(this.mClient = new FumoWebViewClient(resourceFile, this, webView, findViewById(ResUtils.getResId(this, "flash", "id")), mBridge));
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);

        // 游戏地址以及游戏版本
        String url = GameConst.GameUrl + "?oid=" + GameConst.Oid + "&game_channel_id=" + GameConst.Game_channel_id + "&clientVersion=" + mBridge.getVersionName(null) + "";

        webView.loadUrl(url);
        Log.d("Fumo", "fumo:initDWebView success");
    }

    /**
     * Resolved once and then cached, as <external files dir>/fm. If getExternalFilesDir returns
     * null, for example when shared storage is unavailable, the internal files dir is used
     * instead.
     */
    private File checkStorage() {
        if(this.mResourceFile!=null) {
            return this.mResourceFile;
        }
        File externalFilesDir = getExternalFilesDir(null);
        File filesDir = externalFilesDir!=null?externalFilesDir:getFilesDir();
        this.mResourceFile = new File(filesDir, GameConst.ResourceRoot);
        return this.mResourceFile;
    }

    @Override
    protected void onStart() {
        super.onStart();
        YYXXCommSdk.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YYXXCommSdk.getInstance().onResume(this);
        this.mBridge.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        YYXXCommSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        YYXXCommSdk.getInstance().onPause(this);
        this.mBridge.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        YYXXCommSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The bridge and the client are destroyed before AssetsCacheUtil and the SDK are.
        // System.exit(0) then ends the whole process, so static state such as
        // GameConst.LocalAssets starts fresh on the next launch.
        super.onDestroy();
        if(this.mBridge != null) {
            this.mBridge.destroy();
        }
        this.mBridge = null;
        this.mResourceFile = null;

        if(this.mClient != null) {
            this.mClient.destroy();
        }
        this.mClient = null;
        AssetsCacheUtil.destroy();
        //SDK-6.onDestroy 在程序主Activity的onDestroy中调用
        YYXXCommSdk.getInstance().onDestroy(this);

        // 结束进程
        System.exit(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //SDK-7.onActivityResult 请在程序主Activity的onActivityResult中调用 按实际需求调用
        YYXXCommSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YYXXCommSdk.getInstance().onNewIntent(this,intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        YYXXCommSdk.getInstance().onConfigurationChanged(this,newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {//Window 客户可视区域获取、失去焦点时的回调方法
        super.onWindowFocusChanged(hasFocus);
        YYXXCommSdk.getInstance().onWindowFocusChanged(this,hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        YYXXCommSdk.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, and the SDK's exit flow decides what happens next.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//对获取手机按◎键相应
            //SDK调用 游戏退出
            YYXXCommSdk.getInstance().openExitView(this, new ICallback() {//在游戏调用SDK游戏退出接口后替换退出界面是否显示
                @Override
                public void onResult(final int resultCode, final String msg) {
                    // For any resultCode other than 1 nothing happens, so the back press is simply
                    // swallowed.
                    if (resultCode==1){//SDK游戏退出界面显示/不显示
                        // If the channel has its own exit view, the process is killed right away
                        // without the game's dialog. Otherwise the game's confirm dialog opens,
                        // and only its positive button exits.
                        if(YYXXCommSdk.getInstance().hasExitView(FumoMainActivity.this)) {//判断渠道是否有需要显示的界面
                            System.exit(0);
                        }else {//游戏不显示渠道界面，游戏自行处理
                            FumoCustomExitGameDialog.Builder builder = new FumoCustomExitGameDialog.Builder(FumoMainActivity.this);//游戏自定义Dialog-退出确认
                            builder.setPositiveButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    System.exit(0);
                                }
                            });
                            builder.setNegativeButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                }
            });

            // Returning true blocks the default back handling, which would otherwise finish the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);//不屏蔽其他按钮
    }

}
