/*
 * Asks to locate a contact at an event by name and phone number; the programme and platinum uids
 * are set afterwards through setters.
 */
package com.evlemex.festyvent.tools.bus;

public class UserContactLocate {
    private Long eventId;
    private String name;
    private String phoneNumber;
    /**
     * These two have only setters, so nothing in this class reads them back.
     */
    private Long programmeUid;
    private Long platinumUid;

    public UserContactLocate(Long eventId, String name, String phoneNumber) {
        this.eventId = eventId;
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public Long getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setProgrammeUid(Long programmeUid) {
        this.programmeUid = programmeUid;
    }

    public void setPlatinumUid(Long platinumUid) {
        this.platinumUid = platinumUid;
    }
}
