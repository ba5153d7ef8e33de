/*
 * Carries the login error text in a public field.
 */
package com.evlemex.festyvent.tools.bus;

public class UserLoginError {
    public String errorMessage;

    public UserLoginError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
