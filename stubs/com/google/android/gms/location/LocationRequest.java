// Stand-in for Google Play services' LocationRequest: Play services is a program on the device and can't be had
// here. Holds the update interval LocationServices asks LocationManager for; the priority is accepted but every
// GPS and network provider is used whatever it is.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3_600_000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
