/*
 * Pairs an event id with a visibility string that chooses who may find the user there; both are
 * returned unchanged.
 */
package com.evlemex.festyvent.tools.bus;

public class WhoCanFindMeChoice {
    private Long event_id;
    private String visibility;

    public WhoCanFindMeChoice(Long event_id, String visibility) {
        this.event_id = event_id;
        this.visibility = visibility;
    }

    public Long getEvent_id() {
        return event_id;
    }

    public String getVisibility() {
        return visibility;
    }
}
