/*
 * Holds the email address for a password reset, read back unchanged.
 */
package com.evlemex.festyvent.tools.bus;

public class ForgotPasswordRequest {
    private String email;

    public ForgotPasswordRequest(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
