// Stand-in for the AWS Mobile Client (Cognito sign-in), which can't be had here: where a sign-in stands.
// The stand-in only ever answers DONE; the challenges exist because callers switch on them.
package com.amazonaws.mobile.client.results;

public enum SignInState {
    DONE,
    SMS_MFA,
    NEW_PASSWORD_REQUIRED
}
