package com.evlemex.festyvent.tools.bus;

/**
 * Ids of the event, platinum and programme that a request belongs to.
 */
public class EventUid {
    public Long eventUid;
    public Long platinumUid;
    public Long programmeUid;
}
