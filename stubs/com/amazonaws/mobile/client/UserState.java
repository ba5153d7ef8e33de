// Stand-in for the AWS Mobile Client (Cognito sign-in), which can't be had here: whether a user is signed in.
package com.amazonaws.mobile.client;

public enum UserState {
    SIGNED_IN,
    SIGNED_OUT
}
