// Stand-in for Google Play services' Api token: Play services is a program on the device and can't be had here.
// Names an API a GoogleApiClient is built with; it carries nothing else.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
