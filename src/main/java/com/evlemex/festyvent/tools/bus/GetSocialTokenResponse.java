/*
 * Holds a token. It has no setter, so only direct field assignment fills it.
 */
package com.evlemex.festyvent.tools.bus;

public class GetSocialTokenResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
