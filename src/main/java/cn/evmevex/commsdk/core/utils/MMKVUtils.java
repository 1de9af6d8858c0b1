package cn.evmevex.commsdk.core.utils;

import android.app.Application;

import com.tencent.mmkv.MMKV;

/**
 * The SDK's key-value store.
 */
public final class MMKVUtils {

    private static final MMKVUtils INSTANCE = new MMKVUtils();

    // SDK通用存储
    public MMKV commonKV;

    private MMKVUtils() {
    }

    public static MMKVUtils getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        MMKV.initialize(application);
        commonKV = MMKV.mmkvWithID("yyxx_comm");
    }

    /**
     * Writes what is pending before the process ends.
     */
    public void release() {
        if (commonKV != null) {
            commonKV.sync();
        }
    }
}
