/*
 * Checks the rules behind spoken reminders by calling the business classes directly rather than
 * through broadcasts. The rules covered are which actions a reminder starts under each setting and
 * device state, the vibration pattern used, repeated speech, the time-window filter, the backup
 * alarm list, the reminder picked from a calendar notification, snooze captions, event
 * serialization and gesture detection. The setup gives one event whose ten-minute reminder is due
 * within the next minute. Results are read from the queues of started services and activities, so
 * each helper drains what it inspects.
 */
package com.welbefen.free.alarms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.welbefen.free.TestDevice;
import com.welbefen.free.confirmevent.ConfirmEventActivity;
import com.welbefen.free.model.AroundNowDto;
import com.welbefen.free.model.BackupAlarmsMarkHelper;
import com.welbefen.free.model.CalendarBackupAlarmBusiness;
import com.welbefen.free.model.CalendarEventActionsBusiness;
import com.welbefen.free.model.CalendarSnoozeActionsBusiness;
import com.welbefen.free.model.EventSerializer;
import com.welbefen.free.model.TalkingCalendarEventDto;
import com.welbefen.free.preferences.PreferencesHelper;
import com.welbefen.free.shakephone.GesturePhoneBusiness;
import com.welbefen.free.tts.SpeakerManager;
import com.welbefen.free.tts.SpeakerServiceForCalendarReminder;
import com.welbefen.free.vibration.VibrationServiceForCalendarReminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

