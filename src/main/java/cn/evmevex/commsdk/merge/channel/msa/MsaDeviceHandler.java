package cn.evmevex.commsdk.merge.channel.msa;

import android.content.Context;

import cn.evmevex.commsdk.base.internal.IMsaDeviceCallback;

import com.bun.miitmdid.core.MdidSdkHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the device ids through the MSA SDK.
 */
public class MsaDeviceHandler {

    /**
     * Code 0 with {"oaid": ...} when the ids were read; otherwise the MSA code, or -1 when the
     * device gives no ids, with no ids.
     */
    public static void initMsaDeviceIds(Context context, IMsaDeviceCallback callback) {
        int code = MdidSdkHelper.InitSdk(context, false, (isSupport, supplier) -> {
            if (isSupport && supplier != null) {
                Map<String, String> ids = new HashMap<>();
                ids.put("oaid", supplier.getOAID());
                callback.onIdsRead(0, "ok", ids);
            } else {
                callback.onIdsRead(-1, "device ids not supported", Collections.emptyMap());
            }
        });
        if (code != 0) {
            callback.onIdsRead(code, "MSA init failed", Collections.emptyMap());
        }
    }
}
