/*
 * Plain holder for the eight views of one row of the events list, each stored through its own
 * setter. The setters keep whatever reference they get, null included, and a second call replaces
 * the first, so one holder can serve a row for as long as its views are reused.
 */
package com.welbefen.free.eventslist;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one events list row, kept in the row's tag.
 */
public class EventViewHolder {

    /**
     * Every field stays null until its setter runs; nothing here checks that all of them were set.
     */
    private TextView titleTextView;
    private ImageView alarmImageView;
    private TextView locationTextView;
    private TextView descriptionTextView;
    private View eventColorView;
    private LinearLayout layoutMarkDate;
    private TextView textMarkDate;
    private TextView dateTextView;

    public void setTitleTextView(TextView titleTextView) {
        this.titleTextView = titleTextView;
    }

    public void setAlarmImageView(ImageView alarmImageView) {
        this.alarmImageView = alarmImageView;
    }

    public void setLocationTextView(TextView locationTextView) {
        this.locationTextView = locationTextView;
    }

    public void setDescriptionTextView(TextView descriptionTextView) {
        this.descriptionTextView = descriptionTextView;
    }

    public void setEventColorView(View eventColorView) {
        this.eventColorView = eventColorView;
    }

    public void setLayoutMarkDate(LinearLayout layoutMarkDate) {
        this.layoutMarkDate = layoutMarkDate;
    }

    public void setTextMarkDate(TextView textMarkDate) {
        this.textMarkDate = textMarkDate;
    }

    public void setDateTextView(TextView dateTextView) {
        this.dateTextView = dateTextView;
    }
}
