/*
 * Pairs an image Uri with an event id and hands the id back as text.
 */
package com.evlemex.festyvent.tools.bus;

import android.net.Uri;

public class DelegateChangeImageRequest {
    private Uri uri;
    private Long eventId;

    public DelegateChangeImageRequest(Uri uri, Long eventId) {
        this.uri = uri;
        this.eventId = eventId;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * String.valueOf turns a null id into the text "null", not a null reference.
     */
    public String getEventId() {
        return String.valueOf(eventId);
    }
}
