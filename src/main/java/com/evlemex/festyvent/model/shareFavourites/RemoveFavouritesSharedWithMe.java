/*
 * Empty class; its type alone is the message, with no data.
 */
package com.evlemex.festyvent.model.shareFavourites;

public class RemoveFavouritesSharedWithMe {
}
