// Stand-in for Google Play services' fused location API: Play services is a program on the device and can't be had
// here. Backed by Android's own LocationManager: the last location is the newest last known location over its
// providers, and updates come from its GPS and network providers on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {
        private FusedLocationProviderApi() {
        }

        /** The newest last known location over LocationManager's providers, or null when there is none. */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager lm = manager(client);
            Location newest = null;
            for (String provider : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                    newest = l;
                }
            }
            return newest;
        }

        /** Updates stop when the client disconnects. */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                LocationListener listener) {
            LocationManager lm = manager(client);
            android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (client.isConnected()) {
                        listener.onLocationChanged(location);
                    } else {
                        lm.removeUpdates(this);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            List<String> providers = lm.getAllProviders();
            for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (providers.contains(p)) {
                    lm.requestLocationUpdates(p, request.getInterval(), 0f, forward, Looper.getMainLooper());
                }
            }
        }

        private static LocationManager manager(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }
}
