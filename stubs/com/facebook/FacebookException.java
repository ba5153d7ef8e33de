// Stand-in for the Facebook SDK's exception: the Facebook sign-in and Graph service can't be had here.
// ShareApi hands it to onError for content it can't share.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
