/*
 * Says hi at an event: the event uid is required, the location is a public field, and the
 * programme and platinum uids are set afterwards.
 */
package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.event.LocationLatLon;

public class FindmeSayHi {
    public Long eventUid;
    public LocationLatLon myLocation;
    /**
     * These two have no getters, so nothing here reads them back.
     */
    private Long programmeUid;
    private Long platinumUid;

    public FindmeSayHi(Long eventUid) {
        this.eventUid = eventUid;
    }

    public void setProgrammeUid(Long programmeUid) {
        this.programmeUid = programmeUid;
    }

    public void setPlatinumUid(Long platinumUid) {
        this.platinumUid = platinumUid;
    }
}
