package com.evlemex.festyvent.model.event;

import android.content.Context;

import com.evlemex.festyvent.model.TypedEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

/**
 * The event the app is about, with its tabs, areas, theme and configuration. It travels sticky on
 * the bus once loaded.
 */
public class SingleEvent extends TypedEvent {
    private String tz;
    private Theme theme;
    private AppConfigurations configurations;
    private String locationPermissionConfig;
    private ArrayList<Areas> areas = new ArrayList<>();
    private ArrayList<TabOverride> tabs = new ArrayList<>();

    public String getTz() {
        return tz;
    }

    public Theme getTheme() {
        return theme;
    }

    public AppConfigurations getConfigurations() {
        return configurations;
    }

    public String getLocationPermissionConfig() {
        return locationPermissionConfig;
    }

    public ArrayList<Areas> getAreas() {
        return areas;
    }

    /**
     * The tabs by ascending position.
     */
    public ArrayList<TabOverride> getTabs() {
        ArrayList<TabOverride> sorted = new ArrayList<>(tabs);
        Collections.sort(sorted, Comparator.comparingInt(TabOverride::getPosition));
        return sorted;
    }

    /**
     * The festival days, at midnight in the event's zone, on which lineups start, in order; without
     * includeHidden, those of areas that hide their times are left out. An event without such
     * lineups has the day it starts.
     */
    public ArrayList<Date> getUniqueLineupDays(Context context, boolean includeHidden, String tabLabel) {
        TimeZone zone = TimeZone.getTimeZone(tz);
        ArrayList<Date> days = new ArrayList<>();
        for (Areas area : areas) {
            if (!includeHidden && listingAttributes(area).hideTimes()) {
                continue;
            }
            for (Lineup lineup : area.getLineups()) {
                if (lineup.getOfficialStart() != null) {
                    Date day = festivalDay(lineup.getOfficialStart(), zone, theme);
                    if (!days.contains(day)) {
                        days.add(day);
                    }
                }
            }
        }
        if (days.isEmpty()) {
            days.add(startOfDay(getOfficialStart(), zone));
        }
        Collections.sort(days);
        return days;
    }

    public ListingAttributes getAttendableListingAttributes(Lineup lineup) {
        Areas area = getArea(lineup);
        if (area == null) {
            return new ListingAttributes(false, false);
        }
        return listingAttributes(area);
    }

    private static ListingAttributes listingAttributes(Areas area) {
        boolean payments = area.getAreaDescription() != null && "payments".equals(area.getAreaDescription().getHideTimesForPerformances());
        return new ListingAttributes(area.getHideTimesForPerformances() || payments, payments);
    }

    /**
     * The area the lineup plays in, or null when it is not one of this event's.
     */
    public Areas getArea(Lineup lineup) {
        for (Areas area : areas) {
            for (Lineup own : area.getLineups()) {
                if (own.isEqual(lineup)) {
                    return area;
                }
            }
        }
        return null;
    }

    /**
     * The festival day that a lineup starting then belongs to: until the theme's hours past
     * midnight, the night still counts as the day before.
     */
    static Date festivalDay(Date start, TimeZone zone, Theme theme) {
        int hours = theme != null ? theme.getHoursPastMidnight() : 0;
        return startOfDay(new Date(start.getTime() - hours * 3600000L), zone);
    }

    static Date startOfDay(Date date, TimeZone zone) {
        Calendar calendar = Calendar.getInstance(zone);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
