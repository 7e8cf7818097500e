/*
 * Handles the SNOOZE_RECEIVER broadcast, which carries a serialized event under the events extra.
 * After checking that the string deserializes, it removes the snooze notification and reads the
 * stored preferences. It then passes the raw string and the preferences to
 * CalendarSnoozeActionsBusiness.processSnoozeActions.
 */
package com.welbefen.free.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbefen.free.model.CalendarSnoozeActionsBusiness;
import com.welbefen.free.model.EventSerializer;
import com.welbefen.free.model.TalkingCalendarEventDto;
import com.welbefen.free.notifications.NotificationHelper;
import com.welbefen.free.preferences.PreferencesDto;
import com.welbefen.free.preferences.PreferencesHelper;

public class SnoozeReceiver extends BroadcastReceiver {

    public static final String SNOOZE_ACTION = "com.welbefen.free.alarms.SNOOZE_RECEIVER";
    public static final String KEY_EVENT_EXTRA = "events";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            // Here the null check comes first, so a null intent ends the test before the intent is
            // dereferenced.
            if (intent != null && intent.getAction().equalsIgnoreCase(SNOOZE_ACTION) && intent.hasExtra(KEY_EVENT_EXTRA)) {

                String eventString = intent.getStringExtra(KEY_EVENT_EXTRA);

                if (eventString != null) {

                    EventSerializer serializer = new EventSerializer();

                    // The decoded event serves only to check the string; the raw string, not this
                    // object, is what gets passed on.
                    TalkingCalendarEventDto talkingCalendarEvent = serializer.StringToEvent(eventString);

                    if (talkingCalendarEvent != null) {

                        new NotificationHelper().removeSnoozeNotification(context);

                        PreferencesDto preferences = PreferencesHelper.readPreferences(context);

                        new CalendarSnoozeActionsBusiness().processSnoozeActions(context, eventString, preferences);
                    }
                }
            }
        } catch (Exception e) {
        }

    }

}
