// Stand-in for the AWS Mobile Client (Cognito sign-in), which can't be had here: the answer to a password reset
// step. Success is told by onResult alone, so it carries nothing.
package com.amazonaws.mobile.client.results;

public class ForgotPasswordResult {
}
