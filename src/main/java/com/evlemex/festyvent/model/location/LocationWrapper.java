/*
 * Pairs a latitude and longitude, stored in a LocationInnerWrapper, with the time given at
 * construction. It also carries a requested flag that starts false until setRequested changes it.
 */
package com.evlemex.festyvent.model.location;

import java.util.Date;

public class LocationWrapper {

    public Date timestamp;
    public LocationInnerWrapper location;
    public boolean requested = false;

    public LocationWrapper(double latitude, double longitude, Date date) {
        timestamp = date;
        this.location = new LocationInnerWrapper(latitude, longitude);
    }

    public void setRequested(boolean requested) {
        this.requested = requested;
    }
}
