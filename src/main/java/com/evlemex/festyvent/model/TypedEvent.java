package com.evlemex.festyvent.model;

import com.evlemex.festyvent.model.event.Artist;
import com.evlemex.festyvent.model.search.Events;

import java.util.ArrayList;

/**
 * An event with its performers.
 */
public class TypedEvent extends Events {
    private ArrayList<Artist> artists = new ArrayList<>();

    /**
     * A null tag gives every artist.
     */
    public ArrayList<Artist> getAllArtistsByTag(String tag) {
        return tag == null ? new ArrayList<>(artists) : getAllArtistsByTagV2(tag);
    }

    /**
     * The artists carrying the tag, in any case; an empty tag gives every artist.
     */
    public ArrayList<Artist> getAllArtistsByTagV2(String tag) {
        ArrayList<Artist> tagged = new ArrayList<>();
        for (Artist artist : artists) {
            if (tag.isEmpty() || artist.hasTag(tag)) {
                tagged.add(artist);
            }
        }
        return tagged;
    }

    /**
     * The artists of the tag whose name contains the text, in any case.
     */
    public ArrayList<Artist> searchArtistsByName(String name, String tag) {
        ArrayList<Artist> found = new ArrayList<>();
        for (Artist artist : getAllArtistsByTag(tag)) {
            if (artist.getName() != null && artist.getName().toLowerCase().contains(name.toLowerCase())) {
                found.add(artist);
            }
        }
        return found;
    }
}
