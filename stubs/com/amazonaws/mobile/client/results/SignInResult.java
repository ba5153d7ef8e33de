// Stand-in for the AWS Mobile Client (Cognito sign-in), which can't be had here: the outcome of a sign-in.
package com.amazonaws.mobile.client.results;

public class SignInResult {
    private final SignInState signInState;

    public SignInResult(SignInState signInState) {
        this.signInState = signInState;
    }

    public SignInState getSignInState() {
        return signInState;
    }
}
