/*
 * Drives FragmentSettings as the main screen's second tab, with two fake calendars added before
 * every test. The choose helper imitates a user's pick: it asks the preference's change listener
 * first and writes the value only if the listener accepts. A false return therefore means the
 * fragment refused the value. Tests then read summaries, whether dependent rows are present,
 * toasts and dialogs, and the stored preferences through PreferencesHelper. They also check
 * alarms, vibrations and started intents as Robolectric's shadows record them.
 */
package com.welbefen.free.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.TimePicker;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.welbefen.free.R;
import com.welbefen.free.TestDevice;
import com.welbefen.free.model.FilterCalendarEvents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Job 7: the settings tab, as MainActivity's second tab shows it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    private TestDevice device;
    private long personal;
    private long work;

    @Before
    public void setUp() {
        device = TestDevice.setUp();
        personal = device.addCalendar("Personal", 0xFF00FF00);
        work = device.addCalendar("Work", 0xFF0000FF);
    }

    private FragmentSettings open() {
        // Index 1 selects the second tab.
        return TestDevice.startTab(FragmentSettings.class, 1);
    }

    /** What a preference's dialog or switch does with the user's choice. */
    @SuppressWarnings("unchecked")
    private static boolean choose(Preference preference, Object value) {
        // The listener runs before anything is written, as androidx preferences do, so a refusal
        // leaves the stored value untouched.
        if (!preference.callChangeListener(value)) {
            return false;
        }
        // Only these four preference kinds are written; for any other kind just the listener runs.
        if (preference instanceof ListPreference) {
            ((ListPreference) preference).setValue((String) value);
        } else if (preference instanceof EditTextPreference) {
            ((EditTextPreference) preference).setText((String) value);
        } else if (preference instanceof MultiSelectListPreference) {
            ((MultiSelectListPreference) preference).setValues((Set<String>) value);
        } else if (preference instanceof TwoStatePreference) {
            ((TwoStatePreference) preference).setChecked((Boolean) value);
        }
        return true;
    }

    private static String summary(FragmentSettings settings, String key) {
        // Throws if the key is not on the screen, so call it only for rows the current settings
        // show.
        return settings.findPreference(key).getSummary().toString();
    }

    private static boolean shown(FragmentSettings settings, String key) {
        // A row counts as shown when the fragment can find it by key; rows hidden by other
        // settings are not found.
        return settings.findPreference(key) != null;
    }

    @Test
    public void settingsShowTheirValuesStoreChangesAndRescheduleOnLeaving() {
        FragmentSettings settings = open();
        // Summaries show the defaults: PeriodOfTime with 90 days ahead and 30 back, volume 70 and
        // all eight menu options.
        assertEquals("From 30 days ago to 90 days ahead", summary(settings, "events_filter"));
        assertEquals("Default language", summary(settings, "events_language"));
        assertEquals("70%", summary(settings, "message_volume"));
        assertEquals("All calendars", summary(settings, "show_calendars"));
        assertEquals("Edit, Talk, Add event, Delete, View, Share, Write, Dictate", summary(settings, "main_menu_options"));

        // Code 2 reads "Next 90 days": the days-ahead row appears while the days-back row stays
        // hidden.
        assertTrue(choose(settings.findPreference("events_filter"), "2"));
        assertEquals("Next 90 days", summary(settings, "events_filter"));
        assertTrue(shown(settings, "filter_days_number"));
        assertFalse(shown(settings, "filter_past_days_number"));
        // Code 0 needs no day count, so the days-ahead row goes away; it is also the filter read
        // back as Today below.
        assertTrue(choose(settings.findPreference("events_filter"), "0"));
        assertFalse(shown(settings, "filter_days_number"));

        assertTrue(choose(settings.findPreference("events_language"), "SPANISH"));
        assertEquals("Spanish", summary(settings, "events_language"));
        assertTrue(choose(settings.findPreference("alarm_active"), true));
        // Multi-selects store the choice in their listener.
        choose(settings.findPreference("alarm_days"), new HashSet<>(List.of("1", "2", "3", "4", "5", "6", "7")));
        // With only Work chosen, the summary turns from "All calendars" to that calendar's name.
        choose(settings.findPreference("speak_calendars"), new HashSet<>(Collections.singleton(Long.toString(work))));
        assertEquals("Work", summary(settings, "speak_calendars"));
        assertTrue(choose(settings.findPreference("backup_alarm_period"), "7"));
        assertTrue(choose(settings.findPreference("sync_calendars_time"), "30"));
        // The volume takes an Integer, unlike the string values of the list preferences.
        assertTrue(choose(settings.findPreference("message_volume"), 40));
        assertEquals("40%", summary(settings, "message_volume"));

        // Reading through PreferencesHelper shows that the choices were stored and not only
        // displayed.
        PreferencesDto stored = PreferencesHelper.readPreferences(device.app);
        assertEquals(FilterCalendarEvents.Today, stored.getFilterEvents());
        assertEquals("SPANISH", stored.getLanguage());
        assertTrue(stored.isAlarmActive());
        assertEquals(Collections.singleton(Long.toString(work)), stored.getSpeakCalendars());
        assertEquals(7, stored.getBackupAlarmsDays());
        assertEquals(30, stored.getSyncCalendarsTime());

        // Removing the fragment runs its leaving step, where alarms are rescheduled; two are
        // expected, one of them the daily alarm.
        settings.getActivity().getSupportFragmentManager().beginTransaction().remove(settings).commitNow();
        AlarmManager alarms = device.app.getSystemService(AlarmManager.class);
        assertNotNull("daily alarm", shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void outOfRangeDaysAndVibrationTimesAreRefused() {
        // Filter code 4 is stored first, so the screen opens with both day-count rows.
        device.prefs().edit().putString("events_filter", "4").commit();
        FragmentSettings settings = open();
        Preference next = settings.findPreference("filter_days_number");
        Preference past = settings.findPreference("filter_past_days_number");

        // Day counts must lie in 1 to 364: 365, 0 and an empty entry are each refused with a
        // toast.
        assertFalse(choose(next, "365"));
        assertEquals("Days ahead must be from 1 to 364", ShadowToast.getTextOfLatestToast());
        assertFalse(choose(next, "0"));
        assertFalse(choose(next, ""));
        assertFalse(choose(past, "400"));
        assertEquals("Days back must be from 1 to 364", ShadowToast.getTextOfLatestToast());
        // The refused values left the stored default of 90 in place.
        assertEquals("90", device.prefs().getString("filter_days_number", null));
        // Both bounds are inclusive: 364 ahead and 1 back are accepted and appear in the summary.
        assertTrue(choose(next, "364"));
        assertTrue(choose(past, "1"));
        assertEquals("From 1 days ago to 364 days ahead", summary(settings, "events_filter"));

        // Vibration counts must lie in 1 to 5, for reminders and for the alarm alike.
        assertFalse(choose(settings.findPreference("vibrate_calendar_event_times"), "6"));
        assertEquals("A reminder vibrates from 1 to 5 times", ShadowToast.getTextOfLatestToast());
        assertTrue(choose(settings.findPreference("alarm_active"), true));
        assertFalse(choose(settings.findPreference("vibrate_alarm_times"), "0"));
        assertEquals("The alarm vibrates from 1 to 5 times", ShadowToast.getTextOfLatestToast());
        // The refused 0 leaves the alarm's stored count at its default of 2.
        assertEquals(2, PreferencesHelper.readPreferences(device.app).getVibrationTimesInAlarm());

        // An accepted count plays a sample, expected as a 0 ms delay and one 1200 ms pulse.
        assertTrue(choose(settings.findPreference("vibrate_calendar_event_times"), "1"));
        Vibrator vibrator = device.app.getSystemService(Vibrator.class);
        // The pattern may be recorded after the listener returns, so the loop waits up to three
        // seconds for the shadow vibrator to see one.
        long deadline = System.currentTimeMillis() + 3000;
        while (shadowOf(vibrator).getPattern() == null && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
        assertArrayEquals(new long[]{0, 1200}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void emptyCalendarOrEventTypeChoicesAreRefusedWithADialog() {
        FragmentSettings settings = open();
        Set<String> none = new HashSet<>();

        // An empty calendar set is refused with a dialog, and both calendars stay stored.
        choose(settings.findPreference("show_calendars"), none);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No calendar selected", shadowOf(dialog).getTitle().toString());
        assertEquals(2, PreferencesHelper.readPreferences(device.app).getShowCalendars().size());

        // reset clears the recorded dialog, so the next lookup sees only one raised by the
        // following choice.
        ShadowAlertDialog.reset();
        choose(settings.findPreference("speak_type_of_events_in_widget"), none);
        assertEquals("No type of events selected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // After the refused empty choice, all-day events are still spoken in the widget.
        assertTrue(PreferencesHelper.readPreferences(device.app).isSpeakAllDayEventsInWidget());

        ShadowAlertDialog.reset();
        // Syncing no calendars is allowed: no dialog appears and the summary reads "None".
        choose(settings.findPreference("sync_calendars"), none);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("None", summary(settings, "sync_calendars"));
    }

    @Test
    public void dependentRowsFollowTheirSwitches() {
        FragmentSettings settings = open();

        // Turning off speaking on notification hides both rows below it; turning it back on brings
        // the calendars row back.
        choose(settings.findPreference("say_when_nofified"), false);
        assertFalse(shown(settings, "speak_when_nofify_reminders"));
        assertFalse(shown(settings, "speak_calendars"));
        choose(settings.findPreference("say_when_nofified"), true);
        assertTrue(shown(settings, "speak_calendars"));

        assertFalse(shown(settings, "alarm_time"));
        choose(settings.findPreference("alarm_active"), true);
        assertTrue(shown(settings, "alarm_time"));
        assertTrue(shown(settings, "speak_type_of_events_in_alarm"));

        // "NEVER" hides both vibration rows of reminders.
        choose(settings.findPreference("vibrate_calendar_event"), "NEVER");
        assertFalse(shown(settings, "vibrate_calendar_event_times"));
        assertFalse(shown(settings, "vibrate_pattern_calendar_event"));

        assertFalse(shown(settings, "sg_to_pause_between_repetitions"));
        // Repeating 3 times brings up the pause row and the summary "3 times".
        choose(settings.findPreference("events_repeat_times"), "3");
        assertTrue(shown(settings, "sg_to_pause_between_repetitions"));
        assertEquals("3 times", summary(settings, "events_repeat_times"));

        assertFalse(shown(settings, "replace_remaining_description"));
        // A 20-word limit brings up the row for the text that replaces the cut part of the
        // description.
        choose(settings.findPreference("limit_words_in_description"), "20");
        assertTrue(shown(settings, "replace_remaining_description"));

        choose(settings.findPreference("change_volume_speaking"), false);
        assertFalse(shown(settings, "message_volume"));

        choose(settings.findPreference("snooze_active"), false);
        assertFalse(shown(settings, "snooze_minutes"));
        assertFalse(shown(settings, "postpone_alarm_method"));
    }

    @Test
    public void alarmTimeIsPickedAndStoredAsHoursAndMinutes() {
        // The alarm is on before opening, so the alarm time row exists.
        device.prefs().edit().putBoolean("alarm_active", true).commit();
        FragmentSettings settings = open();

        // Opens the custom time picker directly; idling runs the fragment transaction before the
        // picker is looked up by its tag.
        settings.onDisplayPreferenceDialog(settings.findPreference("alarm_time"));
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialogFragmentCompat picker = (TimePickerDialogFragmentCompat)
                settings.getParentFragmentManager().findFragmentByTag("Time_picker_dialog");
        TimePicker time = picker.getDialog().findViewById(R.id.time_picker);
        // The picker starts at the default 08:30, so its hour is 8.
        assertEquals(8, (int) time.getCurrentHour());
        time.setCurrentHour(7);
        time.setCurrentMinute(5);
        // The positive button stores the pick zero-padded as hours and minutes, so 7:05 becomes
        // "07:05".
        picker.onClick(picker.getDialog(), DialogInterface.BUTTON_POSITIVE);
        picker.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("07:05", device.prefs().getString("alarm_time", null));
        assertEquals("07:05", summary(settings, "alarm_time"));
    }

    @Test
    public void voicesBackgroundAndNotificationAccessOpenTheirSystemScreens() {
        // Opening resets a stored -2 to -1, as the test device has no notification access.
        device.prefs().edit().putString("backup_alarm_period", "-2").commit();
        FragmentSettings settings = open();
        assertEquals("a stored -2 without access goes back to none", "-1",
                device.prefs().getString("backup_alarm_period", null));

        // The voices row starts the system text-to-speech settings from the application context.
        settings.findPreference("manage_voices").performClick();
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(device.app).getNextStartedActivity().getAction());

        // The background row asks, for a result, to be exempted from battery optimizations.
        settings.findPreference("allow_background").performClick();
        Intent whitelist = shadowOf(settings.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, whitelist.getAction());

        // Choosing -2 opens the notification listener settings, where the access that option
        // depends on is granted.
        choose(settings.findPreference("backup_alarm_period"), "-2");
        Intent access = shadowOf(device.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, access.getAction());
    }
}
