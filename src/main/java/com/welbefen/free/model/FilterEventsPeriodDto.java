/*
 * Pairs a calendar filter with a text describing its period. Both fields are plain holders with no
 * validation or defaults.
 */
package com.welbefen.free.model;

public class FilterEventsPeriodDto {
    private FilterCalendarDto filter;
    private String periodInText;

    public FilterCalendarDto getFilter() {
        return filter;
    }

    public void setFilter(FilterCalendarDto filter) {
        this.filter = filter;
    }

    public String getPeriodInText() {
        return periodInText;
    }

    public void setPeriodInText(String periodInText) {
        this.periodInText = periodInText;
    }
}
