// Stand-in for the GetSocial SDK (not served): callback for an operation that succeeded with a result.
package im.getsocial.sdk;

public interface Callback<T> {
    void onSuccess(T result);
}
