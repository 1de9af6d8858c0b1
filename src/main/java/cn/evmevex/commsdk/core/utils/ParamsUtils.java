package cn.evmevex.commsdk.core.utils;

import android.content.Context;

public final class ParamsUtils {

    private ParamsUtils() {
    }

    /**
     * The game's code on the platform: the manifest meta-data YYXX_COMM_GAME_CODE.
     */
    public static String getGameCode(Context context) {
        return ManifestUtils.getMetaDataValue(context, "YYXX_COMM_GAME_CODE");
    }
}
