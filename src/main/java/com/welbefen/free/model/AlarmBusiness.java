package com.welbefen.free.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import com.welbefen.free.alarms.AlarmReceiver;
import com.welbefen.free.preferences.PreferencesDto;
import com.welbefen.free.preferences.PreferencesHelper;
import com.welbefen.free.tts.SpeakerServiceForEventsSelection;
import com.welbefen.free.vibration.VibrationServiceForCalendarReminder;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * A business class to create, schedule and stop alarms based on the custom UI
 * built into the application
 */
public class AlarmBusiness {


    /**
     * Action string of the alarm broadcast.
     */
    private final static String INTENT_ALARM = "com.welbefen.free.alarms.START_ALARM";

    /**
     * This function helps to calculate the alarm times based on the frequency saved in the preferences of the user
     * Basically, the user will specify a time "hh:mm" and day of week ("1..7") which the alarm should go off.
     * Based on these, and based on the current day of week, the pending alarm which is in the future is to be identified.
     * An example is as follows.
     * Suppose, if the user specifies 19:00hrs "07:00 PM" and days "2,4" (2=Monday 4=Wednesday), and today is Friday, then
     * the next alarm time should be scheduled for Monday at 19:00hrs. This pending alarm time is returned to the caller
     * so that it can be passed on the android operating system and be raised automatically.
     * @param context context used to read the preferences
     * @return the next alarm time, or null if there is none
     */
    private Calendar calculateNextAlarmTime(Context context)
    {
        PreferencesDto preferencesDto = PreferencesHelper.readPreferences(context);
        Calendar alarmTime = null;

        //only if the alarm is set to "on", we can proceed further
        if(preferencesDto.isAlarmActive() == true)
        {
            Set<String> days = preferencesDto.getAlarmDays();
            // An empty day set yields no alarm, and the method returns null.
            if(days.size() > 0) {
                List<Integer> daysList = new ArrayList<>();
                Iterator<String> daysIterator = days.iterator();
                while (daysIterator.hasNext()) {
                    String current = daysIterator.next();
                    // Each stored day must be a whole number from 1 to 7; anything else throws,
                    // and the caller swallows it.
                    int currentInt = Integer.parseInt(current);
                    daysList.add(currentInt);
                }

                Collections.sort(daysList);
                // we now have set of days which contains all data frequencies ordered by day of week

                DateTime alarmsForEachDay[] = new DateTime[8];
                // Index 0 is unused so the arrays can be indexed directly by weekday 1..7, 1 being
                // Sunday as in the javadoc example.
                long numSecondsFromNow[] = new long[8];
                for (int i = 0; i < alarmsForEachDay.length; ++i) {
                    alarmsForEachDay[i] = null;
                }
                DateTime now = DateTime.now(TimeZone.getDefault());
                int currentDayOfWeek = now.getWeekDay();
                int currentDayAlarmAlreadyProciessed = 0;
                String timeToSet = preferencesDto.getAlarmTime();
                int hour = getHour(timeToSet);
                int minute = getMinute(timeToSet);
                // When the alarm fires, this runs in the same minute as the set time; the flag
                // makes today's alarm count as done so it is not scheduled again.
                if ((minute == now.getMinute()) && (hour == now.getHour())) {
                    if (daysList.contains(currentDayOfWeek)) {
                        currentDayAlarmAlreadyProciessed = 1;
                    }
                }
                // Seconds set to 59 so an alarm in the current minute still counts as not yet
                // passed in the checks below.
                DateTime day = new DateTime(now.getYear(), now.getMonth(), now.getDay(), hour, minute, 59, 0);
                DateTime nextDay = day;

                //this is an attempt to create the alarm times for all "days" of week set by the user
                for (int i = currentDayOfWeek; i < 8; ++i) {
                    if(daysList.contains(i)){
                        alarmsForEachDay[i] = nextDay;
                    }
                    nextDay = nextDay.plusDays(1);
                }
                //the days before today in this week are filled going backwards from today
                for (int i = (currentDayOfWeek - 1); i >= 1; --i) {
                    day = day.minusDays(1);
                    if(daysList.contains(i)){
                        alarmsForEachDay[i] = day;
                    }
                }

                // pick up the next future alarm time to compute the alarm duration
                for (int i = 1; i < 8; ++i) {
                    if (alarmsForEachDay[i] != null) {
                        numSecondsFromNow[i] = now.numSecondsFrom(alarmsForEachDay[i]);
                    } else {
                        // Long.MIN_VALUE marks a weekday the user did not select.
                        numSecondsFromNow[i] = Long.MIN_VALUE;
                    }
                }

                DateTime nextAlarmTime = null;
                //look for alarm the same week...
                for (int i = currentDayOfWeek; ((i < 8) && (nextAlarmTime == null)); ++i) {
                    // A non-negative difference means the alarm time lies at or after now.
                    if ((numSecondsFromNow[i] != Long.MIN_VALUE) && (numSecondsFromNow[i] >= 0)) {
                        nextAlarmTime = alarmsForEachDay[i];
                    }
                }
                //if not found, then look for next week...
                if (nextAlarmTime == null) {
                    // Includes today, so a time already passed today becomes the same weekday a
                    // week later.
                    for (int i = 1; ((i <= currentDayOfWeek) && (nextAlarmTime == null)); ++i) {
                        if ((numSecondsFromNow[i] != Long.MIN_VALUE)) {
                            nextAlarmTime = alarmsForEachDay[i].plusDays(7);
                        }
                    }
                }
                if (nextAlarmTime != null) {
                    if(currentDayAlarmAlreadyProciessed == 1){
                        //then we have to pick the next alarm for this week
                        int numDaysToAdd = 0;
                        boolean alarmFound = false;
                        // Counts days to the next selected weekday after today, wrapping round to
                        // the next week; e.g. days {2,4}, today 2: 2 days are added, landing on
                        // Wednesday.
                        for (int i = currentDayOfWeek + 1; ((i < 8) && (alarmFound == false)); ++i) {
                            numDaysToAdd++;
                            if (numSecondsFromNow[i] != Long.MIN_VALUE) {
                                alarmFound = true;
                            }
                        }
                        if(alarmFound == false){
                            for (int i = 1; ((i <= currentDayOfWeek) && (alarmFound == false)); ++i) {
                                numDaysToAdd++;
                                if ((numSecondsFromNow[i] != Long.MIN_VALUE)) {
                                    alarmFound = true;
                                }
                            }
                        }
                        nextAlarmTime = nextAlarmTime.plusDays(numDaysToAdd);
                    }
                    // Seconds are reset to 0 so the alarm fires at the start of the minute.
                    DateTime nextAlarmTimeWithNoOtherValues = new DateTime(nextAlarmTime.getYear(), nextAlarmTime.getMonth(),
                            nextAlarmTime.getDay(),
                            nextAlarmTime.getHour(), nextAlarmTime.getMinute(),
                            0, 0);
                    // A time that is not in the future is dropped and no alarm is scheduled.
                    if(nextAlarmTimeWithNoOtherValues.isInTheFuture(TimeZone.getDefault())){
                        alarmTime = Calendar.getInstance();
                        alarmTime.setTimeInMillis(nextAlarmTimeWithNoOtherValues.getMilliseconds(TimeZone.getDefault()));
                    }
                }
            }
        }
        return alarmTime;
    }

