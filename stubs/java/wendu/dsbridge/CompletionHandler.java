/*
 * Stand-in for DSBridge's CompletionHandler (DSBridge is not served by a registry): how an
 * asynchronous page call hands its result back to the page.
 */
package wendu.dsbridge;

public interface CompletionHandler<T> {

    void complete(T retValue);

    void complete();
}
