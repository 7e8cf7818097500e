/*
 * Shows a date dialog for jumping to a date and reports the chosen day to a listener. build stores
 * the activity, filter and listener, converts the date4j current date to the picker's zero-based
 * month, limits the picker to the filter's start and end times and shows the dialog. The dialog
 * then calls onDateSet on this object, which converts the month back to one-based before calling
 * the listener.
 */
package com.welbefen.free.eventslist;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.welbefen.free.model.FilterCalendarDto;
import com.welbefen.free.ui.NavigationDatePickerDialog;

import hirondelle.date4j.DateTime;

public class NavigationDatePicker implements DatePickerDialog.OnDateSetListener {

    private NavigationDateSelectionListener dateSelectedListener;
    private NavigationDatePickerDialog dialog;
    private Activity activity;
    private FilterCalendarDto filter;

    public NavigationDatePicker() {
    }

    public void build(Activity activity, FilterCalendarDto filter, DateTime currentDate, NavigationDateSelectionListener dateSelectedListener) {
        this.activity = activity;
        this.filter = filter;
        this.dateSelectedListener = dateSelectedListener;

        int year = currentDate.getYear();
        // date4j months run 1 to 12 while the picker uses 0 to 11, so March (3) becomes 2.
        int month = currentDate.getMonth() - 1;
        int day = currentDate.getDay();

        dialog = new NavigationDatePickerDialog(this.activity, this, year, month, day);
        dialog.getDatePicker().setMinDate(this.filter.getStartTime());
        dialog.getDatePicker().setMaxDate(this.filter.getEndTime());
        dialog.show();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month0, int day) {
        if (dateSelectedListener != null) {
            if (datePicker != null) {
                // Clearing focus lets a value still being typed into the picker be committed, so
                // the values read back from the picker below replace the callback arguments.
                datePicker.clearFocus();
            }

            year = datePicker.getYear();
            month0 = datePicker.getMonth();
            day = datePicker.getDayOfMonth();

            // Adding one restores the one-based month the listener expects, so picker month 11 is
            // passed as December, 12.
            dateSelectedListener.onDateSelected(year, month0 + 1, day);
        }
    }
}
