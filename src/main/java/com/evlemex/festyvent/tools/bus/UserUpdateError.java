/*
 * Carries the profile update error text in a public field.
 */
package com.evlemex.festyvent.tools.bus;

public class UserUpdateError {
    public String errorMessage;

    public UserUpdateError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
