/*
 * Lists the period choices used to filter calendar events.
 */
package com.welbefen.free.model;

public enum FilterCalendarEvents {
    RestOfToday,
    RestOfThisWeek,
    NextNDays,
    RestOfThisMonth,
    PeriodOfTime,
    Today,
    ThisWeek,
    ThisMonth,
    NextNDaysFromToday
}
