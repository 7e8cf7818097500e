/*
 * Robolectric tests fire alarms, widget clicks, the shortcut and broadcasts, then check which
 * services were started, what alarms are scheduled and what was spoken. setUp gives the device one
 * calendar with an event tomorrow (with a location) and one three days away, so one-day selections
 * speak only the first. fire() sends an alarm's PendingIntent and drains the main looper.
 * nextService() pops the next started service and checks its class. Speech is read either by
 * running a service intent to completion with TestDevice.runService, or by running it on a worker
 * thread while the test watches the widget.
 */
package com.welbefen.free.alarms;

import static com.welbefen.free.TestDevice.todayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;

import com.welbefen.free.R;
import com.welbefen.free.TestDevice;
import com.welbefen.free.main.MainActivity;
import com.welbefen.free.playwidget.ShadowAppWidgetManagerByProvider;
import com.welbefen.free.playwidget.WelbeFenPlayWidgetProvider;
import com.welbefen.free.shortcuts.SayNextEventsActivity;
import com.welbefen.free.tts.SpeakerServiceForEventsSelection;
import com.welbefen.free.vibration.VibrationServiceForCalendarReminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;

/** Jobs 16 to 20: the daily spoken agenda, the play widget, the shortcut, calendar sync and boot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppWidgetManagerByProvider.class)
public class DailyJobsTest {

    private TestDevice device;
    private long calendar;

    @Before
    public void setUp() {
        device = TestDevice.setUp();
        calendar = device.addCalendar("Personal", 0);
        device.addEvent(calendar, "Tomorrow's meeting", todayAt(1, 10), todayAt(1, 11), false, "Office", null);
        device.addEvent(calendar, "Trip", todayAt(3, 10), todayAt(3, 11), false, null, null);
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // operation is the alarm's PendingIntent; sending it delivers the broadcast, and idling
        // the looper runs the receivers before the caller checks the results.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextService(Class<?> type) {
        // getNextStartedService removes the intent from the shadow's queue, so repeated calls see
        // services in the order they were started.
        Intent started = shadowOf(device.app).getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void theDailyAlarmSpeaksItsSelectionVibratesAndSetsTheNext() throws Exception {
        // Sets the alarm two minutes ahead on all seven days, so today qualifies. The expected
        // trigger drops seconds and milliseconds: 10:31:45.500 becomes 10:31:00.000.
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.add(java.util.Calendar.MINUTE, 2);
        String time = String.format("%02d:%02d", at.get(java.util.Calendar.HOUR_OF_DAY), at.get(java.util.Calendar.MINUTE));
        device.prefs().edit().putBoolean("alarm_active", true).putString("alarm_time", time)
                .putStringSet("alarm_days", new HashSet<>(List.of("1", "2", "3", "4", "5", "6", "7")))
                .putString("alarm_events_filter", "NEXT1DAYS").commit();
        Robolectric.buildActivity(MainActivity.class).setup();

        ShadowAlarmManager.ScheduledAlarm daily = device.alarms().peekNextScheduledAlarm();
        assertEquals(at.getTimeInMillis() / 60000 * 60000, daily.triggerAtTime);
        fire(daily);
        // Firing must start the speaker and then the vibration service, in that order, and
        // schedule the following alarm.
        Intent speaker = nextService(SpeakerServiceForEventsSelection.class);
        assertEquals("SPEAK_FOR_ALARM", speaker.getStringExtra("SPEAK_FOR"));
        assertEquals("VIBRATE_FOR_ALARM", nextService(VibrationServiceForCalendarReminder.class).getStringExtra("VIBRATE_FOR"));
        assertNotNull("next alarm", device.alarms().peekNextScheduledAlarm());

        String spoken = TestDevice.runService(speaker);
        assertTrue(spoken, spoken.contains("Tomorrow's meeting. On ") && spoken.contains("Location: Office."));
        // NEXT1DAYS covers today and tomorrow, so the trip three days out is left out.
        assertFalse(spoken, spoken.contains("Trip"));
    }

    @Test
    public void thePlayWidgetSpeaksAndShowsItWhileSpeaking() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(device.app);
        // createWidgets returns the ids of the widgets it creates; one is asked for, so index 0 is
        // taken.
        int id = shadowOf(widgets).createWidgets(WelbeFenPlayWidgetProvider.class, R.layout.play_widget_layout, 1)[0];
        device.prefs().edit().putString("play_widget_events_filter", "NEXT7DAYS").commit();

        // Puts a second between setup and the first click, so that click counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(widgets).getViewFor(id).findViewById(R.id.imagePlay).performClick();
        // The second click comes with no clock advance, inside 800 ms, so only one service start
        // is expected.
        shadowOf(widgets).getViewFor(id).findViewById(R.id.imagePlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent speaker = nextService(SpeakerServiceForEventsSelection.class);
        assertNull("taps within 800 ms count once", shadowOf(device.app).getNextStartedService());

        // The service runs on its own thread so the test can watch the widget mid-speech; it polls
        // every 20 ms for up to 5 s until the play image turns disabled.
        Thread worker = TestDevice.serviceWorker(speaker);
        worker.start();
        long deadline = System.currentTimeMillis() + 5000;
        while (shadowOf(widgets).getViewFor(id).findViewById(R.id.imagePlay).isEnabled()
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse("disabled while speaking", shadowOf(widgets).getViewFor(id).findViewById(R.id.imagePlay).isEnabled());
        String spoken = TestDevice.playSpeech();
        // After the worker ends, the play image is expected to be enabled again.
        worker.join(5000);
        assertTrue(spoken, spoken.contains("Tomorrow's meeting") && spoken.contains("Trip"));
        assertTrue(shadowOf(widgets).getViewFor(id).findViewById(R.id.imagePlay).isEnabled());
    }

    @Test
    public void theShortcutSpeaksTheWidgetSelectionAndCloses() throws Exception {
        device.prefs().edit().putString("play_widget_events_filter", "NEXT1DAYS").commit();
        SayNextEventsActivity shortcut = Robolectric.buildActivity(SayNextEventsActivity.class).setup().get();
        // The shortcut activity finishes itself during setup, having only started the speaker
        // service.
        assertTrue(shortcut.isFinishing());
        Intent speaker = nextService(SpeakerServiceForEventsSelection.class);
        String spoken = TestDevice.runService(speaker);
        assertTrue(spoken, spoken.contains("Tomorrow's meeting") && !spoken.contains("Trip"));
    }

    private int syncEvents(long id) {
        // Reads the sync_events column of one calendar row from the calendar provider; moveToFirst
        // assumes the id exists, and the try block closes the cursor.
        try (Cursor row = device.resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{"sync_events"},
                "_id = ?", new String[]{Long.toString(id)}, null)) {
            row.moveToFirst();
            return row.getInt(0);
        }
    }

    @Test
    public void chosenCalendarsAreSyncedAndTheNextSyncIsSet() throws Exception {
        long other = device.addCalendar("Other", 0);
        // Only the first calendar is chosen, with a 30-minute interval.
        device.prefs().edit().putStringSet("sync_calendars", new HashSet<>(List.of(Long.toString(calendar))))
                .putString("sync_calendars_time", "30").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, syncEvents(calendar));
        assertEquals(0, syncEvents(other));

        ShadowAlarmManager.ScheduledAlarm next = device.alarms().peekNextScheduledAlarm();
        // The next sync is expected at now + 30 * 60000 = 1800000 ms, within 5000 ms.
        assertEquals(System.currentTimeMillis() + 30 * 60000, next.triggerAtTime, 5000);
        // The chosen set changes before the alarm fires, so the firing must read the prefs anew
        // and sync the other calendar.
        device.prefs().edit().putStringSet("sync_calendars", new HashSet<>(List.of(Long.toString(other)))).commit();
        fire(next);
        assertEquals(1, syncEvents(other));
        // After firing, exactly one alarm remains: the next sync.
        assertEquals("the chain goes on", 1, device.alarms().getScheduledAlarms().size());
    }

    @Test
    public void bootAndTimeChangeSetTheAlarmsAgain() {
        // Turns on both the daily alarm and an hourly sync, so each broadcast should schedule two
        // alarms.
        device.prefs().edit().putBoolean("alarm_active", true)
                .putStringSet("alarm_days", new HashSet<>(List.of("1", "2", "3", "4", "5", "6", "7")))
                .putString("sync_calendars_time", "60").commit();
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, "android.intent.action.QUICKBOOT_POWERON",
                "com.htc.intent.action.QUICKBOOT_POWERON", Intent.ACTION_TIME_CHANGED}) {
            // Clearing the shadow's list between broadcasts makes each count reflect a single
            // action only.
            device.alarms().getScheduledAlarms().clear();
            device.app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(action, 2, device.alarms().getScheduledAlarms().size());
        }
    }
}
