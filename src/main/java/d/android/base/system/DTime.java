/*
 * Date and time helpers: wall-clock and elapsed-time readings, conversion between Date and epoch
 * milliseconds, and formatting and parsing either with the device's locale formats through an
 * Activity or with fixed patterns. The fixed patterns live in three shared static SimpleDateFormat
 * instances used by the Activity-free overloads and the strTo parsers.
 */
package d.android.base.system;

import android.app.Activity;
import android.os.SystemClock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DTime {
	/**
	 * Patterns give day.month.four-digit year and 24-hour hours:minutes:seconds; being public and
	 * static, changing them affects every later call.
	 */
	public static SimpleDateFormat datef = new SimpleDateFormat("dd.MM.yyyy");
	public static SimpleDateFormat timef = new SimpleDateFormat("HH:mm:ss");	
	public static SimpleDateFormat datetimef = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");	

	// Get current tick count for performance measuring
	public static long getTickCount() {
		// Milliseconds since boot; the difference between two calls measures a duration unaffected
		// by changes to the wall clock.
		return SystemClock.elapsedRealtime();
	}

	// Get "now" as date and time
	public static Date getNow() {
		return new Date();
	}
	
	// Get "now" as miliseconds elapsed from 1970
	public static long getNowMillisecondsFrom1970() {
		return System.currentTimeMillis();
	}
	
	// Convert miliseconds-time from 1970 to date+time
	public static Date getDateTime(long millisecondsFrom1970) {
		return new Date(millisecondsFrom1970);
	}
	
	public static long getMillisecondsFrom1970(Date date) {		
		// A null date maps to 0, while dateTimeToLong dereferences its argument directly.
		return (date != null) ? date.getTime() : 0;
	}
	
	public static String dateToStr(Activity activity, Date date) {		
		DateFormat format = android.text.format.DateFormat.getDateFormat(activity.getApplicationContext());	    
		return format.format(date);		
	}
	
	public static String timeToStr(Activity activity, Date date) {
		DateFormat format = android.text.format.DateFormat.getTimeFormat(activity.getApplicationContext());		 	
		return format.format(date); 
	}

	public static String dateTimeToStr(Activity activity, Date date) {
		return dateToStr(activity, date) + " " + timeToStr(activity, date); 
	}
	
	public static String dateToStr(Date date) {
		return datef.format(date);	
	}
	
	public static String timeToStr(Date date) {		
		return timef.format(date);
	}
	
	public static String dateTimeToStr(Date date) {		
		return datetimef.format(date);
	}

	public static String dateToStrFormat(Date date, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format); 
		return formatter.format(date);		
	}
	
	public static Date strToDateTime(String value, Date defaultDateTime) {
		try {
			// Any failure, including a parse error or a null value, returns the supplied default
			// instead of throwing.
			return datetimef.parse(value);
		} catch (Exception e) {
			return defaultDateTime;
		}
	}
	
	public static Date strToDate(String value, Date defaultDate) {
		try {
			return datef.parse(value);
		} catch (Exception e) {
			return defaultDate;
		}
	}
	
	public static Date strToTime(String value, Date defaultTime) {
		try {
			return timef.parse(value);
		} catch (Exception e) {
			return defaultTime;
		}
	}
	
	public static Date strToDateFormat(String format, String value, Date defaultDate) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			return formatter.parse(value);
		} catch (Exception e) {
			return defaultDate;
		}
	}
	
	public static Long dateTimeToLong(Date date) {
		return date.getTime();	
	}
	
	public static Date longToDateTime(Long milliseconds) {
		// The Long is unboxed, so a null argument throws a NullPointerException.
		return new Date(milliseconds);	
	}

}
