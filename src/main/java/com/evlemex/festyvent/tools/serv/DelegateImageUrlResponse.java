package com.evlemex.festyvent.tools.serv;

/**
 * Where the delegate's grid image is to be uploaded; sent back once the upload is done.
 */
public class DelegateImageUrlResponse {
    private String uploadImageUrl;

    public String getUploadImageUrl() {
        return uploadImageUrl;
    }
}
