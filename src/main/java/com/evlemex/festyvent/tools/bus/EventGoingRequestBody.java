/*
 * Holds official start and end strings in private fields with no getters, so nothing in this class
 * reads them back.
 */
package com.evlemex.festyvent.tools.bus;

public class EventGoingRequestBody {
    private String officialStart;
    private String officialEnd;

    public EventGoingRequestBody(String officialStart, String officialEnd) {
        this.officialStart = officialStart;
        this.officialEnd = officialEnd;
    }
}
