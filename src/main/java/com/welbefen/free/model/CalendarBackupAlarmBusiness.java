package com.welbefen.free.model;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;

import androidx.core.content.ContextCompat;

import com.welbefen.free.alarms.BackupAlarmReceiver;
import com.welbefen.free.preferences.PreferencesDto;
import com.welbefen.free.preferences.PreferencesHelper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Keeps a fallback alarm that fires shortly after each calendar reminder, so reminders are still
 * handled if the normal notification path does not run. Keeps a sorted list of upcoming reminder
 * times in storage and always schedules the earliest one.
 */
public class CalendarBackupAlarmBusiness {

	/**
	 * Window on both sides of now, in minutes, in which a reminder time counts as the one that
	 * just fired. 10 minutes is 600000 ms.
	 */
	private static final long MINUTES_AROUND_TIME_TO_CONSIDER_NOTIFICATION_VALID = 10;		//Minutes

	/**
	 * Delay after a reminder time before the backup alarm goes off. 30 seconds is 30000 ms, so a
	 * reminder at 10:00:00 gets a backup at 10:00:30.
	 */
	private static final long SECONDS_AFTER_EVENT_ALARM_FOR_BACKUP_ALARM = 30;				//Seconds

	private static final int REMINDER_INDEX_MINUTES = 0;
	static final String[] REMINDERS_PROJECTION = new String[] {
		Reminders.MINUTES,
	};
	private static final int EVENT_ID = 0;
	private static final int EVENT_TITLE = 1;
	private static final int EVENT_BEGIN = 2;
	/**
	 * Order must match EVENT_ID, EVENT_TITLE and EVENT_BEGIN above. ALL_DAY and HAS_ALARM are
	 * projected but never read from the cursor.
	 */
	private static final String[] EVENT_PROJECTION = new String[] {
		Instances.EVENT_ID,      // 0
		Instances.TITLE,         // 1
		Instances.BEGIN,         // 2
		Instances.ALL_DAY,       // 3
		Instances.HAS_ALARM,	 // 4
	};
	
	/**
	 * Recalculates the stored list and schedules the earliest entry. A days setting of zero or
	 * less clears the list and cancels any pending backup alarm. Every failure is swallowed.
	 */
	public void processNextBackupAlarm(Context ctx)  {

		try {

			BackupAlarmsMarkHelper bamh = new BackupAlarmsMarkHelper();
			PreferencesDto prefs = PreferencesHelper.readPreferences(ctx);
			int backupAlarmsDays = prefs.getBackupAlarmsDays();
			
			if (backupAlarmsDays > 0) {

				//Start time of the process
				DateTime startTimeAlarmProcess = DateTime.now(TimeZone.getDefault());
				// Taken once at the start so every filtering step compares against the same
				// instant.
				long startTimeAlarmProcessTs = startTimeAlarmProcess.getMilliseconds(TimeZone.getDefault());

				List<Long> alarmsToSchedule = null;
					
				//Calculate alarms using reminder
				alarmsToSchedule = this.getNextAlarmUsingReminders(ctx, prefs);
	
				//If no alarms were calculated it will use the stored backup alarms
				if (this.listIsNullOrEmpty(alarmsToSchedule)) {
					// Falls back to the stored list when the calendar gives no reminders, for
					// example when calendar permission is missing.
					alarmsToSchedule = bamh.readBackupAlarms(ctx);
				}
				
				//Remove the alarms from the array that are before actual time of the process
				if (!this.listIsNullOrEmpty(alarmsToSchedule)) {
					// Drops entries whose backup time has already passed. An alarm is kept while
					// now is earlier than alarm + 30 s.
					alarmsToSchedule = this.removeOlderAlarms(startTimeAlarmProcessTs, alarmsToSchedule);    //Remove the ones older than actual process
				}
		
				//Store the alarms to process if they changed
				List<Long> actualAlarms = bamh.readBackupAlarms(ctx);
				// Writes only when the list changed. The comparison is order sensitive, and the
				// freshly calculated list is sorted.
				if (!listsAreEquals(actualAlarms, alarmsToSchedule)) {
					bamh.writeBackupAlarms(ctx, alarmsToSchedule);
				}
				
				//Do the scheduled process
				if (!this.listIsNullOrEmpty(alarmsToSchedule)) {
					// The list is ascending, so index 0 is the soonest alarm.
					long nextAlarm = alarmsToSchedule.get(0);
					rescheduleNextBackupCalendarAlarm(ctx, nextAlarm);
				}
					
			} else {
				// A null list is written here, and listsAreEquals treats null as different from an
				// empty list.
				bamh.writeBackupAlarms(ctx, null);
				//No backupAlarms to schedule. Must to cancel pending alarm
				this.cancelNextBackupAlarmForEvent(ctx);
			}	
			
		} catch (Exception e) {
		}		
	}

