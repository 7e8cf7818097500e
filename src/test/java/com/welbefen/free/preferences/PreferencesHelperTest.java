/*
 * Exercises PreferencesHelper against the shared preferences of a fresh TestDevice.
 * readPreferences turns stored strings and string sets into a PreferencesDto, with defaults for
 * missing keys. calculateVersionedPreferences rewrites stored values once per preferences version.
 * The tests write raw values through device.prefs() before calling the helper, so they show the
 * stored formats the helper reads.
 */
package com.welbefen.free.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welbefen.free.TestDevice;
import com.welbefen.free.model.FilterCalendarEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** How the stored settings are read, and how old ones are brought up to date. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesHelperTest {

    @Test
    public void defaultsWhenNothingIsStored() {
        TestDevice device = TestDevice.setUp();
        long calendar = device.addCalendar("Personal", 0);
        // Nothing is stored yet, so every value below is a default; the calendar is added first
        // because the default set of spoken calendars is built from the calendars present.
        PreferencesDto dto = PreferencesHelper.readPreferences(device.app);

        assertEquals(FilterCalendarEvents.PeriodOfTime, dto.getFilterEvents());
        assertEquals(90, dto.getNextDaysFilter());
        assertEquals(30, dto.getPastDaysFilter());
        assertEquals("12HAM", dto.getTimeFormat());
        assertEquals(70, dto.getVolume());
        assertEquals(-1, dto.getBackupAlarmsDays());
        assertEquals("08:30", dto.getAlarmTime());
        assertTrue(dto.getAlarmDays().isEmpty());
        assertEquals(Set.of(Long.toString(calendar)), dto.getSpeakCalendars());
        assertTrue(dto.getSyncCalendars().isEmpty());
        assertEquals(8, dto.getMenuOptions().size());
        assertTrue(dto.isSpeakLocationInWidget() && !dto.isSpeakCurrentDateInWidget());
        assertTrue(dto.isPostponeAlarmFromNotification() && dto.isSpeakPostponedTime());
        assertFalse(dto.isPostponeAlarmHoldingPhoneVertical());
        assertEquals(5, dto.getSnoozeMinutes());
        assertNull(dto.getMessagesHeader());
    }

    @Test
    public void storedValuesAreParsed() {
        TestDevice device = TestDevice.setUp();
        // Filter codes and numbers are stored as strings, word lists as one space-separated
        // string, and checkbox groups as sets of "-checked" entries.
        device.prefs().edit()
                .putString("events_filter", "9")
                .putString("exclude_words_list", "  gym   work ")
                .putStringSet("speak_when_nofify_reminders", new HashSet<>(List.of("location-checked")))
                .putStringSet("postpone_alarm_method", new HashSet<>(List.of("postpone-holding-phone-vertical-checked")))
                .putString("snooze_minutes", "90")
                .putString("backup_alarm_period", "-2")
                .commit();
        PreferencesDto dto = PreferencesHelper.readPreferences(device.app);

        // Filter code 9 reads as RestOfThisWeek.
        assertEquals(FilterCalendarEvents.RestOfThisWeek, dto.getFilterEvents());
        // Leading, trailing and repeated spaces are dropped when the list is split.
        assertEquals(List.of("gym", "work"), dto.getExcludeWordList());
        assertTrue(dto.isSpeakLocation());
        // Options absent from a stored set read as off.
        assertFalse(dto.isSpeakEventTime() || dto.isSpeakDescription());
        assertTrue(dto.isPostponeAlarmHoldingPhoneVertical());
        // The notification option is off because the stored set names only the vertical-holding
        // one.
        assertFalse(dto.isPostponeAlarmFromNotification());
        assertEquals(90, dto.getSnoozeMinutes());
        // The -2 is kept as read here; the settings screen resets it to -1 when notification
        // access is missing.
        assertEquals(-2, dto.getBackupAlarmsDays());
    }

    @Test
    public void versionUpgradeAddsTheCreateOptionsOnce() {
        TestDevice device = TestDevice.setUp();
        device.prefs().edit().putStringSet("main_menu_options", new HashSet<>(List.of("1-edit-checked"))).commit();

        // A stored menu with no version gets the three create entries added, and the version is
        // set to 15.
        PreferencesHelper.calculateVersionedPreferences(device.app);
        assertEquals(Set.of("1-edit-checked", "3-create-checked", "7-create-write-checked", "8-create-dictate-checked"),
                device.prefs().getStringSet("main_menu_options", null));
        assertEquals("15", device.prefs().getString("preferences_version", null));

        // With the version already at 15, a menu reset to one entry is left alone, so the upgrade
        // runs only once.
        device.prefs().edit().putStringSet("main_menu_options", new HashSet<>(List.of("1-edit-checked"))).commit();
        PreferencesHelper.calculateVersionedPreferences(device.app);
        assertEquals(Set.of("1-edit-checked"), device.prefs().getStringSet("main_menu_options", null));
    }
}
