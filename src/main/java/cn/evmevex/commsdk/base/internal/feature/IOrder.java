package cn.evmevex.commsdk.base.internal.feature;

import android.app.Activity;

import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.base.internal.ICallback;

/**
 * Channel payment for an order the platform has made.
 */
public interface IOrder {
    void startPay(Activity activity, SdkOrderInfo orderInfo, ICallback listener);

    /**
     * Extra order parameters the channel needs the platform to carry, or null.
     */
    String getChannelOrderExt();
}
