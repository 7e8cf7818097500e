/*
 * Start class (README): starts the app the way Android does, under Robolectric, which is its host
 * here. It registers the calendar provider stand-in, fills it from the events file named by
 * -Devents=FILE, grants what the user grants when asked, launches MainActivity, prints the texts on
 * screen and writes a screenshot to target/start-screen.png. Not part of the normal test run.
 *
 * Events file: one event a line, "days from today;HH:mm or allday;minutes long;reminder minutes
 * or -;title;location;description" ("#" starts a comment).
 */
package com.welbefen.free.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.CalendarContract;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbefen.free.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        String eventsFile = System.getProperty("events");
        if (eventsFile != null && !eventsFile.isEmpty()) {
            fill(app.getContentResolver(), eventsFile);
        }

        // What the user grants when the app asks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf((PowerManager) app.getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The device's speech engine is ready.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (engine != null) {
            shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View root = activity.getWindow().getDecorView().getRootView();
        print(root);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Files.createDirectories(Paths.get("target"));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[screen] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static void fill(ContentResolver resolver, String file) throws Exception {
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Personal");
        calendar.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF4CAF50);
        long calendarId = Long.parseLong(resolver.insert(CalendarContract.Calendars.CONTENT_URI, calendar).getLastPathSegment());

        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] field = line.split(";", -1);
            boolean allDay = "allday".equals(field[1]);
            Calendar start = Calendar.getInstance(allDay ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
            Calendar today = Calendar.getInstance();
            start.clear();
            start.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            start.add(Calendar.DAY_OF_MONTH, Integer.parseInt(field[0].trim()));
            if (!allDay) {
                String[] time = field[1].split(":");
                start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0].trim()));
                start.set(Calendar.MINUTE, Integer.parseInt(time[1].trim()));
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
            event.put(CalendarContract.Events.DTEND, start.getTimeInMillis() + Long.parseLong(field[2].trim()) * 60000L);
            event.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
            event.put(CalendarContract.Events.TITLE, field[4]);
            event.put(CalendarContract.Events.EVENT_LOCATION, field.length > 5 ? field[5] : null);
            event.put(CalendarContract.Events.DESCRIPTION, field.length > 6 ? field[6] : null);
            long eventId = Long.parseLong(resolver.insert(CalendarContract.Events.CONTENT_URI, event).getLastPathSegment());
            if (!"-".equals(field[3].trim())) {
                ContentValues reminder = new ContentValues();
                reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
                reminder.put(CalendarContract.Reminders.MINUTES, Integer.parseInt(field[3].trim()));
                resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
            }
        }
    }
}
