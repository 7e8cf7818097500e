/*
 * One event as a mutable bean: the provider's columns plus display marks that callers compute and
 * set one by one. Every field is a primitive or a String, so default Java serialization writes the
 * whole object with no custom code.
 */
package com.welbefen.free.model;

import java.io.Serializable;

/**
 * One event instance read from the calendar provider, with the time marks the events list shows.
 */
public class TalkingCalendarEventDto implements Serializable {

    /**
     * Fixed so the serialized form keeps one identity; a stream whose UID differs from the class's
     * is rejected when read back, so changing this value breaks reading data written before.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    private String location;
    private String description;
    /**
     * begin and end are kept as given; nothing here orders them or ties them to allDay, so an
     * event whose end is before its begin is stored unchanged.
     */
    private long begin;
    private long end;
    private boolean hasAlarm;
    private boolean allDay;
    private int displayColor;
    /**
     * Preformatted text for the row; it is not recomputed from begin, so it must be set again
     * whenever begin changes.
     */
    private String dateInText;
    /**
     * The relative-date flags are independent booleans, all false by default; nothing here makes
     * them exclusive or derives them from begin, so whoever fills the bean must keep them
     * consistent, for example today and yesterday never both true.
     */
    private boolean today;
    private boolean tomorrow;
    private boolean thisWeek;
    private boolean nextWeek;
    private boolean yesterday;
    private boolean moreThamTwoWeeksAhead;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public boolean isHasAlarm() {
        return hasAlarm;
    }

    public void setHasAlarm(boolean hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public int getDisplayColor() {
        return displayColor;
    }

    public void setDisplayColor(int displayColor) {
        this.displayColor = displayColor;
    }

    public String getDateInText() {
        return dateInText;
    }

    public void setDateInText(String dateInText) {
        this.dateInText = dateInText;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public boolean isTomorrow() {
        return tomorrow;
    }

    public void setTomorrow(boolean tomorrow) {
        this.tomorrow = tomorrow;
    }

    public boolean isThisWeek() {
        return thisWeek;
    }

    public void setThisWeek(boolean thisWeek) {
        this.thisWeek = thisWeek;
    }

    public boolean isNextWeek() {
        return nextWeek;
    }

    public void setNextWeek(boolean nextWeek) {
        this.nextWeek = nextWeek;
    }

    public boolean isYesterday() {
        return yesterday;
    }

    public void setYesterday(boolean yesterday) {
        this.yesterday = yesterday;
    }

    public boolean isMoreThamTwoWeeksAhead() {
        return moreThamTwoWeeksAhead;
    }

    public void setMoreThamTwoWeeksAhead(boolean moreThamTwoWeeksAhead) {
        this.moreThamTwoWeeksAhead = moreThamTwoWeeksAhead;
    }
}
