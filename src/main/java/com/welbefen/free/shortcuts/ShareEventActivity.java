/*
 * Activity that decodes a serialized event from its launching intent, shares it using the saved
 * preferences, then removes the snooze notification. onCreate does the whole job inside a
 * catch-all, and onResume finishes the activity, so the screen only exists long enough to share. A
 * missing extra, null text or an event that cannot be decoded ends silently, without sharing and
 * without removing the notification.
 */
package com.welbefen.free.shortcuts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welbefen.free.R;
import com.welbefen.free.model.CalendarEventsBusiness;
import com.welbefen.free.model.EventSerializer;
import com.welbefen.free.model.ShareEventBusiness;
import com.welbefen.free.model.TalkingCalendarEventDto;
import com.welbefen.free.notifications.NotificationHelper;
import com.welbefen.free.preferences.PreferencesDto;
import com.welbefen.free.preferences.PreferencesHelper;

// Shares the event passed in the intent extras
public class ShareEventActivity extends Activity {
    /**
     * Intent extra holding the serialized event text; the reminder service reads the same key when
     * it forwards events to snooze.
     */
    public static final String KEY_EVENT_EXTRA = "events";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_share_event);
            extractAndShareEvent();
        } catch (Exception e){
            // Don't show anything
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Close activity
        finish();
    }

    private void extractAndShareEvent() {
        try {
            Intent intent = getIntent();
            if (intent==null || !intent.hasExtra(KEY_EVENT_EXTRA)){
                // Nothing to share
                return;
            }
            String eventText = intent.getStringExtra(KEY_EVENT_EXTRA);
            if (eventText==null){
                // Nothing to share
                return;
            }
            EventSerializer eventSerializer = new EventSerializer();
            // A null result means the text could not be turned into an event, so nothing is
            // shared.
            TalkingCalendarEventDto event = eventSerializer.StringToEvent(eventText);
            if (event==null){
                // Nothing to share
                return;
            }

            PreferencesDto preferencesDto = PreferencesHelper.readPreferences(this);

            // Share event
            CalendarEventsBusiness calendarEventsHelper = new CalendarEventsBusiness(this);
            ShareEventBusiness shareEventBusiness = new ShareEventBusiness();
            // Sharing runs before the snooze notification is removed, so an exception while
            // sharing leaves the notification in place.
            shareEventBusiness.PerformShareEventAction(calendarEventsHelper, event, preferencesDto);

            // Remove temporal notification
            new NotificationHelper().removeSnoozeNotification(this);
        }
        catch (Exception e){
            // Ignore errors
        }
    }
}
