/*
 * Builds and runs the app's settings screen from the R.xml.preferences resource.
 * onCreatePreferences inflates the hierarchy and then calls initilizePrefences, which looks up
 * each preference by key into a field and reads the stored settings once through
 * PreferencesHelper.readPreferences into a PreferencesDto. From those values it writes readable
 * summaries and shows or hides dependent preferences by adding them to, or removing them from,
 * their PreferenceCategory. It then attaches change listeners that redo the same summary and
 * visibility work, and that validate or store values themselves when they return false. When the
 * screen pauses, alarms, backup alarms and calendar sync are rescheduled from the stored settings,
 * and the public constants give the preference keys and default values that other code can share.
 */
package com.welbefen.free.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import com.welbefen.free.R;
import com.welbefen.free.model.AlarmBusiness;
import com.welbefen.free.model.CalendarBackupAlarmBusiness;
import com.welbefen.free.model.CalendarBusiness;
import com.welbefen.free.model.CalendarDto;
import com.welbefen.free.model.FilterCalendarEvents;
import com.welbefen.free.model.StringHelper;
import com.welbefen.free.model.SyncCalendarBusiness;
import com.welbefen.free.notifications.NotificationListenerServiceHelper;
import com.welbefen.free.vibration.VibratorHelper;
import com.welbefen.free.whitelist.WhiteListHelper;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every preference field below starts as null and is assigned in initilizePrefences, so no adjust
 * or process method may run before onCreatePreferences. The fields keep their objects even while
 * those are removed from a category, and this is what lets the adjust methods add the same object
 * back later.
 */
public class FragmentSettings extends PreferenceFragmentCompat {
    /**
     * Highest day count accepted for the "next N days" field; validateNextNDaysPreference accepts
     * 1 to 364 inclusive, so 364 passes and 365 is refused with a toast.
     */
    private static final int MAX_NUMBER_OF_DAYS_IN_THE_FUTURE_FOR_EVENT_SELECTION = 364;
    /**
     * Highest day count accepted for the "past N days" field; validatePastNDaysPreference uses the
     * same 1 to 364 inclusive range.
     */
    private static final int MAX_NUMBER_OF_DAYS_IN_THE_PAST_FOR_EVENT_SELECTION = 364;
    public static final String PREFERENCES_VERSION = "preferences_version";
    public static final String PREFERENCES_VERSION_CURRENT = "15";
    public static final String PREFERENCES_VERSION_OLD = "OLD";
    // User interface settings
    public static final String USER_INTERFACE_CATEGORY = "user_interface_category";
    public static final String EVENTS_FILTER = "events_filter";
    /**
     * Stored values of the events filter list. The events filter listener parses
     * NEXT_N_DAYS_EVENTS_FILTER ("2") and PERIOD_OF_TIME_EVENTS_FILTER ("4") and compares them
     * with the index of the selected entry, so the day-count fields show correctly only when the
     * entry at index 2 is the next-N-days filter and the entry at index 4 is the period-of-time
     * filter.
     */
    public static final String NEXT_N_DAYS_EVENTS_FILTER = "2";
    public static final String TODAY_EVENTS_FILTER = "0";
    public static final String THIS_WEEK_EVENTS_FILTER = "1";
    public static final String THIS_MONTH_EVENTS_FILTER = "3";
    public static final String PERIOD_OF_TIME_EVENTS_FILTER = "4";
    /**
     * Keys of the two day-count fields; their stored text goes straight into Integer.parseInt in
     * the validators and in the events filter listener.
     */
    public static final String FILTER_NEXT_DAYS_NUMBER_PREFERENCE = "filter_days_number";
    public static final String FILTER_PAST_DAYS_NUMBER_PREFERENCE = "filter_past_days_number";
    /**
     * Joins the parts of every multi-part summary built here; it is placed between items and never
     * after the last, so selecting A and B gives "A, B".
     */
    private static final String SEPARATOR_STRING = ", ";
    public static final String EVENTS_LANGUAGE_PREFERENCE = "events_language";
    public static final String DEFAULT_EVENTS_LANGUAGE = "DEFAULT";
    public static final String REPEAT_EVENTS_PREFERENCE = "events_repeat_times";
    public static final String DEFAULT_REPEAT_EVENTS = "1";
    public static final String TIME_FORMAT_PREFERENCE = "time_format";
    public static final String TIME_FORMAT_24H = "24H";
    public static final String TIME_FORMAT_12HAM = "12HAM";
    public static final String MANAGE_EMOTICONS_PREFERENCE = "manage_emoticons";
    public static final String EVENT_ROW_TEMPLATE_PREFERENCE = "event_row_template";
    public static final String EVENT_MENU_PREFERENCE = "event_menu_template";
    public static final String DEFAULT_EVENT_ROW_TEMPLATE = "event-row-template-default";
    public static final String MAIN_MENU_OPTIONS_PREFERENCE = "main_menu_options";
    public static final String SPEAK_TYPE_OF_EVENTS_IN_ALARM_PREFERENCE = "speak_type_of_events_in_alarm"; // Only all-day, only alarm events or both
    public static final String VIBRATE_ALARM_PATTERN_PREFERENCE = "vibrate_alarm_pattern";
    public static final String ALARM_TIME_PREFERENCE = "alarm_time";
    public static final String ALARM_ACTIVE_PREFERENCE = "alarm_active";
    // Alarm settings
    public static final String ALARM_CATEGORY = "alarm_category";
    public static final String ALARM_DAYS_PREFERENCE = "alarm_days";
    public static final String ALARM_EVENTS_FILTER_PREFERENCE = "alarm_events_filter";
    public static final String SHOW_ALL_DAY_EVENTS_PREFERENCE = "show_all_days_events";
    public static final String SPEAK_CALENDARS_IN_ALARM_PREFERENCE = "speak_calendars_in_alarm";
    public static final String EXTRA_INFO_IN_ALARM_PREFERENCE = "extra_info_in_alarm";
    public static final String SPEAK_TYPE_OF_EVENTS_IN_WIDGET_PREFERENCE = "speak_type_of_events_in_widget"; // Only all-day, only alarm events or both
    // Widget settings
    public static final String EXTRA_INFO_IN_WIDGET_PREFERENCE = "extra_info_in_widget";
    public static final String PLAY_WIDGET_EVENTS_FILTER_PREFERENCE = "play_widget_events_filter";
    public static final String SPEAK_CALENDARS_IN_WIDGET_PREFERENCE = "speak_calendars_in_widget";
    // Notifications settings
    public static final String NOTIFICATIONS_CATEGORY = "notifications_category";
    public static final String SAY_WHEN_NOTIFIED_PREFERENCE = "say_when_nofified";
    public static final String SHOW_POPUP_CALENDAR_EVENT_PREFERENCE = "show_popup_calendar_event";
    public static final String SPEAK_CALENDARS_PREFERENCE = "speak_calendars";
    public static final String SHOW_CALENDARS_PREFERENCE = "show_calendars";
    public static final String SAY_WHEN_TALK_BY_PHONE_PREFERENCE = "say_when_talk_by_phone";
    public static final String SAY_WHEN_MUTE_PREFERENCE = "say_when_mute";
    /**
     * An Intent action rather than a preference key; launchActivityToManageVoices uses it to open
     * the system text-to-speech settings.
     */
    public static final String ACTION_LAUNCH_TTS_PREFERENCE = "com.android.settings.TTS_SETTINGS";
    public static final String NOTIFICATION_EXCLUDE_WORDS = "exclude_words_list";
    public static final String SPEAK_WHEN_NOTIFY_REMINDERS_PREFERENCE = "speak_when_nofify_reminders";
    public static final String NOTIFICATION_SAY_ONLY_IF_INCLUDE_WORDS = "include_only_words_list";
    public static final String SHOW_DESCRIPTION_IN_CALENDARS_PREFERENCE = "show_description_in_calendars";
    public static final String SHOW_LOCATION_IN_CALENDARS_PREFERENCE = "show_location_in_calendars";
    // Spoken messages settings
    public static final String SPOKEN_MESSAGES_CATEGORY = "spoken_messages_category";
    public static final String MESSAGE_SPEED_RATE_PREFERENCE = "messages_speech_rate";
    public static final String MESSAGE_VOLUME_PREFERENCE = "message_volume";
    public static final String CHANGE_VOLUME_WHEN_SPEAKING_PREFERENCE = "change_volume_speaking";
    public static final String MESSAGES_HEADER_PREFERENCE = "messages_header";
    public static final String POSTPONE_ALARM_MINUTES_PREFERENCE = "snooze_minutes";
    public static final String POSTPONE_ALARM_METHOD_PREFERENCE = "postpone_alarm_method";
    public static final String SYNC_CALENDARS_PREFERENCE = "sync_calendars";
    public static final String SYNC_CALENDARS_TIME_PREFERENCE = "sync_calendars_time";
    public static final String DEFAULT_SYNC_CALENDARS_TIME_PREFERENCE = "-1";
    public static final String LIMIT_WORDS_IN_DESCRIPTION = "limit_words_in_description";
    public static final String REPLACE_REMAINING_DESCRIPTION = "replace_remaining_description";
    // Other settings
    public static final String RETRY_ON_ERROR_PREFERENCE = "retry_on_error";
    public static final String DEFAULT_PAST_FILTER_DAYS_NUMBER = "30";
    public static final String DEFAULT_NEXT_FILTER_DAYS_NUMBER = "90";
    public static final String VIBRATE_CALENDAR_EVENT_TIMES_PREFERENCE = "vibrate_calendar_event_times";
    public static final String DEFAULT_VIBRATE_CALENDAR_EVENT_TIMES_PREFERENCE = "3";
    public static final String DEFAULT_VIBRATE_ALARM_TIMES_PREFERENCE = "2";
    public static final String VIBRATE_PATTERN_CALENDAR_EVENT_PREFERENCE = "vibrate_pattern_calendar_event";
    public static final String VIBRATE_PATTERN_CALENDAR_EVENT_PREFERENCE_MEDIUM = "0,1200";
    public static final String VIBRATE_CALENDAR_EVENT_PREFERENCE = "vibrate_calendar_event";
    public static final String VIBRATE_ON_ALARM_PREFERENCE = "vibrate_on_alarm";
    public static final String VIBRATE_ALARM_PATTERN_PREFERENCE_MEDIUM = "0,1200";
    public static final String VIBRATE_ALARM_TIMES_PREFERENCE = "vibrate_alarm_times";
    public static final String DEFAULT_ALARM_TIME = "08:30";
    public static final String SHAKE_PHONE_SENSIBILITY_TO_STOP_MESSAGE_PREFERENCE = "shake_phone_sensibility_to_stop_message";
    public static final String DEFAULT_SHAKE_PHONE_SENSIBILITY_TO_STOP_MESSAGE_PREFERENCE = "8";
    public static final String ALLOW_BACKGROUND_PREFERENCE = "allow_background";
    public static final String BACKUP_ALARM_PERIOD_PREFERENCE = "backup_alarm_period";
    public static final String SHOW_EVENT_MARKS_PREFERENCE = "event_time_marks_options";
    /**
     * Kept as text so it can be written into the backup period ListPreference with setValue;
     * revertBackupDaysToNoneIfNotNotificationsAllowed parses the same text with Integer.parseInt
     * to store it in the PreferencesDto.
     */
    public static final String DEFAULT_BACKUP_ALARM_PERIOD_PREFERENCE = "-1";
    public static final String FILTER_EVENTS_OUT_OF_TIME = "filter_events_out_of_time";
    public static final String DEFAULT_FILTER_EVENTS_OUT_OF_TIME = "0";
    /**
     * Integer defaults for the two SeekBarPreferences, unlike most other defaults here, which are
     * strings because list and text preferences store text.
     */
    public static final int DEFAULT_MESSAGE_SPEED_RATE = 0;
    public static final int DEFAULT_MESSAGE_VOLUME = 70;
    public static final String MANAGE_VOICES_PREFERENCE = "manage_voices";
    /**
     * adjustLimitWordsInDescriptionSummary compares the selected value with this text: when it
     * equals "0" the replacement-text preference is hidden, and any other value shows it.
     */
    public static final String DEFAULT_LIMIT_WORDS_IN_DESCRIPTION = "0";
    public static final String NOTIFICATIONS_ON_LOCK_SCREEN_ARE_PUBLIC_PREFERENCE = "notification_on_lock_screen_public";
    public static final String SNOOZE_IS_ACTIVE_PREFERENCE = "snooze_active";
    /**
     * adjustPostponeAlarmMinutes does not fall back to this value; when a stored value matches no
     * list entry, it shows the Snooze_Minutes_5_Minutes string resource instead.
     */
    public static final String DEFAULT_POSTPONE_ALARM_MINUTES_ = "5";
    public static final String DEFAULT_SG_TO_PAUSE_BETWEEN_REPETITIONS = "1";
    public static final String SG_TO_PAUSE_BETWEEN_REPETITIONS_PREFERENCE = "sg_to_pause_between_repetitions";
    public static final String DEFAULT_EVENT_MENU_PREFERENCE = "event-menu-horizontal";
    /**
     * References to the preferences on screen, filled by findPreference in initilizePrefences.
     * Listeners and adjust methods reach the preferences through these fields instead of looking
     * them up again.
     */
    private SwitchPreference sayNotificationsPref;
    private SwitchPreference sayOnMutePref;
    private ListPreference eventsFilterPref;
    private ListPreference eventsLanguagePref;
    /**
     * Numeric text preferences; their getText() result is passed to Integer.parseInt when another
     * field changes, so these must hold digits once the screen is set up.
     */
    private NumericEditTextPreference nextNDaysPref;
    private NumericEditTextPreference pastNDaysPref;
    private EditTextPreference sayIfIncludeWordsPref;
    private MultiSelectListPreference extraInfoInWidgetPref;
    private MultiSelectListPreference speakTypeOfEventsInWidgetPref;
    private MultiSelectListPreference mainMenuOptionsPref;
    private EditTextPreference excludeWordsPref;
    private MultiSelectListPreference speakTypeOfEventsInAlarmPref;
    private MultiSelectListPreference speakWhenNotifyRemindersFilterPref;
    private ListPreference eventsRepeatTimesPref;
    private ListPreference eventsTimeFormatPref;
    private ListPreference eventRowTemplatePref;
    private ListPreference eventMenuTemplatePref;
    private ListPreference vibrateAlarmPatternPref;
    private ListPreference vibrateCalendarEventPref;
    private ListPreference vibratePatternCalendarEventPref;
    private ListPreference limitWordsInDescriptionPref;
    private EditTextPreference replaceRemainingDescriptionPref;
    /**
     * Calendar pickers whose values are calendar ids written as decimal text; the summary builders
     * match them against Long.toString(calendar.getId()) of each calendar on the device.
     */
    private CalendarSelectListPreference speakCalendarsPref;
    private CalendarSelectListPreference showCalendarsPref;
    private CalendarSelectListPreference showDescriptionInCalendarsPref;
    private CalendarSelectListPreference showLocationInCalendarsPref;
    private MultiSelectListPreference postponeAlarmMethodPref;
    private MultiSelectListPreference showTimeMarksPref;
    private MultiSelectListPreference manageEmoticonsPref;
    //Alarm settings
    private SwitchPreference alarmActivePref;
    private SwitchPreference vibrateOnAlarmPref;
    /**
     * Opened through TimePickerDialogFragmentCompat in onDisplayPreferenceDialog rather than
     * through a built-in dialog of the library.
     */
    private TimePickerPreference alarmTimePref;
    private MultiSelectListPreference launchAlarmsDaysPref;
    private MultiSelectListPreference extraInfoInAlarmPref;
    private ListPreference filterEventsOutOfTimePref;
    private ListPreference shakePhoneSensibilityToStopMessagePref;
    private ListPreference postponeAlarmMinutesPref;
    /**
     * Typed as a plain Preference because only its title and click behaviour are used;
     * adjustDoNotOptimizeBattery sets the title to say whether background running is currently
     * allowed.
     */
    private Preference allowBackgroundPref;
    private EditTextPreference messagesHeaderPref;
    private NumericEditTextPreference vibrateAlarmTimesPref;
    private NumericEditTextPreference vibrateCalendarEventsTimesPref;
    private CalendarSelectListPreference speakCalendarsInAlarmPref;
    private ListPreference alarmEventsSelectionPref;
    private CalendarSelectListPreference speakCalendarsInWidgetPref;
    private ListPreference playWidgetEventsSelectionPref;
    private SwitchPreference showAllDayEventsPref;
    private SeekBarPreference volumePref;
    private SwitchPreference changeVolumeWhenSpeakingPref;
    private SeekBarPreference speedRatePref;
    private ListPreference showPopupCalendarEventPref;
    private ListPreference backupAlarmPeriodPref;
    private CalendarSelectListPreference syncCalendarsPref;
    private ListPreference syncCalendarsTimePref;
    private SwitchPreference retryOnErrorPref;
    private SwitchPreference sayWhenTalkByPhonePref;
    private SwitchPreference notificationsOnLockScreenArePublic;
    private SwitchPreference snoozeActivePref;
    /**
     * Pause between repeated messages; adjustRepeatTimes keeps it in the spoken messages category
     * only while the repeat count differs from 1.
     */
    private ListPreference sgToPauseBetweenRepetitions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after super removes every item already placed in the shared options menu, so
        // the settings screen shows an empty menu.
        menu.clear();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // The hierarchy must exist before initilizePrefences runs, because every findPreference
        // there looks up a key from this resource.
        setPreferencesFromResource(R.xml.preferences, rootKey);

