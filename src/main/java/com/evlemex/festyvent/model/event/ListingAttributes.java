package com.evlemex.festyvent.model.event;

/**
 * How a lineup may be listed: whether its times are hidden, and whether they are hidden until the
 * user pays.
 */
public class ListingAttributes {
    private boolean hideTimes;
    private boolean payments;

    public ListingAttributes(boolean hideTimes, boolean payments) {
        this.hideTimes = hideTimes;
        this.payments = payments;
    }

    public boolean hideTimes() {
        return hideTimes;
    }

    public boolean isPayments() {
        return payments;
    }
}
