/*
 * Fills in the date-range header above the events list for the current filter, and styles it to
 * match the chosen event row template. The date utility computes the period into a fresh
 * navigation DTO. A one-day period hides the header, while any longer one gets template colours,
 * text sizes and the start and end dates. Only the two dark templates swap to a dark background
 * with light text and a white today icon, and only the three large-text templates switch to the
 * larger dimensions. Any exception is caught and dropped, leaving the header as it was.
 */
package com.welbefen.free.eventslist;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.free.R;
import com.welbefen.free.model.EventDateUtils;
import com.welbefen.free.model.FilterCalendarDto;
import com.welbefen.free.model.NavigateCalendarDto;

public class EventsPeriodHeaderHelper {


    public void configureViewForHeader(View rootView, EventDateUtils dateUtils, FilterCalendarDto filter, String eventRowTemplate, Context context){
        try {

            LinearLayout headerLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutHeader);

            TextView dateFrom = (TextView) rootView.findViewById(R.id.textCurrentFilterFromDate);
            TextView dateTo = (TextView) rootView.findViewById(R.id.textCurrentFilterToDate);

            Button goToDateButton = (Button) rootView.findViewById(R.id.goToDateButton);
            ImageButton goToTodayImageButton = (ImageButton) rootView.findViewById(R.id.goToTodayImageButton);
            View separatorView = rootView.findViewById(R.id.separatorView);

            NavigateCalendarDto navigateDto = new NavigateCalendarDto();

            // This call fills in the DTO. Its one-day flag and date texts are read below, so it
            // must run before both.
            dateUtils.calculateShowEventsInPeriodText(filter, navigateDto);

            if (navigateDto.isOneDay()){
                headerLayout.setVisibility(View.GONE);
            } else {

                headerLayout.setVisibility(View.VISIBLE);

                // These are the light defaults: light background, black text, dark blue separator
                // and black today icon. The dark-template check below overrides all four together.
                int headerBackgroundColor =  context.getResources().getColor(R.color.Background_Light);
                int headerForegroundColor =  context.getResources().getColor(R.color.Foreground_Black);
                int headerBackgroundSeparatorColor=  context.getResources().getColor(R.color.Dark_Blue);
                int todayIconResourceId = R.drawable.ic_today_black_36dp;

                if ("event-row-template-dark-classic".equals(eventRowTemplate) || "event-row-template-dark-classic-large-text".equals(eventRowTemplate)) {
                    headerBackgroundColor =  context.getResources().getColor(R.color.Foreground_Black);
                    headerForegroundColor =  context.getResources().getColor(R.color.Background_Light);
                    headerBackgroundSeparatorColor =  context.getResources().getColor(R.color.Background_Light);
                    todayIconResourceId = R.drawable.ic_today_white_36dp;
                }
                headerLayout.setBackgroundColor(headerBackgroundColor);


                dateFrom.setTextColor(headerForegroundColor);
                dateTo.setTextColor(headerForegroundColor);
                goToDateButton.setTextColor(headerForegroundColor);
                goToTodayImageButton.setImageResource(todayIconResourceId);

                separatorView.setBackgroundColor(headerBackgroundSeparatorColor);

                // getDimensionPixelSize returns pixels, so the sizes are applied with
                // COMPLEX_UNIT_PX to avoid scaling them a second time.
                int textSize = context.getResources().getDimensionPixelSize(R.dimen.text_event_size_1_normal);
                if ("event-row-template-classic-large-text".equals(eventRowTemplate) ||
                        "event-row-template-event-color-background-large-text".equals(eventRowTemplate) ||
                        "event-row-template-dark-classic-large-text".equals(eventRowTemplate)){
                    textSize = context.getResources().getDimensionPixelSize(R.dimen.text_event_size_1_normal_large);
                }
                dateFrom.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                dateTo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                // The go-to-date button uses the second size tier, chosen by the same three
                // large-text templates as the dates.
                int goToDateTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_event_size_2_normal);
                if ("event-row-template-classic-large-text".equals(eventRowTemplate) ||
                        "event-row-template-event-color-background-large-text".equals(eventRowTemplate) ||
                        "event-row-template-dark-classic-large-text".equals(eventRowTemplate)){
                    goToDateTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_event_size_2_normal_large);
                }
                goToDateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, goToDateTextSize);


                // The dates are set last, after styling. In the one-day branch the hidden header
                // keeps whatever text it had.
                dateFrom.setText(navigateDto.getStartDateInText());
                dateTo.setText(navigateDto.getEndDateInText());
            }
        }catch (Exception exceptionPrepareViewForHeader){
        }
    }
}
