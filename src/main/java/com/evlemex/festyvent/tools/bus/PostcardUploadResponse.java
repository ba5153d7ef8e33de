/*
 * Holds the upload's code in a public field, filled by direct assignment.
 */
package com.evlemex.festyvent.tools.bus;

public class PostcardUploadResponse {
    public String code;
}
