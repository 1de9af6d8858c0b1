/*
 * Stand-in for the MSA OAID SDK's listener (the MSA SDK is not served by a registry).
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
