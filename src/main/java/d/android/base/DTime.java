/*
 * Static helpers for time values: an uptime tick count, Date and millisecond conversions, and
 * formatting either in fixed patterns or in the device's locale style taken from an Activity's
 * context.
 */
package d.android.base;

import android.app.Activity;
import android.os.SystemClock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DTime {
	// FIELDS (STATIC)
	public static SimpleDateFormat datef = new SimpleDateFormat("dd/MM/yyyy");
	public static SimpleDateFormat timef = new SimpleDateFormat("HH:mm:ss");
	public static SimpleDateFormat datetimef = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	
	// METHODS
	public static long getTickCount() {
		// Milliseconds since boot, including deep sleep; changes to the wall clock do not affect
		// it.
		return SystemClock.elapsedRealtime();
	}

	public static Date getNow() {
		return new Date();
	}

	public static Date getDateTime(long millisecondsFrom1970) {
		return new Date(millisecondsFrom1970);
	}

	public static long getMillisecondsFrom1970(Date date) {
		// null maps to 0, which is the epoch.
		return (date == null) ? 0 : date.getTime(); 
	}

	// device locale date format
	public static String dateToStr(Activity activity, Date date) {
		DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(activity.getApplicationContext());
		return dateFormat.format(date);
	}

	// device locale time format
	public static String timeToStr(Activity activity, Date date) {
		DateFormat dateFormat = android.text.format.DateFormat
				.getTimeFormat(activity.getApplicationContext());
		return dateFormat.format(date);
	}

	public static String dateTimeToStr(Activity activity, Date date) {
		return dateToStr(activity, date) + " " + timeToStr(activity, date);
	}
	
	// dd/MM/yyyy
	public static String dateToStr(Date date) {
		return datef.format(date);
	}
	
	// HH:mm:ss
	public static String timeToStr(Date date) {
		return timef.format(date);
	}
	
	// dd/MM/yyyy HH:mm:ss
	public static String dateTimeToStr(Date date) {
		return datetimef.format(date);
	}
	
	// Long <--> DateTime
	public static Long dateTimeToLong(Date date) {
		// A null date throws NullPointerException here, unlike in getMillisecondsFrom1970.
		return date.getTime();
	}
	
	public static Date longToDateTime(Long milliseconds) {
		// A null argument throws NullPointerException when unboxed.
		return new Date(milliseconds);
	}
}
