/*
 * Drives the reminder flow end to end on a Robolectric device. Each test broadcasts a reminder,
 * fires scheduled alarms or notification actions, or posts a notification, then checks which
 * service or activity was started and what was spoken, scheduled or shown. Every test starts from
 * the same single event with a ten-minute reminder, so alarmTime is the instant the calendar would
 * fire. Started services are run by hand through TestDevice. The main looper is idled after each
 * send so that receivers and posted work finish before the next assertion. Speech that must be
 * interrupted runs on a worker thread while the test feeds sensor events from its own thread.
 */
package com.welbefen.free.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.welbefen.free.R;
import com.welbefen.free.TestDevice;
import com.welbefen.free.confirmevent.ConfirmEventActivity;
import com.welbefen.free.notifications.NotificationHelper;
import com.welbefen.free.shortcuts.ShareEventActivity;
import com.welbefen.free.tts.SpeakerServiceForCalendarReminder;
import com.welbefen.free.tts.SpeakerServiceForSnoozeDelay;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;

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
        // Rounds now down to the whole minute and adds eleven minutes. At 12:03:40 the event
        // begins at 12:14:00 and its ten-minute reminder is due at 12:04:00, so the reminder is
        // always due within the next minute.
        begin = (System.currentTimeMillis() / 60000 + 11) * 60000;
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
        // The broadcast only queues the speaker service; runService then runs it and returns the
        // text it spoke, or null.
        Intent speaker = shadowOf(device.app).getNextStartedService();
        assertEquals(SpeakerServiceForCalendarReminder.class.getName(), speaker.getComponent().getClassName());
        String spoken = TestDevice.runService(speaker);
        assertNotNull(spoken);
        assertTrue(spoken, spoken.startsWith("Today is ") && spoken.contains(". Dentist. "));
        assertTrue(spoken, spoken.contains(". Bring the card. Location: Main Street. In "));
        // The volume reaches the engine as a speech parameter, so it is read from the parameters
        // of the last utterance, with a tolerance of 0.001.
        assertEquals("at the volume set", 0.7f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0.001f);

        Notification snooze = snoozeNotification();
        assertEquals("Dentist", snooze.extras.getString(Notification.EXTRA_TITLE));
        // The order of the two actions matters: later tests use index 0 to snooze and index 1 to
        // share.
        assertEquals(2, snooze.actions.length);

        // A second broadcast for the same alarm time must start no service, since the reminder was
        // already announced.
        reminderBroadcast(alarmTime);
        assertNull("announced once", shadowOf(device.app).getNextStartedService());
    }

    /**
     * Takes the next queued service start and fails the test unless it exists and targets the
     * given class.
     */
    private Intent nextService(Class<?> type) {
        Intent started = shadowOf(device.app).getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Fails unless exactly one alarm is scheduled, so a leftover or duplicate alarm shows up as an
     * error.
     */
    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = device.alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    /**
     * Sends the pending intent as the alarm manager or notification would, then idles the main
     * looper so the receiver or service it reaches has run.
     */
    private void fire(PendingIntent operation) throws Exception {
        operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null once the notification has been cancelled, which the snooze and share tests rely
     * on.
     */
    private Notification snoozeNotification() {
        return shadowOf(device.app.getSystemService(NotificationManager.class))
                .getNotification(NotificationHelper.SNOOZE_NOTIFICATION_ID);
    }

    @Test
    public void theBackupAlarmAnnouncesWhatTheCalendarDidNotAndIsCancelledWithThePeriod() throws Exception {
        // With period "1", a calendar-provider change is expected to schedule one backup alarm
        // thirty seconds after the reminder time, here alarmTime + 30000 ms.
        device.prefs().edit().putString("backup_alarm_period", "1").commit();
        device.app.sendBroadcast(new Intent(Intent.ACTION_PROVIDER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm backup = onlyAlarm();
        assertEquals(alarmTime + 30000, backup.triggerAtTime);
        // Firing the backup announces the event. The later calendar broadcast for the same alarm
        // time then starts nothing, so each reminder is spoken once whichever path comes first.
        fire(backup.operation);
        assertTrue(TestDevice.runService(nextService(SpeakerServiceForCalendarReminder.class)).contains(". Dentist. "));
        reminderBroadcast(alarmTime);
        assertNull("not again from the calendar", shadowOf(device.app).getNextStartedService());

        // Switching the period to "-1" and signalling another provider change must remove the
        // backup alarm, leaving none scheduled.
        device.prefs().edit().putString("backup_alarm_period", "-1").commit();
        device.app.sendBroadcast(new Intent(Intent.ACTION_PROVIDER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(device.alarms().getScheduledAlarms().isEmpty());
    }

    /**
     * Builds a status-bar notification for the given package and hands it straight to a fresh
     * NotificationByNotificationService, without the system binding the listener.
     */
    private void posted(String packageName) {
        StatusBarNotification notification = new StatusBarNotification(packageName, packageName, 1, null,
                Process.myUid(), 0, 0, new Notification(), Process.myUserHandle(), System.currentTimeMillis());
        Robolectric.buildService(NotificationByNotificationService.class).create().get().onNotificationPosted(notification);
    }

    @Test
    public void aCalendarAppNotificationAnnouncesTheNearestReminder() throws Exception {
        // With period "-2", a notification from another app is expected to be ignored, while one
        // from the calendar app's package triggers the announcement.
        device.prefs().edit().putString("backup_alarm_period", "-2").commit();
        posted("com.example.chat");
        assertNull(shadowOf(device.app).getNextStartedService());

        posted("com.google.android.calendar");
        assertTrue(TestDevice.runService(nextService(SpeakerServiceForCalendarReminder.class)).contains(". Dentist. "));
    }

    @Test
    public void snoozeFromTheNotificationPostponesAndAnnouncesAgain() throws Exception {
        reminderBroadcast(alarmTime);
        TestDevice.runService(nextService(SpeakerServiceForCalendarReminder.class));

        // Action 0 is snooze: it removes the notification, schedules one alarm and starts the
        // spoken confirmation.
        fire(snoozeNotification().actions[0].actionIntent);
        assertNull("the notification is removed", snoozeNotification());
        ShadowAlarmManager.ScheduledAlarm snooze = onlyAlarm();
        // No snooze length is set here, so five minutes is the expected default. The 5000 ms
        // tolerance absorbs the time that passes between the snooze and this read of the clock.
        assertEquals(System.currentTimeMillis() + 5 * 60000, snooze.triggerAtTime, 5000);
        assertEquals("The reminder has been postponed 5 minutes",
                TestDevice.runService(nextService(SpeakerServiceForSnoozeDelay.class)));

        // Firing the snooze alarm announces the event again and posts the snooze notification once
        // more.
        fire(snooze.operation);
        assertTrue(TestDevice.runService(nextService(SpeakerServiceForCalendarReminder.class)).contains(". Dentist. "));
        assertEquals("Dentist", snoozeNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * Starts the speaker service on a worker thread and returns the engine. The thread comes back
     * through the one-element array because the return value is already taken. The 100 ms sleep
     * gives the worker time to run before one main-looper task is executed.
     */
    private TextToSpeech speakUntilStarted(Intent speaker, Thread[] worker) throws Exception {
        worker[0] = TestDevice.serviceWorker(speaker);
        worker[0].start();
        TextToSpeech engine = TestDevice.startSpeech();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).runOneTask();
        return engine;
    }

    /**
     * Delivers one accelerometer reading in m/s² to every registered listener; a value of about
     * 9.8 on an axis means gravity lies along it.
     */
    private void hold(float x, float y, float z) {
        SensorManager sensors = device.app.getSystemService(SensorManager.class);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
    }

    @Test
    public void holdingThePhoneUprightSnoozesAndShakingStopsTheSpeech() throws Exception {
        // Robolectric's SensorManager has no sensors until one is added, so getDefaultSensor would
        // otherwise return null.
        shadowOf(device.app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        device.prefs().edit().putStringSet("postpone_alarm_method",
                new HashSet<>(List.of("postpone-holding-phone-vertical-checked"))).commit();
        reminderBroadcast(alarmTime);
        Intent speaker = nextService(SpeakerServiceForCalendarReminder.class);

        Thread[] worker = new Thread[1];
        TextToSpeech engine = speakUntilStarted(speaker, worker);
        // Gravity along y is the phone held upright, which with the upright method checked should
        // snooze and stop the speech.
        hold(0, 9.8f, 0.5f);
        worker[0].join(5000);
        // No listener left means gesture detection was unregistered when the speech ended.
        assertTrue("detection ended with the speech", shadowOf(device.app.getSystemService(SensorManager.class)).getListeners().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(engine).isStopped());
        // The one scheduled alarm is the snooze.
        assertEquals("snoozed", 1, device.alarms().getScheduledAlarms().size());

        // The same speaker intent is run a second time with the upright method turned off.
        device.prefs().edit().putStringSet("postpone_alarm_method", new HashSet<>()).commit();
        engine = speakUntilStarted(speaker, worker);
        hold(0.5f, 9.8f, 0.5f);
        assertFalse("upright is off now", shadowOf(engine).isStopped());
        // Readings far above gravity on every axis count as a shake, which stops the speech even
        // with no postpone method checked.
        hold(25f, 20f, 9f);
        worker[0].join(5000);
        assertTrue("shaken", shadowOf(engine).isStopped());
    }

    @Test
    public void aSpeechLongerThanTheWakeLockEndsCleanly() throws Exception {
        reminderBroadcast(alarmTime);
        Thread worker = TestDevice.serviceWorker(nextService(SpeakerServiceForCalendarReminder.class));
        Throwable[] failure = new Throwable[1];
        // An exception on the worker thread would not fail the test by itself, so the handler
        // keeps it for the final assertion, whose message is that exception's text.
        worker.setUncaughtExceptionHandler((thread, error) -> failure[0] = error);
        worker.start();
        TestDevice.startSpeech();
        // The speech takes eleven minutes: the wake lock's ten-minute timeout has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        worker.join(5000);
        assertNull(String.valueOf(failure[0]), failure[0]);
    }

    @Test
    public void theConfirmWindowListsTheEventsAndYesClosesIt() {
        // The activity looks up the events for this alarm time, and the dialog shows the event's
        // title and location.
        Intent confirm = new Intent(device.app, ConfirmEventActivity.class).putExtra("alarmTime", alarmTime);
        ActivityController<ConfirmEventActivity> window = Robolectric.buildActivity(ConfirmEventActivity.class, confirm).setup();
        ConfirmEventActivity activity = window.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(dialog).getView();
        assertEquals("Dentist", ((TextView) view.findViewById(R.id.eventTitle)).getText().toString());
        assertEquals("Main Street", ((TextView) view.findViewById(R.id.eventLocation)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the positive button must finish the activity.
        assertTrue(activity.isFinishing());
        window.destroy();

        // With only the event time chosen to be spoken, the dialog is expected to hide the
        // location row.
        device.prefs().edit().putStringSet("speak_when_nofify_reminders", new HashSet<>(List.of("event-time-checked"))).commit();
        Robolectric.buildActivity(ConfirmEventActivity.class, confirm).setup();
        assertEquals(View.GONE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()
                .findViewById(R.id.layoutLocation).getVisibility());

        // One millisecond past the alarm no reminder matches, so the activity finishes at once.
        Intent nothing = new Intent(device.app, ConfirmEventActivity.class).putExtra("alarmTime", alarmTime + 1);
        assertTrue(Robolectric.buildActivity(ConfirmEventActivity.class, nothing).setup().get().isFinishing());
    }

    @Test
    public void shareFromTheNotificationSharesTheEventAndRemovesIt() throws Exception {
        reminderBroadcast(alarmTime);
        // Action 1 is share. It starts ShareEventActivity, which opens a chooser wrapping an
        // ACTION_SEND intent whose text starts with the title, cancels the snooze notification and
        // finishes.
        fire(snoozeNotification().actions[1].actionIntent);
        Intent share = shadowOf(device.app).getNextStartedActivity();
        assertEquals(ShareEventActivity.class.getName(), share.getComponent().getClassName());
        ShareEventActivity activity = Robolectric.buildActivity(ShareEventActivity.class, share).setup().get();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Dentist. "));
        assertNull(snoozeNotification());
        assertTrue(activity.isFinishing());

        // Text that cannot be read as an event must start nothing.
        ShareEventActivity unreadable = Robolectric.buildActivity(ShareEventActivity.class,
                new Intent(device.app, ShareEventActivity.class).putExtra("events", "{not an event")).setup().get();
        assertNull(shadowOf(unreadable).getNextStartedActivity());
    }
}
