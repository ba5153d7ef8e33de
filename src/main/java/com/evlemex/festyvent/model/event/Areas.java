package com.evlemex.festyvent.model.event;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

/**
 * A stage or area of the event with its lineups.
 */
public class Areas {
    private String name;
    private boolean hideTimesForPerformances;
    private AreaDescription areaDescription;
    private ArrayList<Lineup> lineups = new ArrayList<>();

    public String getName() {
        return name;
    }

    public boolean getHideTimesForPerformances() {
        return hideTimesForPerformances;
    }

    public AreaDescription getAreaDescription() {
        return areaDescription;
    }

    public ArrayList<Lineup> getLineups() {
        return lineups;
    }

    /**
     * The lineups of the given festival day in the given zone, by the theme of the event on the bus.
     */
    public List<Lineup> getLineupsPerDay(Date day, TimeZone tz, Context context) {
        SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
        Theme theme = event != null ? event.getTheme() : null;
        List<Lineup> ofDay = new ArrayList<>();
        for (Lineup lineup : lineups) {
            if (lineup.getOfficialStart() != null && SingleEvent.festivalDay(lineup.getOfficialStart(), tz, theme).equals(SingleEvent.startOfDay(day, tz))) {
                ofDay.add(lineup);
            }
        }
        return ofDay;
    }
}