    /**
     * This is a low level for calling operating system functions to schedule alarm
     * @param context context used to reach the alarm service
     * @param alarmTime time at which the alarm should go off
     */
    private void setAlarm(Context context, Calendar alarmTime)
    {
        if(alarmTime != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(INTENT_ALARM);
            intent.setClass(context, AlarmReceiver.class);
            // Request code 0 and the same receiver are used by cancelAlarm, so at most one alarm
            // of this kind is pending.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);

            //setExactAndAllowWhileIdle lets the alarm go off in doze mode as well
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,  alarmTime.getTimeInMillis(), pendingIntent);
        }
    }

    private int getHour(String alarmTime){
        // Expects "hh:mm"; text without a colon or with non-digits throws.
        int hour = Integer.parseInt(alarmTime.split(":")[0]);
        return hour;
    }

    private int getMinute(String alarmTime){
        int minute = Integer.parseInt(alarmTime.split(":")[1]);
        return minute;
    }

    private void cancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(INTENT_ALARM);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
    }

    /**
     * This is the function to inform the business to fetch the upcoming alarm from preferences and start the alarms.
     * @param context context used to read preferences and schedule the alarm
     */
    public void RescheduleAlarms(Context context)
    {
        try{
            //cancel alarms if any is set
            cancelAlarm(context);
            //calculate the alarm time based on preferences
            Calendar alarmTime = calculateNextAlarmTime(context);
            //schedule the alarm!
            if(alarmTime != null){
                setAlarm(context, alarmTime);
            }
        } catch (Exception x){
            //do nothing since alarms are not that important as compared to the application crashing!
        }
    }

    /**
     * Starts the service for vibrating
     * @param context context used to start the service
     * @param preferencesDto preferences of the user
     */
    private void performVibrateActions(Context context, PreferencesDto preferencesDto){
        try {
            if(preferencesDto.isVibrateOnAlarm()) {
                Intent serviceIntent = new Intent(context, VibrationServiceForCalendarReminder.class);
                serviceIntent.putExtra(VibrationServiceForCalendarReminder.VIBRATE_FOR, VibrationServiceForCalendarReminder.VIBRATE_FOR_ALARM);
                ContextCompat.startForegroundService(context, serviceIntent);
            }
        } catch (Exception e){
            //do nothing since this is not a critical feature
        }
    }


    /**
     * Invokes the speaker service and also re-schedules alarm for the next day.
     * This will be called from the alarm receiver to actually perform the work if the reminder goes off.
     * @param context context used to start the services
     */
    public void processAlarmClockActions(Context context){
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the services start and the next alarm is
        // set.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppName:processAlarmClockActions");
        try {
            wakeLock.acquire();

            Intent serviceIntent = new Intent(context, SpeakerServiceForEventsSelection.class);
            serviceIntent.putExtra(SpeakerServiceForEventsSelection.SPEAK_FOR, SpeakerServiceForEventsSelection.SPEAK_FOR_ALARM);
            // Started as a foreground service, as newer Android versions require when starting
            // from the background.
            ContextCompat.startForegroundService(context, serviceIntent);
            PreferencesDto preferencesDto = PreferencesHelper.readPreferences(context);
            performVibrateActions(context, preferencesDto);

            AlarmBusiness ab = new AlarmBusiness();
            // Only one alarm is scheduled at a time, so each firing must schedule the next one.
            ab.RescheduleAlarms(context);

        } catch(Exception e){

        }
        finally {
            // Released in finally so the wake lock never outlives this call, even when a step
            // throws.
            wakeLock.release();
        }
    }
}
