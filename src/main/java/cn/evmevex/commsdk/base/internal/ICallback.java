package cn.evmevex.commsdk.base.internal;

/**
 * Result of an SDK call: a code (1 for success) and a message or data string.
 */
public interface ICallback {
    void onResult(int code, String msg);
}
