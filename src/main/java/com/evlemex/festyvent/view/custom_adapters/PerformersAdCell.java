/*
 * An ad cell of the performers grid: it has no artist and reports the AD view type, so the grid
 * gives it both columns.
 */
package com.evlemex.festyvent.view.custom_adapters;

import com.evlemex.festyvent.model.event.Artist;

public class PerformersAdCell implements PerformersGridCell {

    @Override
    public Artist getArtist() {
        return null;
    }

    @Override
    public ViewTypes getType() {
        return ViewTypes.AD;
    }
}
