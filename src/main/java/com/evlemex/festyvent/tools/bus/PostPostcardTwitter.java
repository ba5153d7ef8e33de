/*
 * Adds nothing to PostPostcard; its class alone tells this postcard post apart from the others.
 */
package com.evlemex.festyvent.tools.bus;

public class PostPostcardTwitter extends PostPostcard {
    public PostPostcardTwitter(byte[] imageFile, String eventUid, String audioURL) {
        super(imageFile, eventUid, audioURL);
    }
}
