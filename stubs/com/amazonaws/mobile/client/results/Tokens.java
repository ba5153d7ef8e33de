// Stand-in for the AWS Mobile Client (Cognito sign-in), which can't be had here: the tokens of the signed-in user.
package com.amazonaws.mobile.client.results;

public class Tokens {
    private final Token idToken;

    public Tokens(Token idToken) {
        this.idToken = idToken;
    }

    public Token getIdToken() {
        return idToken;
    }
}
