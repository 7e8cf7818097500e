/*
 * Stores in shared preferences a time limit 30 seconds after the latest vibration, and reports
 * whether that limit is still in the future. Callers can use this to tell that a vibration repeats
 * within that window. writeLastVibration stores the limit, or 0 when clear is true.
 * vibrationIsRepeated reads the limit back and treats 0 or a missing value as not repeated. Both
 * methods swallow errors.
 */
package com.welbefen.free.vibration;

import android.content.Context;
import android.content.SharedPreferences;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

public class LastVibrationMarkHelper
{
	//App settings file name.
	public static final String PREFS_NAME = "WelbeFenPrefs";

	private final static String LAST_VIBRATION_TIME_LIMIT = "'lastVibrationTimeLimit";

	private final static int SECONDS_TO_ADD_AS_LIMIT_VIBRATION = 30;

	public void writeLastVibration(Context context, boolean clear)
	{
		try
		{
			//Writes values in the preferences file.
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();


			long lastVibrationInMilliseconds = 0;

			if(clear == false)
			{
				DateTime now = DateTime.now(TimeZone.getDefault());

				// Example: a write at 10:00:00 stores 10:00:30; a check at 10:00:20 reports a
				// repeat, and a check at 10:00:31 does not.
				now = now.plus(
						0,
						0,
						0,
						0,
						0,
						SECONDS_TO_ADD_AS_LIMIT_VIBRATION,
						0,
						DateTime.DayOverflow.Spillover);

				lastVibrationInMilliseconds = now.getMilliseconds(TimeZone.getDefault());
			}

			editor.putLong(LAST_VIBRATION_TIME_LIMIT, lastVibrationInMilliseconds);

			//Save the changes to the preferences file.
			editor.commit();
		}
		catch (Exception ex)
		{
			//Nothing to log here.
		}
	}

	public boolean vibrationIsRepeated(Context context)
	{
		boolean result = false;
		try
		{
			//Read values from the preferences file.
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

			long lastVibrationTimeLimit = settings.getLong(LAST_VIBRATION_TIME_LIMIT, 0);


			if(lastVibrationTimeLimit > 0)
			{
				// The stored milliseconds are read in the same default time zone they were written
				// in.
				result = DateTime.forInstant(lastVibrationTimeLimit, TimeZone.getDefault()).isInTheFuture(TimeZone.getDefault());
			}
		}
		catch (Exception ex)
		{
			result = false;
		}
		return result;
	}
}
