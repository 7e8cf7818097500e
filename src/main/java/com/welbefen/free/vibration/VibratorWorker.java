package com.welbefen.free.vibration;

import android.content.Context;
import android.os.Vibrator;

/**
 * Repeats a vibration pattern a set number of times; init must be called before vibrate or run.
 */
public class VibratorWorker implements Runnable
{
	private Context context;
	private long[] pattern;
	private int times;

	private final int PAUSE_BETWEEN_VIBRATIONS = 1000;

	public void vibrate()
	{
		try
		{
			Vibrator vibrator = (Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE);
			if(vibrator != null && vibrator.hasVibrator())
			{
				//Calculate the total time for a vibration cycle. Add the longer pause time, to wait one more second after each cycle.
				long totalTime = PAUSE_BETWEEN_VIBRATIONS;
				for(int i=0; i<pattern.length; i++)
				{
					totalTime = totalTime + pattern[i];
				}

				// A times value of zero or less skips vibrating entirely.
				for(int i=0; i<times; i++)
				{
					//Vibrate.
					vibrator.vibrate(pattern, -1);

					//See if it the last vibration. Else sleep the thread.
					if(i < times - 1)
					{
						Thread.sleep(totalTime);
					}
				}
			}
		}
		catch (Exception ex)
		{
			//Quit on error vibrating.
		}
	}

	@Override
	public void run()
	{
		vibrate();
	}

	public void init(Context context, long[] pattern, int times)
	{
		this.context = context;
		this.pattern = pattern;
		this.times = times;
	}
}
