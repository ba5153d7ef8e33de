// Stand-in for the GetSocial SDK (not served): the error handed to a FailureCallback.
package im.getsocial.sdk;

public class GetSocialError extends Exception {
    public GetSocialError(String message) {
        super(message);
    }
}
