/*
 * Holds a large set of settings values (ints, booleans, strings, string sets and string lists) in
 * private fields, each read and written through plain accessors that do no validation, conversion
 * or side effects, so whatever a caller stores comes back unchanged. Public constants sit
 * alongside the fields: string keys ending in "-checked", and fixed option strings grouped by name
 * prefix with the String settings that take a choice, such as event selection, vibration and popup
 * behaviour. No field depends on another, so accessors can be called in any order. Collection
 * fields start as empty HashSets, the two word lists start as null, and several flags and counts
 * start at non-zero defaults. toString renders each instance field into one line of text.
 */
package com.welbefen.free.preferences;

import com.welbefen.free.model.FilterCalendarEvents;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * No constructor is declared, so the implicit no-argument constructor applies and the field
 * initializers below supply every starting value. Fields are plain, with no synchronization or
 * volatile, so an instance shared between threads needs coordination from outside.
 */
public class PreferencesDto {
    /**
     * Each key's value is the literal text a caller must match. Nothing here links a key to the
     * boolean field of similar name: for example, SPEAK_POSTPONED_TIME_CHECKED is only a string,
     * while speakPostponedTime is read and written through its own accessors.
     */
    public static final String PERIOD_OF_EVENTS_CHECKED = "period-of-events-checked";
    public static final String REMAINING_TIME_CHECKED = "remaining-time-checked";
    public static final String CURRENT_TIME_CHECKED = "current-time-checked";
    public static final String CURRENT_DATE_CHECKED = "current-date-checked";
    public static final String ALARM_EVENTS_CHECKED = "alarm-events-checked";
    public static final String ALL_DAY_EVENTS_CHECKED = "all-day-events-checked";
    public static final String LOCATION_CHECKED = "location-checked";
    public static final String DESCRIPTION_CHECKED = "description-checked";
    public static final String EVENT_TIME_CHECKED = "event-time-checked";
    public static final String SPEAK_POSTPONED_TIME_CHECKED = "speak-postponed-time-checked";
    public static final String POSTPONE_FROM_NOTIFICATION_CHECKED = "postpone-from-notification-checked";
    public static final String POSTPONE_HOLDING_PHONE_HORIZONTAL_CHECKED = "postpone-holding-phone-horizontal-checked";
    public static final String POSTPONE_HOLDING_PHONE_VERTICAL_CHECKED = "postpone-holding-phone-vertical-checked";

    /**
     * No range is enforced, so setVolume stores negatives or very large values as given, and a
     * fresh instance reports 0.
     */
    private int volume;
    /**
     * Starts false, the default for a boolean field without an initializer.
     */
    private boolean updateVolume;
    /**
     * Null until setFilterEvents runs; toString then prints "filterEvents=null" rather than
     * failing, because string concatenation turns a null reference into the text null.
     */
    private FilterCalendarEvents filterEvents;
    /**
     * Both day filters start at 0 and accept any int, negatives included, since the setters copy
     * the value straight in.
     */
    private int nextDaysFilter;
    private int pastDaysFilter;
    //Speak fields for Alarms
    private boolean speakAlarmEventsInAlarm;
    /**
     * Like every flag in this alarm group, this starts false, so a new instance speaks none of
     * these parts in the alarm until a setter turns them on.
     */
    private boolean speakAllDayEventsInAlarm;
    private boolean speakLocationInAlarm;
    private boolean speakDescriptionInAlarm;
    private boolean speakCurrentDateInAlarm;
    private boolean speakCurrentTimeInAlarm;
    private boolean speakRemainingTimeInAlarm;
    /**
     * The period-of-events and alarm-events flags exist only in the alarm and widget groups. The
     * unsuffixed speak flags further down cover event time, all-day events, location, description,
     * current date, current time and remaining time instead.
     */
    private boolean speakPeriodOfEventsInAlarm;
    //Speak fields for Play Widget
    private boolean speakAlarmEventsInWidget;
    private boolean speakAllDayEventsInWidget;
    private boolean speakLocationInWidget;
    private boolean speakDescriptionInWidget;
    private boolean speakCurrentDateInWidget;
    private boolean speakCurrentTimeInWidget;
    private boolean speakRemainingTimeInWidget;
    private boolean speakPeriodOfEventsInWidget;
    /**
     * Match these keys by their string values: the title key's text is "remove-from-title-checked"
     * and the description key's is "remove-from-description-checked", and neither contains every
     * word of the constant's name.
     */
    public static final String REMOVE_EMOTICONS_FROM_TITLE_CHECKED = "remove-from-title-checked";
    public static final String REMOVE_EMOTICONS_FROM_DESCRIPTION_CHECKED = "remove-from-description-checked";
    /**
     * Both emoticon flags start true, unlike most flags here, so a new instance reports true from
     * both getters before any setter runs.
     */
    private boolean removeEmoticonsFromTitle = true;
    private boolean removeEmoticonsFromDescription = true;
    /**
     * These unsuffixed speak flags all default to false, and each is separate from its InAlarm and
     * InWidget variants.
     */
    private boolean speakEventTime;
    private boolean speakAllDayEvents;
    private boolean speakLocation;
    private boolean speakDescription;
    private boolean speakCurrentDate;
    private boolean speakCurrentTime;
    private boolean speakRemainingTime;
    /**
     * Starts at 0 with no bounds check. The unit and meaning of the number are up to whoever reads
     * it.
     */
    private int speedRate;
    /**
     * Starts at 1 rather than 0, so a caller reading a fresh instance gets one repetition.
     * setRepeatMessagesTimes still accepts 0 or negative values unchanged.
     */
    private int repeatMessagesTimes = 1;
    /**
     * Also starts at 1 and is stored without checks.
     */
    private int sgToPauseBetweenRepetitions = 1;
    /**
     * Defaults are true for sayWhenNotified and false for both sayWhenSilentMode and
     * sayWhenTalkByPhone.
     */
    private boolean sayWhenNotified = true;
    private boolean sayWhenSilentMode = false;
    private boolean sayWhenTalkByPhone = false;
    /**
     * Null until set; toString wraps it in single quotes, so null prints as language='null' and
     * "en" prints as language='en'.
     */
    private String language;
    /**
     * Unlike the Set fields, both word lists start as null. Code reading getExcludeWordList or
     * getSayWhenIncludingWordList on a fresh instance must handle null before iterating.
     */
    private List<String> excludeWordList;
    private List<String> sayWhenIncludingWordList;
    private boolean alarmActive = false;
    /**
     * Kept as raw text; nothing in this class parses or checks its format.
     */
    private String alarmTime;
    /**
     * The argument 7 is only the HashSet's initial capacity, so the set can hold more than seven
     * entries. Being a Set, it keeps one copy of a day string added twice.
     */
    private Set<String> alarmDays = new HashSet<String>(7);
    private String messagesHeader;
    private String timeFormat;
    /**
     * Capacity 6 is likewise only initial sizing, not a limit on how many menu options can be
     * stored.
     */
    private Set<String> menuOptions = new HashSet<String>(6);
    /**
     * The vibration pattern is a string that this class never parses.
     */
    private String vibrationPatternInAlarm;
    private int vibrationTimesInAlarm;
    /**
     * The only vibration flag with a true default; the two vibration counts start at 0.
     */
    private boolean vibrateOnAlarm = true;
    /**
     * Intended values are the VIBRATE_CALENDAR_EVENT_PREFERENCE_* and
     * SHOW_POPUP_CALENDAR_EVENT_PREFERENCE_* constants below, but the setters accept any string,
     * including null.
     */
    private String vibrateCalendarEvent;
    private String vibrationPatternInCalendarEvent;
    private int vibrationTimesInCalendarEvents;
    private String showPopupCalendarEvent;
    /**
     * The two selection fields take choices from separate constant groups, which only partly
     * overlap.
     */
    private String alarmEventSelection;
    private String playWidgetEventSelection;

