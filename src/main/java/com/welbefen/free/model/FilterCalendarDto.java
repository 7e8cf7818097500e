package com.welbefen.free.model;

/**
 * A range of time to read events in, start and end in milliseconds.
 */
public class FilterCalendarDto {

    /**
     * Nothing here keeps start at or before end. Both are 0 until set.
     */
    private long startTime;
    private long endTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
