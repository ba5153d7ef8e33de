// Stand-in for the AWS Mobile Client (Cognito sign-in), which can't be had here: the user state handed to callers.
package com.amazonaws.mobile.client;

public class UserStateDetails {
    private final UserState userState;

    public UserStateDetails(UserState userState) {
        this.userState = userState;
    }

    public UserState getUserState() {
        return userState;
    }
}
