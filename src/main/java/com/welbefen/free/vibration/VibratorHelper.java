/*
 * Parses a comma-separated vibration pattern of millisecond values and hands it, with a repeat
 * count, to a VibratorWorker. The worker then runs either on the caller's thread or on a new
 * thread. A malformed pattern makes both public methods return without vibrating.
 */
package com.welbefen.free.vibration;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class VibratorHelper
{
	private final VibratorWorker vibratorWorker;

	public VibratorHelper()
	{
		vibratorWorker = new VibratorWorker();
	}

	private long[] convertVibratePattern(String vibrationPatternCommaSeparatedString)
	{
		// The split drops spaces around commas: "0, 500,200" gives [0, 500, 200], and any entry
		// that is not a number makes parseLong throw.
		List<String> patternSplit = Arrays.asList(vibrationPatternCommaSeparatedString.split("\\s*,\\s*"));
		long patternLongs[] = new long[patternSplit.size()];
		for(int i=0; i<patternSplit.size(); i++)
		{
			patternLongs[i] = Long.parseLong(patternSplit.get(i).trim());
		}
		return patternLongs;
	}

	public void vibrate(Context context, String vibrationPatternCommaSeparatedString, int vibrationTimes)
	{
		try
		{
			long patternLongs[] = convertVibratePattern(vibrationPatternCommaSeparatedString);

			// init must come before vibrate, because the worker reads the context, pattern and
			// count from its fields.
			vibratorWorker.init(context, patternLongs, vibrationTimes);

			vibratorWorker.vibrate();
		}
		catch (Exception ex)
		{
			//Nothing.
		}
	}

	public void vibrateInBackground(Context context, String vibrationPatternCommaSeparatedString, int vibrationTimes)
	{
		try
		{
			long patternLongs[] = convertVibratePattern(vibrationPatternCommaSeparatedString);

			vibratorWorker.init(context, patternLongs, vibrationTimes);

			Thread vibrationThread = new Thread(vibratorWorker);
			// The thread runs the worker's vibrate loop, so this method returns at once instead of
			// sleeping between repetitions.
			vibrationThread.start();
		}
		catch (Exception ex)
		{
			//Nothing.
		}
	}
}
