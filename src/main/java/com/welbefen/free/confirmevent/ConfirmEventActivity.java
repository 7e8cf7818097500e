package com.welbefen.free.confirmevent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welbefen.free.model.CalendarEventsBusiness;
import com.welbefen.free.model.TalkingCalendarEventDto;
import com.welbefen.free.preferences.PreferencesDto;
import com.welbefen.free.preferences.PreferencesHelper;

import java.util.List;

/**
 * Confirm Events alert when they are starting.
 */
public class ConfirmEventActivity extends Activity {

    public static final String KEY_ALARM_TIME_EXTRA = "alarmTime";

    /**
     * Shared by every instance so that a relaunch for the same alarm does not stack a second
     * dialog. It is reset in onDestroy of the instance that shows them.
     */
    static List<TalkingCalendarEventDto> showedEvents;
    private boolean showingEvents = false;

    private long getAlarmTime() {
        Intent i = getIntent();
        if (i != null && i.hasExtra(KEY_ALARM_TIME_EXTRA)) {
            return i.getLongExtra(KEY_ALARM_TIME_EXTRA, 0);
        }
        return 0;
    }

    /**
     * True when nothing is shown yet, when the counts differ, or when any event's begin time
     * differs at the same index. Only begin times are compared, so the order of the events
     * matters.
     */
    private boolean IsShowingDifferentEvents(List<TalkingCalendarEventDto> eventsToConfirm) {
        boolean result = showedEvents == null || (eventsToConfirm.size() != showedEvents.size());
        if (result == false) {
            for (int i = 0; i < eventsToConfirm.size() && result == false; i ++) {
                result = (eventsToConfirm.get(i).getBegin() != showedEvents.get(i).getBegin());
            }
        }
        return result;
    }

    private void showEventsToConfirm() {
        try {
            long alarmTime = getAlarmTime();
            boolean closeActivity = true;
            // A missing extra reads as 0, and then the activity finishes without showing a dialog.
            if (alarmTime > 0) {
                PreferencesDto preferencesDto = PreferencesHelper.readPreferences(this);
                CalendarEventsBusiness eventsBusiness = new CalendarEventsBusiness(this);
                List<TalkingCalendarEventDto> eventForAlert =
                        eventsBusiness.getEventForAlert(alarmTime,
                                preferencesDto.isSpeakLocation(),
                                preferencesDto.isSpeakDescription(),
                                preferencesDto.isSpeakAllDayEvents(),
                                preferencesDto.getSpeakCalendars());


                // The activity stays open only while a dialog is up, and the dialog's Yes button
                // finishes it.
                if (eventForAlert.size() > 0 && IsShowingDifferentEvents(eventForAlert)) {
                    ConfirmReminderDialog dialog = new ConfirmReminderDialog();
                    dialog.show(this, eventForAlert, preferencesDto.isSpeakLocation(), preferencesDto.isSpeakDescription(), preferencesDto.getTimeFormat());
                    showedEvents = eventForAlert;
                    showingEvents = true;
                    closeActivity = false;
                }
            }
            if (closeActivity) {
                finish();
            }
        } catch (Exception ignore) {
            // if anything goes wrong, do nothing.
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showEventsToConfirm();
    }

    @Override
    public void onStart() {
        // The activity is about to become visible.
        super.onStart();

    }

    @Override
    public void onStop() {
        // The activity is no longer visible (it is now "stopped")
        super.onStop();

    }

    @Override
    public void onDestroy() {
        // The activity is about to be destroyed.
        super.onDestroy();
        // Cleared by the instance showing the events, so that a later instance shows them again;
        // a relaunch that finished at once leaves them to the dialog still up.
        if (showingEvents) {
            showedEvents = null;
        }
    }

}
