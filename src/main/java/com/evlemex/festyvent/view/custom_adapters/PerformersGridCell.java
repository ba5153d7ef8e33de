package com.evlemex.festyvent.view.custom_adapters;

import com.evlemex.festyvent.model.event.Artist;

/**
 * A cell of the performers grid: an ad or an artist.
 */
public interface PerformersGridCell {

    /**
     * The values are the grid's view types: AD is 0 and ARTIST is 1.
     */
    enum ViewTypes {
        AD(0),
        ARTIST(1);

        private final int value;

        ViewTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    Artist getArtist();
    ViewTypes getType();
}
