/*
 * Holds one location-permission configuration string, like those on events and programmes.
 */
package com.evlemex.festyvent.model.platinum;

public class Platinum {
    private String locationPermissionConfig;

    public String getLocationPermissionConfig() {
        return locationPermissionConfig;
    }
}
