/*
 * Handles two snooze paths for calendar reminders. processSnoozeActions computes the current time
 * plus the snooze minutes and replaces the pending snooze alarm with an exact wake-up alarm that
 * carries the events string. When the preference is set, it also starts a speech service that
 * announces the delay. performEventReceiverActions takes one event, reads the stored preferences,
 * and decides whether to speak the event, whether to vibrate, and whether to post a snooze
 * notification. Both hold a partial wake lock for their whole run and drop any exception, so a
 * failing step silently skips the steps after it.
 */
package com.welbefen.free.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import com.welbefen.free.R;
import com.welbefen.free.alarms.BackupAlarmReceiver;
import com.welbefen.free.alarms.SnoozeAlarmReceiver;
import com.welbefen.free.notifications.NotificationHelper;
import com.welbefen.free.phone.PhoneHelper;
import com.welbefen.free.preferences.PreferencesDto;
import com.welbefen.free.preferences.PreferencesHelper;
import com.welbefen.free.shortcuts.ShareEventActivity;
import com.welbefen.free.tts.SpeakerServiceForCalendarReminder;
import com.welbefen.free.tts.SpeakerServiceForSnoozeDelay;
import com.welbefen.free.vibration.LastVibrationMarkHelper;
import com.welbefen.free.vibration.VibrationServiceForCalendarReminder;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarSnoozeActionsBusiness {

    /**
     * The wake lock is released in finally, so it cannot stay held when a step throws. The
     * exception itself is discarded. Because rescheduling runs before the spoken caption, a
     * failure while starting the speech service still leaves the new alarm set.
     */
    public void processSnoozeActions(Context context, String events,
                              PreferencesDto preferences) {
        //Manage WakeLock
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppName:CalendarSnoozeActionsBusiness");

        //code to manage postpone alarm depending of Snooze preferences
        try {
            wakeLock.acquire();
            // The alarm time is wall-clock milliseconds. For example, 10 snooze minutes adds
            // 10*60*1000 = 600000 ms to now.
            long newTimeMilliseconds =
                    DateTime.now(TimeZone.getDefault())
                    .getMilliseconds(TimeZone.getDefault())
                    + (preferences.getSnoozeMinutes() * 60 * 1000);
            rescheduleNexPostponedAlarmTime(context, newTimeMilliseconds, events);
            //launch Service to talk about alarm postponed delay
            if (preferences.isSpeakPostponedTime()) {
                String caption = getCaptionOfPostponedAlarm(preferences, context);
                launchServiceToSpeakPostponedTime(context, caption);
            }
        } catch (Exception e) {
            //Ignore and continue
        } finally {
            wakeLock.release();
        }
    }

    /**
     * Cancel, then set. The cancel targets a broadcast for BackupAlarmReceiver with request code
     * 0, and the new alarm targets SnoozeAlarmReceiver with its own action. These are different
     * PendingIntent identities, so an earlier snooze alarm is replaced by re-setting the same
     * PendingIntent in setNextPostponedAlarm, not by this cancel.
     */
    private void rescheduleNexPostponedAlarmTime(Context context, long newTimeMilliseconds,
                                                        String events) {
        cancelNextPostponedAlarm(context);
        setNextPostponedAlarm(context, newTimeMilliseconds, events);
    }

    /**
     * Errors here, such as a missing alarm service, are swallowed so that setting the new alarm
     * still goes ahead.
     */
    private void cancelNextPostponedAlarm(Context context) {

        try {
            Intent intent = new Intent(context, BackupAlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            //Ignore and continue
        }
    }

    private void setNextPostponedAlarm(Context context, long newTimeMilliseconds,
                                              String events) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(SnoozeAlarmReceiver.SNOOZE_ALARM_ACTION);
            intent.putExtra(SnoozeAlarmReceiver.KEY_EVENT_EXTRA, events);
            intent.setClass(context, SnoozeAlarmReceiver.class);

            // The action and explicit class, with request code 0 and FLAG_UPDATE_CURRENT, make
            // each snooze reuse one PendingIntent and overwrite its events extra. Setting an alarm
            // again with that PendingIntent replaces the earlier one, so only the latest events
            // string is delivered.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // RTC_WAKEUP takes wall-clock time and wakes the device. The AllowWhileIdle variant
            // lets the alarm fire while the device is in Doze.
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, newTimeMilliseconds, pendingIntent);

        } catch (Exception e) {
            //Ignore and continue
        }
    }

    /**
     * The foreground-service start form is used because Android restricts plain background service
     * starts. The service receives the caption in its message extra.
     */
    private void launchServiceToSpeakPostponedTime(Context context, String caption) {
        Intent speakIntentService = new Intent(context, SpeakerServiceForSnoozeDelay.class);
        speakIntentService.putExtra(SpeakerServiceForSnoozeDelay.KEY_MESSAGE_EXTRA, caption);
        ContextCompat.startForegroundService(context, speakIntentService);
    }


    /**
     * The caption is the header, a space, then a duration phrase chosen by the exact minute count.
     * Only the listed counts have a phrase. Any other value, for example 20, yields the header
     * followed by a lone space.
     */
    private String getCaptionOfPostponedAlarm(PreferencesDto preferences,
                                                     Context context) {
        String result = "";
        String captionPrefeferences = context.getResources().getString(R.string.Snooze_Minutes_Posponed_alarm);
        String capationLastPart = "";
        int minutes = preferences.getSnoozeMinutes();
        switch (minutes) {
            case 1:
                capationLastPart = context.getResources().getString(R.string.Snooze_Minutes_1_Minute);
                break;
            case 3:
                capationLastPart = context.getResources().getString(R.string.Snooze_Minutes_3_Minutes);
                break;
            case 5:
                capationLastPart = context.getResources().getString(R.string.Snooze_Minutes_5_Minutes);
                break;
            case 10:
                capationLastPart = context.getResources().getString(R.string.Snooze_Minutes_10_Minutes);
                break;
            case 15:
                capationLastPart = context.getResources().getString(R.string.Snooze_Minutes_15_Minutes);
                break;
            case 30:
                capationLastPart = context.getResources().getString(R.string.Snooze_Minutes_30_Minutes);
                break;
            case 60:
                capationLastPart = context.getResources().getString(R.string.Snooze_Minutes_1_Hour);
                break;
            case 90:
                capationLastPart = context.getResources().getString(R.string.Snooze_Minutes_90_Minutes);
                break;
            case 180:
                capationLastPart = context.getResources().getString(R.string.Snooze_Minutes_2_Hours);
                break;
            default:
                break;
        }
        result = captionPrefeferences + " " + capationLastPart;
        return result;
    }

    /**
     * Speaking needs say-when-notified. Then, unless speaking in silent mode is allowed, the
     * ringer must not be silent or vibrate. Unless speaking during calls is allowed, no phone call
     * may be active. Example: say-when-notified on, silent mode not allowed, phone on vibrate
     * gives false, and the call state is never checked.
     */
    private boolean hasToSayEvent(Context context, PreferencesDto preferences) {
        boolean result = preferences.isSayWhenNotified();
        if (result) {
            if (!preferences.isSayWhenSilentMode()) {
                PrivacyModesHelper helper = new PrivacyModesHelper();
                result = !helper.inSilentOrVibrateMode(context);
            }
        }

        if (result) {
            if (!preferences.isSayWhenTalkByPhone()) {
                result = !(new PhoneHelper().isInAPhoneCall(context));
            }
        }
        return result;
    }


    /**
     * NEVER gives false and ALWAYS gives true. ONPRIVACY gives true only when nothing was spoken
     * and the ringer is silent or on vibrate. Any other setting string gives false.
     */
    private boolean hasToVibrate(Context context, boolean givenMessageIsEmptyText,
                                        PreferencesDto preferences) {
        boolean result = false;
        String vibrateEventSetting = preferences.getVibrateCalendarEvent();
        if (!StringHelper.areEquals("NEVER",
                vibrateEventSetting)) {
            if (StringHelper.areEquals("ALWAYS",
                    vibrateEventSetting)) {
                result = true;
            } else if (StringHelper.areEquals("ONPRIVACY",
                    vibrateEventSetting)) {
                if (givenMessageIsEmptyText) {
                    PrivacyModesHelper prHelper = new PrivacyModesHelper();
                    boolean isSilentMode = prHelper.inSilentOrVibrateMode(context);
                    if (isSilentMode) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * The event is turned into JSON with EventSerializer and sent under ShareEventActivity's key
     * next to the text. EventSerializer.StringToEvent can turn that JSON back into an event.
     */
    private void launchServiceToSpeakText(Context context, String text,
                                                 TalkingCalendarEventDto event) {
        EventSerializer serializerHelper = new EventSerializer();
        String eventAsText = serializerHelper.eventToString(event);

        Intent speakIntentService = new Intent(context, SpeakerServiceForCalendarReminder.class);
        speakIntentService.putExtra(SpeakerServiceForCalendarReminder.KEY_MESSAGE_EXTRA, text);
        speakIntentService.putExtra(ShareEventActivity.KEY_EVENT_EXTRA, eventAsText);
        ContextCompat.startForegroundService(context, speakIntentService);
    }


    /**
     * A last-vibration mark gates the service. If LastVibrationMarkHelper reports a repeat,
     * nothing starts; otherwise the mark is written before the vibration service is launched.
     * Failures are ignored, so they cannot stop the snooze notification that
     * processSnoozeEventAlarm posts afterwards.
     */
    private void performVibrateActions(Context context,
                                              PreferencesDto preferences,
                                              boolean textSayIsEmpty) {
        try {
            if (hasToVibrate(context, textSayIsEmpty, preferences)) {
                LastVibrationMarkHelper lastVibrationHelper =
                        new LastVibrationMarkHelper();
                boolean isVibrationRrepeated =
                        lastVibrationHelper.vibrationIsRepeated(context);
                if (!isVibrationRrepeated) {
                    lastVibrationHelper.writeLastVibration(context, false);
                    Intent vibrateServiceIntent =
                            new Intent(context, VibrationServiceForCalendarReminder.class);
                    vibrateServiceIntent.putExtra(
                            VibrationServiceForCalendarReminder.VIBRATE_FOR,
                            VibrationServiceForCalendarReminder.VIBRATE_FOR_EVENTS);
                    ContextCompat.startForegroundService(context, vibrateServiceIntent);
                }
            }
        } catch (Exception e) {
            //continue
        }
    }


    //Code to manage Alarms
    public void performEventReceiverActions(Context context, TalkingCalendarEventDto event) {
        // Preferences are read fresh on every call. The wake lock keeps the CPU running while
        // speech, vibration and the notification are launched.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppName:performEventReceiverActions");
        try {
            wakeLock.acquire();
            PreferencesDto preferences = PreferencesHelper.readPreferences(context);
            processSnoozeEventAlarm(context, event, preferences);
        } catch (Exception e) {
            //Ignore and continue
        } finally {
            wakeLock.release();
        }
    }

    /**
     * The single event is wrapped in a list because getTextToSayForEvents and
     * launchSnoozeNotification take lists, so both size checks are always true. Returns true only
     * when the speech service was started; performEventReceiverActions ignores the result.
     */
    private boolean processSnoozeEventAlarm(Context context, TalkingCalendarEventDto event, PreferencesDto preferences) {
        boolean result = false;
        // This stays true unless text is actually handed to the speaker. That lets the ONPRIVACY
        // vibrate rule fire when speech was off or the reminder was filtered out.
        boolean textSayIsEmpty = true;
        List<TalkingCalendarEventDto> eventList = new ArrayList<>();
        eventList.add(event);
        CalendarEventsBusiness eventBusiness = new CalendarEventsBusiness(context);

        String textForEvents = "";
        //Check preferences to verify if we have to speak event Reminder
        boolean toSayEvent = hasToSayEvent(context, preferences);

        if (toSayEvent) {
            if (eventList.size() > 0) {
                LanguageHelper langHelper = new LanguageHelper();
                // The locale for the spoken text comes from the language preference through
                // LanguageHelper.
                Locale currentLocale = langHelper.calculateLocaleForText(preferences.getLanguage());
                textForEvents = eventBusiness.getTextToSayForEvents(eventList,
                        preferences.getMessagesHeader(), preferences.getTimeFormat(),
                        preferences.isSpeakRemainingTime(), currentLocale, true,
                        preferences.isSpeakEventTime(), preferences.isSpeakLocation(),
                        preferences.isSpeakDescription(), preferences.getLimitWordsInDescription(),
                        preferences.getReplaceRemainingDescription(),
                        preferences.isSpeakCurrentDate(), preferences.isSpeakCurrentTime(),
                        preferences.isRemoveEmoticonsFromTitle(),
                        preferences.isRemoveEmoticonsFromDescription(),false, null);
                //check filter
                boolean toSayReminder = eventBusiness.filterNotification(textForEvents,
                        preferences.getExcludeWordList(), preferences.getSayWhenIncludingWordList());
                // filterNotification checks the built text against the exclude and include word
                // lists. A rejected reminder is not spoken and counts as empty text for the
                // vibration decision.
                if (toSayReminder) {
                    launchServiceToSpeakText(context, textForEvents, eventList.get(0));
                    result = true;
                    textSayIsEmpty = false;
                }
            }
        }
        if (eventList.size() > 0) {
            //code to manage vibrate for events
            performVibrateActions(context, preferences, textSayIsEmpty);
            // The snooze notification needs both snooze and postpone-from-notification turned on.
            // It is posted after the vibration step whether or not anything was spoken.
            if (preferences.isSnoozeActive() && preferences.isPostponeAlarmFromNotification()) {
                NotificationHelper notHelper = new NotificationHelper();
                notHelper.launchSnoozeNotification(eventList, preferences.getTimeFormat(), context, preferences);
            }
        }
        return result;
    }


}
