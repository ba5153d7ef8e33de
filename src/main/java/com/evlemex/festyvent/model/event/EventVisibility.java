/*
 * Pairs an event id, fixed at construction, with a visibility string that is set afterwards and
 * stays null until then.
 */
package com.evlemex.festyvent.model.event;

/**
 * Who can find the user at an event.
 */
public class EventVisibility {
    private Long eventId;
    private String visibility;

    public EventVisibility(Long eventId) {
        this.eventId = eventId;
    }

    public Long getEventId() {
        return eventId;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }
}