    /**
     * All four calendar sets start empty rather than null. Their setters replace the reference,
     * though, so passing null makes the matching getter return null afterwards.
     */
    private Set<String> speakCalendars = new HashSet<String>();
    private Set<String> speakCalendarsInAlarm = new HashSet<String>();
    private Set<String> speakCalendarsInWidget = new HashSet<String>();
    private Set<String> syncCalendars = new HashSet<String>();

    /**
     * The popup and vibrate groups share the literal values "ALWAYS", "NEVER" and "ONPRIVACY". As
     * a result,
     * SHOW_POPUP_CALENDAR_EVENT_PREFERENCE_ALWAYS.equals(VIBRATE_CALENDAR_EVENT_PREFERENCE_ALWAYS)
     * is true, and a stored value matches the same-named entry in either group.
     */
    public static final String SHOW_POPUP_CALENDAR_EVENT_PREFERENCE_ALWAYS = "ALWAYS";
    public static final String SHOW_POPUP_CALENDAR_EVENT_PREFERENCE_NEVER = "NEVER";
    public static final String SHOW_POPUP_CALENDAR_EVENT_PREFERENCE_ONPRIVACY = "ONPRIVACY";
    public static final String VIBRATE_CALENDAR_EVENT_PREFERENCE_ALWAYS = "ALWAYS";
    public static final String VIBRATE_CALENDAR_EVENT_PREFERENCE_NEVER = "NEVER";
    public static final String VIBRATE_CALENDAR_EVENT_PREFERENCE_ONPRIVACY = "ONPRIVACY";

    /**
     * Alarm selection choices. "TODAY" and "NEXT1DAYS" also appear in the play-widget group, but
     * "NEXT4DAYS" and "THISWEEK" appear only here.
     */
    public static final String ALARM_EVENTS_SELECTION_TODAY = "TODAY";
    public static final String ALARM_EVENTS_SELECTION_NEXT_1_DAY = "NEXT1DAYS";
    public static final String ALARM_EVENTS_SELECTION_NEXT_4_DAYS = "NEXT4DAYS";
    public static final String ALARM_EVENTS_SELECTION_THIS_WEEK = "THISWEEK";

    /**
     * Copying a widget selection of "NEXT7DAYS" into alarmEventSelection would leave a value equal
     * to no ALARM_EVENTS_SELECTION_* constant. "TODAY" and "NEXT1DAYS" carry across because their
     * text is identical.
     */
    public static final String PLAY_WIDGET_EVENTS_SELECTION_TODAY = "TODAY";
    public static final String PLAY_WIDGET_EVENTS_SELECTION_NEXT_1_DAY = "NEXT1DAYS";
    public static final String PLAY_WIDGET_EVENTS_SELECTION_NEXT_7_DAYS = "NEXT7DAYS";

    /**
     * The int constant and the String constants describe the same setting in different types,
     * while limitWordsInDescription is an int. A choice such as LIMIT_WORDS_IN_DESCRIPTION_6_WORDS
     * has to be turned into a number before setLimitWordsInDescription, so "6" becomes 6.
     */
    public static final int NO_LIMIT_WORDS_IN_DESCRIPTION = 0;
    public static final String LIMIT_WORDS_IN_DESCRIPTION_6_WORDS = "6";
    public static final String LIMIT_WORDS_IN_DESCRIPTION_4_WORDS = "4";
    public static final String LIMIT_WORDS_IN_DESCRIPTION_8_WORDS = "8";
    public static final String LIMIT_WORDS_IN_DESCRIPTION_12_WORDS = "12";
    /**
     * "0" parsed as an int equals NO_LIMIT_WORDS_IN_DESCRIPTION, so the string and int forms agree
     * on the no-limit case.
     */
    public static final String LIMIT_WORDS_IN_DESCRIPTION_NO = "0";

