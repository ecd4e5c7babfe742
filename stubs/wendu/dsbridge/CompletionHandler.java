// Replacement for DSBridge's CompletionHandler (the library is not served): how a native
// method answers a page's asynchronous call through DWebView.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
