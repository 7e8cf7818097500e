/*
 * Feeds a ListView with one row per calendar event, choosing the row layout from a template name
 * fixed at construction. getView inflates a row only when no recycled view is passed in, then
 * fillEventView rewrites every field on each call: title, missing-alarm icon, relative-date mark,
 * start date, location, description and an optional color strip. The row background depends on the
 * template: the event's own color, a fixed dark color, or a past or future color chosen from the
 * event's start. The search pattern is highlighted in each shown text field through the shared
 * helper.
 */
package com.welbefen.free.eventslist;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.free.R;
import com.welbefen.free.model.EventDateUtils;
import com.welbefen.free.model.StringHelper;
import com.welbefen.free.model.TalkingCalendarEventDto;
import com.welbefen.free.ui.HighlightPatternInTextViewHelper;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.TimeZone;

public class EventsListAdapter extends BaseAdapter {

    /**
     * Calendar colors are made more saturated and darker before display; see adjustEventColor.
     */
    private final float SATURATION_ADJUST = 1.3f;
    private final float INTENSITY_ADJUST = 0.8f;

    private final Activity activity;
    private final List<TalkingCalendarEventDto> eventsList;
    private final EventDateUtils dateUtils;
    private final String searchPattern;
    private final HighlightPatternInTextViewHelper highlightPatternHelper;
    private final String eventTemplate;
    /**
     * Read from resources once here rather than on every getView call.
     */
    private final int pastColor;
    private final int futureColor;
    private final int darkColor;


    /**
     * timeFormat only configures the date helper; searchPattern and eventTemplate stay fixed for
     * the adapter's life, so a new search or template needs a new adapter.
     */
    public EventsListAdapter(Activity activity, List<TalkingCalendarEventDto> eventsList, String timeFormat, String searchPattern, String eventTemplate) {
        this.activity = activity;
        this.searchPattern = searchPattern;
        this.eventsList = eventsList;

        dateUtils = new EventDateUtils();
        dateUtils.init(activity, timeFormat);
        highlightPatternHelper = new HighlightPatternInTextViewHelper();

        pastColor = activity.getResources().getColor(R.color.List_Background_In_The_Past);
        futureColor = activity.getResources().getColor(R.color.List_Background_In_The_Future);
        darkColor = activity.getResources().getColor(R.color.Foreground_Black);

        this.eventTemplate = eventTemplate;
    }


    @Override
    public int getCount() {
        return this.eventsList.size();
    }

    @Override
    public Object getItem(int i) {
        return this.eventsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is picked only when a row is inflated; because the template cannot change, a
        // recycled view already has the right layout.
        if (convertView == null) {
            int eventTemplateId = calculateEventTemplate(this.eventTemplate);
            convertView = activity.getLayoutInflater().inflate(eventTemplateId, parent, false);
            EventViewHolder viewHolder = new EventViewHolder();
            convertView.setTag(viewHolder);
        }

        EventViewHolder viewHolder = (EventViewHolder) convertView.getTag();
        // Runs for new and recycled rows alike, so every field must be set or hidden here, or a
        // recycled row would keep the previous event's values.
        fillEventView(position, convertView, viewHolder, this.eventTemplate);

        return convertView;
    }

    private int calculateEventTemplate(String eventTemplateName) {
        // Unknown or null names fall through to the default layout, the same as the default name
        // itself.
        if ("event-row-template-default".equals(eventTemplateName)) {
            return R.layout.event_row_default;
        }
        if ("event-row-template-classic".equals(eventTemplateName)) {
            return R.layout.event_row_classic;
        }
        if ("event-row-template-classic-large-text".equals(eventTemplateName)) {
            return R.layout.event_row_classic_large_text;
        }
        if ("event-row-template-event-color-background".equals(eventTemplateName)) {
            return R.layout.event_row_event_color_background;
        }
        if ("event-row-template-event-color-background-large-text".equals(eventTemplateName)) {
            return R.layout.event_row_event_color_background_large_text;
        }
        if ("event-row-template-dark-classic".equals(eventTemplateName)) {
            return R.layout.event_row_dark_classic;
        }
        if ("event-row-template-dark-classic-large-text".equals(eventTemplateName)) {
            return R.layout.event_row_dark_classic_large_text;
        }
        return R.layout.event_row_default;

    }


