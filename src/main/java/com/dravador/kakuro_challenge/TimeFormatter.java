package com.dravador.kakuro_challenge;

import java.util.Locale;

public class TimeFormatter
{
	/**
	 * 
	 * @param time time in seconds
	 * @return String in "mm:ss" format, or "h:mm:ss" from one hour on
	 */
	public static String formatTime(int time)
	{
		int hour=time / 3600;
		int min=(time % 3600) / 60;
		int sec=time % 60;
		// Under an hour minutes are not wrapped. For example, 3599 gives "59:59" and 3725 gives
		// "1:02:05".
		if (time<3600)
			return String.format(Locale.ENGLISH, "%02d:%02d", time / 60, sec);
		else
			return String.format(Locale.ENGLISH, "%d:%02d:%02d", hour, min, sec);
	}
}
