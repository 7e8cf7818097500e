/*
 * Decides what happens when a calendar reminder alarm fires: whether to speak the events, vibrate,
 * open the confirmation window and post a snooze notification. performEventReceiverActions is the
 * entry point. It skips an alarm time already recorded as processed, otherwise calls
 * processEventAlarm and records the time only when that returns true. Every call ends by
 * rescheduling the backup alarm. The speech result feeds the vibration and window decisions,
 * because their "ONPRIVACY" mode acts only when nothing was spoken.
 */
package com.welbefen.free.model;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import com.welbefen.free.confirmevent.ConfirmEventActivity;
import com.welbefen.free.notifications.NotificationHelper;
import com.welbefen.free.phone.PhoneHelper;
import com.welbefen.free.preferences.PreferencesDto;
import com.welbefen.free.preferences.PreferencesHelper;
import com.welbefen.free.shortcuts.ShareEventActivity;
import com.welbefen.free.tts.SpeakerServiceForCalendarReminder;
import com.welbefen.free.vibration.LastVibrationMarkHelper;
import com.welbefen.free.vibration.VibrationServiceForCalendarReminder;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarEventActionsBusiness {

	/**
	 * Starts from the speak-when-notified preference. Silent or vibrate mode, and then an active
	 * phone call, each turn it off unless the matching preference allows speaking in that state.
	 * For example, with speaking on, speak-in-silent off and the device silent, the result is
	 * false and the phone check is skipped.
	 */
	private boolean hasToSayEvent(Context ctx, PreferencesDto prefs) {

		boolean saySomething = prefs.isSayWhenNotified();
		
		if (saySomething == true && prefs.isSayWhenSilentMode() == false) {
			PrivacyModesHelper pmh = new PrivacyModesHelper();
			saySomething = !pmh.inSilentOrVibrateMode(ctx);
		}
		
		if (saySomething == true && prefs.isSayWhenTalkByPhone() == false) {
			PhoneHelper phh = new PhoneHelper();
			saySomething = !phh.isInAPhoneCall(ctx);
		}
		
		return saySomething;
	}

	/**
	 * "NEVER" gives false and "ALWAYS" gives true. "ONPRIVACY" gives true only when nothing was
	 * spoken and the device is in silent or vibrate mode. Any other value gives false.
	 */
	private boolean hasToVibrate(Context ctx, boolean notAnnounced, PreferencesDto prefs) {

		boolean fVibrate = false;

		String vibrateOption = prefs.getVibrateCalendarEvent();
		
		if (StringHelper.areEquals("NEVER", vibrateOption) == false) {
		
			if (StringHelper.areEquals("ALWAYS", vibrateOption) == true) {
				//No matter if something has been announced to mark that it must be vibrated
				fVibrate = true;
			} else if (StringHelper.areEquals("ONPRIVACY", vibrateOption) == true) {
	
				PrivacyModesHelper pmh = new PrivacyModesHelper();
	
				if (notAnnounced == true && pmh.inSilentOrVibrateMode(ctx) == true) {
					fVibrate = true;
				}
			} 
		}
		
		return fVibrate;
	}

	
	/**
	 * Uses the same three options as hasToVibrate, read from the popup preference.
	 */
	private boolean hasToShowWindow(Context ctx, boolean notAnnounced, PreferencesDto prefs) {
		
		boolean fShowWindow = false;
		
		String showOption = prefs.getShowPopupCalendarEvent();
		
		if (StringHelper.areEquals("NEVER", showOption) == false) {
			
			if (StringHelper.areEquals("ALWAYS", showOption) == true) {
				//No matter if something has been announced to mark that it must be shown window
				fShowWindow = true;
			} else if (StringHelper.areEquals("ONPRIVACY", showOption) == true) {
		
				PrivacyModesHelper pmh = new PrivacyModesHelper();
		
				if (notAnnounced == true && pmh.inSilentOrVibrateMode(ctx) == true) {
					fShowWindow = true;
				}
			} 
		}
		
		return fShowWindow;
	}
	
	/**
	 * The event is serialized to a string so that the speaker service receives the text to speak
	 * and the event it belongs to.
	 */
	private void launchServiceToSpeakText(Context ctx, String toSpeak, TalkingCalendarEventDto eventToAlert) {

		EventSerializer es = new EventSerializer();
		String serializedEvent = es.eventToString(eventToAlert);
		
		Intent i = new Intent(ctx, SpeakerServiceForCalendarReminder.class);
		i.putExtra(SpeakerServiceForCalendarReminder.KEY_MESSAGE_EXTRA, toSpeak);
		i.putExtra(ShareEventActivity.KEY_EVENT_EXTRA, serializedEvent);
		ContextCompat.startForegroundService(ctx, i);
	}

	private void performVibrateActions(Context ctx, PreferencesDto prefs, boolean notAnnounced) {

		try {
			if (this.hasToVibrate(ctx, notAnnounced, prefs)) {
				LastVibrationMarkHelper lvmh = new LastVibrationMarkHelper();

				// A vibration flagged as repeated is skipped. The mark is written as false before
				// the service starts.
				if (!lvmh.vibrationIsRepeated(ctx)) {
					lvmh.writeLastVibration(ctx, false);
					Intent intentRemindToVibrate = new Intent(ctx, VibrationServiceForCalendarReminder.class);
					intentRemindToVibrate.putExtra(VibrationServiceForCalendarReminder.VIBRATE_FOR, VibrationServiceForCalendarReminder.VIBRATE_FOR_EVENTS);
					ContextCompat.startForegroundService(ctx, intentRemindToVibrate);
				}
			}
		} catch (Exception e) { }
	}

	private void performEventConfirmationActions(Context ctx, PreferencesDto prefs, long alarmTime, boolean notAnnounced) {

		try {
			boolean fShowWindow = this.hasToShowWindow(ctx, notAnnounced, prefs);

			if (fShowWindow) {
				Intent i = new Intent(ctx, ConfirmEventActivity.class);
				// The flag is needed because the activity is started from a non-activity context.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				//Send the time of the event to show
				i.putExtra(ConfirmEventActivity.KEY_ALARM_TIME_EXTRA, alarmTime);

				ctx.startActivity(i);
			}

		} catch (Exception e) {
		}
	}


	public synchronized void performEventReceiverActions(Context ctx, AroundNowDto aNow) {
		
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the alarm is handled. It is released in
        // the finally block.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppName:performEventReceiverActions");

        try {
		    wl.acquire();

			PreferencesDto prefs = PreferencesHelper.readPreferences(ctx);
			
			long alarmTime = aNow.getAlarmTime();
	
			LastProcessedAlarmMarkHelper lpamh = new LastProcessedAlarmMarkHelper();
	
			// If this alarm time is already recorded as the last processed one, a second trigger
			// for it does nothing beyond rescheduling.
			boolean paMarkAnnounced = lpamh.isTheLastProcessedAlarm(ctx, alarmTime);
	
			boolean hasBeenAnnounced = true;
	
			// The mark is written only when processing reports it finished, so an unfinished alarm
			// is processed again on a later trigger for the same time.
			if (paMarkAnnounced == false) {
				hasBeenAnnounced = this.processEventAlarm(ctx, aNow, prefs);
				//Update alarm event control
				if (hasBeenAnnounced == true) {
	    			//Mark the last processed alarm
					lpamh.writeLastAlarmProcessed(ctx, alarmTime);
				}
			}
			
		} catch (Exception e) {
		} finally {
			// This runs even after an exception, so the next backup alarm is always recalculated.
			// processNextBackupAlarm catches its own exceptions, so the wake lock release is still
			// reached.
			new CalendarBackupAlarmBusiness().processNextBackupAlarm(ctx);	//Calculate next alarm, also after a failure
			wl.release();
		}
		
	}

	
	/**
	 * Returns true when there are no events, when the check window preference is 0 or when no
	 * alarms are found. Otherwise it is true only if now falls within plus or minus that many
	 * minutes of some reminder alarm. For example, with an alarm at 10:00, a window of 5 and now
	 * at 10:03, the range 9:55 to 10:05 matches. The loop stops at the first match, and if nothing
	 * matches the result is false.
	 */
	private boolean eventsInTime(Context ctx, List<TalkingCalendarEventDto> events, PreferencesDto prefs) {

		boolean eventsInTime = true;

		try {
			if ((events.size() > 0) && (prefs.getTimeToCheckAroundEvent() != 0)) {

				CalendarBackupAlarmBusiness cbab = new CalendarBackupAlarmBusiness();

				List<Long> nextAlarms = cbab.getNextAlarmsForEvents(ctx, prefs, events);

				if (nextAlarms.size() > 0) {

					DateTime nowTime = DateTime.now(TimeZone.getDefault());

					boolean timeFound = false;

					for(int i = 0; ((i < nextAlarms.size()) && (timeFound == false)); i++) {

						long alarm = nextAlarms.get(i);

						DateTime alarmTime = DateTime.forInstant(alarm, TimeZone.getDefault());

						DateTime beginAround = alarmTime.minus(0, 0, 0, 0, prefs.getTimeToCheckAroundEvent(), 0, 0, DateTime.DayOverflow.Spillover);
						DateTime endAround = alarmTime.plus(0, 0, 0, 0, prefs.getTimeToCheckAroundEvent(), 0, 0, DateTime.DayOverflow.Spillover);

						// Both ends of the window are inclusive.
						if (nowTime.lt(beginAround) == false && nowTime.gt(endAround) == false) {

							timeFound = true;
							eventsInTime = true;

						} else {
							eventsInTime = false;
						}

					}//Recorre alarmas

				}//Hay alarmas

			}//Hay eventos
		} catch (Exception e) {
		}

		return eventsInTime;
	}

	//Returns if the process has finished or not
	private boolean processEventAlarm(Context ctx, AroundNowDto aNow, PreferencesDto prefs) {

		// The result stays true when the spoken text is suppressed by the word filters. It becomes
		// false only when speaking is turned off or no events are in time.
		boolean finished = true;

		long alarmTime = aNow.getAlarmTime();

		CalendarEventsBusiness ceb = new CalendarEventsBusiness(ctx);

		List<TalkingCalendarEventDto> events = ceb.getEventForAlert(alarmTime,
				prefs.isSpeakLocation(), prefs.isSpeakDescription(), prefs.isSpeakAllDayEvents(), prefs.getSpeakCalendars());

		// When no event matches the alarm time, the event found closest to now is used, if there
		// is one.
		if (events.size() == 0) {
			//If we do not get events using loop prior to alarm we will announce the one closer to us
			events = new ArrayList<>();
			if (aNow.getEvent() != null) {
				events.add(aNow.getEvent());
			}
		}

		boolean hasToSayEvent = this.hasToSayEvent(ctx, prefs);

		boolean eventsInTime = eventsInTime(ctx, events, prefs);

		// This becomes false only once speech has been launched. It is then passed on as
		// notAnnounced, so the "ONPRIVACY" vibration and window options act only when nothing was
		// spoken.
		boolean sayEventsAsNotification = true;

		//Speak the events if required
		if (hasToSayEvent == true) {

			if (events.size() > 0 && eventsInTime) {
				//Create text to say using header, days, hours of the events and location

				LanguageHelper lh = new LanguageHelper();
				Locale locale = lh.calculateLocaleForText(prefs.getLanguage());

				String textToSayEvents = ceb.getTextToSayForEvents(events,
						prefs.getMessagesHeader(),
						prefs.getTimeFormat(),
						prefs.isSpeakRemainingTime(),
						locale,
						true, //Answer messages
						prefs.isSpeakEventTime(),
						prefs.isSpeakLocation(),
						prefs.isSpeakDescription(),
						prefs.getLimitWordsInDescription(),
						prefs.getReplaceRemainingDescription(),
						prefs.isSpeakCurrentDate(),
						prefs.isSpeakCurrentTime(),
						prefs.isRemoveEmoticonsFromTitle(),
						prefs.isRemoveEmoticonsFromDescription(),
						false,
						null);

				boolean saySomethingAfterFiltering = ceb.filterNotification(textToSayEvents, prefs.getExcludeWordList(), prefs.getSayWhenIncludingWordList());

				if (saySomethingAfterFiltering == true) {

					// Only the first event is attached to the speaker service, although the text
					// covers every event.
					this.launchServiceToSpeakText(ctx, textToSayEvents, events.get(0));

					sayEventsAsNotification = false;
				}
			} else {
				finished = false;
			}
		} else {
			finished = false;
		}

		// Vibration, the confirmation window and snooze run whether or not anything was spoken,
		// but only when there are events and they are in time.
		if (events.size() > 0 && eventsInTime) {
			//We do this processes in case something has been programmed for a vibrate or to show window

			this.performVibrateActions(ctx, prefs, sayEventsAsNotification);
			this.performEventConfirmationActions(ctx, prefs, alarmTime, sayEventsAsNotification);

			// The snooze notification needs both snooze and postpone-from-notification to be
			// enabled.
			if (prefs.isSnoozeActive() && prefs.isPostponeAlarmFromNotification()) {
				NotificationHelper nh = new NotificationHelper();
				nh.launchSnoozeNotification(events, prefs.getTimeFormat(), ctx, prefs);
			}

		}//Has to process window to confirm or vibrate

	return finished;
	}

	public void initializeMarks(Context ctx) {

		LastVibrationMarkHelper lvmh = new LastVibrationMarkHelper();

		// Writes the vibration mark as true, the opposite of the false written just before a
		// vibration starts.
		lvmh.writeLastVibration(ctx, true);
	}


}
