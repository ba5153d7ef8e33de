// Stand-in for the AWS Mobile Client (Cognito sign-in), which can't be had here: the answer to one client call.
package com.amazonaws.mobile.client;

public interface Callback<R> {
    void onResult(R result);

    void onError(Exception e);
}
