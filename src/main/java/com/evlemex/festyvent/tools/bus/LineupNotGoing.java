/*
 * Pairs a lineup with the event it belongs to in public fields; both are stored as passed, null
 * included.
 */
package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.SingleEvent;

public class LineupNotGoing {
    public Lineup lineup;
    public SingleEvent event;

    public LineupNotGoing(Lineup lineup, SingleEvent event) {
        this.lineup = lineup;
        this.event = event;
    }
}
