/*
 * An artist image: the role that Artist.getImage matches, and its URI.
 */
package com.evlemex.festyvent.model.event;

public class Images {
    private String role;
    private String uri;

    public String getRole() {
        return role;
    }

    public String getUri() {
        return uri;
    }
}
