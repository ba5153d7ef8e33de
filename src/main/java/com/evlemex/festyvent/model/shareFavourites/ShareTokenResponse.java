/*
 * Holds one token string, with a getter and no setter.
 */
package com.evlemex.festyvent.model.shareFavourites;

public class ShareTokenResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
