package com.evlemex.festyvent.model.programme;

import com.evlemex.festyvent.model.event.Theme;

/**
 * A programme of several events, for gold apps.
 */
public class Programme {
    private Theme theme;
    private String locationPermissionConfig;

    public Theme getTheme() {
        return theme;
    }

    public String getLocationPermissionConfig() {
        return locationPermissionConfig;
    }
}