    /**
     * Row template keys for eventRowTemplate. That field has no initializer, so it is null until a
     * caller stores one of these or any other string.
     */
    public static final String EVENT_ROW_TEMPLATE_DEFAULT = "event-row-template-default";
    public static final String EVENT_ROW_TEMPLATE_CLASSIC = "event-row-template-classic";
    public static final String EVENT_ROW_TEMPLATE_CLASSIC_LARGE_TEXT = "event-row-template-classic-large-text";
    public static final String EVENT_ROW_TEMPLATE_DARK_CLASSIC = "event-row-template-dark-classic";
    public static final String EVENT_ROW_TEMPLATE_DARK_CLASSIC_LARGE_TEXT = "event-row-template-dark-classic-large-text";
    public static final String EVENT_ROW_TEMPLATE_EVENT_COLOR_BACKGROUD_LARGE_TEXT = "event-row-template-event-color-background-large-text";
    public static final String EVENT_ROW_TEMPLATE_EVENT_COLOR_BACKGROUND = "event-row-template-event-color-background";

    /**
     * Six event-time-mark keys, paired by name with the six displayEventMark* flags. All six flags
     * start false, and no code here links a key to its flag.
     */
    public static final String EVENT_TIME_MARK_THIS_WEEK_CHECKED = "this-week-checked";
    public static final String EVENT_TIME_MARK_YESTERDAY_CHECKED = "yesterday-checked";
    public static final String EVENT_TIME_MARK_TODAY_CHECKED = "today-checked";
    public static final String EVENT_TIME_MARK_TOMORROW_CHECKED = "tomorrow-checked";
    public static final String EVENT_TIME_MARK_NEXT_WEEK_CHECKED = "next-week-checked";
    public static final String EVENT_TIME_MARK_AFTER_TWO_WEEKS_CHECKED = "after-two-weeks-checked";

    /**
     * Defaults to 0, which equals NO_LIMIT_WORDS_IN_DESCRIPTION, so a fresh instance carries the
     * no-limit value.
     */
    private int limitWordsInDescription = 0;
    /**
     * Null until set, even though limitWordsInDescription starts at the no-limit value.
     */
    private String replaceRemainingDescription;
    /**
     * Three more calendar sets that start empty and can be replaced wholesale by their setters.
     */
    private Set<String> showCalendars = new HashSet<String>();
    private Set<String> showDescriptionInCalendars = new HashSet<String>();
    private Set<String> showLocationInCalendars = new HashSet<String>();

    /**
     * showAllDayEvents starts false. backupAlarmsDays, syncCalendarsTime and
     * shakePhoneSensibilityToStopMessage start at 0, and no units or ranges are enforced on them.
     */
    private boolean showAllDayEvents;
    private int backupAlarmsDays;
    private int syncCalendarsTime;
    private int shakePhoneSensibilityToStopMessage;
    private String eventRowTemplate;
    private String eventMenuStyle;
    /**
     * Explicitly 0, the same value an uninitialized int field would get.
     */
    private int timeToCheckAroundEvent = 0;
    private int snoozeMinutes;
    /**
     * Starts true, so a fresh instance reports retrying as on.
     */
    private boolean retryOnError=true;
    private boolean notificationsOnLockScreenArePublic;
    /**
     * snoozeActive starts false and snoozeMinutes starts 0, and nothing ties the two together.
     */
    private boolean snoozeActive;
    /**
     * All three postpone triggers and speakPostponedTime start true. postponeAlarmOptions is a
     * separate set that starts empty, with no link to these flags.
     */
    private boolean postponeAlarmFromNotification = true;
    private boolean postponeAlarmHoldingPhoneVertical = true;
    private boolean postponeAlarmHoldingPhoneHorizontal = true;
    private boolean speakPostponedTime = true;
    private Set<String> postponeAlarmOptions = new HashSet<String>();
    /**
     * Every display mark starts false, so none is on until its setter runs.
     */
    private boolean displayEventMarkThisWeek = false;
    private boolean displayEventMarkYesterday = false;
    private boolean displayEventMarkToday = false;
    private boolean displayEventMarkTomorrow = false;
    private boolean displayEventMarkNextWeek = false;
    private boolean displayEventMarkAfterTwoWeeks = false;

    public static final int ENSURE_ALARM_USING_NOTIFICATIONS=-2;

    /**
     * This and the simple accessors that follow read or write exactly one field, so changing one
     * setting never changes another.
     */
    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public boolean isUpdateVolume() {
        return updateVolume;
    }

    public void setUpdateVolume(boolean updateVolume) {
        this.updateVolume = updateVolume;
    }

    public FilterCalendarEvents getFilterEvents() {
        return filterEvents;
    }

    public void setFilterEvents(FilterCalendarEvents filterEvents) {
        this.filterEvents = filterEvents;
    }

    public int getNextDaysFilter() {
        return nextDaysFilter;
    }

    public void setNextDaysFilter(int nextDaysFilter) {
        this.nextDaysFilter = nextDaysFilter;
    }

    /**
     * A static accessor that returns the LOCATION_CHECKED key, so it can be called without an
     * instance. It is the only key constant given an accessor.
     */
    public static String getLocationChecked() {
        return LOCATION_CHECKED;
    }

    public boolean isSpeakLocationInWidget() {
        return speakLocationInWidget;
    }

    /**
     * The location-in-widget flag has two setters. This one writes the field, and
     * setIsSpeakLocationInWidget forwards to it, so either name gives the same result.
     */
    public void setSpeakLocationInWidget(boolean speakLocationInWidget) {
        this.speakLocationInWidget = speakLocationInWidget;
    }

    /**
     * Delegating instead of assigning keeps a single write path for this flag, so a later change
     * to setSpeakLocationInWidget also applies to callers using this name.
     */
    public void setIsSpeakLocationInWidget(boolean speakLocationInWidget) {
        this.setSpeakLocationInWidget(speakLocationInWidget);
    }

    public boolean isSpeakDescriptionInWidget() {
        return speakDescriptionInWidget;
    }

