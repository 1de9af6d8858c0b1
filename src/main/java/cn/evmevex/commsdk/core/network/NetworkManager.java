/*
 * Holds the platform's two addresses as static strings. init fills them from the cfg properties
 * asset, and both stay empty until it runs.
 */
package cn.evmevex.commsdk.core.network;

import android.content.Context;

import cn.evmevex.support.PropertiesUtils;

/**
 * The platform's addresses, read from the cfg file assets/yyxx_game/yyxx_cfg.properties.
 */
public final class NetworkManager {

    // 平台接口地址
    public static String BASE_URL = "";
    // 打点数据接口地址
    public static String EVENT_RECORD_URL = "";

    private NetworkManager() {
    }

    /**
     * Call this before any request. A missing file or key sets the field to null rather than
     * empty, because getValue4Properties gives null in that case.
     */
    public static void init(Context context) {
        BASE_URL = PropertiesUtils.getValue4Properties(context, "yyxx_cfg.properties", "yyxx_game", "YYXX_BASE_URL");
        EVENT_RECORD_URL = PropertiesUtils.getValue4Properties(context, "yyxx_cfg.properties", "yyxx_game", "YYXX_DP_URL");
    }
}
