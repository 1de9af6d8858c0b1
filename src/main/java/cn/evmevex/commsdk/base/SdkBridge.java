package cn.evmevex.commsdk.base;

import android.content.Context;

import cn.evmevex.commsdk.base.utils.Logger;

import java.lang.reflect.Method;

/**
 * Reaches cn.evmevex.commsdk.core.SdkBridge by name, so that the public entry holds no
 * compile-time tie to the core. The instance is made once and kept for every call.
 */
final class SdkBridge {

    private static final String BRIDGE_CLASS = "cn.evmevex.commsdk.core.SdkBridge";

    private static Object bridge = null;

    private SdkBridge() {
    }

    /**
     * Makes the core bridge with its (Context) constructor. Returns null, with a log line, when it
     * cannot be made; the next call tries again.
     */
    static Object createBridge(Context context) {
        if (bridge == null) {
            try {
                bridge = Class.forName(BRIDGE_CLASS).getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                Logger.e("create SdkBridge error: " + e);
            }
        }
        return bridge;
    }

    static void invoke(String methodName, Class<?>[] types, Object[] args) {
        invokeWithResult(methodName, types, args);
    }

    /**
     * Calls the named method on the core bridge. A missing bridge or a failure in the call is
     * logged and gives null.
     */
    static Object invokeWithResult(String methodName, Class<?>[] types, Object[] args) {
        if (bridge == null) {
            Logger.e("invoke " + methodName + " error ... SdkBridge is null");
            return null;
        }
        try {
            Method method = bridge.getClass().getMethod(methodName, types);
            return method.invoke(bridge, args);
        } catch (Exception e) {
            Logger.e("invoke " + methodName + " error: " + (e.getCause() != null ? e.getCause() : e));
            return null;
        }
    }
}
