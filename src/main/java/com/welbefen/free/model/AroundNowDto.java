/*
 * Plain holder pairing one calendar event with a long alarm time; it does no checks, so the event
 * may stay null and the time zero until set.
 */
package com.welbefen.free.model;

/**
 * Holds an event together with its alarm time.
 */
public class AroundNowDto {
    private TalkingCalendarEventDto event;
    private long alarmTime;

    public TalkingCalendarEventDto getEvent() {
        return event;
    }

    public void setEvent(TalkingCalendarEventDto event) {
        this.event = event;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }
}
