/*
 * Carries the event list chosen for display, an int count of unfiltered events, and the index of
 * the first event for today. firstTodayEventPosition starts at NOT_EVENT_POSITION_FOR_TODAY (-1)
 * and stays there until a caller sets an index, so readers should test for -1 before indexing.
 */
package com.welbefen.free.model;

import java.util.List;

public class EventsToDisplayDto {
    public static final int NOT_EVENT_POSITION_FOR_TODAY = -1;

    private List<TalkingCalendarEventDto> events;
    private int unfilteredEvents;
    //Position in list "events" of the first event for today
    private int firstTodayEventPosition = NOT_EVENT_POSITION_FOR_TODAY;

    public List<TalkingCalendarEventDto> getEvents() {
        return events;
    }

    public void setEvents(List<TalkingCalendarEventDto> events) {
        this.events = events;
    }

    public int getUnfilteredEvents() {
        return unfilteredEvents;
    }

    public void setUnfilteredEvents(int unfilteredEvents) {
        this.unfilteredEvents = unfilteredEvents;
    }

    public int getFirstTodayEventPosition() {
        return firstTodayEventPosition;
    }

    public void setFirstTodayEventPosition(int firstTodayEventPosition) {
        this.firstTodayEventPosition = firstTodayEventPosition;
    }
}
