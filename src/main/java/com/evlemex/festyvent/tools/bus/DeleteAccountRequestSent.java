package com.evlemex.festyvent.tools.bus;

/**
 * Without an error message the request was accepted.
 */
public class DeleteAccountRequestSent {
    private String errorMessage;

    public DeleteAccountRequestSent() {
    }

    public DeleteAccountRequestSent(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
