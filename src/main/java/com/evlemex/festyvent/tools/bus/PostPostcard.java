/*
 * Holds a postcard's image bytes, event uid and audio URL; the subclasses only mark the kind of
 * post.
 */
package com.evlemex.festyvent.tools.bus;

public class PostPostcard {
    private byte[] imageFile;
    private String eventUid;
    private String audioURL;

    public PostPostcard(byte[] imageFile, String eventUid, String audioURL) {
        this.imageFile = imageFile;
        this.eventUid = eventUid;
        this.audioURL = audioURL;
    }

    /**
     * Returns the same array rather than a copy, so a change made through it reaches every holder.
     */
    public byte[] getImageFile() {
        return imageFile;
    }

    public String getEventUid() {
        return eventUid;
    }

    public String getAudioURL() {
        return audioURL;
    }
}
