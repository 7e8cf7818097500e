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

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbefen.free.TestDevice;
import com.welbefen.free.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Registers the calendar stand-in and grants what the user grants when the app asks.
        TestDevice device = TestDevice.setUp();
        String eventsFile = System.getProperty("events");
        if (eventsFile != null && !eventsFile.isEmpty()) {
            fill(device, eventsFile);
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The device's speech engine is ready.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (engine != null) {
            shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        // Unlike a device, the main thread runs only the tasks due within this one simulated
        // second, so anything later never reaches the print or the screenshot.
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

    private static void fill(TestDevice device, String file) throws Exception {
        long calendarId = device.addCalendar("Personal", 0xFF4CAF50);
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] field = line.split(";", -1);
            boolean allDay = "allday".equals(field[1]);
            int days = Integer.parseInt(field[0].trim());
            long begin;
            if (allDay) {
                begin = TestDevice.allDayAt(days);
            } else {
                String[] time = field[1].split(":");
                begin = TestDevice.todayAt(days, Integer.parseInt(time[0].trim())) + Integer.parseInt(time[1].trim()) * 60000L;
            }
            long end = begin + Long.parseLong(field[2].trim()) * 60000L;
            long eventId = device.addEvent(calendarId, field[4], begin, end, allDay,
                    field.length > 5 ? field[5] : null, field.length > 6 ? field[6] : null);
            if (!"-".equals(field[3].trim())) {
                device.addReminder(eventId, Integer.parseInt(field[3].trim()));
            }
        }
    }
}
