/*
 * Carries the code returned after a Twitter postcard upload, unchanged.
 */
package com.evlemex.festyvent.tools.bus;

public class PostcardTwitterUploadSuccess {
    private String code;

    public PostcardTwitterUploadSuccess(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
