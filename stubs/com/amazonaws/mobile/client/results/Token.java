// Stand-in for the AWS Mobile Client (Cognito sign-in), which can't be had here: one JWT-shaped token and its expiry.
package com.amazonaws.mobile.client.results;

import java.util.Date;

public class Token {
    private final String tokenString;
    private final Date expiration;

    public Token(String tokenString, Date expiration) {
        this.tokenString = tokenString;
        this.expiration = expiration;
    }

    public String getTokenString() {
        return tokenString;
    }

    public Date getExpiration() {
        return expiration;
    }
}
