package cn.evmevex.commsdk.core.utils;

import android.content.Context;

import cn.evmevex.support.ResUtils;

/**
 * Resource ids looked up by name, so that the SDK's resources can be merged into any game.
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static int getStringId(Context context, String name) {
        return ResUtils.getResId(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return ResUtils.getResId(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return ResUtils.getResId(context, name, "style");
    }

    public static int getId(Context context, String name) {
        return ResUtils.getResId(context, name, "id");
    }
}
