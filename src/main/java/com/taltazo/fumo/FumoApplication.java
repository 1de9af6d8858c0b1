package com.taltazo.fumo;

import android.app.Application;
import android.content.Context;

import cn.evmevex.commsdk.base.YYXXCommSdk;

/**
 * The game's Application: hands both Application hooks to the SDK, which makes its bridge here.
 */
public class FumoApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        YYXXCommSdk.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        YYXXCommSdk.getInstance().initApplication(this);
    }
}
