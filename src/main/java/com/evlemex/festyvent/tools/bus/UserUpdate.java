/*
 * Holds profile changes: an email address, a user name, a phone number and an avatar URL.
 */
package com.evlemex.festyvent.tools.bus;

public class UserUpdate {
    /**
     * The email and avatar URL have no getters, so only the phone number and user name can be read
     * back.
     */
    private String emailAddress;
    private String userName;
    private String phoneNumber;
    private String avatarUrl;

    public UserUpdate(String emailAddress, String userName, String phoneNumber, String avatarUrl) {
        this.emailAddress = emailAddress;
        this.userName = userName;
        this.phoneNumber = phoneNumber;
        this.avatarUrl = avatarUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUserName() {
        return userName;
    }
}
