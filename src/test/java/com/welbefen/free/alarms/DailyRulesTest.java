/*
 * Tests call AlarmBusiness, SyncCalendarBusiness, SpeakerServiceForEventsSelection and AutoStart
 * directly. They read the results from the shadow alarm list, the spoken text and a stored
 * vibration mark. setUp moves the JVM's default zone so local time is near noon, and restoreZone
 * puts it back after each test. nextAlarm() and nextSync() write the settings, run the
 * rescheduling and return the next trigger time, or -1 when nothing is scheduled. assertSays()
 * checks the spoken period phrase and, for five event titles, that exactly the expected ones are
 * spoken.
 */
package com.welbefen.free.alarms;

import static com.welbefen.free.TestDevice.todayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welbefen.free.TestDevice;
import com.welbefen.free.model.AlarmBusiness;
import com.welbefen.free.model.SyncCalendarBusiness;
import com.welbefen.free.tts.SpeakerServiceForEventsSelection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/** The rules of the daily alarm, the spoken selections, the sync interval and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class DailyRulesTest {

    private TestDevice device;
    /**
     * The default zone is JVM-wide, so it is saved here and restored after each test to keep it
     * from leaking into later tests.
     */
    private TimeZone original;

    /** A zone where it is about noon now, so that two hours either way stay within today. */
    @Before
    public void setUp() {
        original = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Chooses the offset that makes local time about noon. For example, UTC hour 20 gives -8,
        // formatted by %+03d as "GMT-08:00"; UTC hour 0 gives "GMT+12:00".
        int offset = Math.max(-12, Math.min(14, 12 - utcHour));
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        device = TestDevice.setUp();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(original);
    }

    private static String weekday(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        // Calendar numbers the days 1 for Sunday through 7 for Saturday; the string form matches
        // the values stored in "alarm_days".
        return Integer.toString(day.get(Calendar.DAY_OF_WEEK));
    }

    /** Milliseconds of the alarm the settings give, or -1 for none. */
    private long nextAlarm(boolean active, String time, String... days) {
        device.prefs().edit().putBoolean("alarm_active", active).putString("alarm_time", time)
                .putStringSet("alarm_days", new HashSet<>(List.of(days))).commit();
        new AlarmBusiness().RescheduleAlarms(device.app);
        return device.alarms().getScheduledAlarms().isEmpty() ? -1 : device.alarms().peekNextScheduledAlarm().triggerAtTime;
    }

    private static String hoursFromNow(int hours) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, hours);
        // Gives "HH:mm" with the seconds dropped, the format stored in "alarm_time".
        return String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
    }

    private static long at(int days, String time) {
        String[] parts = time.split(":");
        // Adds the minutes to todayAt's whole hour; "14:05" three days out gives todayAt(3, 14) +
        // 300000.
        return todayAt(days, Integer.parseInt(parts[0])) + Integer.parseInt(parts[1]) * 60000L;
    }

    @Test
    public void theNextAlarmIsTheNextChosenDayAtTheChosenTime() {
        String later = hoursFromNow(2);
        String earlier = hoursFromNow(-2);
        String now = hoursFromNow(0);
        // With today and today+3 chosen: two hours later fires today. Two hours earlier has
        // passed, so it moves to day 3. The current minute counts as passed and also moves to day
        // 3.
        assertEquals("later today", at(0, later), nextAlarm(true, later, weekday(0), weekday(3)));
        assertEquals("earlier today", at(3, earlier), nextAlarm(true, earlier, weekday(0), weekday(3)));
        assertEquals("this minute", at(3, now), nextAlarm(true, now, weekday(0), weekday(3)));
        // Yesterday's weekday next comes round in six days.
        assertEquals("week wrap", at(6, later), nextAlarm(true, later, weekday(-1)));
        assertEquals("only today, passed", at(7, earlier), nextAlarm(true, earlier, weekday(0)));
        assertEquals("no days", -1, nextAlarm(true, later));
        assertEquals("alarm off", -1, nextAlarm(false, later, weekday(0)));

        // Schedules an alarm first, so turning it off shows that rescheduling cancels an existing
        // alarm rather than just adding none.
        nextAlarm(true, later, weekday(0));
        device.prefs().edit().putBoolean("alarm_active", false).commit();
        new AlarmBusiness().RescheduleAlarms(device.app);
        assertTrue("turned off: cancelled", device.alarms().getScheduledAlarms().isEmpty());
    }

    private String spoken(String speakFor) throws Exception {
        Intent speaker = new Intent(device.app, SpeakerServiceForEventsSelection.class).putExtra("SPEAK_FOR", speakFor);
        return TestDevice.runService(speaker);
    }

    private void assertSays(String speakFor, String period, Set<String> said) throws Exception {
        String text = spoken(speakFor);
        assertTrue(text, text.contains(period));
        for (String title : List.of("Later today", "Tomorrow", "In four days", "In six days", "In eight days")) {
            // Matching the title followed by "." checks it as spoken; each listed title must
            // appear if and only if it is in the expected set.
            assertEquals(speakFor + " " + period + " " + title, said.contains(title), text.contains(title + "."));
        }
    }

    @Test
    public void eachSelectionSpeaksItsPeriod() throws Exception {
        long calendar = device.addCalendar("Personal", 0);
        // Thanks to the noon zone, the 23:00 event is still later today.
        device.addEvent(calendar, "Later today", todayAt(0, 23), todayAt(0, 24), false, null, null);
        device.addEvent(calendar, "Tomorrow", todayAt(1, 10), todayAt(1, 11), false, null, null);
        device.addEvent(calendar, "In four days", todayAt(4, 10), todayAt(4, 11), false, null, null);
        device.addEvent(calendar, "In six days", todayAt(6, 10), todayAt(6, 11), false, null, null);
        device.addEvent(calendar, "In eight days", todayAt(8, 10), todayAt(8, 11), false, null, null);
        Set<String> withPeriod = new HashSet<>(List.of("period-of-events-checked"));
        // Adding "period-of-events-checked" to both extra-info sets makes the widget and alarm
        // speech include the period phrase that assertSays looks for.
        device.prefs().edit().putStringSet("extra_info_in_widget", withPeriod).putStringSet("extra_info_in_alarm", withPeriod).commit();

        device.prefs().edit().putString("play_widget_events_filter", "TODAY").putString("alarm_events_filter", "NEXT4DAYS").commit();
        assertSays("SPEAK_FOR_WIDGET", "Events for today", Set.of("Later today"));
        // NEXT4DAYS speaks tomorrow but not the event on day 4; NEXT7DAYS below likewise takes day
        // 6 but not day 8.
        assertSays("SPEAK_FOR_ALARM", "Events for the next 4 days", Set.of("Later today", "Tomorrow"));
        device.prefs().edit().putString("play_widget_events_filter", "NEXT1DAYS").putString("alarm_events_filter", "TODAY").commit();
        assertSays("SPEAK_FOR_WIDGET", "Events for today and tomorrow", Set.of("Later today", "Tomorrow"));
        assertSays("SPEAK_FOR_ALARM", "Events for today", Set.of("Later today"));
        device.prefs().edit().putString("play_widget_events_filter", "NEXT7DAYS").putString("alarm_events_filter", "NEXT1DAYS").commit();
        assertSays("SPEAK_FOR_WIDGET", "Events for the next 7 days", Set.of("Later today", "Tomorrow", "In four days", "In six days"));
        assertSays("SPEAK_FOR_ALARM", "Events for today and tomorrow", Set.of("Later today", "Tomorrow"));

        device.prefs().edit().putString("alarm_events_filter", "THISWEEK").commit();
        Calendar endOfWeek = Calendar.getInstance();
        // Days left until the week's last day. With weeks starting Sunday (1) and today Wednesday
        // (4), (1 + 6 - 4) % 7 = 3, so tomorrow is in but day four is not; on Saturday it is 0.
        int daysLeft = (endOfWeek.getFirstDayOfWeek() + 6 - endOfWeek.get(Calendar.DAY_OF_WEEK)) % 7;
        Set<String> thisWeek = new HashSet<>(List.of("Later today"));
        if (daysLeft >= 1) thisWeek.add("Tomorrow");
        if (daysLeft >= 4) thisWeek.add("In four days");
        if (daysLeft >= 6) thisWeek.add("In six days");
        assertSays("SPEAK_FOR_ALARM", "Events for this week", thisWeek);
    }

    private long nextSync(String minutes) {
        device.prefs().edit().putString("sync_calendars_time", minutes).commit();
        new SyncCalendarBusiness().processSyncCalendars(device.app);
        return device.alarms().getScheduledAlarms().isEmpty() ? -1 : device.alarms().peekNextScheduledAlarm().triggerAtTime;
    }

    @Test
    public void syncRunsAtTheChosenIntervalOnly() {
        for (int minutes : new int[]{5, 30, 60, 120, 480}) {
            // Each interval gives now + minutes * 60000 within 5 s (120 gives 7200000 ms), and
            // exactly one alarm each time, so a new interval replaces the old alarm.
            assertEquals(System.currentTimeMillis() + minutes * 60000L, nextSync(Integer.toString(minutes)), 5000);
            assertEquals(1, device.alarms().getScheduledAlarms().size());
        }
        // 15 is not one of the accepted intervals, so nothing is scheduled.
        assertEquals("unknown interval", -1, nextSync("15"));
        // Schedules first, so "-1" is shown to cancel an existing alarm.
        nextSync("5");
        assertEquals("turned off: cancelled", -1, nextSync("-1"));
    }

    private boolean vibrationMarked() {
        return device.app.getSharedPreferences("WelbeFenPrefs", 0).getLong("'lastVibrationTimeLimit", 0) != 0;
    }

    @Test
    public void bootClearsTheVibrationMarkAndOtherActionsDoNothing() {
        device.prefs().edit().putBoolean("alarm_active", true).putString("alarm_time", hoursFromNow(2))
                .putStringSet("alarm_days", new HashSet<>(List.of(weekday(0)))).commit();
        device.app.getSharedPreferences("WelbeFenPrefs", 0).edit().putLong("'lastVibrationTimeLimit", 1).commit();

        // Screen-on is not among the handled actions, so nothing is scheduled.
        new AutoStart().onReceive(device.app, new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(device.alarms().getScheduledAlarms().isEmpty());
        // A time change reschedules the daily alarm but keeps the vibration mark; only boot clears
        // it, while still leaving a single alarm.
        new AutoStart().onReceive(device.app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals(1, device.alarms().getScheduledAlarms().size());
        assertTrue("time set keeps the mark", vibrationMarked());
        new AutoStart().onReceive(device.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, device.alarms().getScheduledAlarms().size());
        assertFalse(vibrationMarked());
    }
}
