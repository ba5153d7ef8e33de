/*
 * Holds an EventGoing in a public field and passes it on unchanged.
 */
package com.evlemex.festyvent.tools.bus;

public class DelayedEventGoing {
    public EventGoing eventGoing;

    public DelayedEventGoing(EventGoing eventGoing) {
        this.eventGoing = eventGoing;
    }
}
