// Stand-in for Google Play services' location listener: Play services is a program on the device and can't be had
// here. LocationServices forwards LocationManager's updates to it.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
