/*
 * Latitude and longitude as doubles, set by the constructor and read only through the getters.
 */
package com.evlemex.festyvent.model.event;

public class LocationLatLon {
    private double lat;
    private double lon;

    public LocationLatLon(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
