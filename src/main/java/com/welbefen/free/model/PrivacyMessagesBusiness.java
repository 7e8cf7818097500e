/*
 * Builds joined strings from a list of calendar events, such as titles, date texts, descriptions
 * and locations, each joined with a separator that the caller passes in. The title and date
 * builders keep one entry per event, so n events get n-1 separators. The description and location
 * builders drop empty values. Each method walks the list once in order, and an empty list gives
 * "".
 */
package com.welbefen.free.model;

import android.content.Context;

import java.util.Calendar;
import java.util.List;

public class PrivacyMessagesBusiness {

    public String buildTitleWithEventTitles(List<TalkingCalendarEventDto> events, String separationTerm) {
        int numEvents = events.size();
        StringBuilder title = new StringBuilder();
        for (int i = 0; i < numEvents; i++) {
            TalkingCalendarEventDto event = events.get(i);
            // A null title is appended by StringBuilder as the text "null".
            title.append(event.getTitle());
            // The separator is added after every entry but the last, for example after indexes 0
            // and 1 for three events.
            if (i < numEvents - 1) {
                title.append(separationTerm);
            }
        }
        return title.toString();
    }

    public String buildSubtitleTitleWithEventDates(List<TalkingCalendarEventDto> events, String separationTerm, Context context, String language){
        EventDateUtils eventDateUtils = new EventDateUtils();

        // init must run before getTextForList, because it sets up the date utility with the
        // context and language.
        eventDateUtils.init(context, language);

        StringBuilder subtitleTitle = new StringBuilder();
        // One Calendar snapshot is shared by all events, so each date text is computed against the
        // same "today".
        Calendar today = Calendar.getInstance();

        int numEvents = events.size();
        for (int i = 0; i < numEvents; i++) {
            TalkingCalendarEventDto event = events.get(i);
            subtitleTitle.append( eventDateUtils.getTextForList(event, today));
            if (i < numEvents - 1) {
                subtitleTitle.append(separationTerm);
            }
        }
        return subtitleTitle.toString();
    }

    /**
     * Skips empty descriptions; the separator goes only between the descriptions kept. For
     * example, ["x", "", "y"] gives "x", the separator and "y".
     */
    public String buildMessageWithEventDescriptions(List<TalkingCalendarEventDto> events, String separationTerm) {
        int numEvents = events.size();
        StringBuilder descriptions = new StringBuilder();
        for (int i = 0; i < numEvents; i++) {
            TalkingCalendarEventDto event = events.get(i);
            String description = event.getDescription();

            if(StringHelper.isNotEmpty(description)) {
                // The check uses the builder's length rather than the loop index, so skipped empty
                // values at the start leave no leading separator.
                if (descriptions.length() > 0) {
                    descriptions.append(separationTerm);
                }
                descriptions.append(description);
            }
        }
        return descriptions.toString();
    }

    /**
     * Uses the same joining rule as descriptions.
     */
    public String buildMessageWithEventLocations(List<TalkingCalendarEventDto> events, String separationTerm) {
        int numEvents = events.size();
        StringBuilder locations = new StringBuilder();
        for (int i = 0; i < numEvents; i++) {
            TalkingCalendarEventDto event = events.get(i);
            String location = event.getLocation();

            if(StringHelper.isNotEmpty(location)) {

                if (locations.length() > 0) {
                    locations.append(separationTerm);
                }
                locations.append(location);
            }
        }
        return locations.toString();
    }
}
