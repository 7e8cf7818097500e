/*
 * Foreground intent service that builds a spoken summary of upcoming calendar events and reads it
 * aloud for either the play widget or an alarm. For each intent it takes a partial wake lock,
 * marks the widget as playing, reads preferences, and picks a period filter and speaking options
 * according to the SPEAK_FOR extra. It then loads and formats the events and speaks them through a
 * SpeakerManager, polling until the speech finishes or times out and retrying once after an error
 * when retry is enabled. In finally the widget is set back to not playing and the wake lock is
 * released if still held.
 */
package com.welbefen.free.tts;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.welbefen.free.R;
import com.welbefen.free.model.CalendarEventsBusiness;
import com.welbefen.free.model.FilterCalendarDto;
import com.welbefen.free.model.FilterCalendarEvents;
import com.welbefen.free.model.FilterEventsPeriodDto;
import com.welbefen.free.model.LanguageHelper;
import com.welbefen.free.model.StringHelper;
import com.welbefen.free.model.TalkingCalendarEventDto;
import com.welbefen.free.notifications.NotificationHelper;
import com.welbefen.free.playwidget.WelbeFenPlayWidgetHelper;
import com.welbefen.free.preferences.PreferencesDto;
import com.welbefen.free.preferences.PreferencesHelper;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SpeakerServiceForEventsSelection extends IntentService {
    /**
     * Intent extra naming the caller; its value chooses which set of preferences drives the period
     * and the speaking options.
     */
    public static final String SPEAK_FOR = "SPEAK_FOR";
    /**
     * Value for widget requests; also used when the SPEAK_FOR extra is absent.
     */
    public static final String SPEAK_FOR_WIDGET = "SPEAK_FOR_WIDGET";
    /**
     * Value for alarm requests. In getFilterForEvents any value other than the widget one takes
     * the alarm period choices, but only this exact value loads the alarm speaking options.
     */
    public static final String SPEAK_FOR_ALARM = "SPEAK_FOR_ALARM";
    /**
     * Speaking budget in seconds for each repetition, used by the timeout.
     */
    private final long MAX_SECONDS_MESSAGE = 120;
    /**
     * Foreground notification id, the same value the reminder service uses.
     */
    private final int NOTIFICATION_ID = 1;

    public SpeakerServiceForEventsSelection() {
        super(SpeakerServiceForEventsSelection.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            Notification notification = new NotificationHelper().createForegroundServiceNotification(this);

            // Android 14 and later receives the explicit short-service type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Foreground service with type
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
            } else {
                // Foreground service without type
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Exception e){
            // Do nothing
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // true also removes the foreground notification when the service is destroyed.
            stopForeground(true);
        } catch (Exception e){
            // Do nothing
        }
    }

    /**
     * Maps the saved period choice for the caller to a calendar filter plus the spoken period
     * phrase. A choice that is not recognised keeps RestOfToday with one day and sets no period
     * text. For the widget the choices are TODAY, NEXT1DAYS (1 day) and NEXT7DAYS (6 days); for
     * other callers they are TODAY, THISWEEK, NEXT1DAYS (1) and NEXT4DAYS (3).
     */
    private FilterEventsPeriodDto getFilterForEvents(PreferencesDto preferencesDto, String speakFor, CalendarEventsBusiness calendarEventsHelper){
        FilterEventsPeriodDto filterEventsDto = new FilterEventsPeriodDto();

        // Check selected option

            // Variables to hold current selected values
            FilterCalendarEvents filterSelected = FilterCalendarEvents.RestOfToday;
            int numberOfDaysToLoadSelected = 1;

        // Widget requests read the widget period choice; every other caller value reads the alarm
        // choice.
        if (StringHelper.areEquals(SPEAK_FOR_WIDGET, speakFor)){
            String optionSelected = preferencesDto.getPlayWidgetEventSelection();

            if (StringHelper.areEquals("TODAY", optionSelected)) {
                filterSelected = FilterCalendarEvents.RestOfToday;
                filterEventsDto.setPeriodInText(getResources().getString(R.string.Period_Of_Events_For_Today));
            } else if (StringHelper.areEquals("NEXT1DAYS", optionSelected)) {
                // Tomorrow info
                filterSelected = FilterCalendarEvents.NextNDays;
                numberOfDaysToLoadSelected = 1;
                filterEventsDto.setPeriodInText(getResources().getString(R.string.Period_Of_Events_For_Today_And_Tomorrow));
            } else if (StringHelper.areEquals("NEXT7DAYS", optionSelected)) {
                filterSelected = FilterCalendarEvents.NextNDays;
                // Seven days are today plus six more, counted the same way as NEXT4DAYS passing 3.
                numberOfDaysToLoadSelected = 6;
                filterEventsDto.setPeriodInText(getResources().getString(R.string.Period_Of_Events_For_Next_7_Days));
            }

            // Load data
            FilterCalendarDto filter = calendarEventsHelper.getFilter(filterSelected, numberOfDaysToLoadSelected, 0);

            filterEventsDto.setFilter(filter);

        }
        else{
            String optionSelected = preferencesDto.getAlarmEventSelection();
            if (StringHelper.areEquals("TODAY", optionSelected)) {
                filterSelected = FilterCalendarEvents.RestOfToday;
                filterEventsDto.setPeriodInText(getResources().getString(R.string.Period_Of_Events_For_Today));
            } else if (StringHelper.areEquals("THISWEEK", optionSelected)) {
                filterSelected = FilterCalendarEvents.RestOfThisWeek;
                filterEventsDto.setPeriodInText(getResources().getString(R.string.Period_Of_Events_For_This_Week));
            } else if (StringHelper.areEquals("NEXT1DAYS", optionSelected)) {
                // Tomorrow info
                filterSelected = FilterCalendarEvents.NextNDays;
                numberOfDaysToLoadSelected = 1;
                filterEventsDto.setPeriodInText(getResources().getString(R.string.Period_Of_Events_For_Today_And_Tomorrow));
            } else if (StringHelper.areEquals("NEXT4DAYS", optionSelected)) {
                filterSelected = FilterCalendarEvents.NextNDays;
                // NEXT4DAYS passes 3, today and the next three days.
                numberOfDaysToLoadSelected = 3;
                filterEventsDto.setPeriodInText(getResources().getString(R.string.Period_Of_Events_For_Next_4_Days));
            }

            // Load data
            FilterCalendarDto filter = calendarEventsHelper.getFilter(filterSelected, numberOfDaysToLoadSelected, 0);

            filterEventsDto.setFilter(filter);
        }

        return filterEventsDto;
    }

    /**
     * Resolves the text locale, the period filter and the caller's speaking options, loads the
     * matching events and formats them into one string to speak. The options start at defaults
     * (all-day events included, every other flag off, calendarsToLoad null) and are replaced only
     * when speakFor exactly matches the alarm or the widget value.
     */
    private String calculateTextToSayFromEvents(PreferencesDto preferencesDto, String speakFor){
        LanguageHelper languageHelper = new LanguageHelper();

        // This locale, derived from the same language preference the speaker receives, is passed
        // to the text formatter below.
        Locale localeForText = languageHelper.calculateLocaleForText(preferencesDto.getLanguage());
        // Load Calendar Events
        CalendarEventsBusiness calendarEventsHelper = new CalendarEventsBusiness(this);

        // Get filter of events
        FilterEventsPeriodDto filterDto = getFilterForEvents(preferencesDto, speakFor, calendarEventsHelper);

        Set<String> calendarsToLoad = null;
        boolean speakLocation = false;
        boolean speakDescription = false;
        boolean allDayEvents = true;
        boolean hideAlarmsFromCalendar = false;
        boolean currentDate = false;
        boolean currentTime = false;
        boolean speakPeriod = false;
        boolean remainingTime = false;

        if (StringHelper.areEquals(SPEAK_FOR_ALARM, speakFor)){
            calendarsToLoad = preferencesDto.getSpeakCalendarsInAlarm();
            speakLocation = preferencesDto.isSpeakLocationInAlarm();
            speakDescription = preferencesDto.isSpeakDescriptionInAlarm();
            allDayEvents = preferencesDto.isSpeakAllDayEventsInAlarm();
            // The preference says whether alarm events are spoken, so the hide flag is its
            // negation.
            hideAlarmsFromCalendar = !preferencesDto.isSpeakAlarmEventsInAlarm();
            currentDate = preferencesDto.isSpeakCurrentDateInAlarm();
            currentTime = preferencesDto.isSpeakCurrentTimeInAlarm();
            speakPeriod = preferencesDto.isSpeakPeriodOfEventsInAlarm();
            remainingTime = preferencesDto.isSpeakRemainingTimeInAlarm();
        }
        // Checked with a separate if after the alarm case; the two values differ, so at most one
        // of the blocks applies.
        if (StringHelper.areEquals(SPEAK_FOR_WIDGET, speakFor)){
            calendarsToLoad = preferencesDto.getSpeakCalendarsInWidget();
            speakLocation = preferencesDto.isSpeakLocationInWidget();
            speakDescription = preferencesDto.isSpeakDescriptionInWidget();
            allDayEvents = preferencesDto.isSpeakAllDayEventsInWidget();
            hideAlarmsFromCalendar = !preferencesDto.isSpeakAlarmEventsInWidget();
            currentDate = preferencesDto.isSpeakCurrentDateInWidget();
            currentTime = preferencesDto.isSpeakCurrentTimeInWidget();
            speakPeriod = preferencesDto.isSpeakPeriodOfEventsInWidget();
            remainingTime = preferencesDto.isSpeakRemainingTimeInWidget();
        }

        // Load events
        List<TalkingCalendarEventDto> events = calendarEventsHelper.getEvents(filterDto.getFilter(), speakLocation, speakDescription, allDayEvents, hideAlarmsFromCalendar, calendarsToLoad);

        // Calculate text to say
        String textToSpeak =
                calendarEventsHelper.getTextToSayForEvents(
                        events,
                        preferencesDto.getMessagesHeader(),
                        preferencesDto.getTimeFormat(),
                        remainingTime,
                        localeForText,
                        true,
                        true,
                        speakLocation,
                        speakDescription,
                        preferencesDto.getLimitWordsInDescription(),
                        preferencesDto.getReplaceRemainingDescription(),
                        currentDate,
                        currentTime,
                        preferencesDto.isRemoveEmoticonsFromTitle(),
                        preferencesDto.isRemoveEmoticonsFromDescription(),
                        speakPeriod,
                        filterDto.getPeriodInText()
                );
        // May be null or empty, in which case onHandleIntent skips speaking.
        return textToSpeak;
    }

    // Will be executed in a separated thread automatically
    @Override
    protected void onHandleIntent(Intent intent) {
        // Use a PowerManager WakeLock to keep the device awake
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running while speaking; unlike the reminder service,
        // this one takes no Wi-Fi lock.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "AppName:SpeakerServiceForEventsSelection");

        try {
            if (wakeLock != null) {
                // Timed lock: it expires after ten minutes even if finally is never reached.
                wakeLock.acquire(10*60*1000L /*10 minutes*/);
            }

            String speakFor = null;
            // A missing extra is treated as a widget request.
            if (intent.hasExtra(SPEAK_FOR)){
                speakFor = intent.getStringExtra(SPEAK_FOR);
            }
            else{
                speakFor = SPEAK_FOR_WIDGET;
            }

            // Update Widget
            updateWidget(true);

            // Load Preferences
            PreferencesDto preferencesDto = PreferencesHelper.readPreferences(this);
            
            // Configure and play message
            String textToSpeak = calculateTextToSayFromEvents(preferencesDto, speakFor);
            // Nothing is spoken for null or empty text, but finally still resets the widget and
            // releases the lock.
            if (StringHelper.isNotEmpty(textToSpeak)){
                SpeakerManager speaker = new SpeakerManager();
                // Posture snooze stays off for event summaries, unlike in the reminder service.
                final boolean postponeAlarmHoldingPhoneVertical = false;
                final boolean postponeAlarmHoldingPhoneHorizontal = false;
                speaker.init(this, textToSpeak, preferencesDto.getLanguage(),
                        preferencesDto.getSpeedRate(),
                        preferencesDto.getVolume(),
                        preferencesDto.getShakePhoneSensibilityToStopMessage(),
                        preferencesDto.isUpdateVolume(),
                        preferencesDto.getRepeatMessagesTimes(),
                        preferencesDto.getSgToPauseBetweenRepetitions(),
                        postponeAlarmHoldingPhoneVertical,
                        postponeAlarmHoldingPhoneHorizontal);
                // Returns at once; speaking continues on its own thread while this one polls.
                speaker.speak();

                // Wait until finished talking
                waitUntilFinishedSpeaking(speaker, preferencesDto.getRepeatMessagesTimes());

                // Check if error speaking and try again
                if (speaker.isSpeakError()){
                    // A single retry with the same settings.
                    if (preferencesDto.isRetryOnError()){
                        // The failed speaker's engine is released before a fresh one replaces it.
                        speaker.end();
                        speaker = new SpeakerManager();
                        speaker.init(this,
                                textToSpeak,
                                preferencesDto.getLanguage(),
                                preferencesDto.getSpeedRate(),
                                preferencesDto.getVolume(),
                                preferencesDto.getShakePhoneSensibilityToStopMessage(),
                                preferencesDto.isUpdateVolume(),
                                preferencesDto.getRepeatMessagesTimes(),
                                preferencesDto.getSgToPauseBetweenRepetitions(),
                                postponeAlarmHoldingPhoneVertical,
                                postponeAlarmHoldingPhoneHorizontal);
                        // After this retry's wait, the end call below stops the retry speaker and
                        // frees its engine.
                        speaker.speak();

                        // Wait until finished talking
                        waitUntilFinishedSpeaking(speaker, preferencesDto.getRepeatMessagesTimes());
                    }
                }

                // Stop speaking and free TTS resources
                speaker.end();
            }
        }
        catch (Exception e){
            // For crashes in this thread
        }
        finally {
            // Update Widget
            updateWidget(false);

            // A timed lock that has already expired is no longer held and must not be released.
            if (wakeLock!=null && wakeLock.isHeld()){
                wakeLock.release();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }

    /**
     * Switches the play widget between playing and idle; it is called with true before the work
     * starts and with false in finally.
     */
    private void updateWidget(boolean playState){
        WelbeFenPlayWidgetHelper playWidgetHelper = new WelbeFenPlayWidgetHelper();
        playWidgetHelper.updateWidget(this, playState);
    }

    /**
     * Polls every 150 ms until the speaker reports finished or (repetitions+1)*120 s have passed,
     * and an interrupt also returns. Unlike the reminder service's version it does not end the
     * speaker, so the caller's end calls do that.
     */
    private void waitUntilFinishedSpeaking(SpeakerManager speaker, int repeatMessageTimes){
        long startTime = System.currentTimeMillis();
        // For 0 repetitions the limit is (0+1)*120 = 120 s.
        long limitTimeInSeconds = (repeatMessageTimes+1)*MAX_SECONDS_MESSAGE; // Repetitions
        while(true){
            try {
                Thread.sleep(150);
                long currentTime = System.currentTimeMillis();
                long difference = currentTime - startTime;
                // Check finish speeching and timeout
                if (speaker.isFinishTalking() || difference/1000>=limitTimeInSeconds){
                    return;
                }
            } catch (InterruptedException e) {
                // Stop waiting
                return;
            }
        }
    }
}
