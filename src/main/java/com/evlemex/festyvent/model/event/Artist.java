/*
 * Performer record that is also its own cell in the performers grid, returning itself with the
 * ARTIST view type. Its tag and image-role lookups compare without regard to case and stop at the
 * first match.
 */
package com.evlemex.festyvent.model.event;

import com.evlemex.festyvent.view.custom_adapters.PerformersGridCell;

import java.util.ArrayList;

public class Artist implements PerformersGridCell {
    private long id;
    private String name;
    private ArrayList<String> tags = new ArrayList<>();
    private ArrayList<Images> images = new ArrayList<>();

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * A linear scan. A null tag gives false, since equalsIgnoreCase(null) is false. TypedEvent
     * filters artists through this.
     */
    public boolean hasTag(String tag) {
        for (String own : tags) {
            if (own.equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first image with the role, in any case, or null.
     */
    public Images getImage(String role) {
        for (Images image : images) {
            if (image.getRole() != null && image.getRole().equalsIgnoreCase(role)) {
                return image;
            }
        }
        return null;
    }

    @Override
    public Artist getArtist() {
        return this;
    }

    @Override
    public ViewTypes getType() {
        return ViewTypes.ARTIST;
    }
}
