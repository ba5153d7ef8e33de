package com.evlemex.festyvent.tools.bus;

/**
 * A lineup or an event (Lineup or Events) being attended or no longer attended. For a lineup the
 * event it belongs to comes along.
 */
public class AttendableEvent {
    private Object attendableObject;
    private Object attendableEvent;
    private boolean attending;

    public AttendableEvent(Object attendableObject, Object attendableEvent, boolean attending) {
        this.attendableObject = attendableObject;
        this.attendableEvent = attendableEvent;
        this.attending = attending;
    }

    @SuppressWarnings("unchecked")
    public <T> T getAttendableObject() {
        return (T) attendableObject;
    }

    @SuppressWarnings("unchecked")
    public <T> T getAttendableEventIfExists() {
        return (T) attendableEvent;
    }

    public boolean isAttending() {
        return attending;
    }
}
