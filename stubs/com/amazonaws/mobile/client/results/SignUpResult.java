// Stand-in for the AWS Mobile Client (Cognito sign-in), which can't be had here: the outcome of a sign-up.
package com.amazonaws.mobile.client.results;

public class SignUpResult {
    private final boolean confirmed;

    public SignUpResult(boolean confirmed) {
        this.confirmed = confirmed;
    }

    /** True when the new user may sign in at once (always so in this stand-in). */
    public boolean getConfirmationState() {
        return confirmed;
    }
}