        // initialize view
        initilizePrefences();
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference)
    {
        if (preference instanceof TimePickerPreference)
        {
            TimePickerDialogFragmentCompat fragment = TimePickerDialogFragmentCompat.newInstance(preference.getKey());
            fragment.setTargetFragment(this, 0);
            fragment.show(getFragmentManager(), TimePickerDialogFragmentCompat.FRAGMENT_TAG);
        }
        else
        {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Warns that a calendar selection cannot be empty. processSpeakCalendarsPreference and
     * processShowCalendarsPreference call it instead of storing the empty set, and its single
     * button only closes the dialog, so the previous selection stays.
     */
    private void showNoCalendarsSelected() {
        // Show a warning message
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        alertDialog.setTitle(this.getResources().getString(R.string.Speak_Calendars_No_Calendar_Selected));

        // Setting Dialog Message
        alertDialog.setMessage(this.getResources().getString(R.string.Speak_Calendars_Must_Select_At_Least_One_Calendar));

        // On pressing cancel button
        alertDialog.setNegativeButton(this.getResources().getString(R.string.Set_Event_Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Warns that at least one type of event must stay selected;
     * processTypeOfEventsPreferenceChange shows it instead of storing an empty set. The button
     * only closes the dialog and changes no value.
     */
    private void showNoEventsSelected() {
        // Show a warning message
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        alertDialog.setTitle(this.getResources().getString(R.string.Speak_Type_Of_Events_No_Events_Selected));

        // Setting Dialog Message
        alertDialog.setMessage(this.getResources().getString(R.string.Speak_Type_Of_Events_Must_Select_At_Least_One_Type));

        // On pressing cancel button
        alertDialog.setNegativeButton(this.getResources().getString(R.string.Set_Event_Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Plays a vibration preview using the given pattern text, repeated `times` times, through
     * VibratorHelper with the hosting activity as context. The validators and the pattern summary
     * methods call it so the user feels a new setting right away.
     */
    private void performVibrationSample(String pattern, int times) {
        VibratorHelper vibratorHelper = new VibratorHelper();
        vibratorHelper.vibrateInBackground(getActivity(), pattern, times);
    }

    /**
     * Accepts the new alarm vibration count only when it is a non-empty number from 1 to 5. On
     * success it updates the summary and plays the stored alarm pattern that many times; otherwise
     * it shows a short toast. The result is returned from the change listener, so false keeps the
     * old value: "3" is stored and played three times, while "0", "6" or "" are refused.
     */
    private boolean validateAlarmVibrationTimes(Object newValue) {
        String value = ((String) newValue);
        boolean result = false;

        if (!StringHelper.isEmpty(value)) {
            int times = Integer.parseInt(value);
            if (times >= 1 && times <= 5) {
                vibrateAlarmTimesPref.setSummary(value);
                // The pattern comes from the stored list value, not from this change, because only
                // the count is being edited here.
                String vibratePattern = vibrateAlarmPatternPref.getValue();
                if (!StringHelper.isEmpty(vibratePattern)) {
                    performVibrationSample(vibratePattern, times);
                }
                result = true;
            }
        }

        if (!result) {
            String messageText = getResources().getString(R.string.Max_Alarm_Vibrate_Times_Warning);
            int length = Toast.LENGTH_SHORT;
            Toast messageNotValid = Toast.makeText(getActivity(), messageText, length);
            messageNotValid.show();
        }
        return result;
    }

    /**
     * Same rule as validateAlarmVibrationTimes, but for calendar event vibrations: a count from 1
     * to 5 is accepted, shown in the summary and previewed with the stored calendar event pattern,
     * and anything else shows a toast and returns false so the old count stays.
     */
    private boolean validateCalendarEventsVibrationTimes(Object newValue) {
        String value = ((String) newValue);
        boolean result = false;

        if (!StringHelper.isEmpty(value)) {
            int times = Integer.parseInt(value);
            if (times >= 1 && times <= 5) {
                vibrateCalendarEventsTimesPref.setSummary(value);
                String vibratePattern = vibratePatternCalendarEventPref.getValue();
                if (!StringHelper.isEmpty(vibratePattern)) {
                    performVibrationSample(vibratePattern, times);
                }
                result = true;
            }
        }

        if (!result) {
            String messageText = getResources().getString(R.string.Max_Calendar_Event_Vibrate_Times_Warning);
            int length = Toast.LENGTH_SHORT;
            Toast messageNotValid = Toast.makeText(getActivity(), messageText, length);
            messageNotValid.show();
        }
        return result;
    }

    /**
     * Validates the "past N days" field. A value from 1 to 364 rebuilds the filter summary and
     * returns true so the framework stores it, while empty or out-of-range text shows a long toast
     * and returns false. For example, "30" with a stored next count of "90" formats the period
     * summary with 30 and 90.
     */
    private boolean validatePastNDaysPreference(Object newValue) {
        boolean result = false;
        String nDays = (String)newValue;
        if (!TextUtils.isEmpty(nDays)) {
            int value = Integer.parseInt(nDays);
            if (value >= 1 && value <= MAX_NUMBER_OF_DAYS_IN_THE_PAST_FOR_EVENT_SELECTION) {
                // The period flag is passed as true because adjustDaysPreference keeps the
                // past-days field in the category only while the period-of-time filter is active,
                // so this listener can fire only in that mode. The next-days count is the stored
                // text of the other field.
                adjustDaysPreference(true, true, Integer.parseInt(nextNDaysPref.getText()), Integer.parseInt(nDays));
                result = true;
            }
        }

        if (!result) {
            String messageText = getResources().getString(R.string.Past_Days_Title_Maximum);
            int length = Toast.LENGTH_LONG;
            Toast messageNotValid = Toast.makeText(getActivity(), messageText, length);
            messageNotValid.show();
        }
        return result;
    }

    /**
     * Validates the "next N days" field with the same 1 to 364 range and toast as the past-days
     * check. The period flag is worked out from the filter's stored value, so the summary shows
     * both counts while the filter is the period-of-time one and only the next count otherwise.
     */
    private boolean validateNextNDaysPreference(Object newValue) {
        boolean result = false;
        String nDays = (String)newValue;
        if (!TextUtils.isEmpty(nDays)) {
            int value = Integer.parseInt(nDays);
            if (value >= 1 && value <= MAX_NUMBER_OF_DAYS_IN_THE_FUTURE_FOR_EVENT_SELECTION) {
                adjustDaysPreference(true, PERIOD_OF_TIME_EVENTS_FILTER.equals(eventsFilterPref.getValue()), Integer.parseInt(nDays), Integer.parseInt(pastNDaysPref.getText()));
                result = true;
            }
        }

        if (!result) {
            String messageText = getResources().getString(R.string.Next_Days_Title_Maximum);
            int length = Toast.LENGTH_LONG;
            Toast messageNotValid = Toast.makeText(getActivity(), messageText, length);
            messageNotValid.show();
        }
        return result;
    }

    /**
     * Sets the events filter summary and the visibility of the two day-count fields. If neither
     * flag is set, both fields are removed. With nDays only, the summary uses the N-days text and
     * the past field is removed. With the period flag, both counts are formatted and both fields
     * are shown. For example, (true, true, 90, 30) formats Events_Filter_Past_NDays_Summary with
     * 30 then 90.
     */
    private void adjustDaysPreference(boolean nDaysSelected, boolean periodOfTimeSelected, int nDays, int pastNDays) {
        PreferenceCategory userInterfaceCategory = (PreferenceCategory) findPreference(USER_INTERFACE_CATEGORY);
        if (nDaysSelected || periodOfTimeSelected) {
            if (nDaysSelected && !periodOfTimeSelected) {
                // The summary resource is a format string that takes the day count as an integer
                // argument.
                String textTitleEvents = String.format(this.getResources().getString(R.string.Events_filter_NDays_summary), nDays);
                eventsFilterPref.setSummary(textTitleEvents);
                userInterfaceCategory.removePreference(pastNDaysPref);
            }
            else {
                // The argument order is past days first and next days second, matching the
                // placeholders of Events_Filter_Past_NDays_Summary as the code uses them.
                String textTitleEvents = String.format(this.getResources().getString(R.string.Events_Filter_Past_NDays_Summary), pastNDays, nDays);
                eventsFilterPref.setSummary(textTitleEvents);
                pastNDaysPref.setSummary(Integer.toString(pastNDays));
                userInterfaceCategory.addPreference(pastNDaysPref);
            }
            // The next-days field is shown in both active cases, because both the N-days filter
            // and the period filter need a forward count.
            nextNDaysPref.setSummary(Integer.toString(nDays));
            userInterfaceCategory.addPreference(nextNDaysPref);
        } else {
            userInterfaceCategory.removePreference(nextNDaysPref);
            userInterfaceCategory.removePreference(pastNDaysPref);
        }
    }

    /**
     * Hides the vibration count and pattern preferences when the calendar event vibration mode is
     * exactly "NEVER", and shows them for any other mode text.
     */
    private void adjustCalendarEventsVibrationModePreference(String vibrateMode) {
        PreferenceCategory notificationsCategory = (PreferenceCategory) findPreference(NOTIFICATIONS_CATEGORY);
        if (StringHelper.areEquals("NEVER", vibrateMode)) {
            notificationsCategory.removePreference(vibrateCalendarEventsTimesPref);
            notificationsCategory.removePreference(vibratePatternCalendarEventPref);
        }
        else {
            notificationsCategory.addPreference(vibrateCalendarEventsTimesPref);
            notificationsCategory.addPreference(vibratePatternCalendarEventPref);
        }
    }

    /**
     * Builds the extra-information summary for the alarm or widget list passed in. Checked items
     * are listed in a fixed order (current date, current time, period of events, location,
     * description, remaining time), whatever the parameter order. With nothing checked, the
     * summary is Events_Include_Nothing; with location and currentTime checked it is the
     * current-time text, then ", ", then the location text.
     */
    private void adjustExtraInfoPreference(boolean location, boolean description, boolean currentDate, boolean currentTime, boolean periodOfEvents, boolean remainingTime, MultiSelectListPreference extraInfoPreference) {
        StringBuilder sentencesBuilder = new StringBuilder();
        boolean nothingSelected = true;
        if (location || description || currentDate || currentTime || periodOfEvents || remainingTime) {
            nothingSelected = false;
        }
        if (nothingSelected) {
            sentencesBuilder.append(getResources().getString(R.string.Events_Include_Nothing));
        }
        else {
            String locationText = getResources().getString(R.string.Events_Include_Location);
            String descriptionText = getResources().getString(R.string.Events_Include_Description);
            String currentDateText = getResources().getString(R.string.Events_Include_Current_Date);
            String currentTimeText = getResources().getString(R.string.Events_Include_Current_Time);
            String periodOfEventsText = getResources().getString(R.string.Events_Include_Events_Period);
            String remainingTimeText = getResources().getString(R.string.Events_Include_Remaining_Time);
            // The two arrays are filled in pairs: each flag is written at index n and its label at
            // the same n before n++ moves on. numberOfElements must equal the number of pairs,
            // which is six here.
            int numberOfElements = 6;
            boolean[] valuesChecked = new boolean[numberOfElements];
            String[] descriptions = new String[numberOfElements];
            int n = 0;
            valuesChecked[n] = currentDate;
            descriptions[n++] = currentDateText;
            valuesChecked[n] = currentTime;
            descriptions[n++] = currentTimeText;
            valuesChecked[n] = periodOfEvents;
            descriptions[n++] = periodOfEventsText;
            valuesChecked[n] = location;
            descriptions[n++] = locationText;
            valuesChecked[n] = description;
            descriptions[n++] = descriptionText;
            valuesChecked[n] = remainingTime;
            descriptions[n++] = remainingTimeText;
            List<String> selected = new ArrayList<>();
            for (int i = 0; i < numberOfElements; i++) {
                if (valuesChecked[i]) {
                    selected.add(descriptions[i]);
                }
            }
            // The separator is added after every item except the last, so one selected item gives
            // no separator at all.
            for (int i = 0; i < selected.size(); i++) {
                sentencesBuilder.append(selected.get(i));
                if (i < selected.size() - 1) {
                    sentencesBuilder.append(SEPARATOR_STRING);
                }
            }
        }
        extraInfoPreference.setSummary(sentencesBuilder.toString());
    }

    /**
     * Builds the summary of what a reminder notification will say. When any flag is set, the event
     * title text is always part of the summary even though it has no flag, placed after the
     * optional date and time. With no flag set, the summary is Reminders_Include_Nothing. For
     * example, remainingTime alone gives the title text, then ", ", then the remaining-time text.
     */
    private void adjustSpeakWhenNotifiedPreference(boolean speakEventTime, boolean remainingTime, boolean speakAllDayEvents, boolean location, boolean description, boolean currentDate, boolean currentTime) {
        StringBuilder sentencesBuilder = new StringBuilder();
        boolean nothingSelected = true;
        if (speakEventTime || remainingTime || speakAllDayEvents || location || description || currentDate || currentTime) {
            nothingSelected = false;
        }
        if (nothingSelected) {
            sentencesBuilder.append(getResources().getString(R.string.Reminders_Include_Nothing));
        }
        else {
            String speakEventTitleText = getResources().getString(R.string.Reminders_Include_Event_Title);
            String speakEventTimeText = getResources().getString(R.string.Reminders_Include_Event_Time_Summary);
            String speakEventRemainingTimeText = getResources().getString(R.string.Reminders_Include_Remaining_Time_Summary);
            String speakAllDayEventsText = getResources().getString(R.string.Reminders_Include_All_Day_Events_Summary);
            String locationText = getResources().getString(R.string.Reminders_Include_Location_Summary);
            String descriptionText = getResources().getString(R.string.Reminders_Include_Description_Summary);
            String currentDateText = getResources().getString(R.string.Reminders_Include_Current_Date_Summary);
            String currentTimeText = getResources().getString(R.string.Reminders_Include_Current_Time_Summary);
            // With every flag set, the summary is built in one chain; the result is the same
            // ordered list the step-by-step branch below would build.
            if (speakEventTime && remainingTime && speakAllDayEvents && location && description && currentDate && currentTime) {
                sentencesBuilder.append(currentDateText).append(SEPARATOR_STRING).append(currentTimeText).append(SEPARATOR_STRING).append(speakEventTitleText).append(SEPARATOR_STRING).append(speakEventTimeText).append(SEPARATOR_STRING).append(speakEventRemainingTimeText).append(SEPARATOR_STRING).append(speakAllDayEventsText).append(SEPARATOR_STRING).append(locationText).append(SEPARATOR_STRING).append(descriptionText);
            } else {
                // Each step adds a separator only when the builder already holds text, so the
                // first item written has no leading ", ".
                if (currentDate) {
                    if (!sentencesBuilder.toString().isEmpty()) {
                        sentencesBuilder.append(SEPARATOR_STRING);
                    }
                    sentencesBuilder.append(currentDateText);
                }
                if (currentTime) {
                    if (!sentencesBuilder.toString().isEmpty()) {
                        sentencesBuilder.append(SEPARATOR_STRING);
                    }
                    sentencesBuilder.append(currentTimeText);
                }
                // The title is appended with no condition in this branch, which is why the summary
                // never starts with a separator and always contains the title once.
                if (!sentencesBuilder.toString().isEmpty()) {
                    sentencesBuilder.append(SEPARATOR_STRING);
                }
                sentencesBuilder.append(speakEventTitleText);
                if (speakEventTime) {
                    if (!sentencesBuilder.toString().isEmpty()) {
                        sentencesBuilder.append(SEPARATOR_STRING);
                    }
                    sentencesBuilder.append(speakEventTimeText);
                }
                if (remainingTime) {
                    if (!sentencesBuilder.toString().isEmpty()) {
                        sentencesBuilder.append(SEPARATOR_STRING);
                    }
                    sentencesBuilder.append(speakEventRemainingTimeText);
                }
                if (speakAllDayEvents) {
                    if (!sentencesBuilder.toString().isEmpty()) {
                        sentencesBuilder.append(SEPARATOR_STRING);
                    }
                    sentencesBuilder.append(speakAllDayEventsText);
                }
                if (location) {
                    if (!sentencesBuilder.toString().isEmpty()) {
                        sentencesBuilder.append(SEPARATOR_STRING);
                    }
                    sentencesBuilder.append(locationText);
                }
                if (description) {
                    if (!sentencesBuilder.toString().isEmpty()) {
                        sentencesBuilder.append(SEPARATOR_STRING);
                    }
                    sentencesBuilder.append(descriptionText);
                }
            }
        }
        speakWhenNotifyRemindersFilterPref.setSummary(sentencesBuilder.toString());
    }

    /**
     * Summary of the checked snooze methods, in the order notification, phone vertical, phone
     * horizontal, speak postponed time. Unlike the other summary builders, it has no "nothing"
     * text: with no method checked, the summary is set to an empty string.
     */
    private void adjustPostponeMethodPreference(boolean postponeFromNotification, boolean postponeHoldingPhoneVertical, boolean postponeHoldingPhoneHorizontal, boolean speakPostponedTime) {
        StringBuilder sentencesBuilder = new StringBuilder();
        boolean nothingSelected = true;
        if (postponeFromNotification || postponeHoldingPhoneVertical || postponeHoldingPhoneHorizontal || speakPostponedTime) {
            nothingSelected = false;
        }
        if (!nothingSelected) {
            String postponeFromNotificationText = getResources().getString(R.string.Postpone_From_Notification);
            String postponeHoldingPhoneVerticalText = getResources().getString(R.string.Postpone_Holding_Phone_Vertical);
            String postponeHoldingPhoneHorizontalText = getResources().getString(R.string.Postpone_Holding_Phone_Horizontal);
            String speakPostponedTimeText = getResources().getString(R.string.Speak_Postponed_Time);
            // With all four methods checked, the same ordered list is built in one chain.
            if (postponeFromNotification && postponeHoldingPhoneVertical && postponeHoldingPhoneHorizontal && speakPostponedTime) {
                sentencesBuilder.append(postponeFromNotificationText).append(SEPARATOR_STRING).append(postponeHoldingPhoneVerticalText).append(SEPARATOR_STRING).append(postponeHoldingPhoneHorizontalText).append(SEPARATOR_STRING).append(speakPostponedTimeText);
            } else {
                if (postponeFromNotification) {
                    if (!sentencesBuilder.toString().isEmpty()) {
                        sentencesBuilder.append(SEPARATOR_STRING);
                    }
                    sentencesBuilder.append(postponeFromNotificationText);
                }
                if (postponeHoldingPhoneVertical) {
                    if (!sentencesBuilder.toString().isEmpty()) {
                        sentencesBuilder.append(SEPARATOR_STRING);
                    }
                    sentencesBuilder.append(postponeHoldingPhoneVerticalText);
                }
                if (postponeHoldingPhoneHorizontal) {
                    if (!sentencesBuilder.toString().isEmpty()) {
                        sentencesBuilder.append(SEPARATOR_STRING);
                    }
                    sentencesBuilder.append(postponeHoldingPhoneHorizontalText);
                }
                if (speakPostponedTime) {
                    if (!sentencesBuilder.toString().isEmpty()) {
                        sentencesBuilder.append(SEPARATOR_STRING);
                    }
                    sentencesBuilder.append(speakPostponedTimeText);
                }
            }
        }
        postponeAlarmMethodPref.setSummary(sentencesBuilder.toString());
    }

    /**
     * Summary for emoticon handling. Checking neither option shows the "speak all emoticons" text,
     * and checking both lists title then description.
     */
    private void adjustEmoticonsMethodPreference(boolean removeFromTitle, boolean removeFromDescription) {
        StringBuilder sentencesBuilder = new StringBuilder();
        boolean nothingSelected = true;
        if (removeFromTitle || removeFromDescription) {
            nothingSelected = false;
        }
        if (nothingSelected) {
            sentencesBuilder.append(getResources().getString(R.string.Manage_Emoticons_Speak_All_Emoticons));
        }
        else {
            String removeFromTitleText = getResources().getString(R.string.Manage_Emoticons_Remove_From_Title);
            String removeFromDescriptionText = getResources().getString(R.string.Manage_Emoticons_Remove_From_Description);
            if (removeFromTitle && removeFromDescription) {
                sentencesBuilder.append(removeFromTitleText).append(SEPARATOR_STRING).append(removeFromDescriptionText);
            } else {
                if (removeFromTitle) {
                    if (!sentencesBuilder.toString().isEmpty()) {
                        sentencesBuilder.append(SEPARATOR_STRING);
                    }
                    sentencesBuilder.append(removeFromTitleText);
                }
                if (removeFromDescription) {
                    if (!sentencesBuilder.toString().isEmpty()) {
                        sentencesBuilder.append(SEPARATOR_STRING);
                    }
                    sentencesBuilder.append(removeFromDescriptionText);
                }
            }
        }
        manageEmoticonsPref.setSummary(sentencesBuilder.toString());
    }

    /**
     * Summary of the event time marks, in the order this week, yesterday, today, tomorrow, next
     * week, after two weeks. With none checked, it shows Event_Time_Mark_Next_None.
     */
    private void adjustDisplayTimeMarksPreference(boolean thisWeekMark, boolean yesterdayMark, boolean todayMark, boolean tomorrowMark, boolean nextWeekMark, boolean nextWeeksMark) {
        StringBuilder sentencesBuilder = new StringBuilder();
        boolean nothingSelected = true;
        if (thisWeekMark || yesterdayMark || todayMark || tomorrowMark || nextWeekMark || nextWeeksMark) {
            nothingSelected = false;
        }
        if (nothingSelected) {
            sentencesBuilder.append(getResources().getString(R.string.Event_Time_Mark_Next_None));
        }
        else {
            String thisWeekMarkText = getResources().getString(R.string.Event_Time_Mark_This_Week);
            String yesterdayMarkText = getResources().getString(R.string.Event_Time_Mark_Yesterday);
            String todayMarkText = getResources().getString(R.string.Event_Time_Mark_Today);
            String tomorrowMarkText = getResources().getString(R.string.Event_Time_Mark_Tomorrow);
            String nextWeekMarkText = getResources().getString(R.string.Event_Time_Mark_Next_Week);
            String nextWeeksMarkText = getResources().getString(R.string.Event_Time_Mark_Next_Weeks);
            // With all six marks checked, the same ordered list is built in one chain.
            if (thisWeekMark && yesterdayMark && todayMark && tomorrowMark && nextWeekMark && nextWeeksMark) {
                sentencesBuilder.append(thisWeekMarkText).append(SEPARATOR_STRING).append(yesterdayMarkText).append(SEPARATOR_STRING).append(todayMarkText).append(SEPARATOR_STRING).append(tomorrowMarkText).append(SEPARATOR_STRING).append(nextWeekMarkText).append(SEPARATOR_STRING).append(nextWeeksMarkText);
            } else {
                if (thisWeekMark) {
                    if (!sentencesBuilder.toString().isEmpty()) {
                        sentencesBuilder.append(SEPARATOR_STRING);
                    }
                    sentencesBuilder.append(thisWeekMarkText);
                }
                if (yesterdayMark) {
                    if (!sentencesBuilder.toString().isEmpty()) {
                        sentencesBuilder.append(SEPARATOR_STRING);
                    }
                    sentencesBuilder.append(yesterdayMarkText);
                }
                if (todayMark) {
                    if (!sentencesBuilder.toString().isEmpty()) {
                        sentencesBuilder.append(SEPARATOR_STRING);
                    }
                    sentencesBuilder.append(todayMarkText);
                }
                if (tomorrowMark) {
                    if (!sentencesBuilder.toString().isEmpty()) {
                        sentencesBuilder.append(SEPARATOR_STRING);
                    }
                    sentencesBuilder.append(tomorrowMarkText);
                }
                if (nextWeekMark) {
                    if (!sentencesBuilder.toString().isEmpty()) {
                        sentencesBuilder.append(SEPARATOR_STRING);
                    }
                    sentencesBuilder.append(nextWeekMarkText);
                }
                if (nextWeeksMark) {
                    if (!sentencesBuilder.toString().isEmpty()) {
                        sentencesBuilder.append(SEPARATOR_STRING);
                    }
                    sentencesBuilder.append(nextWeeksMarkText);
                }
            }
        }
        showTimeMarksPref.setSummary(sentencesBuilder.toString());
    }

    /**
     * Shows the chosen main menu options as their labels. Values are sorted as strings; since
     * every known key starts with a single digit from 1 to 8, string order matches that number, so
     * {"5-view-checked","1-edit-checked"} lists Edit before View. Unknown values are skipped, so a
     * set with only unknown values gives an empty summary. A null or empty set shows
     * Alarm_Days_Summary_None.
     */
    private void adjustMainMenuPreference(Set<String> menuOptions) {
        String defaultValue = getResources().getString(R.string.Alarm_Days_Summary_None);
        String textNothingSelected = defaultValue;
        if (menuOptions != null && !menuOptions.isEmpty()) {
            Map<String, Integer> nameToResourceMapping = new HashMap<>();
            nameToResourceMapping.put("1-edit-checked", R.string.Edit_Option);
            nameToResourceMapping.put("2-speak-checked", R.string.Speak_Option);
            nameToResourceMapping.put("3-create-checked", R.string.Create_Option);
            nameToResourceMapping.put("4-remove-checked", R.string.Remove_Option);
            nameToResourceMapping.put("5-view-checked", R.string.View_Option);
            nameToResourceMapping.put("6-share-checked", R.string.Share_Option);
            nameToResourceMapping.put("7-create-write-checked", R.string.Create_Write_Option);
            nameToResourceMapping.put("8-create-dictate-checked", R.string.Create_Dictate_Option);
            List<String> optionsSorted = new ArrayList<>();
            // The values are copied into a list because a Set has no order that Collections.sort
            // can work on.
            for (String optionName : menuOptions) {
                optionsSorted.add(optionName);
            }
            Collections.sort(optionsSorted);
            StringBuilder sentenceBuilder = new StringBuilder();
            int index = 0;
            for (String optionName : optionsSorted) {
                if (nameToResourceMapping.containsKey(optionName)) {
                    int resourceDescriptionId = nameToResourceMapping.get(optionName);
                    // The separator goes only between the listed options.
                    if (index > 0) {
                        sentenceBuilder.append(SEPARATOR_STRING);
                    }
                    sentenceBuilder.append(getResources().getString(resourceDescriptionId));
                    ++index;
                }
            }
            textNothingSelected = sentenceBuilder.toString();
        }
        mainMenuOptionsPref.setSummary(textNothingSelected);
    }

    /**
     * Summary for a calendar selection used for speaking. The device calendars are read again
     * through CalendarBusiness on each call, and the selected ones are listed by name in the
     * device's order. Stored ids with no matching calendar are ignored. If the number of matches
     * equals the number of calendars, Speak_Calendars_All is shown instead. For example, calendars
     * A (id 3) and B (id 7) with selection {"7","9"} give "B", while {"3","7"} give the "all"
     * text.
     */
    private void adjustSpeakCalendarPreference(Set<String> calendarsSelected, CalendarSelectListPreference speakCalendarsPref) {
        String defaultValue = getResources().getString(R.string.Alarm_Days_Summary_None);
        String textNothingSelected = defaultValue;
        if (calendarsSelected != null && !calendarsSelected.isEmpty()) {
            CalendarBusiness calendarBusiness = new CalendarBusiness(getActivity());
            List<CalendarDto> calendars = calendarBusiness.readCalendars();
            StringBuilder sentenceBuilder = new StringBuilder();
            int index = 0;
            for (CalendarDto calendar : calendars) {
                String calendarId = Long.toString(calendar.getId());
                if (calendarsSelected.contains(calendarId)) {
                    // The separator goes only between the names of calendars still on the device.
                    if (index > 0) {
                        sentenceBuilder.append(SEPARATOR_STRING);
                    }
                    sentenceBuilder.append(calendar.getName());
                    ++index;
                }
            }
            // The "all" test compares counts only, so a non-empty selection on a device that
            // reports no calendars also gives the "all" text (0 == 0).
            if (index == calendars.size()) {
                textNothingSelected = getResources().getString(R.string.Speak_Calendars_All);
            }
            else {
                textNothingSelected = sentenceBuilder.toString();
            }
        }
        speakCalendarsPref.setSummary(textNothingSelected);
    }

    /**
     * Same matching as adjustSpeakCalendarPreference, but the full-match text is
     * Sync_Calendars_All. An empty or null selection shows Alarm_Days_Summary_None, and
     * processSyncCalendarsPreference does allow an empty selection to be stored.
     */
    private void adjustSyncCalendarPreference(Set<String> calendarsSelected, CalendarSelectListPreference speakCalendarsPref) {
        String defaultValue = getResources().getString(R.string.Alarm_Days_Summary_None);
        String textNothingSelected = defaultValue;
        if (calendarsSelected != null && !calendarsSelected.isEmpty()) {
            CalendarBusiness calendarBusiness = new CalendarBusiness(getActivity());
            List<CalendarDto> calendars = calendarBusiness.readCalendars();
            StringBuilder sentenceBuilder = new StringBuilder();
            int index = 0;
            for (CalendarDto calendar : calendars) {
                String calendarId = Long.toString(calendar.getId());
                if (calendarsSelected.contains(calendarId)) {
                    // The separator goes only between the names of calendars still on the device.
                    if (index > 0) {
                        sentenceBuilder.append(SEPARATOR_STRING);
                    }
                    sentenceBuilder.append(calendar.getName());
                    ++index;
                }
            }
            if (index == calendars.size()) {
                textNothingSelected = getResources().getString(R.string.Sync_Calendars_All);
            }
            else {
                textNothingSelected = sentenceBuilder.toString();
            }
        }
        speakCalendarsPref.setSummary(textNothingSelected);
    }

    /**
     * Same matching as the other calendar summaries, used for both the description and the
     * location calendar lists. It has its own texts: Show_In_Calendars_None when nothing is
     * selected and Show_In_Calendars_All when every device calendar matches.
     */
    private void adjustShowInfoInCalendarsPreference(Set<String> calendarsSelected, CalendarSelectListPreference calendarsSelectListPreference) {
        String defaultValue = getResources().getString(R.string.Show_In_Calendars_None);
        String textNothingSelected = defaultValue;
        if (calendarsSelected != null && !calendarsSelected.isEmpty()) {
            CalendarBusiness calendarBusiness = new CalendarBusiness(getActivity());
            List<CalendarDto> calendars = calendarBusiness.readCalendars();
            StringBuilder sentenceBuilder = new StringBuilder();
            int index = 0;
            for (CalendarDto calendar : calendars) {
                String calendarId = Long.toString(calendar.getId());
                if (calendarsSelected.contains(calendarId)) {
                    // The separator goes only between the names of calendars still on the device.
                    if (index > 0) {
                        sentenceBuilder.append(SEPARATOR_STRING);
                    }
                    sentenceBuilder.append(calendar.getName());
                    ++index;
                }
            }
            if (index == calendars.size()) {
                textNothingSelected = getResources().getString(R.string.Show_In_Calendars_All);
            }
            else {
                textNothingSelected = sentenceBuilder.toString();
            }
        }
        calendarsSelectListPreference.setSummary(textNothingSelected);
    }

    /**
     * Sets the repeat summary, using the singular resource when times is 1 and the plural one
     * otherwise, each formatted with the count. It also shows the pause preference only when there
     * is more than one repetition. For example, times 3 formats Events_Repeat_Several_Times with 3
     * and adds the pause preference to the spoken messages category.
     */
    private void adjustRepeatTimes(int times) {
        String summary = String.format((times == 1 ? this.getResources().getString(R.string.Events_Repeat_1_Time) : this.getResources().getString(R.string.Events_Repeat_Several_Times)), times);
        eventsRepeatTimesPref.setSummary(summary);
        PreferenceCategory spokenMessagesCategory = (PreferenceCategory) findPreference(SPOKEN_MESSAGES_CATEGORY);
        if (times == 1) {
            spokenMessagesCategory.removePreference(sgToPauseBetweenRepetitions);
        }
        else {
            spokenMessagesCategory.addPreference(sgToPauseBetweenRepetitions);
        }
    }

    /**
     * Shows the label of the chosen snooze minutes. findIndexOfValue gives -1 when the text is not
     * among the list's entry values, and then the fixed 5-minutes label is shown instead of an
     * entry.
     */
    private void adjustPostponeAlarmMinutes(String newValue) {
        int postponeMinutesIndex = postponeAlarmMinutesPref.findIndexOfValue(newValue);
        String selectedOptionLabel;
        if (postponeMinutesIndex >= 0) {
            selectedOptionLabel = (String) postponeAlarmMinutesPref.getEntries()[postponeMinutesIndex];
        }
        else {
            selectedOptionLabel = this.getResources().getString(R.string.Snooze_Minutes_5_Minutes);
        }
        postponeAlarmMinutesPref.setSummary(selectedOptionLabel);
    }

    /**
     * Summary of the pause between repetitions: the singular resource is used when sg is 1 and the
     * plural one otherwise, each formatted with the number of seconds.
     */
    private void adjustSgToPauseBeweenRepetitions(int sg) {
        String summary = String.format((sg == 1 ? this.getResources().getString(R.string.Pause_Between_Repetitions_1_Second) : this.getResources().getString(R.string.Pause_Between_Repetitions_Several_Second)), sg);
        sgToPauseBetweenRepetitions.setSummary(summary);
    }

    /**
     * Shows the label of the chosen language. It uses the same entry lookup as the other list
     * summaries and falls back to Default_Language_Summary when the value is not among the entry
     * values, for example when it is null.
     */
    private void adjustLanguageSummary(String newValue) {
        int languageIndex = eventsLanguagePref.findIndexOfValue(newValue);
        String selectedLanguageLabel;
        if (languageIndex >= 0) {
            selectedLanguageLabel = (String) eventsLanguagePref.getEntries()[languageIndex];
        }
        else {
            selectedLanguageLabel = this.getResources().getString(R.string.Default_Language_Summary);
        }
        eventsLanguagePref.setSummary(selectedLanguageLabel);
    }

    /**
     * Shows the label of the chosen event row template, or Event_Row_Template_Default when the
     * stored value matches no entry.
     */
    private void adjustEventRowTemplateSummary(String newValue) {
        int templateIndex = eventRowTemplatePref.findIndexOfValue(newValue);
        String selectedTemplateLabel;
        if (templateIndex >= 0) {
            selectedTemplateLabel = (String) eventRowTemplatePref.getEntries()[templateIndex];
        }
        else {
            selectedTemplateLabel = this.getResources().getString(R.string.Event_Row_Template_Default);
        }
        eventRowTemplatePref.setSummary(selectedTemplateLabel);
    }

    /**
     * Shows the label of the chosen event menu style, or Event_Menu_Default when the value matches
     * no entry.
     */
    private void adjustEventMenuStyleSummary(String newValue) {
        int menuIndex = eventMenuTemplatePref.findIndexOfValue(newValue);
        String selectedTemplateLabel;
        if (menuIndex >= 0) {
            selectedTemplateLabel = (String) eventMenuTemplatePref.getEntries()[menuIndex];
        }
        else {
            selectedTemplateLabel = this.getResources().getString(R.string.Event_Menu_Default);
        }
        eventMenuTemplatePref.setSummary(selectedTemplateLabel);
    }

    /**
     * Shows the label of the chosen sync interval, or Default_Sync_Calendars_Time_Summary when the
     * value matches no entry. At startup the value comes from an int turned into text.
     */
    private void adjustSyncCalendarsTimeSummary(String newValue) {
        int syncIndex = syncCalendarsTimePref.findIndexOfValue(newValue);
        String selectedSyncLabel;
        if (syncIndex >= 0) {
            selectedSyncLabel = (String) syncCalendarsTimePref.getEntries()[syncIndex];
        }
        else {
            selectedSyncLabel = this.getResources().getString(R.string.Default_Sync_Calendars_Time_Summary);
        }
        syncCalendarsTimePref.setSummary(selectedSyncLabel);
    }

    /**
     * Shows the label of the chosen backup alarm period, or Default_Backup_Alarm_Period_Summary
     * when the value matches no entry. At startup it runs after
     * revertBackupDaysToNoneIfNotNotificationsAllowed, so a reverted value is what gets shown.
     */
    private void adjustBackupAlarmPeriodSummary(String newValue) {
        int backupAlarmIndex = backupAlarmPeriodPref.findIndexOfValue(newValue);
        String selectedBackupAlarmLabel;
        if (backupAlarmIndex >= 0) {
            selectedBackupAlarmLabel = (String) backupAlarmPeriodPref.getEntries()[backupAlarmIndex];
        }
        else {
            selectedBackupAlarmLabel = this.getResources().getString(R.string.Default_Backup_Alarm_Period_Summary);
        }
        backupAlarmPeriodPref.setSummary(selectedBackupAlarmLabel);
    }

    /**
     * Shows the label of the chosen time format, or Default_Time_Format_Summary when the value
     * matches no entry.
     */
    private void adjustTimeFormatSummary(String newValue) {
        int timeFormatIndex = eventsTimeFormatPref.findIndexOfValue(newValue);
        String selectedTimeFormatLabel;
        if (timeFormatIndex >= 0) {
            selectedTimeFormatLabel = (String) eventsTimeFormatPref.getEntries()[timeFormatIndex];
        }
        else {
            selectedTimeFormatLabel = this.getResources().getString(R.string.Default_Time_Format_Summary);
        }
        eventsTimeFormatPref.setSummary(selectedTimeFormatLabel);
    }

    /**
     * Shows the label of the chosen shake sensitivity, or
     * Stop_Speaking_Shaking_Phone_Default_Summary when the value matches no entry.
     */
    private void adjustShakePhoneSensibilityToStopMessageSummary(String newValue) {
        int shakeIndex = shakePhoneSensibilityToStopMessagePref.findIndexOfValue(newValue);
        String selectedShakeLabel;
        if (shakeIndex >= 0) {
            selectedShakeLabel = (String) shakePhoneSensibilityToStopMessagePref.getEntries()[shakeIndex];
        }
        else {
            selectedShakeLabel = this.getResources().getString(R.string.Stop_Speaking_Shaking_Phone_Default_Summary);
        }
        shakePhoneSensibilityToStopMessagePref.setSummary(selectedShakeLabel);
    }

    /**
     * Sets the alarm vibration pattern summary. When the value is a known entry, it also plays a
     * preview of the new pattern, repeated as many times as the stored alarm vibration count, if
     * that count text is not empty. A value not found in the list only sets
     * Default_Vibrate_Alarm_Pattern_Summary and plays nothing.
     */
    private void adjustVibrateAlarmSummary(String newValue) {
        String label;
        int vibrateIndex = vibrateAlarmPatternPref.findIndexOfValue(newValue);
        if (vibrateIndex >= 0) {
            label = (String) vibrateAlarmPatternPref.getEntries()[vibrateIndex];
            String alarmTimesText = vibrateAlarmTimesPref.getText();
            if (!StringHelper.isEmpty(alarmTimesText)) {
                performVibrationSample(newValue, Integer.parseInt(alarmTimesText));
            }
        }
        else {
            label = this.getResources().getString(R.string.Default_Vibrate_Alarm_Pattern_Summary);
        }
        vibrateAlarmPatternPref.setSummary(label);
    }

    /**
     * Shows the label of the chosen alarm event selection, or
     * Default_Alarm_Event_Selection_Summary when the value matches no entry.
     */
    private void adjustAlarmEventsSelection(String newValue) {
        int selectedIndex = alarmEventsSelectionPref.findIndexOfValue(newValue);
        String label;
        if (selectedIndex >= 0) {
            label = (String) alarmEventsSelectionPref.getEntries()[selectedIndex];
        }
        else {
            label = this.getResources().getString(R.string.Default_Alarm_Event_Selection_Summary);
        }
        alarmEventsSelectionPref.setSummary(label);
    }

    /**
     * Same as adjustVibrateAlarmSummary but for calendar events: a known pattern is previewed with
     * the stored calendar event vibration count before its label is shown.
     */
    private void adjustVibrateCalendarEventSummary(String newValue) {
        String label;
        int vibrateCalendarEventIndex = vibratePatternCalendarEventPref.findIndexOfValue(newValue);
        if (vibrateCalendarEventIndex >= 0) {
            label = (String) vibratePatternCalendarEventPref.getEntries()[vibrateCalendarEventIndex];
            String calendarEventTimesText = vibrateCalendarEventsTimesPref.getText();
            if (!StringHelper.isEmpty(calendarEventTimesText)) {
                performVibrationSample(newValue, Integer.parseInt(calendarEventTimesText));
            }
        }
        else {
            label = this.getResources().getString(R.string.Default_Vibrate_Pattern_Calendar_Event);
        }
        vibratePatternCalendarEventPref.setSummary(label);
    }

    /**
     * Shows the label of the chosen calendar event vibration mode;
     * adjustCalendarEventsVibrationModePreference separately decides whether the count and pattern
     * preferences are visible.
     */
    private void adjustVibrateOnCalendarEventSummary(String newValue) {
        int vibrateCalendarEventIndex = vibrateCalendarEventPref.findIndexOfValue(newValue);
        String label;
        if (vibrateCalendarEventIndex >= 0) {
            label = (String)vibrateCalendarEventPref.getEntries()[vibrateCalendarEventIndex];
        }
        else {
            label = this.getResources().getString(R.string.Default_Vibrate_Calendar_Event_Value);
        }
        vibrateCalendarEventPref.setSummary(label);
    }

    /**
     * Shows the label of the chosen popup option for calendar events, or
     * Default_Show_Popup_Calendar_Event_Value when the value matches no entry.
     */
    private void adjustSowPopupOnCalendarEventSummary(String newValue) {
        int showCalendarEventIndex = showPopupCalendarEventPref.findIndexOfValue(newValue);
        String label;
        if (showCalendarEventIndex >= 0) {
            label = (String)showPopupCalendarEventPref.getEntries()[showCalendarEventIndex];
        }
        else {
            label = this.getResources().getString(R.string.Default_Show_Popup_Calendar_Event_Value);
        }
        showPopupCalendarEventPref.setSummary(label);
    }

    /**
     * Lists the words with a space after each one, so ["a","b"] gives "a b " with a trailing
     * space. An empty list shows Words_List_Summary, and the list is expected to be non-null
     * because size() is called on it.
     */
    private void adjustSummaryToListOfWords(List<String> listOfWords, EditTextPreference editTextPreference) {
        String text;
        if (listOfWords.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String word : listOfWords) {
                sb.append(word).append(" ");
            }
            text = sb.toString();
        }
        else {
            // Nothing included
            text = this.getResources().getString(R.string.Words_List_Summary);
        }
        editTextPreference.setSummary(text);
    }

    /**
     * setChecked keeps the switch in line with the value passed in, which matters at startup when
     * the value comes from the PreferencesDto. The reminder content filter and the reminder
     * calendars are shown only while spoken notifications are on.
     */
    private void adjustSayNotificationsPreference(boolean sayNotifications) {
        PreferenceCategory notificationsCategory = (PreferenceCategory) findPreference(NOTIFICATIONS_CATEGORY);
        sayNotificationsPref.setChecked(sayNotifications);
        if (sayNotifications) {
            notificationsCategory.addPreference(speakWhenNotifyRemindersFilterPref);
            notificationsCategory.addPreference(speakCalendarsPref);
        }
        else {
            notificationsCategory.removePreference(speakWhenNotifyRemindersFilterPref);
            notificationsCategory.removePreference(speakCalendarsPref);
        }
    }

    /**
     * Shows the nine alarm detail preferences (time, days, vibration switch, pattern, count, event
     * selection, calendars, extra information, event types) only while the alarm is active, and
     * removes all nine when it is not. The switch is set first so it matches the value passed in.
     */
    private void adjustAlarmPreferences(boolean active) {
        PreferenceCategory alarmCategory = (PreferenceCategory) findPreference(ALARM_CATEGORY);
        alarmActivePref.setChecked(active);
        if (active) {
            alarmCategory.addPreference(alarmTimePref);
            alarmCategory.addPreference(launchAlarmsDaysPref);
            alarmCategory.addPreference(vibrateOnAlarmPref);
            alarmCategory.addPreference(vibrateAlarmPatternPref);
            alarmCategory.addPreference(vibrateAlarmTimesPref);
            alarmCategory.addPreference(alarmEventsSelectionPref);
            alarmCategory.addPreference(speakCalendarsInAlarmPref);
            alarmCategory.addPreference(extraInfoInAlarmPref);
            alarmCategory.addPreference(speakTypeOfEventsInAlarmPref);
        }
        else {
            alarmCategory.removePreference(alarmTimePref);
            alarmCategory.removePreference(launchAlarmsDaysPref);
            alarmCategory.removePreference(vibrateOnAlarmPref);
            alarmCategory.removePreference(vibrateAlarmPatternPref);
            alarmCategory.removePreference(vibrateAlarmTimesPref);
            alarmCategory.removePreference(alarmEventsSelectionPref);
            alarmCategory.removePreference(speakCalendarsInAlarmPref);
            alarmCategory.removePreference(extraInfoInAlarmPref);
            alarmCategory.removePreference(speakTypeOfEventsInAlarmPref);
        }
    }

    /**
     * Shows the header text as it is, or Header_Text_Nothing when it is null or holds only
     * whitespace.
     */
    private void adjustMesagesHeader(String messagesHeader) {
        String summary = messagesHeader;
        if (summary == null || summary.trim().length() <= 0) {
            summary = this.getResources().getString(R.string.Header_Text_Nothing);
        }
        messagesHeaderPref.setSummary(summary);
    }

    /**
     * Shows the alarm days as weekday names in the default locale. Each stored value is parsed as
     * an int, sorted, and used as an index into DateFormatSymbols.getWeekdays(), which follows the
     * java.util.Calendar day numbers (1 Sunday to 7 Saturday, with index 0 empty). So {"6","2"}
     * gives "Monday, Friday" in English. A null or empty set shows Alarm_Days_Summary_None.
     */
    private void adjustAlarmDaysSummary(Set<String> launchAlarmsSelectedDays) {
        String textNothingSelected = this.getResources().getString(R.string.Alarm_Days_Summary_None);
        if (launchAlarmsSelectedDays != null && !launchAlarmsSelectedDays.isEmpty()) {
            List<Integer> weekDays = new ArrayList<>();
            for (String day : launchAlarmsSelectedDays) {
                weekDays.add(Integer.parseInt(day));
            }
            Collections.sort(weekDays);
            DateFormatSymbols dfs = new DateFormatSymbols();
            String[] daysLabels = dfs.getWeekdays();
            StringBuilder sentenceBuilder = new StringBuilder();
            int index = 0;
            for (Integer dayId : weekDays) {
                sentenceBuilder.append(daysLabels[dayId]);
                ++index;
                // The count is compared with the size of the input set; the sorted list has one
                // entry per set element, so no separator follows the last day.
                if (index < launchAlarmsSelectedDays.size()) {
                    sentenceBuilder.append(SEPARATOR_STRING);
                }
            }
            textNothingSelected = sentenceBuilder.toString();
        }
        launchAlarmsDaysPref.setSummary(textNothingSelected);
    }

    /**
     * Shows the label of the chosen widget playback selection, or
     * Default_Play_Widget_Event_Selection_Summary when the value matches no entry.
     */
    private void adjustPlayWidgetEventsSelection(String newValue) {
        int playEvents = playWidgetEventsSelectionPref.findIndexOfValue(newValue);
        String playEventsLabel;
        if (playEvents >= 0) {
            playEventsLabel = (String) playWidgetEventsSelectionPref.getEntries()[playEvents];
        }
        else {
            playEventsLabel = this.getResources().getString(R.string.Default_Play_Widget_Event_Selection_Summary);
        }
        playWidgetEventsSelectionPref.setSummary(playEventsLabel);
    }

    /**
     * Shows the label of the word limit and then decides whether the replacement-text preference
     * is shown. The value "0" hides it, and any other value shows it, since then part of the
     * description may be replaced.
     */
    private void adjustLimitWordsInDescriptionSummary(String newValue) {
        int limitWords = limitWordsInDescriptionPref.findIndexOfValue(newValue);
        String limitWordsLabel;
        if (limitWords >= 0) {
            limitWordsLabel = (String) limitWordsInDescriptionPref.getEntries()[limitWords];
        }
        else {
            limitWordsLabel = this.getResources().getString(R.string.Default_Limit_Words_In_Description);
        }
        limitWordsInDescriptionPref.setSummary(limitWordsLabel);
        boolean limit = !StringHelper.areEquals(DEFAULT_LIMIT_WORDS_IN_DESCRIPTION, newValue);
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(SPOKEN_MESSAGES_CATEGORY);
        if (limit) {
            preferenceCategory.addPreference(replaceRemainingDescriptionPref);
        }
        else {
            preferenceCategory.removePreference(replaceRemainingDescriptionPref);
        }
    }

    /**
     * Shows the replacement text as it is, or Empty_Replace_Remaining_Description when it is null
     * or holds only whitespace.
     */
    private void adjustReplaceRemainingDescription(String replaceText) {
        String summary = replaceText;
        if (summary == null || summary.trim().length() <= 0) {
            summary = this.getResources().getString(R.string.Empty_Replace_Remaining_Description);
        }
        replaceRemainingDescriptionPref.setSummary(summary);
    }

    /**
     * Stores a new extra-information selection for the alarm or widget list and updates its
     * summary. The values are copied into a fresh set and saved with setValues, because the
     * listener returns false and the framework therefore does not store them. The known keys are
     * then turned into the six flags, and unknown keys are ignored.
     */
    private void processExtraInfoPreferenceChange(HashSet<String> values, MultiSelectListPreference extraInfoPreference) {
        Set<String> newValues = new HashSet<>();
        newValues.addAll(values);
        extraInfoPreference.setValues(newValues);
        boolean location = false;
        boolean description = false;
        boolean currentDate = false;
        boolean currentTime = false;
        boolean periodOfEvents = false;
        boolean remainingTime = false;
        for (String value : newValues) {
            if ("location-checked".equals(value)) {
                location = true;
            }
            if ("description-checked".equals(value)) {
                description = true;
            }
            if ("current-date-checked".equals(value)) {
                currentDate = true;
            }
            if ("current-time-checked".equals(value)) {
                currentTime = true;
            }
            if ("period-of-events-checked".equals(value)) {
                periodOfEvents = true;
            }
            if ("remaining-time-checked".equals(value)) {
                remainingTime = true;
            }
        }
        adjustExtraInfoPreference(location, description, currentDate, currentTime, periodOfEvents, remainingTime, extraInfoPreference);
    }

    /**
     * Chooses one of four summaries: both types checked, none checked, only all-day events, or
     * only alarm events.
     */
    private void adjustSpeakTypeOfEventsPreference(boolean speakAllDayEvents, boolean speakAlarmEvents, MultiSelectListPreference speakTypeOfEventsPreference) {
        String textNothingSelected;
        if (speakAllDayEvents && speakAlarmEvents) {
            textNothingSelected = getResources().getString(R.string.Speak_Type_Of_Events_All);
        }
        else if (!speakAllDayEvents && !speakAlarmEvents) {
            textNothingSelected = getResources().getString(R.string.Speak_Type_Of_Events_None);
        }
        else {
            String allDayEvents = getResources().getString(R.string.Speak_Type_Of_Events_All_Day_Events);
            String alarmEvents = getResources().getString(R.string.Speak_Type_Of_Events_Alarm_Events);
            if (speakAllDayEvents) {
                textNothingSelected = allDayEvents;
            }
            else {
                textNothingSelected = alarmEvents;
            }
        }
        speakTypeOfEventsPreference.setSummary(textNothingSelected);
    }

    /**
     * Stores a new event-type selection and updates its summary, but only when at least one type
     * is chosen. An empty set is not stored and shows a warning dialog instead; because the
     * listener returns false in both cases, the previous selection is kept after that warning.
     */
    private void processTypeOfEventsPreferenceChange(HashSet<String> values, MultiSelectListPreference speakTypeOfEventsPreference) {
        Set<String> newValues = new HashSet<>();
        newValues.addAll(values);
        if (newValues.size() > 0) { // Check if it is not empty
            speakTypeOfEventsPreference.setValues(newValues);
            boolean speakAllDayEvents = false;
            boolean speakAlarmEvents = false;
            for (String value : newValues) {
                if ("all-day-events-checked".equals(value)) {
                    speakAllDayEvents = true;
                }
                if ("alarm-events-checked".equals(value)) {
                    speakAlarmEvents = true;
                }
            }
            adjustSpeakTypeOfEventsPreference(speakAllDayEvents, speakAlarmEvents, speakTypeOfEventsPreference);
        }
        else {
            showNoEventsSelected();
        }
    }

    /**
     * Stores a non-empty calendar selection for speaking and rebuilds its summary; an empty
     * selection is not stored and the "no calendar selected" dialog is shown instead. It is shared
     * by the notification, alarm and widget calendar lists.
     */
    private void processSpeakCalendarsPreference(HashSet<String> values, CalendarSelectListPreference calendarSelectListPreference) {
        Set<String> newValues = new HashSet<>();
        newValues.addAll(values);
        if (newValues.size() > 0) { // Check if it is not empty
            calendarSelectListPreference.setValues(newValues);
            adjustSpeakCalendarPreference(newValues, calendarSelectListPreference);
        }
        else {
            showNoCalendarsSelected();
        }
    }

    /**
     * Same rule as processSpeakCalendarsPreference for the displayed calendars: an empty selection
     * is refused with the warning dialog, and a non-empty one is stored and summarised with the
     * Show_Calendars texts.
     */
    private void processShowCalendarsPreference(HashSet<String> values, CalendarSelectListPreference calendarSelectListPreference) {
        Set<String> newValues = new HashSet<>();
        newValues.addAll(values);
        if (newValues.size() > 0) { // Check if it is not empty
            calendarSelectListPreference.setValues(newValues);
            adjustShowCalendarPreference(newValues, calendarSelectListPreference);
        }
        else {
            showNoCalendarsSelected();
        }
    }

    /**
     * Summary for the displayed-calendars list, using the same id-to-name matching as the other
     * calendar summaries and Show_Calendars_All when every device calendar is selected.
     */
    private void adjustShowCalendarPreference(Set<String> calendarsSelected, CalendarSelectListPreference showCalendarsPref) {
        String defaultValue = getResources().getString(R.string.Alarm_Days_Summary_None);
        String textNothingSelected = defaultValue;
        if (calendarsSelected != null && !calendarsSelected.isEmpty()) {
            CalendarBusiness calendarBusiness = new CalendarBusiness(getActivity());
            List<CalendarDto> calendars = calendarBusiness.readCalendars();
            StringBuilder sentenceBuilder = new StringBuilder();
            int index = 0;
            for (CalendarDto calendar : calendars) {
                String calendarId = Long.toString(calendar.getId());
                if (calendarsSelected.contains(calendarId)) {
                    // The separator goes only between the names of calendars still on the device.
                    if (index > 0) {
                        sentenceBuilder.append(SEPARATOR_STRING);
                    }
                    sentenceBuilder.append(calendar.getName());
                    ++index;
                }
            }
            if (index == calendars.size()) {
                textNothingSelected = getResources().getString(R.string.Show_Calendars_All);
            }
            else {
                textNothingSelected = sentenceBuilder.toString();
            }
        }
        showCalendarsPref.setSummary(textNothingSelected);
    }

    /**
     * Unlike the other calendar lists, sync accepts an empty selection: the set is stored and
     * summarised with no warning. Its listener also returns true, so the framework stores the same
     * set again afterwards.
     */
    private void processSyncCalendarsPreference(HashSet<String> values, CalendarSelectListPreference calendarSelectListPreference) {
        Set<String> newValues = new HashSet<>();
        newValues.addAll(values);
        calendarSelectListPreference.setValues(newValues);
        adjustSyncCalendarPreference(newValues, calendarSelectListPreference);
    }

    /**
     * Opens the system text-to-speech settings in a new task using the action constant. Any
     * exception, for example when no activity handles that action, is discarded, so the click then
     * does nothing visible.
     */
    private void launchActivityToManageVoices() {
        try {
            Intent intent = new Intent();
            intent.setAction(ACTION_LAUNCH_TTS_PREFERENCE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the volume slider only while "change volume when speaking" is on; the switch is set
     * first so it matches the value passed in.
     */
    private void adjustVolumeWhenSpeakingPreference(boolean updateVolume) {
        changeVolumeWhenSpeakingPref.setChecked(updateVolume);
        PreferenceCategory spokenMessagesCategory = (PreferenceCategory) findPreference(SPOKEN_MESSAGES_CATEGORY);
        if (updateVolume) {
            spokenMessagesCategory.addPreference(volumePref);
        }
        else {
            spokenMessagesCategory.removePreference(volumePref);
        }
    }

    /**
     * Shows the snooze minutes and snooze methods only while snooze is active, after setting the
     * switch to match the value passed in.
     */
    private void adjustSnoozeFunctionalityActive(boolean snoozeActive) {
        snoozeActivePref.setChecked(snoozeActive);
        PreferenceCategory notificationsCategory = (PreferenceCategory) findPreference(NOTIFICATIONS_CATEGORY);
        if (snoozeActive) {
            notificationsCategory.addPreference(postponeAlarmMinutesPref);
            notificationsCategory.addPreference(postponeAlarmMethodPref);
        }
        else {
            notificationsCategory.removePreference(postponeAlarmMinutesPref);
            notificationsCategory.removePreference(postponeAlarmMethodPref);
        }
    }

    private void adjustNotificationsOnLockScreenArePublic(boolean notificationsArePublic) {
        notificationsOnLockScreenArePublic.setChecked(notificationsArePublic);
    }

    /**
     * Sets the title from WhiteListHelper.canRunInBackground at the moment of the call.
     * initilizePrefences calls it once, and the click listener that opens the battery settings
     * does not call it again.
     */
    private void adjustDoNotOptimizeBattery() {
        WhiteListHelper whiteListHelper = new WhiteListHelper();
        if (whiteListHelper.canRunInBackground(getActivity())) {
            allowBackgroundPref.setTitle(getResources().getString(R.string.Application_Can_Run_In_Background_Title));
        }
        else {
            allowBackgroundPref.setTitle(getResources().getString(R.string.Application_Can_Not_Run_In_Background_Title));
        }
    }

    /**
     * Shows the label of the chosen filter for events out of time, or Filter_Events_Out_Of_Time_No
     * when the value matches no entry.
     */
    private void adjustFilterEventsOutOfTimeSummary(String newValue) {
        int filter = filterEventsOutOfTimePref.findIndexOfValue(newValue);
        String filterLabel;
        if (filter >= 0) {
            filterLabel = (String) filterEventsOutOfTimePref.getEntries()[filter];
        }
        else {
            filterLabel = this.getResources().getString(R.string.Filter_Events_Out_Of_Time_No);
        }
        filterEventsOutOfTimePref.setSummary(filterLabel);
    }

    /**
     * When the stored backup period is the notification-based one but notification access is no
     * longer granted, both the PreferencesDto and the list preference are set to the default
     * period. The list value is stored through setValue, and the dto is changed too because the
     * backup summary is built from the dto right after this call. Any exception leaves both
     * unchanged.
     */
    private void revertBackupDaysToNoneIfNotNotificationsAllowed(Context context, PreferencesDto preferencesDto) {
        try {
            // Backup period that depends on reading notifications
            if (preferencesDto.getBackupAlarmsDays() == PreferencesDto.ENSURE_ALARM_USING_NOTIFICATIONS) {
                // Notifications not allowed anymore
                if (!NotificationListenerServiceHelper.isProcessingNotifications(context)) {
                    // Revert to none
                    preferencesDto.setBackupAlarmsDays(Integer.parseInt(DEFAULT_BACKUP_ALARM_PERIOD_PREFERENCE));
                    backupAlarmPeriodPref.setValue(DEFAULT_BACKUP_ALARM_PERIOD_PREFERENCE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs once per hierarchy inflation, in three phases: look up every preference into its field,
     * then build the summaries and visibility from the stored PreferencesDto, then attach the
     * listeners. The lookups must come first, since every later step uses the fields.
     */
    private void initilizePrefences() {
        // Find events preferences
        eventsFilterPref = (ListPreference) findPreference(EVENTS_FILTER);
        eventsRepeatTimesPref = (ListPreference) findPreference(REPEAT_EVENTS_PREFERENCE);
        sgToPauseBetweenRepetitions = (ListPreference)findPreference(SG_TO_PAUSE_BETWEEN_REPETITIONS_PREFERENCE);
        eventsLanguagePref = (ListPreference) findPreference(EVENTS_LANGUAGE_PREFERENCE);
        eventsTimeFormatPref = (ListPreference) findPreference(TIME_FORMAT_PREFERENCE);
        vibrateAlarmPatternPref = (ListPreference) findPreference(VIBRATE_ALARM_PATTERN_PREFERENCE);
        nextNDaysPref = (NumericEditTextPreference) findPreference(FILTER_NEXT_DAYS_NUMBER_PREFERENCE);
        pastNDaysPref = (NumericEditTextPreference) findPreference(FILTER_PAST_DAYS_NUMBER_PREFERENCE);
        extraInfoInWidgetPref = (MultiSelectListPreference) findPreference(EXTRA_INFO_IN_WIDGET_PREFERENCE);
        mainMenuOptionsPref = (MultiSelectListPreference) findPreference(MAIN_MENU_OPTIONS_PREFERENCE);
        excludeWordsPref = (EditTextPreference) findPreference(NOTIFICATION_EXCLUDE_WORDS);
        sayIfIncludeWordsPref = (EditTextPreference) findPreference(NOTIFICATION_SAY_ONLY_IF_INCLUDE_WORDS);
        sayNotificationsPref = (SwitchPreference) findPreference(SAY_WHEN_NOTIFIED_PREFERENCE);
        sayWhenTalkByPhonePref = (SwitchPreference) findPreference(SAY_WHEN_TALK_BY_PHONE_PREFERENCE);
        sayOnMutePref = (SwitchPreference) findPreference(SAY_WHEN_MUTE_PREFERENCE);
        alarmActivePref = (SwitchPreference) findPreference(ALARM_ACTIVE_PREFERENCE);
        vibrateOnAlarmPref = (SwitchPreference) findPreference(VIBRATE_ON_ALARM_PREFERENCE);
        alarmTimePref = (TimePickerPreference) findPreference(ALARM_TIME_PREFERENCE);
        launchAlarmsDaysPref = (MultiSelectListPreference) findPreference(ALARM_DAYS_PREFERENCE);
        messagesHeaderPref = (EditTextPreference) findPreference(MESSAGES_HEADER_PREFERENCE);
        vibrateAlarmTimesPref = (NumericEditTextPreference) findPreference(VIBRATE_ALARM_TIMES_PREFERENCE);
        vibrateCalendarEventPref = (ListPreference) findPreference(VIBRATE_CALENDAR_EVENT_PREFERENCE);
        vibratePatternCalendarEventPref = (ListPreference) findPreference(VIBRATE_PATTERN_CALENDAR_EVENT_PREFERENCE);
        vibrateCalendarEventsTimesPref = (NumericEditTextPreference) findPreference(VIBRATE_CALENDAR_EVENT_TIMES_PREFERENCE);
        alarmEventsSelectionPref = (ListPreference) findPreference(ALARM_EVENTS_FILTER_PREFERENCE);
        playWidgetEventsSelectionPref = (ListPreference) findPreference(PLAY_WIDGET_EVENTS_FILTER_PREFERENCE);
        showPopupCalendarEventPref = (ListPreference) findPreference(SHOW_POPUP_CALENDAR_EVENT_PREFERENCE);
        speakWhenNotifyRemindersFilterPref = (MultiSelectListPreference) findPreference(SPEAK_WHEN_NOTIFY_REMINDERS_PREFERENCE);
        limitWordsInDescriptionPref = (ListPreference) findPreference(LIMIT_WORDS_IN_DESCRIPTION);
        replaceRemainingDescriptionPref = (EditTextPreference) findPreference(REPLACE_REMAINING_DESCRIPTION);
        speakCalendarsPref = (CalendarSelectListPreference) findPreference(SPEAK_CALENDARS_PREFERENCE);
        speakCalendarsInAlarmPref = (CalendarSelectListPreference) findPreference(SPEAK_CALENDARS_IN_ALARM_PREFERENCE);
        speakCalendarsInWidgetPref = (CalendarSelectListPreference) findPreference(SPEAK_CALENDARS_IN_WIDGET_PREFERENCE);
        showCalendarsPref = (CalendarSelectListPreference) findPreference(SHOW_CALENDARS_PREFERENCE);
        showDescriptionInCalendarsPref = (CalendarSelectListPreference) findPreference(SHOW_DESCRIPTION_IN_CALENDARS_PREFERENCE);
        showLocationInCalendarsPref = (CalendarSelectListPreference) findPreference(SHOW_LOCATION_IN_CALENDARS_PREFERENCE);
        showAllDayEventsPref = (SwitchPreference) findPreference(SHOW_ALL_DAY_EVENTS_PREFERENCE);
        extraInfoInAlarmPref = (MultiSelectListPreference) findPreference(EXTRA_INFO_IN_ALARM_PREFERENCE);
        speakTypeOfEventsInWidgetPref = (MultiSelectListPreference) findPreference(SPEAK_TYPE_OF_EVENTS_IN_WIDGET_PREFERENCE);
        speakTypeOfEventsInAlarmPref = (MultiSelectListPreference) findPreference(SPEAK_TYPE_OF_EVENTS_IN_ALARM_PREFERENCE);
        backupAlarmPeriodPref = (ListPreference) findPreference(BACKUP_ALARM_PERIOD_PREFERENCE);
        syncCalendarsPref = (CalendarSelectListPreference) findPreference(SYNC_CALENDARS_PREFERENCE);
        syncCalendarsTimePref = (ListPreference) findPreference(SYNC_CALENDARS_TIME_PREFERENCE);
        shakePhoneSensibilityToStopMessagePref = (ListPreference) findPreference(SHAKE_PHONE_SENSIBILITY_TO_STOP_MESSAGE_PREFERENCE);
        allowBackgroundPref = findPreference(ALLOW_BACKGROUND_PREFERENCE);
        filterEventsOutOfTimePref = (ListPreference) findPreference(FILTER_EVENTS_OUT_OF_TIME);
        eventRowTemplatePref = (ListPreference) findPreference(EVENT_ROW_TEMPLATE_PREFERENCE);
        eventMenuTemplatePref = (ListPreference) findPreference(EVENT_MENU_PREFERENCE);
        changeVolumeWhenSpeakingPref = (SwitchPreference) findPreference(CHANGE_VOLUME_WHEN_SPEAKING_PREFERENCE);
        volumePref = (SeekBarPreference) findPreference(MESSAGE_VOLUME_PREFERENCE);
        speedRatePref = (SeekBarPreference) findPreference(MESSAGE_SPEED_RATE_PREFERENCE);
        retryOnErrorPref = (SwitchPreference) findPreference(RETRY_ON_ERROR_PREFERENCE);
        notificationsOnLockScreenArePublic = (SwitchPreference) findPreference(NOTIFICATIONS_ON_LOCK_SCREEN_ARE_PUBLIC_PREFERENCE);
        snoozeActivePref = (SwitchPreference)findPreference(SNOOZE_IS_ACTIVE_PREFERENCE);
        postponeAlarmMinutesPref = (ListPreference) findPreference(POSTPONE_ALARM_MINUTES_PREFERENCE);
        postponeAlarmMethodPref = (MultiSelectListPreference) findPreference(POSTPONE_ALARM_METHOD_PREFERENCE);
        showTimeMarksPref = (MultiSelectListPreference) findPreference(SHOW_EVENT_MARKS_PREFERENCE);
        manageEmoticonsPref = (MultiSelectListPreference) findPreference(MANAGE_EMOTICONS_PREFERENCE);

        // Summaries at startup are built from this snapshot of the stored settings rather than
        // from the preference objects, so the dto and the objects are read from the same stored
        // data.
        PreferencesDto preferencesDto = PreferencesHelper.readPreferences(getActivity());

        FilterCalendarEvents filterEvents = preferencesDto.getFilterEvents();
        // The first flag is true for both the next-N-days and the period-of-time filters, because
        // both need the next-days field; only the period filter sets the second flag. For example,
        // PeriodOfTime with next 90 and past 30 shows both fields and both counts.
        adjustDaysPreference(filterEvents == FilterCalendarEvents.NextNDaysFromToday || filterEvents == FilterCalendarEvents.PeriodOfTime, filterEvents == FilterCalendarEvents.PeriodOfTime, preferencesDto.getNextDaysFilter(), preferencesDto.getPastDaysFilter());
        adjustMainMenuPreference(preferencesDto.getMenuOptions());

        // The same summary method serves both lists; the preference passed in chooses whose
        // summary is written.
        adjustShowInfoInCalendarsPreference(preferencesDto.getShowDescriptionInCalendars(), showDescriptionInCalendarsPref);
        adjustShowInfoInCalendarsPreference(preferencesDto.getShowLocationInCalendars(), showLocationInCalendarsPref);

        // The displayed calendars are copied into a new set before the summary is built, so the
        // summary code works on its own set rather than on the one returned by the dto.
        Set<String> calendarsToFilter = new HashSet<>();
        calendarsToFilter.addAll(preferencesDto.getShowCalendars());
        adjustShowCalendarPreference(calendarsToFilter, showCalendarsPref);

        adjustEventRowTemplateSummary(preferencesDto.getEventRowTemplate());
        adjustEventMenuStyleSummary(preferencesDto.getEventMenuStyle());
        adjustDisplayTimeMarksPreference(preferencesDto.isDisplayEventMarkThisWeek(), preferencesDto.isDisplayEventMarkYesterday(), preferencesDto.isDisplayEventMarkToday(),
                preferencesDto.isDisplayEventMarkTomorrow(), preferencesDto.isDisplayEventMarkNextWeek(), preferencesDto.isDisplayEventMarkAfterTwoWeeks());
        // The vibration mode is used twice: here to show or hide the count and pattern
        // preferences, and below to set the mode's own label.
        adjustCalendarEventsVibrationModePreference(preferencesDto.getVibrateCalendarEvent());
        vibrateCalendarEventsTimesPref.setSummary(Integer.toString(preferencesDto.getVibrationTimesInCalendarEvents()));
        adjustSayNotificationsPreference(preferencesDto.isSayWhenNotified());
        adjustSowPopupOnCalendarEventSummary(preferencesDto.getShowPopupCalendarEvent());
        adjustVibrateOnCalendarEventSummary(preferencesDto.getVibrateCalendarEvent());
        adjustSpeakWhenNotifiedPreference(preferencesDto.isSpeakEventTime(),
                preferencesDto.isSpeakRemainingTime(),
                preferencesDto.isSpeakAllDayEvents(),
                preferencesDto.isSpeakLocation(),
                preferencesDto.isSpeakDescription(),
                preferencesDto.isSpeakCurrentDate(),
                preferencesDto.isSpeakCurrentTime());
        adjustReplaceRemainingDescription(preferencesDto.getReplaceRemainingDescription());
        // The stored limit is an int, turned into text so it can be matched against the list's
        // entry values.
        adjustLimitWordsInDescriptionSummary(Integer.toString(preferencesDto.getLimitWordsInDescription()));
        adjustSpeakCalendarPreference(preferencesDto.getSpeakCalendars(), speakCalendarsPref);
        adjustRepeatTimes(preferencesDto.getRepeatMessagesTimes());
        adjustSgToPauseBeweenRepetitions(preferencesDto.getSgToPauseBetweenRepetitions());
        adjustLanguageSummary(preferencesDto.getLanguage());
        adjustTimeFormatSummary(preferencesDto.getTimeFormat());
        adjustMesagesHeader(preferencesDto.getMessagesHeader());
        // Concatenating with "" turns the stored int into the text form that findIndexOfValue
        // compares with entry values.
        adjustShakePhoneSensibilityToStopMessageSummary("" + preferencesDto.getShakePhoneSensibilityToStopMessage());
        adjustSnoozeFunctionalityActive(preferencesDto.isSnoozeActive());
        adjustPostponeMethodPreference(preferencesDto.isPostponeAlarmFromNotification(), preferencesDto.isPostponeAlarmHoldingPhoneVertical(), preferencesDto.isPostponeAlarmHoldingPhoneHorizontal(), preferencesDto.isSpeakPostponedTime());
        adjustEmoticonsMethodPreference(preferencesDto.isRemoveEmoticonsFromTitle(), preferencesDto.isRemoveEmoticonsFromDescription());
        adjustVolumeWhenSpeakingPreference(preferencesDto.isUpdateVolume());
        // The percent summary is written at startup from the stored value;
        // setUpdatesContinuously(true) makes the slider report changes while it is being dragged,
        // so the listener below keeps the percentage live.
        updateSummaryWithPercent(volumePref, preferencesDto.getVolume());
        volumePref.setUpdatesContinuously(true);
        updateSummaryWithPercent(speedRatePref, preferencesDto.getSpeedRate());
        speedRatePref.setUpdatesContinuously(true);
        adjustSummaryToListOfWords(preferencesDto.getExcludeWordList(), excludeWordsPref);
        adjustSummaryToListOfWords(preferencesDto.getSayWhenIncludingWordList(), sayIfIncludeWordsPref);
        adjustNotificationsOnLockScreenArePublic(preferencesDto.isNotificationsOnLockScreenArePublic());
        // The alarm switch is handled before the alarm details, although the detail summaries are
        // set whether or not those preferences are currently in the category.
        adjustAlarmPreferences(preferencesDto.isAlarmActive());
        adjustAlarmDaysSummary(preferencesDto.getAlarmDays());
        // The alarm time summary is the stored time text as it is, in the same form as
        // DEFAULT_ALARM_TIME.
        alarmTimePref.setSummary(preferencesDto.getAlarmTime());
        vibrateAlarmTimesPref.setSummary(Integer.toString(preferencesDto.getVibrationTimesInAlarm()));
        adjustAlarmEventsSelection(preferencesDto.getAlarmEventSelection());
        adjustSpeakCalendarPreference(preferencesDto.getSpeakCalendarsInAlarm(), speakCalendarsInAlarmPref);
        adjustExtraInfoPreference(preferencesDto.isSpeakLocationInAlarm(),
                preferencesDto.isSpeakDescriptionInAlarm(),
                preferencesDto.isSpeakCurrentDateInAlarm(),
                preferencesDto.isSpeakCurrentTimeInAlarm(),
                preferencesDto.isSpeakPeriodOfEventsInAlarm(),
                preferencesDto.isSpeakRemainingTimeInAlarm(),
                extraInfoInAlarmPref);
        adjustSpeakTypeOfEventsPreference(preferencesDto.isSpeakAllDayEventsInAlarm(), preferencesDto.isSpeakAlarmEventsInAlarm(), speakTypeOfEventsInAlarmPref);
        adjustSpeakCalendarPreference(preferencesDto.getSpeakCalendarsInWidget(), speakCalendarsInWidgetPref);
        adjustExtraInfoPreference(preferencesDto.isSpeakLocationInWidget(),
                preferencesDto.isSpeakDescriptionInWidget(),
                preferencesDto.isSpeakCurrentDateInWidget(),
                preferencesDto.isSpeakCurrentTimeInWidget(),
                preferencesDto.isSpeakPeriodOfEventsInWidget(),
                preferencesDto.isSpeakRemainingTimeInWidget(),
                extraInfoInWidgetPref);
        adjustSpeakTypeOfEventsPreference(preferencesDto.isSpeakAllDayEventsInWidget(), preferencesDto.isSpeakAlarmEventsInWidget(), speakTypeOfEventsInWidgetPref);
        // revertBackupDaysToNoneIfNotNotificationsAllowed may change both the dto and the list
        // value here.
        revertBackupDaysToNoneIfNotNotificationsAllowed(getActivity(), preferencesDto); // Should be called before adjustBackupAlarmPeriodSummary
        adjustBackupAlarmPeriodSummary("" + preferencesDto.getBackupAlarmsDays());
        adjustSyncCalendarPreference(preferencesDto.getSyncCalendars(), syncCalendarsPref);
        adjustSyncCalendarsTimeSummary("" + preferencesDto.getSyncCalendarsTime());
        adjustDoNotOptimizeBattery();
        adjustFilterEventsOutOfTimeSummary("" + preferencesDto.getTimeToCheckAroundEvent());

        // Initialize listeners
        eventsRepeatTimesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (REPEAT_EVENTS_PREFERENCE.equals(preference.getKey())) {
                    String stringValue = (String)newValue;
                    // The repeat count list stores its value as text, so it is parsed before being
                    // used for the plural choice and the pause visibility.
                    int times = Integer.parseInt(stringValue);
                    adjustRepeatTimes(times);
                }
                return true;
            }
        });
        postponeAlarmMinutesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (POSTPONE_ALARM_MINUTES_PREFERENCE.equals(preference.getKey())) {
                    // Only the summary changes here; returning true stores the new minutes.
                    String stringValue = (String)newValue;
                    adjustPostponeAlarmMinutes(stringValue);
                }
                return true;
            }
        });
        sgToPauseBetweenRepetitions.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (SG_TO_PAUSE_BETWEEN_REPETITIONS_PREFERENCE.equals(preference.getKey())) {
                    String stringValue = (String)newValue;
                    // The seconds value is parsed only to choose the singular or plural summary;
                    // the framework stores the text.
                    int sg = Integer.parseInt(stringValue);
                    adjustSgToPauseBeweenRepetitions(sg);
                }
                return true;
            }
        });

        eventsLanguagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (EVENTS_LANGUAGE_PREFERENCE.equals(preference.getKey())) {
                    String stringValue = (String)newValue;
                    // Only the summary changes; the language text itself is stored by the
                    // framework because the listener returns true.
                    adjustLanguageSummary(stringValue);
                }
                return true;
            }
        });

        eventsTimeFormatPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (TIME_FORMAT_PREFERENCE.equals(preference.getKey())) {
                    String stringValue = (String)newValue;
                    // Only the time format label changes; the framework stores the value.
                    adjustTimeFormatSummary(stringValue);
                }
                return true;
            }
        });

        shakePhoneSensibilityToStopMessagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (SHAKE_PHONE_SENSIBILITY_TO_STOP_MESSAGE_PREFERENCE.equals(preference.getKey())) {
                    String stringValue = (String)newValue;
                    // Only the shake sensitivity label changes; the framework stores the value.
                    adjustShakePhoneSensibilityToStopMessageSummary(stringValue);
                }
                return true;
            }
        });

        eventsFilterPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            // Updates the filter label and the day-count fields when the filter changes. The entry
            // index is compared with the parsed filter codes, so index 2 shows only the next-days
            // field, index 4 shows both, and any other index (for example 0) hides both. The
            // counts come from the stored text of the two day fields. A value that matches no
            // entry changes nothing but is still stored.
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (EVENTS_FILTER.equals(preference.getKey())) {
                    String stringValue = (String)newValue;
                    int selectedEventsIndex = eventsFilterPref.findIndexOfValue(stringValue);
                    if (selectedEventsIndex >= 0) {
                        CharSequence selectedEventsLabel = eventsFilterPref.getEntries()[selectedEventsIndex];
                        eventsFilterPref.setSummary(selectedEventsLabel);
                        // The period-of-time index also counts as "N days selected", because
                        // adjustDaysPreference needs the next-days field in both cases.
                        boolean nDaysSelected = selectedEventsIndex == Integer.parseInt(NEXT_N_DAYS_EVENTS_FILTER) || selectedEventsIndex == Integer.parseInt(PERIOD_OF_TIME_EVENTS_FILTER);
                        boolean periodOfTimeSelected = selectedEventsIndex == Integer.parseInt(PERIOD_OF_TIME_EVENTS_FILTER);
                        int nDays = Integer.parseInt(nextNDaysPref.getText());
                        int pastNDays = Integer.parseInt(pastNDaysPref.getText());
                        adjustDaysPreference(nDaysSelected, periodOfTimeSelected, nDays, pastNDays);
                    }
                }
                return true;
            }
        });

        pastNDaysPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (FILTER_PAST_DAYS_NUMBER_PREFERENCE.equals(preference.getKey())) {
                    // Returning the validator result means an out-of-range or empty count is not
                    // stored.
                    return validatePastNDaysPreference(newValue);
                }
                return true;
            }
        });

        nextNDaysPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (FILTER_NEXT_DAYS_NUMBER_PREFERENCE.equals(preference.getKey())) {
                    // Returning the validator result means an out-of-range or empty count is not
                    // stored.
                    return validateNextNDaysPreference(newValue);
                }
                return true;
            }
        });
        extraInfoInWidgetPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value from a MultiSelectListPreference is cast to HashSet, and false is
                // returned because processExtraInfoPreferenceChange has already stored the set.
                if (EXTRA_INFO_IN_WIDGET_PREFERENCE.equals((preference.getKey()))) {
                    HashSet<String> values = (HashSet<String>)newValue;
                    processExtraInfoPreferenceChange(values, extraInfoInWidgetPref);
                    return false;
                }
                return true;
            }
        });
        speakTypeOfEventsInWidgetPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // false is returned in every case because processTypeOfEventsPreferenceChange
                // either stores the set itself or refuses an empty one.
                if (SPEAK_TYPE_OF_EVENTS_IN_WIDGET_PREFERENCE.equals((preference.getKey()))) {
                    HashSet<String> values = (HashSet<String>)newValue;
                    processTypeOfEventsPreferenceChange(values, speakTypeOfEventsInWidgetPref);
                    return false;
                }
                return true;
            }
        });

        speakWhenNotifyRemindersFilterPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Stores the reminder content selection with setValues, turns the seven known keys
                // into flags, and rebuilds the summary. Returning false stops the framework from
                // storing the set a second time.
                if (SPEAK_WHEN_NOTIFY_REMINDERS_PREFERENCE.equals((preference.getKey()))) {
                    HashSet<String> values = (HashSet<String>)newValue;
                    Set<String> newValues = new HashSet<>();
                    newValues.addAll(values);
                    speakWhenNotifyRemindersFilterPref.setValues(newValues);
                    boolean speakEventTime = false;
                    boolean remainingTime = false;
                    boolean speakAllDayEvents = false;
                    boolean location = false;
                    boolean description = false;
                    boolean currentDate = false;
                    boolean currentTime = false;
                    for (String value : newValues) {
                        if ("event-time-checked".equals(value)) {
                            speakEventTime = true;
                        }
                        if ("remaining-time-checked".equals(value)) {
                            remainingTime = true;
                        }
                        if ("all-day-events-checked".equals(value)) {
                            speakAllDayEvents = true;
                        }
                        if ("location-checked".equals(value)) {
                            location = true;
                        }
                        if ("description-checked".equals(value)) {
                            description = true;
                        }
                        if ("current-date-checked".equals(value)) {
                            currentDate = true;
                        }
                        if ("current-time-checked".equals(value)) {
                            currentTime = true;
                        }
                    }
                    adjustSpeakWhenNotifiedPreference(speakEventTime, remainingTime, speakAllDayEvents, location, description, currentDate, currentTime);
                    return false;
                }
                return true;
            }
        });

        mainMenuOptionsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Stores a copy of the selected menu options and rebuilds the sorted summary;
                // false stops a second store.
                if (MAIN_MENU_OPTIONS_PREFERENCE.equals((preference.getKey()))) {
                    HashSet<String> values = (HashSet<String>)newValue;
                    Set<String> newValues = new HashSet<>();
                    newValues.addAll(values);
                    mainMenuOptionsPref.setValues(newValues);
                    adjustMainMenuPreference(newValues);
                    return false;
                }
                return true;
            }
        });

        eventRowTemplatePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only the template label changes; the framework stores the value.
                if (EVENT_ROW_TEMPLATE_PREFERENCE.equals(preference.getKey())) {
                    String stringValue = (String)newValue;
                    adjustEventRowTemplateSummary(stringValue);
                }
                return true;
            }
        });

        eventMenuTemplatePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only the menu style label changes; the framework stores the value.
                if (EVENT_MENU_PREFERENCE.equals(preference.getKey())) {
                    String stringValue = (String)newValue;
                    adjustEventMenuStyleSummary(stringValue);
                }
                return true;
            }
        });

        showAllDayEventsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The switch is set from the new value and the listener also returns true, so the
                // framework applies the same value.
                if (SHOW_ALL_DAY_EVENTS_PREFERENCE.equals((preference.getKey()))) {
                    boolean value = (boolean)newValue;
                    showAllDayEventsPref.setChecked(value);
                }
                return true;
            }
        });

        showDescriptionInCalendarsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Stores the description calendar selection itself, even when it is empty, and
                // rebuilds the summary, which then reads Show_In_Calendars_None; false stops a
                // second store.
                if (SHOW_DESCRIPTION_IN_CALENDARS_PREFERENCE.equals((preference.getKey()))) {
                    HashSet<String> values = (HashSet<String>)newValue;
                    Set<String> newValues = new HashSet<>();
                    newValues.addAll(values);
                    showDescriptionInCalendarsPref.setValues(newValues);
                    adjustShowInfoInCalendarsPreference(newValues, showDescriptionInCalendarsPref);
                    return false;
                }
                return true;
            }
        });

        showLocationInCalendarsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same as the description list: any selection, empty included, is stored here and
                // summarised, and false stops a second store.
                if (SHOW_LOCATION_IN_CALENDARS_PREFERENCE.equals((preference.getKey()))) {
                    HashSet<String> values = (HashSet<String>)newValue;
                    Set<String> newValues = new HashSet<>();
                    newValues.addAll(values);
                    showLocationInCalendarsPref.setValues(newValues);
                    adjustShowInfoInCalendarsPreference(newValues, showLocationInCalendarsPref);
                    return false;
                }
                return true;
            }
        });

        showCalendarsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // processShowCalendarsPreference refuses an empty set, so false here leaves the
                // previous selection in place in that case.
                if (SHOW_CALENDARS_PREFERENCE.equals((preference.getKey()))) {
                    HashSet<String> newValues = (HashSet<String>)newValue;
                    processShowCalendarsPreference(newValues, showCalendarsPref);
                    return false;
                }
                return true;
            }
        });

        speakCalendarsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // processSpeakCalendarsPreference refuses an empty set, so false here leaves the
                // previous selection in place in that case.
                if (SPEAK_CALENDARS_PREFERENCE.equals((preference.getKey()))) {
                    HashSet<String> newValues = (HashSet<String>)newValue;
                    processSpeakCalendarsPreference(newValues, speakCalendarsPref);
                    return false;
                }
                return true;
            }
        });

        excludeWordsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // PreferencesHelper.buildListOfWords splits the raw text only for the summary;
                // returning true stores the raw text itself.
                if (NOTIFICATION_EXCLUDE_WORDS.equals(preference.getKey())) {
                    String stringValue = (String)newValue;
                    List<String> preferences = PreferencesHelper.buildListOfWords(stringValue);
                    adjustSummaryToListOfWords(preferences, excludeWordsPref);
                }
                return true;
            }
        });

        messagesHeaderPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (MESSAGES_HEADER_PREFERENCE.equals(preference.getKey())) {
                    // Only the summary changes; the header text is stored by the framework.
                    String newHeaderText = (String)newValue;
                    adjustMesagesHeader(newHeaderText);
                }
                return true;
            }
        });

        sayIfIncludeWordsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same handling as the excluded words: the split list feeds the summary, and the
                // raw text is stored.
                if (NOTIFICATION_SAY_ONLY_IF_INCLUDE_WORDS.equals(preference.getKey())) {
                    String stringValue = (String)newValue;
                    List<String> preferences = PreferencesHelper.buildListOfWords(stringValue);
                    adjustSummaryToListOfWords(preferences, sayIfIncludeWordsPref);
                }
                return true;
            }
        });

        sayNotificationsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (SAY_WHEN_NOTIFIED_PREFERENCE.equals(preference.getKey())) {
                    // Shows or hides the reminder filter and reminder calendars to match the new
                    // switch state.
                    boolean sayNotifications = (boolean)newValue;
                    adjustSayNotificationsPreference(sayNotifications);
                }
                return true;
            }
        });

        sayOnMutePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (SAY_WHEN_MUTE_PREFERENCE.equals(preference.getKey())) {
                    // The switch is set from the new value, and returning true lets the framework
                    // store it.
                    boolean checked = (boolean)newValue;
                    sayOnMutePref.setChecked(checked);
                }
                return true;
            }
        });

        vibrateCalendarEventPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The label is updated first and then the visibility, so choosing "NEVER" hides
                // the count and pattern preferences right away.
                if (VIBRATE_CALENDAR_EVENT_PREFERENCE.equals(preference.getKey())) {
                    String stringValue = (String)newValue;
                    adjustVibrateOnCalendarEventSummary(stringValue);
                    adjustCalendarEventsVibrationModePreference(stringValue);
                }
                return true;
            }
        });

        showPopupCalendarEventPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (SHOW_POPUP_CALENDAR_EVENT_PREFERENCE.equals(preference.getKey())) {
                    // Only the popup option label changes; the framework stores the value.
                    String stringValue = (String)newValue;
                    adjustSowPopupOnCalendarEventSummary(stringValue);
                }
                return true;
            }
        });

        vibrateCalendarEventsTimesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (VIBRATE_CALENDAR_EVENT_TIMES_PREFERENCE.equals(preference.getKey())) {
                    // Returning the validator result means a count outside 1 to 5 is not stored.
                    return validateCalendarEventsVibrationTimes(newValue);
                }
                return true;
            }
        });

        limitWordsInDescriptionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (LIMIT_WORDS_IN_DESCRIPTION.equals(preference.getKey())) {
                    // Updates the label and shows or hides the replacement text for the new limit
                    // before the value is stored.
                    String stringValue = (String)newValue;
                    adjustLimitWordsInDescriptionSummary(stringValue);
                }
                return true;
            }
        });

        replaceRemainingDescriptionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (REPLACE_REMAINING_DESCRIPTION.equals(preference.getKey())) {
                    // Only the summary changes; the replacement text is stored by the framework.
                    String newHeaderText = (String)newValue;
                    adjustReplaceRemainingDescription(newHeaderText);
                }
                return true;
            }
        });

        vibratePatternCalendarEventPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (VIBRATE_PATTERN_CALENDAR_EVENT_PREFERENCE.equals(preference.getKey())) {
                    // Changing the calendar event pattern plays a preview of the new pattern with
                    // the stored count and updates the label.
                    String stringValue = (String)newValue;
                    adjustVibrateCalendarEventSummary(stringValue);
                }
                return true;
            }
        });

        vibrateAlarmPatternPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (VIBRATE_ALARM_PATTERN_PREFERENCE.equals(preference.getKey())) {
                    // Changing the alarm pattern plays a preview of the new pattern with the
                    // stored alarm vibration count and updates the label.
                    String stringValue = (String)newValue;
                    adjustVibrateAlarmSummary(stringValue);
                }
                return true;
            }
        });

        sayWhenTalkByPhonePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The switch is set from the new value, and returning true lets the framework
                // store it.
                if (SAY_WHEN_TALK_BY_PHONE_PREFERENCE.equals(preference.getKey())) {
                    boolean checked = (boolean)newValue;
                    sayWhenTalkByPhonePref.setChecked(checked);
                }
                return true;
            }
        });

        alarmActivePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (ALARM_ACTIVE_PREFERENCE.equals(preference.getKey())) {
                    // Shows or hides the nine alarm detail preferences to match the new switch
                    // state.
                    boolean active = (boolean)newValue;
                    adjustAlarmPreferences(active);
                }
                return true;
            }
        });

        alarmTimePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (ALARM_TIME_PREFERENCE.equals(preference.getKey())) {
                    // The summary is set to the time text produced by the time picker dialog, and
                    // that text is then stored.
                    String stringValue = (String)newValue;
                    alarmTimePref.setSummary(stringValue);
                }
                return true;
            }
        });

        launchAlarmsDaysPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (ALARM_DAYS_PREFERENCE.equals((preference.getKey()))) {
                    // Stores the selected days with setValues and rebuilds the weekday summary;
                    // false stops a second store. An empty selection is allowed and shows
                    // Alarm_Days_Summary_None.
                    HashSet<String> values = (HashSet<String>)newValue;
                    Set<String> newValues = new HashSet<>();
                    newValues.addAll(values);
                    launchAlarmsDaysPref.setValues(newValues);
                    adjustAlarmDaysSummary(newValues);
                    return false;
                }
                return true;
            }
        });

        alarmEventsSelectionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (ALARM_EVENTS_FILTER_PREFERENCE.equals(preference.getKey())) {
                    // Only the alarm event selection label changes; the framework stores the
                    // value.
                    String stringValue = (String)newValue;
                    adjustAlarmEventsSelection(stringValue);
                }
                return true;
            }
        });

        speakTypeOfEventsInAlarmPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (SPEAK_TYPE_OF_EVENTS_IN_ALARM_PREFERENCE.equals((preference.getKey()))) {
                    // Uses the same non-empty rule as the widget event types; an empty set is
                    // refused with a dialog.
                    HashSet<String> values = (HashSet<String>)newValue;
                    processTypeOfEventsPreferenceChange(values, speakTypeOfEventsInAlarmPref);
                    return false;
                }
                return true;
            }
        });

        vibrateOnAlarmPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (VIBRATE_ON_ALARM_PREFERENCE.equals(preference.getKey())) {
                    boolean checked = (boolean)newValue;
                    vibrateOnAlarmPref.setChecked(checked);
                }
                return true;
            }
        });

        vibrateAlarmPatternPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (VIBRATE_ALARM_PATTERN_PREFERENCE.equals(preference.getKey())) {
                    // Handles the alarm pattern the same way: a known pattern is previewed and
                    // labelled before it is stored.
                    String stringValue = (String)newValue;
                    adjustVibrateAlarmSummary(stringValue);
                }
                return true;
            }
        });

        vibrateAlarmTimesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (VIBRATE_ALARM_TIMES_PREFERENCE.equals(preference.getKey())) {
                    // Returning the validator result means a count outside 1 to 5 is not stored.
                    return validateAlarmVibrationTimes(newValue);
                }
                return true;
            }
        });

        speakCalendarsInAlarmPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (SPEAK_CALENDARS_IN_ALARM_PREFERENCE.equals((preference.getKey()))) {
                    // Uses the same non-empty rule as the notification calendars; an empty set is
                    // refused with a dialog.
                    HashSet<String> newValues = (HashSet<String>)newValue;
                    processSpeakCalendarsPreference(newValues, speakCalendarsInAlarmPref);
                    return false;
                }
                return true;
            }
        });

        extraInfoInAlarmPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (EXTRA_INFO_IN_ALARM_PREFERENCE.equals((preference.getKey()))) {
                    // Stored and summarised through the same helper as the widget's extra
                    // information; false stops a second store.
                    HashSet<String> values = (HashSet<String>) newValue;
                    processExtraInfoPreferenceChange(values, extraInfoInAlarmPref);
                    return false;
                }
                return true;
            }
        });

        playWidgetEventsSelectionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (PLAY_WIDGET_EVENTS_FILTER_PREFERENCE.equals((preference.getKey()))) {
                    // Only the widget playback label changes; the framework stores the value.
                    String stringValue = (String)newValue;
                    adjustPlayWidgetEventsSelection(stringValue);
                }
                return true;
            }
        });

        speakCalendarsInWidgetPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (SPEAK_CALENDARS_IN_WIDGET_PREFERENCE.equals((preference.getKey()))) {
                    // Uses the same non-empty rule as the notification calendars; an empty set is
                    // refused with a dialog.
                    HashSet<String> newValues = (HashSet<String>)newValue;
                    processSpeakCalendarsPreference(newValues, speakCalendarsInWidgetPref);
                    return false;
                }
                return true;
            }
        });

        backupAlarmPeriodPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (BACKUP_ALARM_PERIOD_PREFERENCE.equals(preference.getKey())) {
                    // The label is updated, and if the new period depends on reading notifications
                    // and access is missing, the system notification access settings are opened.
                    // The value is stored either way because the listener returns true.
                    String stringValue = (String)newValue;
                    adjustBackupAlarmPeriodSummary(stringValue);
                    launchAllowNotificationsActivity(stringValue);
                }
                return true;
            }
        });

        syncCalendarsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (SYNC_CALENDARS_PREFERENCE.equals((preference.getKey()))) {
                    // processSyncCalendarsPreference stores the set, and this listener still
                    // returns true, so the framework applies the same set as well.
                    HashSet<String> newValues = (HashSet<String>)newValue;
                    processSyncCalendarsPreference(newValues, syncCalendarsPref);
                }
                return true;
            }
        });
        syncCalendarsTimePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (SYNC_CALENDARS_TIME_PREFERENCE.equals(preference.getKey())) {
                    // Only the sync interval label changes; the framework stores the value.
                    String stringValue = (String)newValue;
                    adjustSyncCalendarsTimeSummary(stringValue);
                }
                return true;
            }
        });

        Preference manageVoices = findPreference(MANAGE_VOICES_PREFERENCE);
        // Clicking opens the system text-to-speech settings. Returning false means the click is
        // not marked as handled, so the preference's default click behaviour can still run.
        manageVoices.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                launchActivityToManageVoices();
                return false;
            }
        });

        Preference removeFromDoNotOptimize = findPreference(ALLOW_BACKGROUND_PREFERENCE);
        // This is the same preference object as allowBackgroundPref, looked up again by the same
        // key. Clicking asks WhiteListHelper to open the battery optimisation exemption screen.
        removeFromDoNotOptimize.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                WhiteListHelper whiteListHelper = new WhiteListHelper();
                whiteListHelper.launchIgnoreBatteryOptimization(getActivity());
                return false;
            }
        });

        filterEventsOutOfTimePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (FILTER_EVENTS_OUT_OF_TIME.equals(preference.getKey())) {
                    // Only the label for events out of time changes; the framework stores the
                    // value.
                    String stringValue = (String)newValue;
                    adjustFilterEventsOutOfTimeSummary(stringValue);
                }
                return true;
            }
        });

        changeVolumeWhenSpeakingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (CHANGE_VOLUME_WHEN_SPEAKING_PREFERENCE.equals(preference.getKey())) {
                    // Shows or hides the volume slider to match the new switch state.
                    boolean checked = (boolean)newValue;
                    adjustVolumeWhenSpeakingPreference(checked);
                }
                return true;
            }
        });

        retryOnErrorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (RETRY_ON_ERROR_PREFERENCE.equals(preference.getKey())) {
                    // The switch is set from the new value, and returning true lets the framework
                    // store it.
                    boolean checked = (boolean)newValue;
                    retryOnErrorPref.setChecked(checked);
                }
                return true;
            }
        });

        volumePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (MESSAGE_VOLUME_PREFERENCE.equals(preference.getKey())) {
                    // The slider's new value is shown as a percentage; with continuous updates on,
                    // this runs while the slider is dragged.
                    updateSummaryWithPercent(preference, newValue);
                }
                return true;
            }
        });

        speedRatePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (MESSAGE_SPEED_RATE_PREFERENCE.equals(preference.getKey())) {
                    // Same percentage summary as the volume slider, for the speech rate.
                    updateSummaryWithPercent(preference, newValue);
                }
                return true;
            }
        });

        notificationsOnLockScreenArePublic.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (NOTIFICATIONS_ON_LOCK_SCREEN_ARE_PUBLIC_PREFERENCE.equals(preference.getKey())) {
                    // Only mirrors the switch state; the framework stores the value.
                    boolean checked = (boolean)newValue;
                    adjustNotificationsOnLockScreenArePublic(checked);
                }
                return true;
            }
        });

        snoozeActivePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (SNOOZE_IS_ACTIVE_PREFERENCE.equals(preference.getKey())) {
                    // Shows or hides the snooze minutes and methods to match the new switch state.
                    boolean active = (boolean)newValue;
                    adjustSnoozeFunctionalityActive(active);
                }
                return true;
            }
        });

        postponeAlarmMethodPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (POSTPONE_ALARM_METHOD_PREFERENCE.equals(preference.getKey())) {
                    // Stores the selected snooze methods, turns the four known keys into flags,
                    // and rebuilds the summary; false stops a second store.
                    HashSet<String> values = (HashSet<String>)newValue;
                    Set<String> newValues = new HashSet<>();
                    newValues.addAll(values);
                    postponeAlarmMethodPref.setValues(newValues);
                    boolean postponeFromNotification = false;
                    boolean postponeHoldingPhoneVertical = false;
                    boolean postponeHoldingPhoneHorizontal = false;
                    boolean speakPostponedTime = false;
                    for (String value : newValues) {
                        if ("postpone-from-notification-checked".equals(value)) {
                            postponeFromNotification = true;
                        }
                        if ("postpone-holding-phone-vertical-checked".equals(value)) {
                            postponeHoldingPhoneVertical = true;
                        }
                        if ("postpone-holding-phone-horizontal-checked".equals(value)) {
                            postponeHoldingPhoneHorizontal = true;
                        }
                        if ("speak-postponed-time-checked".equals(value)) {
                            speakPostponedTime = true;
                        }
                    }
                    adjustPostponeMethodPreference(postponeFromNotification, postponeHoldingPhoneVertical, postponeHoldingPhoneHorizontal, speakPostponedTime);
                    return false;
                }
                return true;
            }
        });

        showTimeMarksPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (SHOW_EVENT_MARKS_PREFERENCE.equals(preference.getKey())) {
                    // Stores the selected time marks, turns the six known keys into flags, and
                    // rebuilds the summary; false stops a second store.
                    HashSet<String> values = (HashSet<String>)newValue;
                    Set<String> newValues = new HashSet<>();
                    newValues.addAll(values);
                    showTimeMarksPref.setValues(newValues);
                    boolean thisWeekMark = false;
                    boolean yesterdayMark = false;
                    boolean todayMark = false;
                    boolean tomorrowMark = false;
                    boolean nextWeekMark = false;
                    boolean nextWeeksMark = false;
                    for (String value : newValues) {
                        if ("this-week-checked".equals(value)) {
                            thisWeekMark = true;
                        }
                        if ("yesterday-checked".equals(value)) {
                            yesterdayMark = true;
                        }
                        if ("today-checked".equals(value)) {
                            todayMark = true;
                        }
                        if ("tomorrow-checked".equals(value)) {
                            tomorrowMark = true;
                        }
                        if ("next-week-checked".equals(value)) {
                            nextWeekMark = true;
                        }
                        if ("after-two-weeks-checked".equals(value)) {
                            nextWeeksMark = true;
                        }
                    }
                    adjustDisplayTimeMarksPreference(thisWeekMark, yesterdayMark, todayMark, tomorrowMark, nextWeekMark, nextWeeksMark);
                    return false;
                }
                return true;
            }
        });

        manageEmoticonsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (MANAGE_EMOTICONS_PREFERENCE.equals(preference.getKey())) {
                    // The two flags are worked out before setValues is called here, unlike in the
                    // other multi-select listeners; the stored set and the summary come out the
                    // same either way.
                    HashSet<String> values = (HashSet<String>)newValue;
                    Set<String> newValues = new HashSet<>();
                    newValues.addAll(values);
                    boolean removeFromTitle = false;
                    boolean removeFromDescription = false;
                    for (String value : newValues) {
                        if ("remove-from-title-checked".equals(value)) {
                            removeFromTitle = true;
                        }
                        if ("remove-from-description-checked".equals(value)) {
                            removeFromDescription = true;
                        }
                    }
                    manageEmoticonsPref.setValues(newValues);
                    adjustEmoticonsMethodPreference(removeFromTitle, removeFromDescription);
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Writes the value followed by "%". String.valueOf followed by Integer.valueOf accepts both
     * the Integer a slider reports and the int read from the dto, so 70 becomes "70%". Text that
     * is not a number would make Integer.valueOf throw.
     */
    private void updateSummaryWithPercent(Preference preference, Object newValue) {
        String stringValue = String.valueOf(newValue);
        int value = Integer.valueOf(stringValue);
        preference.setSummary(String.format("%d", value) + "%");
    }

    /**
     * Opens the system notification access settings when the chosen backup period is the
     * notification-based one and NotificationListenerServiceHelper reports that notifications are
     * not being processed. A parse failure or any other exception is discarded and opens nothing.
     */
    private void launchAllowNotificationsActivity(String newValue) {
        try {
            int backupAlarmsDays = Integer.parseInt(newValue);
            if (backupAlarmsDays == PreferencesDto.ENSURE_ALARM_USING_NOTIFICATIONS) {
                // Check if user have permissions to read notifications
                if (!NotificationListenerServiceHelper.isProcessingNotifications(getActivity())) {
                    // We need to allow it
                    NotificationListenerServiceHelper.startSettings(getActivity());
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Update alarm
            AlarmBusiness alarmBusiness = new AlarmBusiness();
            alarmBusiness.RescheduleAlarms(getActivity());

            // Update backup calendar alarms
            new CalendarBackupAlarmBusiness().processNextBackupAlarm(getActivity());

            // Update sync calendars
            SyncCalendarBusiness syncCalendarBusiness = new SyncCalendarBusiness();
            syncCalendarBusiness.processSyncCalendars(getActivity());

        } catch (Exception e) {
        }
    }
}
