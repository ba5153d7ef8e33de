/*
 * Request carrying one token string, given at construction and read back through getToken.
 */
package com.evlemex.festyvent.model.shareFavourites;

public class GetFriendsSharedTokenRequest {
    private String token;

    public GetFriendsSharedTokenRequest(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
