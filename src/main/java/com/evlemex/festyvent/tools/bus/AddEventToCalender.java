package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.search.Events;

/**
 * The item is the event itself or one of its lineups.
 */
public class AddEventToCalender {
    private Object item;
    private Events event;

    public AddEventToCalender(Object item, Events event) {
        this.item = item;
        this.event = event;
    }

    public Object getItem() {
        return item;
    }

    public Events getEvent() {
        return event;
    }
}
