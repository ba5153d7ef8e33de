/*
 * Performance record that the area and day filters read through its start time; lineups are
 * matched by uid.
 */
package com.evlemex.festyvent.model.event;

import java.util.Date;

/**
 * One performance on an area's stage.
 */
public class Lineup {
    private Long uid;
    private String name;
    private Date officialStart;
    /**
     * In minutes.
     */
    private int length;

    public Long getUid() {
        return uid;
    }

    public String getUidString() {
        return String.valueOf(uid);
    }

    public String getName() {
        return name;
    }

    public Date getOfficialStart() {
        return officialStart;
    }

    public int getLength() {
        return length;
    }

    /**
     * Equality is by uid only. A lineup whose uid is null never equals anything, so
     * SingleEvent.getArea cannot find it.
     */
    public boolean isEqual(Lineup other) {
        return other != null && uid != null && uid.equals(other.uid);
    }
}
