/*
 * Carries the code returned after an email postcard upload, unchanged.
 */
package com.evlemex.festyvent.tools.bus;

public class PostcardEmailUploadSuccess {
    private String code;

    public PostcardEmailUploadSuccess(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
