package cn.evmevex.commsdk.base.internal;

import java.util.Map;

/**
 * Device ids read through the MSA SDK. Code 0 means the ids (such as "oaid") were read.
 */
public interface IMsaDeviceCallback {
    void onIdsRead(int code, String msg, Map<String, String> ids);
}
