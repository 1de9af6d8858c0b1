package cn.evmevex.commsdk.merge.channel.utils;

import android.content.Context;

import cn.evmevex.support.PropertiesUtils;

public final class ParamsUtils {

    private ParamsUtils() {
    }

    /**
     * A value of the platform's cfg file, assets/yyxx_game/yyxx_cfg.properties, or null.
     */
    public static String getCfgParam(Context context, String key) {
        return PropertiesUtils.getValue4Properties(context, "yyxx_cfg.properties", "yyxx_game", key);
    }
}
