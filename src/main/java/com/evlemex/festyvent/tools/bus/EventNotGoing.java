/*
 * Holds the event being left in a public field, unchanged.
 */
package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.search.Events;

public class EventNotGoing {
    public Events event;

    public EventNotGoing(Events event) {
        this.event = event;
    }
}
