/*
 * Runs on the background thread started by initWithOaid, sleeping in one-second steps until the
 * manager's oaidReady flag is set, whether by readOaid, setOaid or this task's own limit. It then
 * posts initSdk to the activity's UI thread.
 */
package cn.evmevex.commsdk.core.common;

import android.app.Activity;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

class OaidWaitTask implements Runnable {

    final CommonOperationManager manager;
    final AtomicInteger counter;
    final Activity activity;
    final String ocfg;
    final ICallback callback;

    OaidWaitTask(CommonOperationManager manager, AtomicInteger counter, Activity activity, String ocfg, ICallback callback) {
        this.manager = manager;
        this.counter = counter;
        this.activity = activity;
        this.ocfg = ocfg;
        this.callback = callback;
    }

    @Override
    public void run() {

        // 等待oaid读取完成，最多等待5次
        while (!manager.oaidReady) {
            try {
                Logger.d("还未读取到ids，延迟1s初始化");
                Thread.sleep(1000);
                // After the fifth sleep the counter reads 5 and the flag is forced true, so the
                // loop ends within about five seconds even if no OAID arrives; an interrupted
                // sleep skips the increment for that round.
                counter.getAndIncrement();
                if (counter.get() >= 5) {
                    manager.oaidReady = true;
                }
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }

        // initSdk shows and hides dialogs, so it is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                manager.initSdk(activity, ocfg, callback);
            }
        });
    }

}
