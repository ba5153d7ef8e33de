// Stand-in for the GetSocial SDK (not served): callback for an operation that succeeded with no result.
package im.getsocial.sdk;

public interface CompletionCallback {
    void onSuccess();
}