    /**
     * Each view is looked up by id, filled, and then handed to the holder.
     */
    private void fillEventView(int position, View v, EventViewHolder viewHolder, String template) {
        TalkingCalendarEventDto event = this.eventsList.get(position);

        TextView eventTitle = (TextView) v.findViewById(R.id.eventTitle);
        eventTitle.setText(event.getTitle());

        eventTitle.setContentDescription(event.getTitle());
        highlightPatternHelper.highlightPattern(eventTitle, searchPattern);
        viewHolder.setTitleTextView(eventTitle);

        ImageView alarmWarning = (ImageView) v.findViewById(R.id.alarmImage);

        // The warning icon appears only for timed events without an alarm; all-day events never
        // get it.
        if (event.isHasAlarm() || event.isAllDay()) {
            alarmWarning.setVisibility(View.GONE);
        } else {
            alarmWarning.setVisibility(View.VISIBLE);
            alarmWarning.setContentDescription(activity.getResources().getString(R.string.You_Forgot_To_Add_A_Notification_To_Event));
        }
        viewHolder.setAlarmImageView(alarmWarning);

        adjustEventMarks(v, event, viewHolder, template);
        displayEventDateTextView(v, event, viewHolder, template);


        String eventLocationText = event.getLocation();
        TextView eventLocationTextView = (TextView) v.findViewById(R.id.eventLocation);
        if (StringHelper.isNotEmpty(eventLocationText)) {
            eventLocationTextView.setText(eventLocationText);
            eventLocationTextView.setVisibility(View.VISIBLE);
            eventLocationTextView.setContentDescription(eventLocationText);
            highlightPatternHelper.highlightPattern(eventLocationTextView, searchPattern);
        } else {
            eventLocationTextView.setVisibility(View.GONE);
        }
        viewHolder.setLocationTextView(eventLocationTextView);


        String eventDescriptionText = event.getDescription();
        TextView eventDescriptionTextView = (TextView) v.findViewById(R.id.eventDescription);
        if (StringHelper.isNotEmpty(eventDescriptionText)) {
            eventDescriptionTextView.setText(eventDescriptionText);
            eventDescriptionTextView.setVisibility(View.VISIBLE);
            eventDescriptionTextView.setContentDescription(eventDescriptionText);
            highlightPatternHelper.highlightPattern(eventDescriptionTextView, searchPattern);
        } else {
            eventDescriptionTextView.setVisibility(View.GONE);
        }
        viewHolder.setDescriptionTextView(eventDescriptionTextView);

        // Only some row layouts contain this color strip, so a null lookup just skips it.
        View eventColorView = v.findViewById(R.id.eventDisplayColor);
        if (eventColorView != null) {
            eventColorView.setVisibility(View.VISIBLE);
            eventColorView.setBackgroundColor(adjustEventColor(event.getDisplayColor()));
            viewHolder.setEventColorView(eventColorView);

        }
    }

    /**
     * Example: a color with saturation 0.5 and value 1.0 becomes saturation 0.65 and value 0.8;
     * saturation 0.9 would give 1.17 and is capped at 1.0. Any exception returns the input color
     * unchanged.
     */
    private int adjustEventColor(int displayColor) {
        try {
            float[] hsv = new float[3];
            Color.colorToHSV(displayColor, hsv);
            hsv[1] = Math.min(hsv[1] * SATURATION_ADJUST, 1.0f);
            hsv[2] = hsv[2] * INTENSITY_ADJUST;
            return Color.HSVToColor(hsv);
        } catch (Exception e) {
            return displayColor;
        }

    }

