/*
 * Holds the phone number to save and returns it unchanged, null included.
 */
package com.evlemex.festyvent.tools.bus;

public class PhoneNumberUpdate {
    private String phoneNumber;

    public PhoneNumberUpdate(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
