// Stand-in for the GetSocial SDK (not served): callback for a failed operation.
package im.getsocial.sdk;

public interface FailureCallback {
    void onFailure(GetSocialError error);
}
