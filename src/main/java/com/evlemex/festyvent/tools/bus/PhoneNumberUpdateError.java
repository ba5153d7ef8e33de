/*
 * Carries the error text of a phone update in a public field.
 */
package com.evlemex.festyvent.tools.bus;

public class PhoneNumberUpdateError {
    public String errorMessage;

    public PhoneNumberUpdateError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
