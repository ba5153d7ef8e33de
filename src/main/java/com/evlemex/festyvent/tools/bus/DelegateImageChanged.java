/*
 * Carries one message string, set at construction and read back unchanged.
 */
package com.evlemex.festyvent.tools.bus;

public class DelegateImageChanged {
    private String message;

    public DelegateImageChanged(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
