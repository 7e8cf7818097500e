/*
 * Mutable holder with no logic that carries display values for a date range. It holds two flags:
 * whether the range is a single day and whether it stays within one year. It also holds start and
 * end dates already formatted as text and a short indicator string. The flags start false and the
 * strings start null until they are set.
 */
package com.welbefen.free.model;

public class NavigateCalendarDto {

    private boolean isOneDay;
    private boolean isSameYear;
    private String startDateInText;
    private String endDateInText;
    private String shortTextIndicator;

    public boolean isOneDay() {
        return isOneDay;
    }

    /**
     * The setter is named setIsOneDay while the getter is isOneDay, so callers and any
     * reflection-based mapping must use these exact names.
     */
    public void setIsOneDay(boolean isOneDay) {
        this.isOneDay = isOneDay;
    }

    public boolean isSameYear() {
        return isSameYear;
    }

    public void setIsSameYear(boolean isSameYear) {
        this.isSameYear = isSameYear;
    }

    public String getStartDateInText() {
        return startDateInText;
    }

    public void setStartDateInText(String startDateInText) {
        this.startDateInText = startDateInText;
    }

    public String getEndDateInText() {
        return endDateInText;
    }

    public void setEndDateInText(String endDateInText) {
        this.endDateInText = endDateInText;
    }

    public String getShortTextIndicator() {
        return shortTextIndicator;
    }

    public void setShortTextIndicator(String shortTextIndicator) {
        this.shortTextIndicator = shortTextIndicator;
    }
}
