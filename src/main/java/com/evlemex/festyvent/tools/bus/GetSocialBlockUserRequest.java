/*
 * Holds the GetSocial user id to block, stored and returned exactly as given.
 */
package com.evlemex.festyvent.tools.bus;

public class GetSocialBlockUserRequest {
    private String getSocialUserId;

    public GetSocialBlockUserRequest(String getSocialUserId) {
        this.getSocialUserId = getSocialUserId;
    }

    public String getGetSocialUserId() {
        return getSocialUserId;
    }
}
