package com.welbefen.free.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.welbefen.free.TestDevice;
import com.welbefen.free.tts.SpeakerServiceForCalendarReminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 10 to 15: reminders spoken, backed up, snoozed, confirmed and shared. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

    private TestDevice device;
    private long calendar;
    private long begin;
    private long alarmTime;

    @Before
    public void setUp() {
        device = TestDevice.setUp();
        calendar = device.addCalendar("Personal", 0xFF00FF00);
        begin = (System.currentTimeMillis() / 60000 + 10) * 60000;
        alarmTime = begin - 10 * 60000;
        long event = device.addEvent(calendar, "Dentist", begin, begin + 3600000, false, "Main Street", "Bring the card");
        device.addReminder(event, 10);
    }

    /** Robolectric registers the manifest's receivers by their actions alone, so no data URI. */
    private void reminderBroadcast(long time) {
        device.app.sendBroadcast(new Intent("android.intent.action.EVENT_REMINDER").putExtra("alarmTime", time));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCalendarReminderIsSpokenOnceWithItsSnoozeNotification() throws Exception {
        reminderBroadcast(alarmTime);
        Intent speaker = shadowOf(device.app).getNextStartedService();
        assertEquals(SpeakerServiceForCalendarReminder.class.getName(), speaker.getComponent().getClassName());
        String spoken = TestDevice.runService(speaker);
        assertNotNull(spoken);
        assertTrue(spoken, spoken.startsWith("Today is ") && spoken.contains(". Dentist. "));
        assertTrue(spoken, spoken.contains(". Bring the card. Location: Main Street. In "));

        NotificationManager notifications = device.app.getSystemService(NotificationManager.class);
        Notification snooze = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Dentist", snooze.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, snooze.actions.length);

        reminderBroadcast(alarmTime);
        assertNull("announced once", shadowOf(device.app).getNextStartedService());
    }
}
