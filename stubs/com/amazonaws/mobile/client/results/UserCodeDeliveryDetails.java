// Stand-in for the AWS Mobile Client (Cognito sign-in), which can't be had here: where a confirmation code went.
// Attribute updates in the stand-in send no codes, so it carries nothing.
package com.amazonaws.mobile.client.results;

public class UserCodeDeliveryDetails {
}
