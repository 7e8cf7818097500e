/*
 * Reads the app's default SharedPreferences into a PreferencesDto, and upgrades the stored menu
 * options once per preferences version. calculateVersionedPreferences acts only while the stored
 * version equals the old marker. It merges three options into the menu set and saves the current
 * version in the same commit. readPreferences reads each key with its own default, parsing number
 * settings kept as strings, and turns several multi-select string sets into boolean flags.
 * Calendar-id sets default to the ids of the calendars CalendarBusiness reads at call time, and
 * free-text word lists are split by buildListOfWords.
 */
package com.welbefen.free.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welbefen.free.R;
import com.welbefen.free.model.CalendarBusiness;
import com.welbefen.free.model.CalendarDto;
import com.welbefen.free.model.FilterCalendarEvents;
import com.welbefen.free.model.StringHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Configuration and preferences manager.
 */
public class PreferencesHelper {

    /**
     * Updates the current settings to the new application versions: checks the menu options changes
     * and configures the menu options with the new values.
     *
     * @param context the current context.
     */
    public static void calculateVersionedPreferences(Context context) {
        // Any exception is swallowed, so the caller never sees a failure; if one occurs before
        // commit, nothing is written, not even the version, and the next call attempts the upgrade
        // again.
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing version key falls back to the old marker, so installs that never stored a
            // version go through the upgrade as well.
            String lastVersion = FragmentSettings.PREFERENCES_VERSION_OLD;
            lastVersion = prefs.getString(FragmentSettings.PREFERENCES_VERSION, lastVersion);
            // Saving the current version at the end of this block is what keeps the upgrade from
            // repeating on later calls.
            if (StringHelper.areEquals(FragmentSettings.PREFERENCES_VERSION_OLD, lastVersion)) {
                //
                // I. Upgrade menu options:
                //
                SharedPreferences.Editor editor = prefs.edit();
                // When no menu set is stored yet, the full default set is used, so a fresh install
                // ends up with all eight options.
                // A copy, as the set the store returns must not be changed.
                Set<String> menuOptions = new HashSet<>(prefs.getStringSet("main_menu_options",
                        createDefaultMenuOptions()));

                // Adding to a set is idempotent, so options already chosen stay, and only these
                // three are forced on. Example: a stored {"1-edit-checked","2-speak-checked"}
                // becomes those two plus 3, 7 and 8, while options 4, 5 and 6 stay off if the user
                // removed them.
                menuOptions.add("3-create-checked");
                menuOptions.add("7-create-write-checked");
                menuOptions.add("8-create-dictate-checked");
                editor.putStringSet("main_menu_options", menuOptions);

                //
                // II. Done: save preferences with the new version value.
                //
                editor.putString(FragmentSettings.PREFERENCES_VERSION, FragmentSettings.PREFERENCES_VERSION_CURRENT);
                // commit writes synchronously, so the menu set and the new version value are saved
                // together before the method returns.
                editor.commit();
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * These values match the literals in createDefaultMenuOptions and in the upgrade above, which
     * use the strings directly rather than these constants, so a change to a value here must be
     * made there too.
     */
    public static final String SPEAK_CHECKED = "2-speak-checked";
    public static final String EDIT_CHECKED = "1-edit-checked";
    public static final String CREATE_CHECKED = "3-create-checked";
    public static final String VIEW_CHECKED = "5-view-checked";
    public static final String REMOVE_CHECKED = "4-remove-checked";
    public static final String SHARE_CHECKED = "6-share-checked";
    public static final String CREATE_WRITE_CHECKED = "7-create-write-checked";
    public static final String CREATE_DICTATE_CHECKED = "8-create-dictate-checked";

    /**
     * Returns a new set on each call, with all eight options, and it is passed as the default of
     * "main_menu_options" both in the upgrade and in readPreferences.
     */
    private static Set<String> createDefaultMenuOptions() {

        Set<String> menuOptions = new HashSet<String>(8);
        menuOptions.add("1-edit-checked");
        menuOptions.add("2-speak-checked");
        menuOptions.add("3-create-checked");
        menuOptions.add("4-remove-checked");
        menuOptions.add("5-view-checked");
        menuOptions.add("6-share-checked");
        menuOptions.add("7-create-write-checked");
        menuOptions.add("8-create-dictate-checked");
        return menuOptions;
    }

    /**
     * Reads the application preferences from the global environment configuration.
     *
     * @param context the current context.
     * @return the {@link PreferencesDto} with the application preferences.
     */
    public static PreferencesDto readPreferences(Context context) {
        // The method has no try block, so a stored number string that cannot be parsed makes
        // Integer.parseInt throw NumberFormatException to the caller.
        PreferencesDto data = new PreferencesDto();

        // I. Initialize managers and sources:
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each default applies only when its key is absent; the keys must match exactly the ones
        // the settings screens write.
        data.setSayWhenNotified(prefs.getBoolean("say_when_nofified", true));
        data.setSayWhenSilentMode(prefs.getBoolean("say_when_mute", false));
        data.setSayWhenTalkByPhone(prefs.getBoolean("say_when_talk_by_phone", false));
        data.setUpdateVolume(prefs.getBoolean("change_volume_speaking", true));
        data.setRetryOnError(prefs.getBoolean("retry_on_error", true));

        // Converts string format to integer:
        String times = prefs.getString("events_repeat_times", "1");
        // These numbers are kept as strings in the store and parsed here; the default "1" parses
        // to 1.
        data.setRepeatMessagesTimes(Integer.parseInt(times));
        times = prefs.getString("sg_to_pause_between_repetitions", "1");
        data.setSgToPauseBetweenRepetitions(Integer.parseInt(times));

        data.setLanguage(prefs.getString("events_language", "DEFAULT"));
        data.setTimeFormat(prefs.getString("time_format", "12HAM"));
        data.setEventRowTemplate(prefs.getString("event_row_template", "event-row-template-default"));
        data.setEventMenuStyle(prefs.getString("event_menu_template", "event-menu-horizontal"));
        // Volume and speech rate are read with getInt, unlike the string-backed numbers, so they
        // must have been stored as ints, or SharedPreferences throws ClassCastException.
        data.setVolume(prefs.getInt("message_volume", 70));
        data.setSpeedRate(prefs.getInt("messages_speech_rate", 0));
        // The default "4" maps to PeriodOfTime; the initial RestOfThisWeek is kept only when the
        // stored value is none of "0" to "4". Example: "2" selects NextNDaysFromToday.
        String events_filter = prefs.getString("events_filter", "4");
        FilterCalendarEvents filterOption = FilterCalendarEvents.RestOfThisWeek;
        if ("0".equals(events_filter)) {
            filterOption = FilterCalendarEvents.Today;
        } else if ("1".equals(events_filter)) {
            filterOption = FilterCalendarEvents.ThisWeek;
        } else if ("2".equals(events_filter)) {
            filterOption = FilterCalendarEvents.NextNDaysFromToday;
        } else if ("3".equals(events_filter)) {
            filterOption = FilterCalendarEvents.ThisMonth;
        } else if ("4".equals(events_filter)) {
            filterOption = FilterCalendarEvents.PeriodOfTime;
        }
        data.setFilterEvents(filterOption);
        // Day counts default to 90 ahead and 30 back, parsed from strings like the other number
        // settings.
        data.setNextDaysFilter(Integer.parseInt(prefs.getString("filter_days_number", "90")));
        data.setPastDaysFilter(Integer.parseInt(prefs.getString("filter_past_days_number", "30")));
        data.setBackupAlarmsDays(Integer.parseInt(prefs.getString("backup_alarm_period", "-1")));
        data.setSyncCalendarsTime(Integer.parseInt(prefs.getString("sync_calendars_time", "-1")));
        data.setShakePhoneSensibilityToStopMessage(Integer.parseInt(prefs.getString("shake_phone_sensibility_to_stop_message", "8")));

        //
        // from extra options in widgets: determine which elements to show and to speak
        //
        data.setIsSpeakLocationInWidget(false);
        data.setIsSpeakDescriptionInWidget(false);
        data.setIsSpeakCurrentDateInWidget(false);
        data.setIsSpeakCurrentTimeInWidget(false);
        data.setIsSpeakPeriodOfEventsInWidget(false);
        data.setSpeakRemainingTimeInWidget(false);
        // Each flag is first set to false, and the loop then turns on only the strings present.
        // Example: a stored {"current-time-checked"} leaves only the current-time flag true, even
        // though location and description are in the default.
        Set<String> defaultElements = new HashSet<String>();
        defaultElements.clear();
        defaultElements.add("location-checked");
        defaultElements.add("description-checked");

        // When the key is absent, this default turns on location and description only.
        Set<String> values = prefs.getStringSet("extra_info_in_widget", defaultElements);
        if (values != null) {
            for (String value : values) {
                if ("location-checked".equals(value)) {
                    data.setIsSpeakLocationInWidget(true);
                }
                if ("description-checked".equals(value)) {
                    data.setIsSpeakDescriptionInWidget(true);
                }
                if ("current-date-checked".equals(value)) {
                    data.setIsSpeakCurrentDateInWidget(true);
                }
                if ("current-time-checked".equals(value)) {
                    data.setIsSpeakCurrentTimeInWidget(true);
                }
                if ("period-of-events-checked".equals(value)) {
                    data.setIsSpeakPeriodOfEventsInWidget(true);
                }
                if ("remaining-time-checked".equals(value)) {
                    data.setSpeakRemainingTimeInWidget(true);
                }
            }
        }


        //
        // from extra options in alarms: determine which elements to show and to speak
        //
        data.setIsSpeakLocationInAlarm(false);
        data.setIsSpeakDescriptionInAlarm(false);
        data.setIsSpeakCurrentDateInAlarm(false);
        data.setIsSpeakCurrentTimeInAlarm(false);
        data.setIsSpeakPeriodOfEventsInAlarm(false);
        data.setSpeakRemainingTimeInAlarm(false);
        // The same set object is cleared and refilled as the alarm default; the widget flags were
        // already set from it, so they are not affected.
        defaultElements.clear();
        defaultElements.add("location-checked");
        defaultElements.add("description-checked");

        values = prefs.getStringSet("extra_info_in_alarm", defaultElements);
        if (values != null) {
            for (String value : values) {
                if ("location-checked".equals(value)) {
                    data.setIsSpeakLocationInAlarm(true);
                }
                if ("description-checked".equals(value)) {
                    data.setIsSpeakDescriptionInAlarm(true);
                }
                if ("current-date-checked".equals(value)) {
                    data.setIsSpeakCurrentDateInAlarm(true);
                }
                if ("current-time-checked".equals(value)) {
                    data.setIsSpeakCurrentTimeInAlarm(true);
                }
                if ("period-of-events-checked".equals(value)) {
                    data.setIsSpeakPeriodOfEventsInAlarm(true);
                }
                if ("remaining-time-checked".equals(value)) {
                    data.setSpeakRemainingTimeInAlarm(true);
                }
            }
        }

        data.setIsSpeakAlarmEventsInWidget(false);
        data.setIsSpeakAllDayEventsInWidget(false);
        Set<String> defaultTypesToSpeakInWidget = new HashSet<String>();
        defaultTypesToSpeakInWidget.clear();
        defaultTypesToSpeakInWidget.add("all-day-events-checked");
        defaultTypesToSpeakInWidget.add("alarm-events-checked");
        // With no stored value, both alarm events and all-day events are spoken in the widget.
        Set<String> typesToSpeakInWidget = prefs.getStringSet("speak_type_of_events_in_widget",
                defaultTypesToSpeakInWidget);
        if (typesToSpeakInWidget != null) {
            for (String value : typesToSpeakInWidget) {
                if ("alarm-events-checked".equals(value)) {
                    data.setIsSpeakAlarmEventsInWidget(true);
                }
                if ("all-day-events-checked".equals(value)) {
                    data.setIsSpeakAllDayEventsInWidget(true);
                }
            }
        }

        //
        // from speak options in alarms
        //
        data.setIsSpeakAlarmEventsInAlarm(false);
        data.setIsSpeakAllDayEventsInAlarm(false);
        Set<String> defaultTypesToSpeakInAlarm = new HashSet<String>();
        defaultTypesToSpeakInAlarm.clear();
        defaultTypesToSpeakInAlarm.add("all-day-events-checked");
        defaultTypesToSpeakInAlarm.add("alarm-events-checked");
        // Same defaults as the widget: both event types are on when the key is absent.
        Set<String> typesToSpeakInAlarm = prefs.getStringSet("speak_type_of_events_in_alarm",
                defaultTypesToSpeakInAlarm);
        if (typesToSpeakInAlarm != null) {
            for (String value : typesToSpeakInAlarm) {
                if ("alarm-events-checked".equals(value)) {
                    data.setIsSpeakAlarmEventsInAlarm(true);
                }
                if ("all-day-events-checked".equals(value)) {
                    data.setIsSpeakAllDayEventsInAlarm(true);
                }
            }
        }


        //
        // from alarm form
        //
        data.setAlarmActive(prefs.getBoolean("alarm_active", false));
        data.setVibrateOnAlarm(prefs.getBoolean("vibrate_on_alarm", true));
        data.setSpeakEventTime(false);
        data.setSpeakRemainingTime(false);
        data.setSpeakAllDayEvents(false);
        data.setSpeakLocation(false);
        data.setSpeakDescription(false);
        data.setSpeakCurrentDate(false);
        data.setSpeakCurrentTime(false);
        // All seven items are in the default, so with no stored value every flag in this group
        // ends true.
        Set<String> defaultTypesToSpeak = new HashSet<String>();
        defaultTypesToSpeak.clear();
        defaultTypesToSpeak.add("event-time-checked");
        defaultTypesToSpeak.add("remaining-time-checked");
        defaultTypesToSpeak.add("all-day-events-checked");
        defaultTypesToSpeak.add("location-checked");
        defaultTypesToSpeak.add("description-checked");
        defaultTypesToSpeak.add("current-date-checked");
        defaultTypesToSpeak.add("current-time-checked");
        Set<String> typesToSpeak = prefs.getStringSet("speak_when_nofify_reminders", defaultTypesToSpeak);
        if (typesToSpeak != null) {
            for (String value : typesToSpeak) {
                if ("event-time-checked".equals(value)) {
                    data.setSpeakEventTime(true);
                }
                if ("remaining-time-checked".equals(value)) {
                    data.setSpeakRemainingTime(true);
                }
                if ("all-day-events-checked".equals(value)) {
					data.setSpeakAllDayEvents(true);
                }
                if ("location-checked".equals(value)) {
                    data.setSpeakLocation(true);
                }
                if ("description-checked".equals(value)) {
                    data.setSpeakDescription(true);
                }
                if ("current-date-checked".equals(value)) {
                    data.setSpeakCurrentDate(true);
                }
                if ("current-time-checked".equals(value)) {
                    data.setSpeakCurrentTime(true);
                }

            }
        }

        // An empty default string gives empty word lists through buildListOfWords.
        data.setShowAllDayEvents(prefs.getBoolean("show_all_days_events", true));
        data.setExcludeWordList(buildListOfWords(prefs.getString("exclude_words_list", "")));
        data.setSayWhenIncludingWordList(buildListOfWords(prefs.getString("include_only_words_list", "")));
        data.setAlarmTime(prefs.getString("alarm_time", "08:30"));
        // With no stored value, alarm days are an empty set, so no day is selected.
        data.setAlarmDays(prefs.getStringSet("alarm_days", new HashSet<String>(7)));
        // Falls back to all eight menu options when nothing has been stored, matching the
        // upgrade's default.
        data.setMenuOptions(prefs.getStringSet("main_menu_options", createDefaultMenuOptions()));
        data.setMessagesHeader(prefs.getString("messages_header", null));
        // The vibration pattern is passed on as a comma-separated string and not parsed here.
        data.setVibrationPatternInAlarm(prefs.getString("vibrate_alarm_pattern", "0,1200"));
        // Converts string format to integer:
        String vibrationTimes = prefs.getString("vibrate_alarm_times", "2");
        data.setVibrationTimesInAlarm(Integer.parseInt(vibrationTimes));

        data.setVibrateCalendarEvent(prefs.getString("vibrate_calendar_event", "ONPRIVACY"));
        data.setShowPopupCalendarEvent(prefs.getString("show_popup_calendar_event", "ONPRIVACY"));
        data.setVibrationPatternInCalendarEvent(prefs.getString("vibrate_pattern_calendar_event", "0,1200"));
        // Converts string format to integer:
        vibrationTimes = prefs.getString("vibrate_calendar_event_times", "3");
        data.setVibrationTimesInCalendarEvents(Integer.parseInt(vibrationTimes));

        data.setAlarmEventSelection(prefs.getString("alarm_events_filter", "TODAY"));
        data.setPlayWidgetEventSelection(prefs.getString("play_widget_events_filter", "TODAY"));

        // Converts string format to integer:
        String wordsInDescription = prefs.getString("limit_words_in_description", "0");
        data.setLimitWordsInDescription(Integer.parseInt(wordsInDescription));

        // The default replacement text comes from the app's string resources, so it follows the
        // resources selected for the device's locale.
        String defaultReplaceRemainingDescription = context.getResources().getString(R.string.Default_Replace_Remaining_Description);
        data.setReplaceRemainingDescription(prefs.getString("replace_remaining_description", defaultReplaceRemainingDescription));
        String filterOutOfTime = prefs.getString("filter_events_out_of_time", "0");
        data.setTimeToCheckAroundEvent(Integer.parseInt(filterOutOfTime));

        // Calendars are read once per call. Each key below gets its own new set of ids, so the DTO
        // fields do not share one mutable default. Ids are decimal strings from Long.toString;
        // with calendars 3 and 7 the default is {"3","7"}, and stored selections must use the same
        // form to match.
        List<CalendarDto> all = new CalendarBusiness(context).readCalendars();
        Set<String> calendarIds = new HashSet<String>();
        for (CalendarDto calendar : all) {
            calendarIds.add(Long.toString(calendar.getId()));
        }
        data.setSpeakCalendars(prefs.getStringSet("speak_calendars", calendarIds));

        calendarIds = new HashSet<String>();
        for (CalendarDto calendar : all) {
            calendarIds.add(Long.toString(calendar.getId()));
        }
        data.setSpeakCalendarsInAlarm(prefs.getStringSet("speak_calendars_in_alarm", calendarIds));

        calendarIds = new HashSet<String>();
        for (CalendarDto calendar : all) {
            calendarIds.add(Long.toString(calendar.getId()));
        }
        data.setSpeakCalendarsInWidget(prefs.getStringSet("speak_calendars_in_widget", calendarIds));

        calendarIds = new HashSet<String>();
        for (CalendarDto calendar : all) {
            calendarIds.add(Long.toString(calendar.getId()));
        }
        data.setShowDescriptionInCalendars(prefs.getStringSet("show_description_in_calendars", calendarIds));

        calendarIds = new HashSet<String>();
        for (CalendarDto calendar : all) {
            calendarIds.add(Long.toString(calendar.getId()));
        }
        data.setShowLocationInCalendars(prefs.getStringSet("show_location_in_calendars", calendarIds));

        calendarIds = new HashSet<String>();
        for (CalendarDto calendar : all) {
            calendarIds.add(Long.toString(calendar.getId()));
        }
        data.setShowCalendars(prefs.getStringSet("show_calendars", calendarIds));

        calendarIds = new HashSet<String>();
        // Unlike the calendar sets above, this one defaults to empty, so no calendar is selected
        // for sync unless one was stored.
        data.setSyncCalendars(prefs.getStringSet("sync_calendars", calendarIds));
        data.setNotificationsOnLockScreenArePublic(prefs.getBoolean("notification_on_lock_screen_public", false));

        data.setSnoozeActive(prefs.getBoolean("snooze_active", true));

        data.setPostponeAlarmFromNotification(false);
        data.setPostponeAlarmHoldingPhoneVertical(false);
        data.setPostponeAlarmHoldingPhoneHorizontal(false);
        data.setSpeakPostponedTime(false);
        // This default is built here but used only after the emoticon block; it turns on
        // postponing from the notification and speaking the postponed time, leaving both
        // phone-holding methods off.
        Set<String> defaultPostponeAlarmMethod = new HashSet<String>();
        defaultPostponeAlarmMethod.clear();
        defaultPostponeAlarmMethod.add("postpone-from-notification-checked");
        defaultPostponeAlarmMethod.add("speak-postponed-time-checked");

        data.setRemoveEmoticonsFromTitle(false);
        data.setRemoveEmoticonsFromDescription(false);
        // Both emoticon options are on when the key is absent.
        Set<String> removeEmoticonsFrom = new HashSet<String>();
        removeEmoticonsFrom.clear();
        removeEmoticonsFrom.add("remove-from-title-checked");
        removeEmoticonsFrom.add("remove-from-description-checked");
        values = prefs.getStringSet("manage_emoticons", removeEmoticonsFrom);
        if (values != null) {
            for (String value : values) {
                if ("remove-from-title-checked".equals(value)) {
                    data.setRemoveEmoticonsFromTitle(true);
                }
                if ("remove-from-description-checked".equals(value)) {
                    data.setRemoveEmoticonsFromDescription(true);
                }
            }
        }

        // The flags reset above stay false unless their string is in the stored or default set.
        values = prefs.getStringSet("postpone_alarm_method", defaultPostponeAlarmMethod);
        if (values != null) {
            for (String value : values) {
                if ("postpone-from-notification-checked".equals(value)) {
                    data.setPostponeAlarmFromNotification(true);
                }
                if ("postpone-holding-phone-vertical-checked".equals(value)) {
                    data.setPostponeAlarmHoldingPhoneVertical(true);
                }
                if ("postpone-holding-phone-horizontal-checked".equals(value)) {
                    data.setPostponeAlarmHoldingPhoneHorizontal(true);
                }
                if ("speak-postponed-time-checked".equals(value)) {
                    data.setSpeakPostponedTime(true);
                }
            }
        }
        // Converts string format to integer:
        String snoozeMinutes = prefs.getString("snooze_minutes", "5");
        // The default snooze is 5 minutes, parsed like the other string-backed numbers.
        data.setSnoozeMinutes(Integer.parseInt(snoozeMinutes));

        //
        // Options to display a label on events
        //
        data.setDisplayEventMarkThisWeek(false);
        data.setDisplayEventMarkYesterday(false);
        data.setDisplayEventMarkToday(false);
        data.setDisplayEventMarkTomorrow(false);
        data.setDisplayEventMarkNextWeek(false);
        data.setDisplayEventMarkAfterTwoWeeks(false);
        // All six time marks are on when the key is absent.
        Set<String> defaultTimeMarkOptions = new HashSet<String>();
        defaultTimeMarkOptions.clear();
        defaultTimeMarkOptions.add("this-week-checked");
        defaultTimeMarkOptions.add("yesterday-checked");
        defaultTimeMarkOptions.add("today-checked");
        defaultTimeMarkOptions.add("tomorrow-checked");
        defaultTimeMarkOptions.add("next-week-checked");
        defaultTimeMarkOptions.add("after-two-weeks-checked");

        values = prefs.getStringSet("event_time_marks_options", defaultTimeMarkOptions);
        if (values != null) {
            for (String value : values) {
                if ("this-week-checked".equals(value)) {
                    data.setDisplayEventMarkThisWeek(true);
                }
                if ("yesterday-checked".equals(value)) {
                    data.setDisplayEventMarkYesterday(true);
                }
                if ("today-checked".equals(value)) {
                    data.setDisplayEventMarkToday(true);
                }
                if ("tomorrow-checked".equals(value)) {
                    data.setDisplayEventMarkTomorrow(true);
                }
                if ("next-week-checked".equals(value)) {
                    data.setDisplayEventMarkNextWeek(true);
                }
                if ("after-two-weeks-checked".equals(value)) {
                    data.setDisplayEventMarkAfterTwoWeeks(true);
                }
            }
        }

        // II. Done!
        return data;
    }

    /**
     * Splits the string with the words to build the list of words contained in it.
     *
     * @param wordList the words list.
     * @return the list of words contained in the string.
     */
    public static List<String> buildListOfWords(String wordList) {
        // I. Calculate the list of restricted words:
        List<String> list = new ArrayList<String>();
        // A null input gives an empty list rather than null, and so does the empty default passed
        // in by readPreferences.
        if (wordList != null) {
            // The split is on a single space, so runs of spaces yield empty tokens, which the
            // check below drops. Example: "  foo  bar " yields [foo, bar]. Tabs inside a token are
            // not split.
            String[] words = wordList.split(" ");
            for (String word : words) {
                if ((word != null) && (!word.trim().isEmpty())) {
                    list.add(word.trim());
                }
            }
        }

        // II. Done
        return list;
    }
}
