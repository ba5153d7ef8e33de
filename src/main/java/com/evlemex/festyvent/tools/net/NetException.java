package com.evlemex.festyvent.tools.net;

/**
 * A server call that failed: resultCode is the HTTP status, or 0 when no answer came.
 */
public class NetException extends Exception {
    public int resultCode;

    public NetException(String message, int resultCode) {
        super(message);
        this.resultCode = resultCode;
    }
}
