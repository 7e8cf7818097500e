/*
 * Runs one vibration per received intent as a foreground service, taking the pattern and repeat
 * count for alarms or calendar events from the user's preferences. onCreate enters the foreground
 * with a notification. onHandleIntent holds a partial wake lock while the vibration runs and
 * releases it in finally. onDestroy removes the notification again.
 */
package com.welbefen.free.vibration;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.welbefen.free.model.StringHelper;
import com.welbefen.free.notifications.NotificationHelper;
import com.welbefen.free.preferences.PreferencesDto;
import com.welbefen.free.preferences.PreferencesHelper;

public class VibrationServiceForCalendarReminder extends IntentService
{
	public static final String VIBRATE_FOR_EVENTS = "VIBRATE_FOR_EVENTS";
	public static final String VIBRATE_FOR_ALARM = "VIBRATE_FOR_ALARM";
	public static final String VIBRATE_FOR = "VIBRATE_FOR";
	private final int NOTIFICATION_ID = 1;

	public VibrationServiceForCalendarReminder()
	{
		super("VibrationServiceForCalendarReminder");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		try
		{
			NotificationHelper notificationHelper = new NotificationHelper();
			Notification notification = notificationHelper.createForegroundServiceNotification(this);

			// The short service type exists only from Android 14, so older versions use the
			// two-argument call.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
			{
				startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
			}
			else
			{
				startForeground(NOTIFICATION_ID, notification);
			}
		}
		catch(Exception ex)
		{
			//Nothing.
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		try
		{
			// Passing true also removes the foreground notification.
			stopForeground(true);
		}
		catch(Exception ex)
		{
			//Nothing.
		}
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		//Handle awake lock.
		//A wake lock will ensure that your phone does not go into sleep mode until you release your lock.
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppName:VibrationServiceForCalendarReminder");

		try
		{
			wakeLock.acquire();

			// Without the extra, the alarm settings apply; any other value than VIBRATE_FOR_ALARM,
			// such as VIBRATE_FOR_EVENTS, keeps the calendar event settings.
			String vibrateFor = VIBRATE_FOR_ALARM;
			if(intent.hasExtra(VIBRATE_FOR))
			{
				vibrateFor = intent.getStringExtra(VIBRATE_FOR);
			}

			PreferencesDto preferencesDto = PreferencesHelper.readPreferences(this);

			String vibrationPattern = preferencesDto.getVibrationPatternInCalendarEvent();
			int vibrationTimes = preferencesDto.getVibrationTimesInCalendarEvents();

			if(StringHelper.areEquals(VIBRATE_FOR_ALARM, vibrateFor))
			{
				vibrationPattern = preferencesDto.getVibrationPatternInAlarm();
				vibrationTimes = preferencesDto.getVibrationTimesInAlarm();
			}

			VibratorHelper vibratorHelper = new VibratorHelper();
			// This call blocks the IntentService worker thread until every repetition finishes, so
			// the wake lock stays held for the whole run.
			vibratorHelper.vibrate(this, vibrationPattern, vibrationTimes);
		}
		catch(Exception ex)
		{
			//Nothing.
		}
		finally
		{
			if(wakeLock != null)
			{
				wakeLock.release();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// The service is only started, never bound.
		return null;
	}
}