	/**
	 * Only acts when the days setting is exactly -2. It finds the reminder closest to now, within
	 * ±10 minutes, and runs the event actions for it.
	 */
	public void processAlarmFromNotification(Context ctx) {
		
		try {

			PreferencesDto prefs = PreferencesHelper.readPreferences(ctx);
			int backupAlarmsDays = prefs.getBackupAlarmsDays();
			
			if (backupAlarmsDays == PreferencesDto.ENSURE_ALARM_USING_NOTIFICATIONS) {
				AroundNowDto aNow = this.getAlarmsAroundNow(ctx, prefs);

				if (aNow != null) {
					
					CalendarEventActionsBusiness ceab = new CalendarEventActionsBusiness();
					
					ceab.performEventReceiverActions(ctx, aNow);
				}
			}

		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns distinct reminder times in ascending order. On any error it returns an empty list,
	 * not null.
	 */
	public List<Long> getNextAlarmsForEvents(Context ctx, PreferencesDto prefs, List<TalkingCalendarEventDto> events) {
		
		List<Long> nextAlarms = new ArrayList<Long>();

		try {
			nextAlarms = this.calculateNextAlarmsForEvents(ctx, events);
			
			nextAlarms = this.filterAndSortAlarms(nextAlarms);
		} catch (Exception e) {
		}	
		
		return nextAlarms;
	}

	private List<Long> removeOlderAlarms(long startTime, List<Long> alarmsToSchedule) {
		
		List<Long> validAlarms = new ArrayList<>();
		
		//Delete alarms whose backup time is older than the initial time of process
		for (int i = 0; i < alarmsToSchedule.size(); i++) {
			long alarmTime = alarmsToSchedule.get(i);
			// Example: an alarm at 10:00:00 is kept while the start time is before 10:00:30.
			if (startTime < (alarmTime + (1000 * SECONDS_AFTER_EVENT_ALARM_FOR_BACKUP_ALARM))) {
				//update alarms to schedule, we remove the elements that are older. If the list is empty there is no alarms to schedule
				validAlarms.add(alarmTime);
			}
		}

		return validAlarms;
	}

	private void rescheduleNextBackupCalendarAlarm(Context ctx, long nextAlarm) {
		
		// Cancels first so the previous request code 0 alarm does not remain alongside the new
		// one.
		this.cancelNextBackupAlarmForEvent(ctx);

		this.setNextBackupAlarmForEvent(ctx, nextAlarm);
	}

	private void cancelNextBackupAlarmForEvent(Context ctx) {

		try {
			Intent intent = new Intent(ctx, BackupAlarmReceiver.class);
			intent.setAction(BackupAlarmReceiver.BACKUP_ALARM_ACTION);

			// Must match the action, the receiver component and the request code 0 used in
			// setNextBackupAlarmForEvent, so that the same pending alarm is cancelled.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);

			AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

			alarmManager.cancel(pendingIntent);

		} catch (Exception e) {
		}

	}

	private void setNextBackupAlarmForEvent(Context ctx, long nextAlarm) {

		try {
			AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

			// FLAG_UPDATE_CURRENT replaces the alarmTime extra on an existing PendingIntent with
			// request code 0. Only one backup alarm is ever pending.
			Intent i = new Intent(BackupAlarmReceiver.BACKUP_ALARM_ACTION);
	    	i.putExtra(BackupAlarmReceiver.KEY_ALARM_TIME_EXTRA, nextAlarm);
			i.setClass(ctx, BackupAlarmReceiver.class);

			//Calculate time for the backup alarm

			long triggerTime = nextAlarm + (1000 * SECONDS_AFTER_EVENT_ALARM_FOR_BACKUP_ALARM);

			PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// Exact and allowed while idle, so it still fires during Doze.
			manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pi);

		} catch (Exception e) {
		}

	}
	
	/**
	 * Looks ahead over the configured number of days and returns distinct, sorted reminder times.
	 * It gives an empty list when days is zero or less, or when nothing is found.
	 */
	private List<Long> getNextAlarmUsingReminders(Context ctx, PreferencesDto prefs) {

		List<Long> nextAlarms = new ArrayList<Long>();
		
		try {
			FilterCalendarEvents fn = FilterCalendarEvents.NextNDays;
			//Get the number of days to look up for an event
			int backupAlarmsDays = prefs.getBackupAlarmsDays();
			if (backupAlarmsDays > 0) {
	
				CalendarEventsBusiness ceb = new CalendarEventsBusiness(ctx);
				
				FilterCalendarDto filter = null;
				
				filter = ceb.getFilter(fn, backupAlarmsDays, 0);
				
				List<TalkingCalendarEventDto> events = this.getEventsWithAlarms(ctx, filter, prefs.getSpeakCalendars());
				
				if (events.size() > 0) {
				
					nextAlarms = this.calculateNextAlarmsForEvents(ctx, events);
				
				}
				
			}

			nextAlarms = this.filterAndSortAlarms(nextAlarms);
			
		} catch (Exception e) {
		}	

		return nextAlarms;
	}
	
	/**
	 * Searches event instances from 1 minute before now to 1 day after now, then picks the alarm
	 * closest to now.
	 */
	private AroundNowDto getAlarmsAroundNow(Context ctx, PreferencesDto prefs) {

		AroundNowDto aNow = null;
		
		try {

			TimeZone defaultTimeZone = TimeZone.getDefault();
			DateTime now = DateTime.now(defaultTimeZone);
	
			FilterCalendarDto filter = new FilterCalendarDto();
			//Get a minute before now
			filter.setStartTime(now.minus(0, 0, 0, 0, 1, 0, 0, DateTime.DayOverflow.Spillover).getMilliseconds(defaultTimeZone));
			//Get a day after now
			filter.setEndTime(now.plus(0, 0, 1, 0, 0, 0, 0, DateTime.DayOverflow.Spillover).getMilliseconds(defaultTimeZone));
			
			List<TalkingCalendarEventDto> events = this.getEventsWithAlarms(ctx, filter, prefs.getSpeakCalendars());
	
			if (events.size() > 0) {
	
				// Called only when events is non-empty. Otherwise aNow stays null.
				aNow = this.calculatAlarmFromEventsCloserTo(ctx, events, now); 
			}

		} catch (Exception e) {
		}

		return aNow;
	}
	
	/**
	 * Maps each reminder time to its event. When two events share the same reminder time, the
	 * later event in the list overwrites the earlier one. Returns null when no reminder time lies
	 * strictly within 10 minutes of now.
	 */
	private AroundNowDto calculatAlarmFromEventsCloserTo(Context ctx, List<TalkingCalendarEventDto> events, DateTime _now) {

		Map<Long, TalkingCalendarEventDto> possibleAlarms = null;
		AroundNowDto nextAlarm = null;
		
		try {
			//Create collection of alarms from events
			possibleAlarms = new HashMap<>();
			
			for (int i = 0; i < events.size(); i++) {
				TalkingCalendarEventDto event = events.get(i);
	
				//Add alarms from reminders
				List<Long> alarmsValues = new ArrayList<>();
				this.addAlarmsForEvent(alarmsValues, ctx, event);
			
				//Add all possible alarm events using the information from reminders
				for (int j = 0; j < alarmsValues.size(); j++) {
					Long alarm = alarmsValues.get(j);
					possibleAlarms.put(alarm, event);
				}
			
			}
			
			if (possibleAlarms.size() > 0) {
				
				long nowTime = _now.getMilliseconds(TimeZone.getDefault());
	
				Long alarmClosest = Long.valueOf(-1);
				long closestFound = Long.MAX_VALUE;
	
				Iterator<Long> it = possibleAlarms.keySet().iterator();
	
				//Scroll each alarm selecting the nearest event
				while(it.hasNext()) {
					Long alarmTime = it.next();
	
					//Calculate difference in milliseconds
					long diff = alarmTime - nowTime;
					// Absolute difference, so reminders just before and just after now are treated
					// equally.
					diff = diff < 0 ? diff * - 1 : diff;
					
					long maxToConsiderRelated = (1000 * 60 * MINUTES_AROUND_TIME_TO_CONSIDER_NOTIFICATION_VALID);
					
					//Use only near notifications
					if (diff < maxToConsiderRelated) {
						if (diff < closestFound) {
							//Calculate the closest to now
							alarmClosest = alarmTime;
							closestFound = diff;
						}//Calculate closest for valid notification range
					}//In valid notification range
				}//Iterator

				//If there is an alarm, create instance with information of the event
				if (closestFound < Long.MAX_VALUE) {
					TalkingCalendarEventDto closestEvent = possibleAlarms.get(alarmClosest);
					try {
						nextAlarm = new AroundNowDto();
						nextAlarm.setAlarmTime(alarmClosest);
						nextAlarm.setEvent(closestEvent);
					} catch (Exception e) {
					}
				}//Closest to now value
			}//There are possible alarms
		} catch (Exception e) {
		}
		
		return nextAlarm;
	}
	
	private List<Long> calculateNextAlarmsForEvents(Context ctx, List<TalkingCalendarEventDto> events) {

		ArrayList<Long> alarms = new ArrayList<Long>();

		try {
			//Create collection of alarms from events
			for (int i = 0; i < events.size(); i++) {
				TalkingCalendarEventDto event = events.get(i);
				
				this.addAlarmsForEvent(alarms, ctx, event);
				
			}
		} catch (Exception e) {
		}

		return alarms;
	}
	
	/**
	 * A HashSet removes duplicate times, and sorting then restores ascending order.
	 */
	private List<Long> filterAndSortAlarms(List<Long> alarms) {

		List<Long> orderedAlarms = new ArrayList<Long>();
		
		if (alarms.size() > 0) {

			Set<Long> result = new HashSet<Long>();
			result.addAll(alarms);

			orderedAlarms.addAll(result);

			Collections.sort(orderedAlarms); //Sort array by lower value to upper
			
		}
		
		return orderedAlarms;
	}
	
	/**
	 * Appends one alarm time per reminder row of the event. It adds nothing without READ_CALENDAR
	 * permission. A parse failure stops the remaining rows and leaves the cursor unclosed.
	 */
	private void addAlarmsForEvent(List<Long> alarms, Context ctx, TalkingCalendarEventDto event) {
		
		try {
			ContentResolver cr = ctx.getContentResolver();
			
			long eventId = event.getId();
			long eventStart = event.getBegin();

			//Search REMINDER information for calendar EVENT
			String whereClause = "(" + Reminders.EVENT_ID + " = ?)";
			String[] selectionArgs = new String[] { eventId + "" };
			if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
				Cursor cursorReminder = cr.query(Reminders.CONTENT_URI, REMINDERS_PROJECTION, whereClause, selectionArgs, null);

				if (cursorReminder != null) {
					if (cursorReminder.getCount() > 0) {
						while (cursorReminder.moveToNext()) {
							String reminderMins = cursorReminder.getString(REMINDER_INDEX_MINUTES);
							// Reminder minutes are read as text and parsed. A non-numeric value
							// throws, and the catch below absorbs it.
							Integer reminderIntMins = Integer.parseInt(reminderMins);

							long alarmTime = this.calculateAlarmForEvent(eventStart, reminderIntMins);
		
							alarms.add(alarmTime);
						}//Has reminders
					} //Has reminders

					cursorReminder.close();

				}//Cursor reminders
			}
		} catch (Exception e) {
		}
	}
	
