/*
 * Runs a snoozed event when its alarm fires. A SNOOZE_ALARM broadcast carries the event as a
 * string extra, and EventSerializer turns it back into a TalkingCalendarEventDto before
 * CalendarSnoozeActionsBusiness acts on it.
 */
package com.welbefen.free.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbefen.free.model.CalendarSnoozeActionsBusiness;
import com.welbefen.free.model.EventSerializer;
import com.welbefen.free.model.TalkingCalendarEventDto;
import com.welbefen.free.notifications.NotificationHelper;

public class SnoozeAlarmReceiver extends BroadcastReceiver {

    public static final String SNOOZE_ALARM_ACTION = "com.welbefen.free.alarms.SNOOZE_ALARM";
    public static final String KEY_EVENT_EXTRA = "events";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            if (intent.getAction().equalsIgnoreCase(SNOOZE_ALARM_ACTION) && intent != null && intent.hasExtra(KEY_EVENT_EXTRA)) {

                String eventString = intent.getStringExtra(KEY_EVENT_EXTRA);
                if (eventString != null) {

                    EventSerializer serializer = new EventSerializer();

                    // If StringToEvent returns null, the broadcast is dropped and no notification
                    // is touched.
                    TalkingCalendarEventDto talkingCalendarEvent = serializer.StringToEvent(eventString);

                    if (talkingCalendarEvent != null) {

                        // The snooze notification is removed before the event actions run, so it
                        // is gone even if those actions throw.
                        new NotificationHelper().removeSnoozeNotification(context);
                        new CalendarSnoozeActionsBusiness().performEventReceiverActions(context, talkingCalendarEvent);
                    }
                }
            }
        } catch (Exception e) {
        }

    }

}