    private void adjustEventMarks(View v, TalkingCalendarEventDto event, EventViewHolder viewHolder, String template) {
        LinearLayout eventMark = (LinearLayout) v.findViewById(R.id.layoutMarkDate);
        TextView eventMarkTextView = (TextView) v.findViewById(R.id.textMarkDate);

        // The mark shows for any of these relative periods and is hidden otherwise, for instance
        // for an event earlier than yesterday.
        if (event.isYesterday() || event.isThisWeek() || event.isToday() || event.isTomorrow() || event.isNextWeek() || event.isMoreThamTwoWeeksAhead()) {
            eventMark.setVisibility(View.VISIBLE);

            // Clears any click listener left on the mark layout.
            eventMark.setOnClickListener(null);

            String mark = null;
            // The checks run in a fixed order, so an event that is both today and this week is
            // marked as today; yesterday is checked only after both week periods.
            if (event.isToday()) {
                mark = activity.getResources().getString(R.string.Event_Time_Mark_Today);
            } else if (event.isTomorrow()) {
                mark = activity.getResources().getString(R.string.Event_Time_Mark_Tomorrow);
            } else if (event.isThisWeek()) {
                mark = activity.getResources().getString(R.string.Event_Time_Mark_This_Week);
            } else if (event.isNextWeek()) {
                mark = activity.getResources().getString(R.string.Event_Time_Mark_Next_Week);
            } else if (event.isYesterday()) {
                mark = activity.getResources().getString(R.string.Event_Time_Mark_Yesterday);
            } else if (event.isMoreThamTwoWeeksAhead()) {
                mark = activity.getResources().getString(R.string.Event_Time_Mark_Next_Weeks);
            }

            eventMarkTextView.setText(mark);
            eventMarkTextView.setVisibility(View.VISIBLE);
        } else {
            eventMark.setVisibility(View.GONE);
            eventMarkTextView.setVisibility(View.GONE);
        }

        viewHolder.setLayoutMarkDate(eventMark);
        viewHolder.setTextMarkDate(eventMarkTextView);

    }

    private void displayEventDateTextView(View v, TalkingCalendarEventDto event, EventViewHolder viewHolder, String template) {
        TextView eventStartDateTextView = (TextView) v.findViewById(R.id.eventStartDate);
        String eventStartDateText = event.getDateInText();
        DateTime eventStartDateTime =
                DateTime.forInstant(event.getBegin(), TimeZone.getDefault());

        // Paint flags persist on recycled views, so the underline is removed explicitly for timed
        // events and added for all-day ones.
        if (!event.isAllDay()) {
            eventStartDateTextView.setPaintFlags(eventStartDateTextView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        } else {
            eventStartDateTextView.setPaintFlags(eventStartDateTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        eventStartDateTextView.setText(eventStartDateText);

        eventStartDateTextView.setContentDescription(eventStartDateText);
        highlightPatternHelper.highlightPattern(eventStartDateTextView, searchPattern);
        viewHolder.setDateTextView(eventStartDateTextView);


        adjustBackgroundEventColor(v, event, eventStartDateTime, template);
    }

    /**
     * Two template pairs force a background; every other name, including unknown ones, colors by
     * whether the start lies before now in the default time zone.
     */
    private void adjustBackgroundEventColor(View v, TalkingCalendarEventDto event, DateTime eventStartDateTime, String template) {
        if ("event-row-template-event-color-background".equals(template)
                || "event-row-template-event-color-background-large-text".equals(template)) {
            v.setBackgroundColor(adjustEventColor(event.getDisplayColor()));
        } else if ("event-row-template-dark-classic".equals(template)
                || "event-row-template-dark-classic-large-text".equals(template)) {
            v.setBackgroundColor(darkColor);
        } else {
            boolean eventInThePast = eventStartDateTime.isInThePast(TimeZone.getDefault());
            if (eventInThePast) {
                v.setBackgroundColor(pastColor);
            } else {
                v.setBackgroundColor(futureColor);
            }
        }
    }
}