    /**
     * The description-in-widget flag has only this setIs form, with no
     * setSpeakDescriptionInWidget, so callers must use this exact name.
     */
    public void setIsSpeakDescriptionInWidget(boolean speakDescriptionInWidget) {
        this.speakDescriptionInWidget = speakDescriptionInWidget;
    }

    /**
     * The unsuffixed remaining-time flag, separate from speakRemainingTimeInAlarm and
     * speakRemainingTimeInWidget.
     */
    public boolean isSpeakRemainingTime() {
        return speakRemainingTime;
    }

    public void setSpeakRemainingTime(boolean speakRemainingTime) {
        this.speakRemainingTime = speakRemainingTime;
    }

    public int getRepeatMessagesTimes() {
        return repeatMessagesTimes;
    }

    /**
     * Stores 0 or a negative count as given. Any meaning for such values lies with the readers.
     */
    public void setRepeatMessagesTimes(int repeatMessagesTimes) {
        this.repeatMessagesTimes = repeatMessagesTimes;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isSayWhenNotified() {
        return sayWhenNotified;
    }

    public void setSayWhenNotified(boolean sayWhenNotified) {
        this.sayWhenNotified = sayWhenNotified;
    }

    /**
     * Returns the stored list reference, so adding to it changes this object's state. On a fresh
     * instance it returns null.
     */
    public List<String> getExcludeWordList() {
        return excludeWordList;
    }

    /**
     * Keeps the caller's list object, so later changes the caller makes to that list show through
     * this getter too.
     */
    public void setExcludeWordList(List<String> excludeWordList) {
        this.excludeWordList = excludeWordList;
    }

    /**
     * Also returns the live reference, null until a list has been set.
     */
    public List<String> getSayWhenIncludingWordList() {
        return sayWhenIncludingWordList;
    }

    public void setSayWhenIncludingWordList(List<String> sayWhenIncludingWordList) {
        this.sayWhenIncludingWordList = sayWhenIncludingWordList;
    }

    public boolean isAlarmActive() {
        return alarmActive;
    }

    public void setAlarmActive(boolean alarmActive) {
        this.alarmActive = alarmActive;
    }

    /**
     * Returns the time text exactly as stored, or null when never set.
     */
    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    /**
     * Returns the live set, so callers can add days in place without calling setAlarmDays.
     */
    public Set<String> getAlarmDays() {
        return alarmDays;
    }

    /**
     * Replaces the whole set. If null is passed, code that then adds to getAlarmDays() fails with
     * a NullPointerException.
     */
    public void setAlarmDays(Set<String> alarmDays) {
        this.alarmDays = alarmDays;
    }

    public String getMessagesHeader() {
        return messagesHeader;
    }

    public void setMessagesHeader(String messagesHeader) {
        this.messagesHeader = messagesHeader;
    }

    public int getSpeedRate() {
        return speedRate;
    }

    public void setSpeedRate(int speedRate) {
        this.speedRate = speedRate;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public boolean isSayWhenSilentMode() {
        return sayWhenSilentMode;
    }

    public void setSayWhenSilentMode(boolean sayWhenSilentMode) {
        this.sayWhenSilentMode = sayWhenSilentMode;
    }

    public boolean isSayWhenTalkByPhone() {
        return sayWhenTalkByPhone;
    }

    public void setSayWhenTalkByPhone(boolean sayWhenTalkByPhone) {
        this.sayWhenTalkByPhone = sayWhenTalkByPhone;
    }

    /**
     * Live reference, like the other Set getters; in-place edits need no setter call.
     */
    public Set<String> getMenuOptions() {
        return menuOptions;
    }

    public void setMenuOptions(Set<String> menuOptions) {
        this.menuOptions = menuOptions;
    }

    public String getVibrationPatternInAlarm() {
        return vibrationPatternInAlarm;
    }

    public void setVibrationPatternInAlarm(String vibrationPatternInAlarm) {
        this.vibrationPatternInAlarm = vibrationPatternInAlarm;
    }

    /**
     * Returns the alarm vibration count, starting at 0, while vibrateOnAlarm starts true, so the
     * two can disagree until both are set.
     */
    public int getVibrationTimesInAlarm() {
        return vibrationTimesInAlarm;
    }

    public void setVibrationTimesInAlarm(int vibrationTimesInAlarm) {
        this.vibrationTimesInAlarm = vibrationTimesInAlarm;
    }

    public boolean isVibrateOnAlarm() {
        return vibrateOnAlarm;
    }

    public void setVibrateOnAlarm(boolean vibrateOnAlarm) {
        this.vibrateOnAlarm = vibrateOnAlarm;
    }

    /**
     * Returns whatever string was stored. That may be one of the
     * VIBRATE_CALENDAR_EVENT_PREFERENCE_* values, another string or null, so compare with equals
     * against the constant, not with a reference check.
     */
    public String getVibrateCalendarEvent() {
        return vibrateCalendarEvent;
    }

    public void setVibrateCalendarEvent(String vibrateCalendarEvent) {
        this.vibrateCalendarEvent = vibrateCalendarEvent;
    }

    public String getVibrationPatternInCalendarEvent() {
        return vibrationPatternInCalendarEvent;
    }

    public void setVibrationPatternInCalendarEvent(String vibrationPatternInCalendarEvent) {
        this.vibrationPatternInCalendarEvent = vibrationPatternInCalendarEvent;
    }

    /**
     * The field name is plural (CalendarEvents), while the pattern accessor is singular
     * (CalendarEvent). Use these exact names when wiring them up.
     */
    public int getVibrationTimesInCalendarEvents() {
        return vibrationTimesInCalendarEvents;
    }

    public void setVibrationTimesInCalendarEvents(int vibrationTimesInCalendarEvents) {
        this.vibrationTimesInCalendarEvents = vibrationTimesInCalendarEvents;
    }

    public String getAlarmEventSelection() {
        return alarmEventSelection;
    }

    /**
     * Accepts any string, even one outside ALARM_EVENTS_SELECTION_*; no check is made against the
     * constants.
     */
    public void setAlarmEventSelection(String alarmEventSelection) {
        this.alarmEventSelection = alarmEventSelection;
    }

    public String getPlayWidgetEventSelection() {
        return playWidgetEventSelection;
    }

    /**
     * Likewise unchecked against PLAY_WIDGET_EVENTS_SELECTION_*.
     */
    public void setPlayWidgetEventSelection(String playWidgetEventSelection) {
        this.playWidgetEventSelection = playWidgetEventSelection;
    }

    public String getShowPopupCalendarEvent() {
        return showPopupCalendarEvent;
    }

    /**
     * Stores the popup choice unchecked. Since its constants share text with the vibrate group, a
     * value copied from vibrateCalendarEvent still matches the popup constants.
     */
    public void setShowPopupCalendarEvent(String showPopupCalendarEvent) {
        this.showPopupCalendarEvent = showPopupCalendarEvent;
    }

    public boolean isSpeakEventTime() {
        return speakEventTime;
    }

    public void setSpeakEventTime(boolean speakEventTime) {
        this.speakEventTime = speakEventTime;
    }

    public boolean isSpeakAllDayEvents() {
        return speakAllDayEvents;
    }

    public void setSpeakAllDayEvents(boolean speakAllDayEvents) {
        this.speakAllDayEvents = speakAllDayEvents;
    }

    public boolean isSpeakLocation() {
        return speakLocation;
    }

    public void setSpeakLocation(boolean speakLocation) {
        this.speakLocation = speakLocation;
    }

    public boolean isSpeakDescription() {
        return speakDescription;
    }

    public void setSpeakDescription(boolean speakDescription) {
        this.speakDescription = speakDescription;
    }

    public int getLimitWordsInDescription() {
        return limitWordsInDescription;
    }

    /**
     * Takes the numeric limit directly; a String option such as "12" must be parsed to 12 before
     * the call.
     */
    public void setLimitWordsInDescription(int limitWordsInDescription) {
        this.limitWordsInDescription = limitWordsInDescription;
    }

    public String getReplaceRemainingDescription() {
        return replaceRemainingDescription;
    }

    /**
     * Stored as given, including null or an empty string.
     */
    public void setReplaceRemainingDescription(String replaceRemainingDescription) {
        this.replaceRemainingDescription = replaceRemainingDescription;
    }

    /**
     * Returns the live set of calendar identifiers to speak. It is separate from the InAlarm and
     * InWidget sets, so filling one leaves the others untouched.
     */
    public Set<String> getSpeakCalendars() {
        return speakCalendars;
    }

    public void setSpeakCalendars(Set<String> speakCalendars) {
        this.speakCalendars = speakCalendars;
    }

    public Set<String> getSpeakCalendarsInAlarm() {
        return speakCalendarsInAlarm;
    }

    public void setSpeakCalendarsInAlarm(Set<String> speakCalendarsInAlarm) {
        this.speakCalendarsInAlarm = speakCalendarsInAlarm;
    }

    public Set<String> getSpeakCalendarsInWidget() {
        return speakCalendarsInWidget;
    }

    public void setSpeakCalendarsInWidget(Set<String> speakCalendarsInWidget) {
        this.speakCalendarsInWidget = speakCalendarsInWidget;
    }

    public Set<String> getShowDescriptionInCalendars() {
        return showDescriptionInCalendars;
    }

    public void setShowDescriptionInCalendars(Set<String> showDescriptionInCalendars) {
        this.showDescriptionInCalendars = showDescriptionInCalendars;
    }

    public Set<String> getShowLocationInCalendars() {
        return showLocationInCalendars;
    }

    public void setShowLocationInCalendars(Set<String> showLocationInCalendars) {
        this.showLocationInCalendars = showLocationInCalendars;
    }

    public boolean isShowAllDayEvents() {
        return showAllDayEvents;
    }

    public void setShowAllDayEvents(boolean showAllDayEvents) {
        this.showAllDayEvents = showAllDayEvents;
    }

    /**
     * Most alarm and widget flags pair an isX getter with a setIsX setter rather than setX, so
     * code that derives setter names from the getter must use this form.
     */
    public boolean isSpeakLocationInAlarm() {
        return speakLocationInAlarm;
    }

    /**
     * The only setter for this flag; there is no setSpeakLocationInAlarm.
     */
    public void setIsSpeakLocationInAlarm(boolean speakLocationInAlarm) {
        this.speakLocationInAlarm = speakLocationInAlarm;
    }

    public boolean isSpeakDescriptionInAlarm() {
        return speakDescriptionInAlarm;
    }

    public void setIsSpeakDescriptionInAlarm(boolean speakDescriptionInAlarm) {
        this.speakDescriptionInAlarm = speakDescriptionInAlarm;
    }

    public boolean isSpeakAlarmEventsInWidget() {
        return speakAlarmEventsInWidget;
    }

    public void setIsSpeakAlarmEventsInWidget(boolean speakAlarmEventsInWidget) {
        this.speakAlarmEventsInWidget = speakAlarmEventsInWidget;
    }

    public boolean isSpeakAllDayEventsInWidget() {
        return speakAllDayEventsInWidget;
    }

    public void setIsSpeakAllDayEventsInWidget(boolean speakAllDayEventsInWidget) {
        this.speakAllDayEventsInWidget = speakAllDayEventsInWidget;
    }

    public boolean isSpeakAlarmEventsInAlarm() {
        return speakAlarmEventsInAlarm;
    }

    public void setIsSpeakAlarmEventsInAlarm(boolean speakAlarmEventsInAlarm) {
        this.speakAlarmEventsInAlarm = speakAlarmEventsInAlarm;
    }

    public boolean isSpeakAllDayEventsInAlarm() {
        return speakAllDayEventsInAlarm;
    }

    public void setIsSpeakAllDayEventsInAlarm(boolean speakAllDayEventsInAlarm) {
        this.speakAllDayEventsInAlarm = speakAllDayEventsInAlarm;
    }

    /**
     * Returns the stored day count, 0 by default.
     */
    public int getBackupAlarmsDays() {
        return backupAlarmsDays;
    }

    public void setBackupAlarmsDays(int backupAlarmsDays) {
        this.backupAlarmsDays = backupAlarmsDays;
    }

    public boolean isSpeakCurrentDateInWidget() {
        return speakCurrentDateInWidget;
    }

    public void setIsSpeakCurrentDateInWidget(boolean speakCurrentDateInWidget) {
        this.speakCurrentDateInWidget = speakCurrentDateInWidget;
    }

    public boolean isSpeakCurrentTimeInWidget() {
        return speakCurrentTimeInWidget;
    }

    public void setIsSpeakCurrentTimeInWidget(boolean speakCurrentTimeInWidget) {
        this.speakCurrentTimeInWidget = speakCurrentTimeInWidget;
    }

    public boolean isSpeakCurrentDateInAlarm() {
        return speakCurrentDateInAlarm;
    }

    public void setIsSpeakCurrentDateInAlarm(boolean speakCurrentDateInAlarm) {
        this.speakCurrentDateInAlarm = speakCurrentDateInAlarm;
    }

    public boolean isSpeakCurrentTimeInAlarm() {
        return speakCurrentTimeInAlarm;
    }

    public void setIsSpeakCurrentTimeInAlarm(boolean speakCurrentTimeInAlarm) {
        this.speakCurrentTimeInAlarm = speakCurrentTimeInAlarm;
    }

    public boolean isSpeakPeriodOfEventsInWidget() {
        return speakPeriodOfEventsInWidget;
    }

    public void setIsSpeakPeriodOfEventsInWidget(boolean speakPeriodOfEventsInWidget) {
        this.speakPeriodOfEventsInWidget = speakPeriodOfEventsInWidget;
    }

    public boolean isSpeakPeriodOfEventsInAlarm() {
        return speakPeriodOfEventsInAlarm;
    }

    public void setIsSpeakPeriodOfEventsInAlarm(boolean speakPeriodOfEventsInAlarm) {
        this.speakPeriodOfEventsInAlarm = speakPeriodOfEventsInAlarm;
    }

    /**
     * Unsuffixed current-date flag, independent of the InAlarm and InWidget variants.
     */
    public boolean isSpeakCurrentDate() {
        return speakCurrentDate;
    }

    public void setSpeakCurrentDate(boolean speakCurrentDate) {
        this.speakCurrentDate = speakCurrentDate;
    }

    public boolean isSpeakCurrentTime() {
        return speakCurrentTime;
    }

    public void setSpeakCurrentTime(boolean speakCurrentTime) {
        this.speakCurrentTime = speakCurrentTime;
    }

    public int getPastDaysFilter() {
        return pastDaysFilter;
    }

    public void setPastDaysFilter(int pastDaysFilter) {
        this.pastDaysFilter = pastDaysFilter;
    }

    /**
     * Live reference to the sync calendar set, empty until filled.
     */
    public Set<String> getSyncCalendars() {
        return syncCalendars;
    }

    public void setSyncCalendars(Set<String> syncCalendars) {
        this.syncCalendars = syncCalendars;
    }

    /**
     * An int with a default of 0 and no unit enforced here.
     */
    public int getSyncCalendarsTime() {
        return syncCalendarsTime;
    }

    public void setSyncCalendarsTime(int syncCalendarsTime) {
        this.syncCalendarsTime = syncCalendarsTime;
    }

    /**
     * Any int is stored; the class defines no minimum or maximum sensitivity.
     */
    public int getShakePhoneSensibilityToStopMessage() {
        return shakePhoneSensibilityToStopMessage;
    }

    public void setShakePhoneSensibilityToStopMessage(int shakePhoneSensibilityToStopMessage) {
        this.shakePhoneSensibilityToStopMessage = shakePhoneSensibilityToStopMessage;
    }

    /**
     * Returns 0 unless set.
     */
    public int getTimeToCheckAroundEvent() {
        return timeToCheckAroundEvent;
    }

    public void setTimeToCheckAroundEvent(int timeToCheckAroundEvent) {
        this.timeToCheckAroundEvent = timeToCheckAroundEvent;
    }

    public Set<String> getShowCalendars() {
        return showCalendars;
    }

    public void setShowCalendars(Set<String> showCalendars) {
        this.showCalendars = showCalendars;
    }

    /**
     * Remaining-time flags break the setIs pattern of their groups. Both this one and the widget
     * variant use plain setSpeakRemainingTimeInAlarm and setSpeakRemainingTimeInWidget.
     */
    public boolean isSpeakRemainingTimeInAlarm() {
        return speakRemainingTimeInAlarm;
    }

    public void setSpeakRemainingTimeInAlarm(boolean speakRemainingTimeInAlarm) {
        this.speakRemainingTimeInAlarm = speakRemainingTimeInAlarm;
    }

    public boolean isSpeakRemainingTimeInWidget() {
        return speakRemainingTimeInWidget;
    }

    public void setSpeakRemainingTimeInWidget(boolean speakRemainingTimeInWidget) {
        this.speakRemainingTimeInWidget = speakRemainingTimeInWidget;
    }

    public String getEventRowTemplate() {
        return eventRowTemplate;
    }

    public void setEventRowTemplate(String eventRowTemplate) {
        this.eventRowTemplate = eventRowTemplate;
    }

    /**
     * Returns 1 on a fresh instance, from the field initializer.
     */
    public int getSgToPauseBetweenRepetitions() {
        return sgToPauseBetweenRepetitions;
    }

    public void setSgToPauseBetweenRepetitions(int sgToPauseBetweenRepetitions) {
        this.sgToPauseBetweenRepetitions = sgToPauseBetweenRepetitions;
    }

    public boolean isRetryOnError() {
        return retryOnError;
    }

    public void setRetryOnError(boolean retryOnError) {
        this.retryOnError = retryOnError;
    }

    /**
     * Starts at 0 and is not checked against snoozeActive.
     */
    public int getSnoozeMinutes() {
        return snoozeMinutes;
    }

    public void setSnoozeMinutes(int snoozeMinutes) {
        this.snoozeMinutes = snoozeMinutes;
    }

    /**
     * The getter's name repeats "Are" from the field name, so callers use
     * isNotificationsOnLockScreenArePublic.
     */
    public boolean isNotificationsOnLockScreenArePublic() {
        return notificationsOnLockScreenArePublic;
    }

    public void setNotificationsOnLockScreenArePublic(boolean notificationsOnLockScreenArePublic) {
        this.notificationsOnLockScreenArePublic = notificationsOnLockScreenArePublic;
    }

    public boolean isSnoozeActive() {
        return snoozeActive;
    }

    public void setSnoozeActive(boolean snoozeActive) {
        this.snoozeActive = snoozeActive;
    }

    /**
     * Live set of postpone options, independent of the three postpone boolean flags.
     */
    public Set<String> getPostponeAlarmOptions() {
        return postponeAlarmOptions;
    }

    public void setPostponeAlarmOptions(Set<String> postponeAlarmOptions) {
        this.postponeAlarmOptions = postponeAlarmOptions;
    }

    /**
     * Returns true on a fresh instance, as do the vertical and horizontal variants and
     * isSpeakPostponedTime.
     */
    public boolean isPostponeAlarmFromNotification() {
        return postponeAlarmFromNotification;
    }

    public void setPostponeAlarmFromNotification(boolean postponeAlarmFromNotification) {
        this.postponeAlarmFromNotification = postponeAlarmFromNotification;
    }

    public boolean isPostponeAlarmHoldingPhoneVertical() {
        return postponeAlarmHoldingPhoneVertical;
    }

    public void setPostponeAlarmHoldingPhoneVertical(boolean postponeAlarmHoldingPhoneVertical) {
        this.postponeAlarmHoldingPhoneVertical = postponeAlarmHoldingPhoneVertical;
    }

    public boolean isPostponeAlarmHoldingPhoneHorizontal() {
        return postponeAlarmHoldingPhoneHorizontal;
    }

    public void setPostponeAlarmHoldingPhoneHorizontal(boolean postponeAlarmHoldingPhoneHorizontal) {
        this.postponeAlarmHoldingPhoneHorizontal = postponeAlarmHoldingPhoneHorizontal;
    }

    public boolean isSpeakPostponedTime() {
        return speakPostponedTime;
    }

    public void setSpeakPostponedTime(boolean speakPostponedTime) {
        this.speakPostponedTime = speakPostponedTime;
    }

    /**
     * The six display-mark accessors each read or write only their own flag, so turning on "today"
     * leaves "tomorrow" and the rest unchanged.
     */
    public boolean isDisplayEventMarkThisWeek() {
        return displayEventMarkThisWeek;
    }

    public void setDisplayEventMarkThisWeek(boolean displayEventMarkThisWeek) {
        this.displayEventMarkThisWeek = displayEventMarkThisWeek;
    }

    public boolean isDisplayEventMarkYesterday() {
        return displayEventMarkYesterday;
    }

    public void setDisplayEventMarkYesterday(boolean displayEventMarkYesterday) {
        this.displayEventMarkYesterday = displayEventMarkYesterday;
    }

    public boolean isDisplayEventMarkToday() {
        return displayEventMarkToday;
    }

    public void setDisplayEventMarkToday(boolean displayEventMarkToday) {
        this.displayEventMarkToday = displayEventMarkToday;
    }

    public boolean isDisplayEventMarkTomorrow() {
        return displayEventMarkTomorrow;
    }

    public void setDisplayEventMarkTomorrow(boolean displayEventMarkTomorrow) {
        this.displayEventMarkTomorrow = displayEventMarkTomorrow;
    }

    public boolean isDisplayEventMarkNextWeek() {
        return displayEventMarkNextWeek;
    }

    public void setDisplayEventMarkNextWeek(boolean displayEventMarkNextWeek) {
        this.displayEventMarkNextWeek = displayEventMarkNextWeek;
    }

    public boolean isDisplayEventMarkAfterTwoWeeks() {
        return displayEventMarkAfterTwoWeeks;
    }

    public void setDisplayEventMarkAfterTwoWeeks(boolean displayEventMarkAfterTwoWeeks) {
        this.displayEventMarkAfterTwoWeeks = displayEventMarkAfterTwoWeeks;
    }

    /**
     * Null until set; it has no constants of its own in this class.
     */
    public String getEventMenuStyle() {
        return eventMenuStyle;
    }

    public void setEventMenuStyle(String eventMenuStyle) {
        this.eventMenuStyle = eventMenuStyle;
    }

    /**
     * Returns true unless setRemoveEmoticonsFromTitle(false) has run.
     */
    public boolean isRemoveEmoticonsFromTitle() {
        return removeEmoticonsFromTitle;
    }

    public void setRemoveEmoticonsFromTitle(boolean removeEmoticonsFromTitle) {
        this.removeEmoticonsFromTitle = removeEmoticonsFromTitle;
    }

    public boolean isRemoveEmoticonsFromDescription() {
        return removeEmoticonsFromDescription;
    }

    public void setRemoveEmoticonsFromDescription(boolean removeEmoticonsFromDescription) {
        this.removeEmoticonsFromDescription = removeEmoticonsFromDescription;
    }

    /**
     * The output covers each instance field but no static constant, in an order that differs from
     * the declaration order.
     */
    @Override
    public String toString() {
        // String fields are wrapped in single quotes and everything else is appended bare. Sets
        // and lists print through their own toString, so an empty set shows as [] and a null list
        // as null; for example, a fresh instance yields "excludeWordList=null" and "alarmDays=[]".
        return "PreferencesDto{" +
                "volume=" + volume +
                ", updateVolume=" + updateVolume +
                ", speedRate=" + speedRate +
                ", filterEvents=" + filterEvents +
                ", nextDaysFilter=" + nextDaysFilter +
                ", pastDaysFilter=" + pastDaysFilter +
                ", speakLocationInWidget=" + speakLocationInWidget +
                ", speakDescriptionInWidget=" + speakDescriptionInWidget +
                ", speakCurrentDateInWidget=" + speakCurrentDateInWidget +
                ", speakCurrentTimeInWidget=" + speakCurrentTimeInWidget +
                ", speakRemainingTimeInWidget=" + speakRemainingTimeInWidget +
                ", speakPeriodOfEventsInWidget=" + speakPeriodOfEventsInWidget +
                ", speakLocationInAlarm=" + speakLocationInAlarm +
                ", speakDescriptionInAlarm=" + speakDescriptionInAlarm +
                ", speakCurrentDateInAlarm=" + speakCurrentDateInAlarm +
                ", speakCurrentTimeInAlarm=" + speakCurrentTimeInAlarm +
                ", speakRemainingTimeInAlarm=" + speakRemainingTimeInAlarm +
                ", speakPeriodOfEventsInAlarm=" + speakPeriodOfEventsInAlarm +
                ", speakEventTime=" + speakEventTime +
                ", speakRemainingTime=" + speakRemainingTime +
                ", speakAllDayEvents=" + speakAllDayEvents +
                ", speakLocation=" + speakLocation +
                ", speakDescription=" + speakDescription +
                ", speakCurrentDate=" + speakCurrentDate +
                ", speakCurrentTime=" + speakCurrentTime +
                ", repeatMessagesTimes=" + repeatMessagesTimes +
                ", sgToPauseBetweenRepetitions=" + sgToPauseBetweenRepetitions +
                ", sayWhenNotified=" + sayWhenNotified +
                ", sayWhenSilentMode=" + sayWhenSilentMode +
                ", sayWhenTalkByPhone=" + sayWhenTalkByPhone +
                ", language='" + language + '\'' +
                ", excludeWordList=" + excludeWordList +
                ", sayWhenIncludingWordList=" + sayWhenIncludingWordList +
                ", alarmActive=" + alarmActive +
                ", alarmTime='" + alarmTime + '\'' +
                ", alarmDays=" + alarmDays +
                ", menuOptions=" + menuOptions +
                ", speakCalendars=" + speakCalendars +
                ", speakCalendarsInAlarm=" + speakCalendarsInAlarm +
                ", speakCalendarsInWidget=" + speakCalendarsInWidget +
                ", syncCalendars=" + syncCalendars +
                ", messagesHeader='" + messagesHeader + '\'' +
                ", timeFormat='" + timeFormat + '\'' +
                ", vibrationPatternInAlarm='" + vibrationPatternInAlarm + '\'' +
                ", vibrationTimesInAlarm=" + vibrationTimesInAlarm +
                ", vibrateOnAlarm=" + vibrateOnAlarm +
                ", vibrateCalendarEvent='" + vibrateCalendarEvent + '\'' +
                ", vibrationPatternInCalendarEvent='" + vibrationPatternInCalendarEvent + '\'' +
                ", vibrationTimesInCalendarEvents=" + vibrationTimesInCalendarEvents +
                ", showPopupCalendarEvent='" + showPopupCalendarEvent + '\'' +
                ", alarmEventSelection='" + alarmEventSelection + '\'' +
                ", playWidgetEventSelection='" + playWidgetEventSelection + '\'' +
                ", showAllDayEvents=" + showAllDayEvents +
                ", limitWordsInDescription=" + limitWordsInDescription +
                ", replaceRemainingDescription='" + replaceRemainingDescription + '\'' +
                ", showCalendars=" + showCalendars +
                ", showDescriptionInCalendars=" + showDescriptionInCalendars +
                ", showLocationInCalendars=" + showLocationInCalendars +
                ", speakAlarmEventsInWidget=" + speakAlarmEventsInWidget +
                ", speakAllDayEventsInWidget=" + speakAllDayEventsInWidget +
                ", speakAlarmEventsInAlarm=" + speakAlarmEventsInAlarm +
                ", speakAllDayEventsInAlarm=" + speakAllDayEventsInAlarm +
                ", backupAlarmsDays=" + backupAlarmsDays +
                ", syncCalendarsTime=" + syncCalendarsTime +
                ", shakePhoneSensibilityToStopMessage=" + shakePhoneSensibilityToStopMessage +
                ", eventRowTemplate='" + eventRowTemplate + '\'' +
                ", eventMenuStyle='" + eventMenuStyle + '\'' +
                ", timeToCheckAroundEvent=" + timeToCheckAroundEvent +
                ", snoozeMinutes=" + snoozeMinutes +
                ", retryOnError=" + retryOnError +
                ", notificationsOnLockScreenArePublic=" + notificationsOnLockScreenArePublic +
                ", snoozeActive=" + snoozeActive +
                ", postponeAlarmFromNotification=" + postponeAlarmFromNotification +
                ", postponeAlarmHoldingPhoneVertical=" + postponeAlarmHoldingPhoneVertical +
                ", postponeAlarmHoldingPhoneHorizontal=" + postponeAlarmHoldingPhoneHorizontal +
                ", speakPostponedTime=" + speakPostponedTime +
                ", postponeAlarmOptions=" + postponeAlarmOptions +
                ", displayEventMarkThisWeek=" + displayEventMarkThisWeek +
                ", displayEventMarkYesterday=" + displayEventMarkYesterday +
                ", displayEventMarkToday=" + displayEventMarkToday +
                ", displayEventMarkTomorrow=" + displayEventMarkTomorrow +
                ", displayEventMarkNextWeek=" + displayEventMarkNextWeek +
                ", displayEventMarkAfterTwoWeeks=" + displayEventMarkAfterTwoWeeks +
                ", removeEmoticonsFromTitle=" + removeEmoticonsFromTitle +
                ", removeEmoticonsFromDescription=" + removeEmoticonsFromDescription +
                '}';
    }
}
