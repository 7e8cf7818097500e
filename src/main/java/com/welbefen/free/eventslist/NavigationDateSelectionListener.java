/*
 * Receives a picked date whose month is one-based, with 1 for January.
 */
package com.welbefen.free.eventslist;

public interface NavigationDateSelectionListener {
    void onDateSelected(int year, int month1, int day);
}