	private List<TalkingCalendarEventDto> getEventsWithAlarms(Context ctx, FilterCalendarDto filter, Set<String> calendarsToSpeak) {

		List<TalkingCalendarEventDto> events = new ArrayList<TalkingCalendarEventDto>();
		
		try {
		    //Search calendar event instances with alarms
			ContentResolver cr = ctx.getContentResolver();
			Uri.Builder builder;
			// Specify the date range you want to search for recurring
			// event instances
			
			builder = Instances.CONTENT_URI.buildUpon();
			ContentUris.appendId(builder, filter.getStartTime());
			ContentUris.appendId(builder, filter.getEndTime());
	
			Uri calendarsUri = builder.build();
		
			CalendarSelectionArgs calendarFilter = new CalendarSelectionArgs();
			calendarFilter.calculateCalendarArgs(calendarsToSpeak);
			
			String selection = calendarFilter.getSelection();
			
			// The alarm and all-day conditions apply with or without a calendar selection.
			if (StringHelper.isNotEmpty(selection)) {
				selection += " AND (hasAlarm > 0) "; //Only events with alarms
				selection += " AND (allDay <= 0) "; //Don't consider all day events with alarms
			} else {
				selection = " (hasAlarm > 0) AND (allDay <= 0) ";
			}
			
			// Submit the query
			Cursor cursorEvents =  cr.query(calendarsUri, EVENT_PROJECTION, selection, calendarFilter.getSelectionArgs(), Instances.BEGIN + " ASC");

			if (cursorEvents != null) {
				while (cursorEvents.moveToNext()) {
		
					//Add the event to a list of events for notification
					TalkingCalendarEventDto event = new TalkingCalendarEventDto();
					
					event.setId(cursorEvents.getLong(EVENT_ID));
					event.setTitle(cursorEvents.getString(EVENT_TITLE));
					event.setBegin(cursorEvents.getLong(EVENT_BEGIN));

					events.add(event);
				}//Has events
				
				cursorEvents.close();
			}//Has events cursor
		} catch (Exception e) {
		}

		return events;
	}
	
