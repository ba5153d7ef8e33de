package com.evlemex.festyvent.model.event;

/**
 * A named link, such as a sponsor's website.
 */
public class URL {
    private String name;
    private String link;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
