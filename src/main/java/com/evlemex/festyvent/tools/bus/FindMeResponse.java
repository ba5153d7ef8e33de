/*
 * Holds the result of a locate request: a location, a name and a success flag. The location has no
 * setter, so only code that sets fields directly can fill it.
 */
package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.event.LocationLatLon;

/**
 * Where the located contact said hi last.
 */
public class FindMeResponse {
    private LocationLatLon location;
    private String name;
    /**
     * Stays false until setSuccess is called.
     */
    private boolean success;

    public LocationLatLon getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
