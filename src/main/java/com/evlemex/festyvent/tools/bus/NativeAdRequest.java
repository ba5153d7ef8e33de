/*
 * Holds the advert URL to load and returns it exactly as given.
 */
package com.evlemex.festyvent.tools.bus;

public class NativeAdRequest {
    private String advertUrl;

    public NativeAdRequest(String advertUrl) {
        this.advertUrl = advertUrl;
    }

    public String getAdvertUrl() {
        return advertUrl;
    }
}
