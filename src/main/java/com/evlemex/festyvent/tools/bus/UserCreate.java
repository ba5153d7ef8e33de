/*
 * Holds sign-up details: an email address, a password, its repeat and a user name.
 */
package com.evlemex.festyvent.tools.bus;

public class UserCreate {
    private String emailAddress;
    private String password;
    /**
     * The repeat is stored but has no getter, so this class offers no way to read it back for
     * comparison.
     */
    private String passwordRepeat;
    private String userName;

    public UserCreate(String emailAddress, String password, String passwordRepeat, String userName) {
        this.emailAddress = emailAddress;
        this.password = password;
        this.passwordRepeat = passwordRepeat;
        this.userName = userName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }
}
