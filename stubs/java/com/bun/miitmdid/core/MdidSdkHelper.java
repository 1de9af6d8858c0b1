/*
 * Stand-in for the MSA OAID SDK (not served by a registry), which reads a device's anonymous id
 * from the phone maker's service. This machine is no phone, so the device's answer is an OAID
 * made from its build fingerprint and model: the same on every call on one device.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {

    /**
     * Answers the listener before it returns 0.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String oaid = UUID.nameUUIDFromBytes((Build.FINGERPRINT + "|" + Build.MODEL).getBytes(StandardCharsets.UTF_8)).toString();
        listener.OnSupport(true, () -> oaid);
        return 0;
    }
}
