/*
 * Holds a user name and password in public fields for a login attempt.
 */
package com.evlemex.festyvent.tools.bus;

public class UserLogin {
    public String username;
    public String password;

    public UserLogin(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
