/*
 * Describes attending an event. The uid comes from the event when there is one, and otherwise from
 * the stored id. The official start and end are returned as UTC ISO-8601 text, or null when there
 * is no event or no date.
 */
package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.search.Events;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Attends an event. Without the event object only its id is known, and only the id is sent.
 */
public class EventGoing {
    public Events event;
    public String event_id;

    public EventGoing(Events event) {
        this.event = event;
        // Capturing the id here lets getUid still answer if event is later set to null.
        this.event_id = event != null ? event.getUidString() : null;
    }

    public String getUid() {
        return event != null ? event.getUidString() : event_id;
    }

    public String getOfficialStartString() {
        return event != null ? format(event.getOfficialStart()) : null;
    }

    public String getOfficialEndString() {
        return event != null ? format(event.getOfficialEnd()) : null;
    }

    private static String format(Date date) {
        if (date == null) {
            return null;
        }
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
        // literal Z is only right because the next line fixes the zone to UTC.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return iso.format(date);
    }
}
