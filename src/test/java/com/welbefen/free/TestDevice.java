package com.welbefen.free;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.CalendarContract;
import android.speech.tts.TextToSpeech;

import androidx.preference.PreferenceManager;

import com.welbefen.free.host.CalendarProviderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Method;

/**
 * Plays the phone around the app in the tests: the calendar provider stand-in, what the user
 * grants, and the text-to-speech engine.
 */
public class TestDevice {

    public final Application app = RuntimeEnvironment.getApplication();
    public final ContentResolver resolver = app.getContentResolver();
    private static TextToSpeech played;

    public static TestDevice setUpWithoutGrants() {
        // The device's clock shows the time of day.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Registered under CalendarContract.AUTHORITY, so every calendar uri the app resolves
        // lands on CalendarProviderStandIn.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        // Exact alarms are allowed, so scheduling them does not fail for lack of that permission.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        return new TestDevice();
    }

    /** The calendar, its permissions, notifications and background running granted. */
    public static TestDevice setUp() {
        TestDevice device = setUpWithoutGrants();
        device.grantCalendar();
        device.allowBackground();
        return device;
    }

    /**
     * POST_NOTIFICATIONS is granted along with the calendar so reminders can be posted.
     */
    public void grantCalendar() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    public void allowBackground() {
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    public SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    public long addCalendar(String name, int color) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
        return Long.parseLong(resolver.insert(CalendarContract.Calendars.CONTENT_URI, values).getLastPathSegment());
    }

    public long addEvent(long calendarId, String title, long begin, long end, boolean allDay, String location, String description) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, begin);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        return Long.parseLong(resolver.insert(CalendarContract.Events.CONTENT_URI, values).getLastPathSegment());
    }

    public void addReminder(long eventId, int minutes) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        // Counted in minutes before the event's begin.
        values.put(CalendarContract.Reminders.MINUTES, minutes);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, values);
    }

    /** Milliseconds of today's local midnight plus the given days and hours. */
    public static long todayAt(int days, int hours) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        calendar.add(java.util.Calendar.DAY_OF_MONTH, days);
        // The long literal keeps hours * 3600000 from overflowing an int past 596 hours. Example:
        // todayAt(1, 9) is tomorrow's midnight plus 32,400,000 ms. On a day the clocks change, the
        // added hours shift the local hour by one.
        return calendar.getTimeInMillis() + hours * 3600000L;
    }

    /** Start of an all-day event the given days from today: that date at midnight UTC. */
    public static long allDayAt(int days) {
        // Example at UTC+2: local midnight is 22:00 UTC the day before, and adding 7,200,000 ms
        // gives that date's 00:00 UTC. The offset is taken at that instant, so summer time on that
        // date counts.
        return todayAt(days, 0) + java.util.TimeZone.getDefault().getOffset(todayAt(days, 0));
    }

    /** Starts MainActivity as the launcher does and returns the fragment of the given class. */
    public static <T extends androidx.fragment.app.Fragment> T startTab(Class<T> type, int tab) {
        return showTab(Robolectric.buildActivity(com.welbefen.free.main.MainActivity.class).setup().get(), type, tab);
    }

    /** Shows the given tab of a started MainActivity and returns its fragment of the given class. */
    public static <T extends androidx.fragment.app.Fragment> T showTab(com.welbefen.free.main.MainActivity activity,
            Class<T> type, int tab) {
        ((androidx.viewpager2.widget.ViewPager2) activity.findViewById(R.id.pager)).setCurrentItem(tab, false);
        // Idling the main looper lets ViewPager2 attach the tab's fragment before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " shown");
    }

    public ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Plays the speech engine for the speaker created last: its onInit, then waits until it is
     * asked to say something. Returns the engine, or null when none came within a few seconds.
     */
    public static TextToSpeech startSpeech() {
        long deadline = System.currentTimeMillis() + 5000;
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Waits for an engine other than the one played last, so each call plays a new speaker
        // once.
        while (engine == null || engine == played) {
            if (System.currentTimeMillis() > deadline) {
                return null;
            }
            sleep(20);
            engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        }
        played = engine;
        // onInit is called here with SUCCESS so the speaker goes on to speak.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Both waits share the one 5-second deadline, and the engine is returned even if nothing
        // was said in time.
        while (shadowOf(engine).getLastSpokenText() == null && System.currentTimeMillis() < deadline) {
            sleep(20);
        }
        return engine;
    }

    /**
     * Plays the speech engine through a whole utterance (startSpeech, then its callbacks).
     * Returns what it was asked to say, or null when nothing was said within a few seconds.
     */
    public static String playSpeech() {
        TextToSpeech engine = startSpeech();
        if (engine == null) {
            return null;
        }
        // About 300 ms, in ten idles of the main looper, so callbacks posted there during the
        // utterance run.
        for (int i = 0; i < 10; i++) {
            sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(engine).getLastSpokenText();
    }

    /**
     * Runs an IntentService's work as Android does, on a worker thread, playing the speech
     * engine when the service speaks. Returns what was said, or null.
     */
    public static String runService(Intent intent) throws Exception {
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Thread worker = serviceWorker(intent);
        worker.start();
        String spoken = null;
        while (worker.isAlive()) {
            // A new engine means the service created a speaker. before moves on so each engine is
            // played only once, and with several utterances the last is returned.
            if (ShadowTextToSpeech.getLastTextToSpeechInstance() != before) {
                spoken = playSpeech();
                before = ShadowTextToSpeech.getLastTextToSpeechInstance();
            }
            sleep(20);
        }
        return spoken;
    }

    /**
     * Creates, on the main thread, the IntentService the intent names, and returns the worker
     * thread (not started) that does its work.
     */
    public static Thread serviceWorker(Intent intent) throws Exception {
        // The intent must name its component, since only explicit intents are handled.
        Class<?> serviceClass = Class.forName(intent.getComponent().getClassName());
        // create() runs on the calling thread, as Android creates services on the main thread.
        // Only the work goes to the worker.
        @SuppressWarnings("unchecked")
        IntentService service = Robolectric.buildService((Class<IntentService>) serviceClass, intent).create().get();
        // Found on IntentService, where it is protected. Invoking it dispatches to the service's
        // override.
        Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        work.setAccessible(true);
        return new Thread(() -> {
            try {
                work.invoke(service, intent);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt status that the sleep cleared.
            Thread.currentThread().interrupt();
        }
    }
}
