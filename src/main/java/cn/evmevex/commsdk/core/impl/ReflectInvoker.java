package cn.evmevex.commsdk.core.impl;

import android.content.Context;

import cn.evmevex.commsdk.base.utils.Logger;

import java.lang.reflect.Method;

/**
 * Reaches the channel's cn.evmevex.commsdk.merge.channel.ChannelBridge by name, so that the core
 * builds without a channel. The bridge is made once and kept for every call.
 */
final class ReflectInvoker {

    private static final String CHANNEL_BRIDGE_CLASS = "cn.evmevex.commsdk.merge.channel.ChannelBridge";

    private static Object channelBridge = null;

    private ReflectInvoker() {
    }

    /**
     * Makes the channel bridge with its (Context) constructor. Returns null, with a log line, when
     * no channel is packaged.
     */
    static Object loadBridge(Context context) {
        if (channelBridge == null) {
            try {
                channelBridge = Class.forName(CHANNEL_BRIDGE_CLASS).getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                Logger.e("load ChannelBridge error: " + e);
            }
        }
        return channelBridge;
    }

    static void invoke(String methodName, Class<?>[] types, Object[] args) {
        invokeForResult(methodName, types, args);
    }

    /**
     * Calls the named channel method. A missing bridge or a failure in the call is logged and
     * gives null.
     */
    static Object invokeForResult(String methodName, Class<?>[] types, Object[] args) {
        if (channelBridge == null) {
            Logger.e("channel invoke " + methodName + " error ... ChannelBridge is null");
            return null;
        }
        try {
            Method method = channelBridge.getClass().getMethod(methodName, types);
            return method.invoke(channelBridge, args);
        } catch (Exception e) {
            Logger.e("channel invoke " + methodName + " error: " + (e.getCause() != null ? e.getCause() : e));
            return null;
        }
    }
}
