// Stand-in for the Facebook SDK's callback: the Facebook sign-in and Graph service can't be had here.
// ShareApi reports through it.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
