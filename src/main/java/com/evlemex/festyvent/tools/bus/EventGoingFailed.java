/*
 * Reports a failed attendance for one event id, with a message; both strings are stored as given,
 * null included.
 */
package com.evlemex.festyvent.tools.bus;

public class EventGoingFailed {
    private String eventId;
    private String message;

    public EventGoingFailed(String eventId, String message) {
        this.eventId = eventId;
        this.message = message;
    }

    public String getEventId() {
        return eventId;
    }

    public String getMessage() {
        return message;
    }
}
