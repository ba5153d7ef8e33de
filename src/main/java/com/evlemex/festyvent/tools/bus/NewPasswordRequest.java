/*
 * Pairs a new password with a code; both are kept as given and read back through getters.
 */
package com.evlemex.festyvent.tools.bus;

public class NewPasswordRequest {
    private String password;
    private String code;

    public NewPasswordRequest(String password, String code) {
        this.password = password;
        this.code = code;
    }

    public String getPassword() {
        return password;
    }

    public String getCode() {
        return code;
    }
}
