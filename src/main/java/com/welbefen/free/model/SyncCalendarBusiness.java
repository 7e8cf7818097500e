/*
 * Asks the calendar provider to sync and show the calendars selected in preferences, and keeps an
 * exact wake-up alarm for the next run. processSyncCalendars holds a partial wake lock while it
 * calls syncCalendars and then rescheduleSync. rescheduleSync first cancels the pending alarm and
 * then sets a new one only for an allowed interval, so at most one sync alarm stays pending.
 * syncCalendars and rescheduleSync swallow all exceptions.
 */
package com.welbefen.free.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.CalendarContract;

import com.welbefen.free.alarms.SyncCalendarReceiver;
import com.welbefen.free.preferences.PreferencesDto;
import com.welbefen.free.preferences.PreferencesHelper;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class SyncCalendarBusiness {

	/**
	 * The same action is used when scheduling and when cancelling, so both build matching
	 * PendingIntents.
	 */
	private static final String SYNC_CALENDARS_INTENT_FILTER = "com.welbefen.free.alarms.SYNC_CALENDARS";

	/**
	 * Sets SYNC_EVENTS and VISIBLE to 1 on the calendar row with this id. Any error is swallowed,
	 * so a calendar that cannot be updated is simply skipped.
	 */
	private static void syncSingleCalendar(Context context, long calendarId){
		try {
			ContentResolver contentResolver = context.getContentResolver();
			ContentValues cv_new = new ContentValues();
			cv_new.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
			cv_new.put(CalendarContract.Calendars.VISIBLE, 1);
			Uri uri_calendar = ContentUris.withAppendedId(
					CalendarContract.Calendars.CONTENT_URI, calendarId);
			contentResolver.update(uri_calendar, cv_new, null, null);
		} catch (Exception e) {}
	}

	private DateTime calculateNextSyncTime(Context context, PreferencesDto preferences){
		DateTime nextSyncTime = null;

		// Only 5, 30, 60, 120 or 480 minutes schedule a sync. Any other value, zero included,
		// returns null, and no alarm is set.
		if(preferences.getSyncCalendarsTime() == 5 || preferences.getSyncCalendarsTime() == 30 || preferences.getSyncCalendarsTime() == 60 ||
		   preferences.getSyncCalendarsTime() == 120 || preferences.getSyncCalendarsTime() == 480){

			// The arguments are years, months, days, hours, minutes, seconds and nanoseconds.
			// Spillover carries the result past midnight, for example 480 minutes added at 20:00
			// gives 04:00 the next day.
			nextSyncTime = DateTime.now(TimeZone.getDefault()).plus(0, 0, 0, 0, preferences.getSyncCalendarsTime(), 0, 0, DateTime.DayOverflow.Spillover);

		}

		return nextSyncTime;
	}

	private void setAlarmForNextSyncTime(Context context, DateTime nexSyncTime){

		if(nexSyncTime != null) {
			AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			Intent intent = new Intent(SYNC_CALENDARS_INTENT_FILTER);

			intent.setClass(context, SyncCalendarReceiver.class);

			// The action, request code 0 and the same receiver class must match the PendingIntent
			// built in cancelCurrentAlarmToSyncCalendar for cancel to find it.
			PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

			// The alarm is one-shot and fires even when the device is idle. The next run is
			// scheduled by rescheduleSync after each sync, which keeps the cycle going. The
			// default time zone matches the one used to build the time.
			alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nexSyncTime.getMilliseconds(TimeZone.getDefault()), alarmIntent);

		}

	}

	private void cancelCurrentAlarmToSyncCalendar(Context context){
		// PendingIntent matching compares actions, so this intent carries the scheduling intent's
		// action for cancel to find the alarm.
		Intent intent = new Intent(context, SyncCalendarReceiver.class);
		intent.setAction(SYNC_CALENDARS_INTENT_FILTER);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// cancel removes any pending alarm that matches this PendingIntent, and does nothing if
		// none is pending.
		alarmMgr.cancel(alarmIntent);
	}

	public void rescheduleSync(Context context){
		try {
            PreferencesDto preferences = PreferencesHelper.readPreferences(context);
			// Cancelling before the interval is checked means a disabled or changed interval also
			// drops the old alarm.
			cancelCurrentAlarmToSyncCalendar(context);
			DateTime nexSyncTime = calculateNextSyncTime(context, preferences);
			if(nexSyncTime != null) {
				setAlarmForNextSyncTime(context, nexSyncTime);
			}
		} catch (Exception e) { }
	}

	public void syncCalendars(Context context){
		try {
            PreferencesDto preferences = PreferencesHelper.readPreferences(context);
			// Calendar ids are stored as strings, so each numeric id is compared through id + "",
			// for example 7 is matched by "7".
			Set<String> calendarsIds = preferences.getSyncCalendars();

			if(calendarsIds != null && calendarsIds.size() > 0) {
				CalendarBusiness calendarBusiness = new CalendarBusiness(context);
				List<CalendarDto> calendars = calendarBusiness.readCalendars();

				for(int i=0; i<calendars.size(); i++){
					CalendarDto calendar = calendars.get(i);
					if (calendarsIds.contains(calendar.getId() + "")) {
						syncSingleCalendar(context, calendar.getId());
					}
				}
			}
		} catch (Exception e) {	}
	}

	public void processSyncCalendars(Context context){

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running while the provider updates and the
		// rescheduling happen. finally releases it even when a step throws.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppName:SyncCalendars");

		try {
			wl.acquire();
			syncCalendars(context);
			// Rescheduling after the sync makes the next interval count from the end of this run.
			rescheduleSync(context);
		} catch (Exception e) { } finally {
			wl.release();
		}
	}

}
