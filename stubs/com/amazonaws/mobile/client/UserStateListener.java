// Stand-in for the AWS Mobile Client (Cognito sign-in), which can't be had here: told of sign-in and sign-out.
package com.amazonaws.mobile.client;

public interface UserStateListener {
    void onUserStateChanged(UserStateDetails details);
}
