/*
 * Holds the user's profile and attendance lists. The getters hand out the live lists, so a
 * caller's change edits this user directly. Attended events are matched by uid, and a flagged
 * lineup belongs to an event when that event's areas contain a lineup with the same uid.
 */
package com.evlemex.festyvent.model.user;

import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.search.Events;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The signed-in user as the API server knows it. Dirty marks name the events and lineups whose
 * attending change the server has not confirmed yet.
 */
public class ServerUser {
    private String uid;
    private String emailAddress;
    private String username;
    private String phoneNumber;
    private ArrayList<Events> attending = new ArrayList<>();
    private ArrayList<Lineup> flaggedAsAttending = new ArrayList<>();
    private ArrayList<String> blockedGetSocialUsers = new ArrayList<>();
    private HashSet<Long> dirtyEvents = new HashSet<>();
    private HashSet<Long> dirtyLineups = new HashSet<>();

    public String getUid() {
        return uid;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public ArrayList<String> getBlockedGetSocialUsers() {
        return blockedGetSocialUsers;
    }

    public List<Events> getAttending() {
        return attending;
    }

    public ArrayList<Lineup> getFlaggedAsAttending() {
        return flaggedAsAttending;
    }

    public void setFlaggedAsAttending(ArrayList<Lineup> flaggedAsAttending) {
        this.flaggedAsAttending = flaggedAsAttending;
    }

    /**
     * Listed events without a uid never match. If the given event's uid is null, no entry matches,
     * because equals(null) is false.
     */
    public boolean isAttending(Events event) {
        for (Events own : attending) {
            if (own.getUid() != null && own.getUid().equals(event.getUid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the event only when no listed event shares its uid, so each non-null uid appears once.
     * An event with a null uid never matches, so each call adds it again.
     */
    public void attending(Events event) {
        if (!isAttending(event)) {
            attending.add(event);
        }
    }

    /**
     * The flagged lineups that belong to the event; all flagged lineups when onlyThisEvent is false.
     */
    public List<Lineup> getAttendingLineups(SingleEvent event, boolean onlyThisEvent) {
        List<Lineup> lineups = new ArrayList<>();
        for (Lineup flagged : flaggedAsAttending) {
            // With onlyThisEvent, a lineup counts when event.getArea finds it by uid. A null event
            // then yields an empty list; without the flag the event is not read at all.
            if (!onlyThisEvent || (event != null && event.getArea(flagged) != null)) {
                lineups.add(flagged);
            }
        }
        return lineups;
    }

    /**
     * The HashSet holds each uid once, so marking the same event twice has no further effect. A
     * null uid is stored as a single null entry.
     */
    public void setDirty(Events event) {
        dirtyEvents.add(event.getUid());
    }

    public void removeDirty(Events event) {
        dirtyEvents.remove(event.getUid());
    }

    /**
     * Removing a uid that is not marked does nothing.
     */
    public void removeDirty(Lineup lineup) {
        dirtyLineups.remove(lineup.getUid());
    }

    public boolean isDirty(Events event) {
        return dirtyEvents.contains(event.getUid());
    }
}
