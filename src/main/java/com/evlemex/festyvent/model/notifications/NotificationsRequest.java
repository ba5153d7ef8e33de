/*
 * Request for one event's notifications, naming the event by a Long id that may be null.
 */
package com.evlemex.festyvent.model.notifications;

public class NotificationsRequest {
    private Long eventId;

    public NotificationsRequest(Long eventId) {
        this.eventId = eventId;
    }

    public Long getEventId() {
        return eventId;
    }
}
