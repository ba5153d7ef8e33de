/*
 * Summary event record identified by a Long uid, which ServerUser compares to track attendance and
 * dirty marks. getUidString turns a null uid into the text "null". Apart from the programmes list,
 * which only has a setter, every field is read-only here.
 */
package com.evlemex.festyvent.model.search;

import java.util.ArrayList;
import java.util.Date;

/**
 * An event as listed and attended, before its full details are loaded.
 */
public class Events {
    private Long uid;
    private String name;
    private Date officialStart;
    private Date officialEnd;
    private ArrayList<Long> programmes;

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

    public Date getOfficialEnd() {
        return officialEnd;
    }

    public void setProgrammes(ArrayList<Long> programmes) {
        this.programmes = programmes;
    }
}
