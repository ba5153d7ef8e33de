package com.evlemex.festyvent.tools.net;

/**
 * The signed-in user's id token, sent with every server call.
 */
public class AccessToken {
    public String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
