/*
 * Two Application-level hooks a channel implements, taking the Application and, for
 * attachBaseContext, its base Context.
 */
package cn.evmevex.commsdk.base.internal.feature;

import android.app.Application;
import android.content.Context;

/**
 * Application hooks a channel receives.
 */
public interface IApplication {
    void attachBaseContext(Application app, Context base);

    void initApplication(Application app);
}
