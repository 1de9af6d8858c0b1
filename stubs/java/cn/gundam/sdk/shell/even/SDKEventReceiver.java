/*
 * Stand-in for the UC game SDK's event receiver (the UC SDK is not served by a registry). A
 * receiver's methods marked @Subscribe(event = n) are told event n.
 */
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
