/*
 * Mirrors the Android Activity callbacks so a channel can follow each one; every method takes the
 * Activity first, followed by the same arguments Android passes to the matching Activity method.
 */
package cn.evmevex.commsdk.base.internal.feature;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Activity lifecycle calls a channel receives.
 */
public interface ILifeCycle {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    /**
     * requestCode and resultCode come straight from Activity.onActivityResult; data may be null.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);
}
