/*
 * Wraps a latitude and longitude pair, built from the two doubles given, in a public location
 * field.
 */
package com.evlemex.festyvent.model.location;

import com.evlemex.festyvent.model.event.LocationLatLon;

public class LocationInnerWrapper {

    public LocationLatLon location;

    public LocationInnerWrapper(double latitude, double longitude) {
        location = new LocationLatLon(latitude, longitude);
    }
}