	private long calculateAlarmForEvent(long eventMilliseconds, Integer minutesAlarm) {
		
		DateTime eventTime = DateTime.forInstant(eventMilliseconds, TimeZone.getDefault());
		
		// Example: an event at 10:00 with a 15-minute reminder gives 09:45. Spillover lets the
		// subtraction cross midnight into the previous day.
		DateTime alarmTime = eventTime.minus(0, 0, 0, 0, minutesAlarm, 0, 0, DateTime.DayOverflow.Spillover);
		
		long alarmTimeInMilliseconds = alarmTime.getMilliseconds(TimeZone.getDefault());
	
		return alarmTimeInMilliseconds;
	}
	
	
	//Util methods to handle lists with backupAlarms
	
	private boolean listsAreEquals(List<Long> a, List<Long> b) {

		boolean result = false;
		
		if (a == null && b == null) {
			result = true;
		} else if (a == null && b != null) {
			result = false;
		} else if (a != null && b == null) {
			result = false;
		} else if (a != null && b != null) {
			if (a.size() == b.size()) {
				if (a.equals(b)) {
					//Same elements in the same order
					result = true;
				}//Same elements and order
			}//Same size
		}//have elemets
		
		return result;
	}

	private boolean listIsNullOrEmpty(List<Long> list) {
		
		boolean nullOrEmpty = false;
		
		if (list == null || list.isEmpty() == true) {
			nullOrEmpty = true;
		} 
		
		return nullOrEmpty;
	}
}