/** The rules the spoken reminders rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest {

    private TestDevice device;
    private long calendar;
    private long alarmTime;

    @Before
    public void setUp() {
        device = TestDevice.setUp();
        calendar = device.addCalendar("Personal", 0);
        // As in the jobs tests, begin is the start of the current minute plus eleven minutes, so
        // alarmTime falls within the next minute.
        long begin = (System.currentTimeMillis() / 60000 + 11) * 60000;
        alarmTime = begin - 10 * 60000;
        device.addReminder(device.addEvent(calendar, "Dentist", begin, begin + 3600000, false, null, null), 10);
    }

    /** What one reminder at alarmTime starts: S(peech), V(ibration), W(indow). */
    private String reminderActions() {
        // Clears the "WelbeFenPrefs" file before each call, so every call in a test starts with
        // that file empty and the same alarm time can be processed again.
        device.app.getSharedPreferences("WelbeFenPrefs", 0).edit().clear().commit();
        AroundNowDto now = new AroundNowDto();
        now.setAlarmTime(alarmTime);
        new CalendarEventActionsBusiness().performEventReceiverActions(device.app, now);
        StringBuilder actions = new StringBuilder();
        // Drains every queued service start in order, writing S for the speaker, V for the
        // vibration service and ? for anything else. The confirm window is added last, so "SVW"
        // means speech, then vibration, then the window.
        for (Intent service = shadowOf(device.app).getNextStartedService(); service != null;
                service = shadowOf(device.app).getNextStartedService()) {
            String name = service.getComponent().getClassName();
            actions.append(name.equals(SpeakerServiceForCalendarReminder.class.getName()) ? "S"
                    : name.equals(VibrationServiceForCalendarReminder.class.getName()) ? "V" : "?");
        }
        // Only the next started activity is checked, and only the confirm window counts.
        Intent activity = shadowOf(device.app).getNextStartedActivity();
        if (activity != null && activity.getComponent().getClassName().equals(ConfirmEventActivity.class.getName())) {
            actions.append("W");
        }
        return actions.toString();
    }

    /**
     * Both settings are written together, so each case replaces the previous one.
     */
    private void set(String vibrate, String window) {
        device.prefs().edit().putString("vibrate_calendar_event", vibrate).putString("show_popup_calendar_event", window).commit();
    }

    @Test
    public void speechVibrationAndWindowFollowTheirSettings() {
        AudioManager audio = device.app.getSystemService(AudioManager.class);
        set("NEVER", "NEVER");
        // With "NEVER" only speech runs; with "ALWAYS" all three actions run.
        assertEquals("S", reminderActions());
        set("ALWAYS", "ALWAYS");
        assertEquals("SVW", reminderActions());
        set("ONPRIVACY", "ONPRIVACY");
        // "ONPRIVACY" adds vibration and the window only when the reminder is not spoken, so here
        // the result is speech alone.
        assertEquals("spoken, so no privacy actions", "S", reminderActions());

        // In vibrate mode the reminder is not spoken and the privacy actions take over, until
        // say_when_mute allows speech again.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals("silent: not spoken, vibrate and window", "VW", reminderActions());
        device.prefs().edit().putBoolean("say_when_mute", true).commit();
        assertEquals("S", reminderActions());
        // The ringer is set back to normal so the call-state cases below are not also silent.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        shadowOf(device.app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // During a call nothing is started, not even the privacy actions, until
        // say_when_talk_by_phone allows speech.
        assertEquals("in a call", "", reminderActions());
        device.prefs().edit().putBoolean("say_when_talk_by_phone", true).commit();
        assertEquals("S", reminderActions());

        // With speech off and vibration always on, only the vibration service runs. The window
        // setting is still "ONPRIVACY" from before, and no window is shown.
        device.prefs().edit().putBoolean("say_when_nofified", false).putString("vibrate_calendar_event", "ALWAYS").commit();
        assertEquals("speech off", "V", reminderActions());
    }

    @Test
    public void theReminderVibrationUsesTheEventPatternAndCount() throws Exception {
        // The event pattern "0,500" and the alarm pattern "0,2500" differ, so the assertion shows
        // which one the reminder vibration reads.
        device.prefs().edit().putString("vibrate_calendar_event", "ALWAYS").putString("vibrate_pattern_calendar_event", "0,500")
                .putString("vibrate_calendar_event_times", "1").putString("vibrate_alarm_pattern", "0,2500").commit();
        AroundNowDto now = new AroundNowDto();
        now.setAlarmTime(alarmTime);
        new CalendarEventActionsBusiness().performEventReceiverActions(device.app, now);
        // The first queued service is the speaker and is skipped; the second, the vibration
        // service, is run.
        shadowOf(device.app).getNextStartedService();
        TestDevice.runService(shadowOf(device.app).getNextStartedService());
        assertArrayEquals(new long[]{0, 500}, shadowOf(device.app.getSystemService(Vibrator.class)).getPattern());
    }

    @Test
    public void aMessageIsSpokenAgainAfterItsPause() throws Exception {
        SensorManager sensors = device.app.getSystemService(SensorManager.class);
        // The accelerometer is added so that the speaker's shake detection can register a
        // listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        SpeakerManager speaker = new SpeakerManager();
        speaker.init(device.app, "Dentist at ten", "DEFAULT", 0, 70, 8, false, 2, 1, false, false);
        speaker.speak();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine does not initialise by itself; calling its listener with SUCCESS lets
        // the speaker start talking.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // One five-second deadline bounds both waits, since speaking happens off the test thread.
        long deadline = System.currentTimeMillis() + 5000;
        while (shadowOf(engine).getSpokenTextList().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After the first pass the speaker is still waiting in its pause, not finished.
        assertFalse("waits for the pause", speaker.isFinishTalking());
        // The engine ends the silent pause.
        shadowOf(engine).getUtteranceProgressListener().onDone("TALK_ME_CALENDAR_EVENT");
        shadowOf(Looper.getMainLooper()).idle();
        while (!speaker.isFinishTalking() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // The message is expected twice, once per pass.
        assertEquals(List.of("Dentist at ten", "Dentist at ten"), shadowOf(engine).getSpokenTextList());
        // Each pass registers shake detection and must remove it when the pass ends.
        assertTrue("each pass's shake detection ended", shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void aReminderOutsideTheTimeWindowIsNotAnnounced() {
        // With a five-minute window, the reminder due within the next minute is announced.
        device.prefs().edit().putString("filter_events_out_of_time", "5").commit();
        assertEquals("now is within 5 minutes of the alarm", "S", reminderActions());
        // Adds a second event an hour later. Moving alarmTime to its reminder puts that alarm
        // about an hour from now, outside the window, so nothing starts.
        long begin = alarmTime + 3600000;
        device.addReminder(device.addEvent(calendar, "Late", begin, begin + 60000, false, null, null), 10);
        alarmTime = begin - 10 * 60000;
        assertEquals("", reminderActions());
        // "0" switches the filter off, and the later reminder is announced.
        device.prefs().edit().putString("filter_events_out_of_time", "0").commit();
        assertEquals("S", reminderActions());
    }

    @Test
    public void backupAlarmListIsSortedWithoutDuplicatesOrPastAlarms() {
        // in2h is the start of the current minute plus two hours. "Same alarm" begins at alarmTime
        // + 10 min with a ten-minute reminder, so its alarm equals Dentist's. "Later" gives an
        // alarm at in2h − 30 min. "Alarm passed" gives alarmTime − 15 min, which is already past.
        long in2h = (System.currentTimeMillis() / 60000 + 120) * 60000;
        device.addReminder(device.addEvent(calendar, "Same alarm", alarmTime + 10 * 60000, in2h, false, null, null), 10);
        device.addReminder(device.addEvent(calendar, "Later", in2h, in2h + 60000, false, null, null), 30);
        device.addReminder(device.addEvent(calendar, "Alarm passed", alarmTime + 5 * 60000, in2h, false, null, null), 20);
        device.prefs().edit().putString("backup_alarm_period", "1").commit();

        new CalendarBackupAlarmBusiness().processNextBackupAlarm(device.app);
        // The saved list is therefore expected sorted, with the duplicate merged and the past
        // alarm dropped: alarmTime, then in2h − 30 min.
        assertEquals(List.of(alarmTime, in2h - 30 * 60000), new BackupAlarmsMarkHelper().readBackupAlarms(device.app));
        // Only the earliest entry is scheduled, thirty seconds after its alarm time.
        assertEquals(alarmTime + 30000, device.alarms().getScheduledAlarms().get(0).triggerAtTime);
    }

    @Test
    public void aCalendarNotificationAnnouncesTheReminderNearestNowWithinTenMinutes() {
        long now = System.currentTimeMillis();
        device.prefs().edit().putString("backup_alarm_period", "-2").commit();
        // Deletes every event, including the setup's, so only the events added below can match.
        device.app.getContentResolver().delete(android.provider.CalendarContract.Events.CONTENT_URI, null, null);
        // Begins in 3 minutes with a 15-minute reminder, so its alarm was twelve minutes ago. That
        // is outside the ten-minute reach, and nothing is announced.
        device.addReminder(device.addEvent(calendar, "Twelve minutes ago", now + 3 * 60000, now + 3600000, false, null, null), 15);
        new CalendarBackupAlarmBusiness().processAlarmFromNotification(device.app);
        assertNull(shadowOf(device.app).getNextStartedService());

        // These alarms fall at now − 3 min and now + 4 min. Three minutes is the smaller distance,
        // so only that event is said.
        device.addReminder(device.addEvent(calendar, "Three minutes ago", now + 7 * 60000, now + 3600000, false, null, null), 10);
        device.addReminder(device.addEvent(calendar, "In four minutes", now + 14 * 60000, now + 3600000, false, null, null), 10);
        new CalendarBackupAlarmBusiness().processAlarmFromNotification(device.app);
        String said = shadowOf(device.app).getNextStartedService().getStringExtra("messageToSay");
        assertTrue(said, said.contains("Three minutes ago") && !said.contains("In four minutes"));
    }

    @Test
    public void snoozeCaptionNamesTheMinutes() {
        // Each minute count pairs with its expected caption. 7 has no wording and leaves nothing
        // after "postponed ".
        int[] minutes = {1, 3, 5, 10, 15, 30, 60, 90, 180, 7};
        String[] said = {"1 minute", "3 minutes", "5 minutes", "10 minutes", "15 minutes", "30 minutes", "1 hour",
                "90 minutes", "3 hours", ""};
        for (int i = 0; i < minutes.length; i++) {
            device.prefs().edit().putString("snooze_minutes", Integer.toString(minutes[i])).commit();
            // The event text "{}" is passed here; only the caption is checked.
            new CalendarSnoozeActionsBusiness().processSnoozeActions(device.app, "{}", PreferencesHelper.readPreferences(device.app));
            assertEquals("The reminder has been postponed " + said[i],
                    shadowOf(device.app).getNextStartedService().getStringExtra("messageToSay"));
        }
    }

    @Test
    public void eventsTravelAsTextAndBadTextGivesNothing() {
        TalkingCalendarEventDto event = new TalkingCalendarEventDto();
        event.setId(7);
        event.setTitle("Dentist");
        event.setBegin(alarmTime);
        event.setHasAlarm(true);
        EventSerializer serializer = new EventSerializer();
        // A round trip through the text form keeps the id, title, begin time and alarm flag; the
        // byte form is checked on the title.
        TalkingCalendarEventDto back = serializer.StringToEvent(serializer.eventToString(event));
        assertEquals(7, back.getId());
        assertEquals("Dentist", back.getTitle());
        assertEquals(alarmTime, back.getBegin());
        assertTrue(back.isHasAlarm());
        assertEquals("Dentist", serializer.bytesToEvent(serializer.eventToBytes(event)).getTitle());
        // Unreadable JSON or bytes give null rather than an exception.
        assertNull(serializer.StringToEvent("{not json"));
        assertNull(serializer.bytesToEvent(new byte[]{1, 2, 3}));
    }

    @Test
    public void gesturesAreToldFromTheAccelerometer() {
        SensorManager sensors = device.app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        List<String> heard = new ArrayList<>();
        GesturePhoneBusiness gestures = new GesturePhoneBusiness();
        // The third argument is the one the later assertion message calls sensibility; with 8, a
        // hard jolt is reported as SHAKE.
        gestures.init(device.app, heard::add, 8, true, false);
        // The readings are: flat on its back, upright along y, lying on its side along x, then a
        // jolt far above gravity.
        float[][] readings = {{0, 0, 9.8f}, {0, 9.7f, 1}, {9.7f, 0, 1}, {30, 25, 9}};
        for (float[] values : readings) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build());
        }
        gestures.end();
        // Sorting makes the check independent of the order in which gestures are reported.
        heard.sort(null);
        assertEquals("flat: nothing; upright: told; sideways: off; shaken", List.of("SHAKE", "UP_VERTICAL", "UP_VERTICAL"), heard);

        heard.clear();
        gestures = new GesturePhoneBusiness();
        // With sensibility 0 and the two flags swapped, no shake is reported, and the readings
        // yield two UP_HORIZONTAL events instead.
        gestures.init(device.app, heard::add, 0, false, true);
        for (float[] values : readings) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build());
        }
        gestures.end();
        assertEquals("sensibility 0: no shake", List.of("UP_HORIZONTAL", "UP_HORIZONTAL"), heard);
        // end() must unregister the listener.
        assertFalse(shadowOf(sensors).hasListener(gestures));
    }
}
