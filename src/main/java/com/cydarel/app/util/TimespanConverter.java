package com.cydarel.app.util;

/**
 * A utility that converts total seconds to human readable string to be shown in UI.
 *
 */
public class TimespanConverter {
	private static final int ONE_DAY = 86400;
	private static final int ONE_HOUR = 3600;
	private static final int ONE_MINUTE = 60;
	
	/**
	 * 
	 * @param from The total seconds to convert into readable string time
	 * @param inDays A boolean value that if set shows days instead of only hours when the time is more than a day
	 * @return A human readable string such as "1h 2m 3s"
	 */
	public static String getTime(int from,boolean inDays){
		
		String s = "";
		
		// Negative input also lands here; for example, -5 gives "-5s".
		if(from < ONE_MINUTE){ 
			s = String.valueOf(from) + "s";
		}
		else if(from < ONE_HOUR){ 
			// For example, 125 gives "2m 5s".
			s = (from / ONE_MINUTE) + "m " +  (from % ONE_MINUTE) + "s";
		}
		else if(from < ONE_DAY){ 
			// For example, 3723 gives "1h 2m 3s".
			int whole_hours = from / ONE_HOUR;
			int whole_minutes = (from - whole_hours * ONE_HOUR) / ONE_MINUTE;
			int seconds = (from - whole_hours * ONE_HOUR) - whole_minutes * ONE_MINUTE;
			s = whole_hours + "h " +  whole_minutes + "m " + seconds + "s";
		}
		else{
			// For example, 90061 gives "1d 1h 1m 1s" with inDays, and "25h 1m 1s" without.
			// whole_dayshours counts the days as hours.
			int whole_days = from / ONE_DAY;
			int whole_hours = (from - whole_days * ONE_DAY) / ONE_HOUR;
			int whole_dayshours = from / ONE_HOUR;
			int whole_minutes = (from - whole_days * ONE_DAY - whole_hours * ONE_HOUR) / ONE_MINUTE;
			int seconds = (from - whole_days * ONE_DAY - whole_hours * ONE_HOUR) - whole_minutes * ONE_MINUTE;
			if (inDays) {
				s = whole_days + "d " + whole_hours + "h " + whole_minutes + "m " + seconds + "s";
			}
			else
				s = whole_dayshours + "h " + whole_minutes + "m " + seconds + "s";				
		}
		
		return s;
	}
}
