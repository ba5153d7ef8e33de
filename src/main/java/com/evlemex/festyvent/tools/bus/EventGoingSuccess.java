/*
 * Reports a successful attendance by the id of the event concerned.
 */
package com.evlemex.festyvent.tools.bus;

public class EventGoingSuccess {
    private String eventId;

    public EventGoingSuccess(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }
}
