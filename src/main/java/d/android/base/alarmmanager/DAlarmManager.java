package d.android.base.alarmmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import d.android.base.activity.DApplication;

/**
 * Static helpers that schedule and cancel repeating wakeup alarms on a Service or
 * BroadcastReceiver class through the application context. Only one alarm per class exists at a
 * time.
 */
public class DAlarmManager {
	/**
	 * @see setAlarm, cancelAlarm
	 */
	public static final String ERROR_UNSUPPORTED_ALARM_OBJECT = "unsupported alarm object";
	/**
	 * Set an periodical/repeatedly "alarm" regarding the given Service or BroadcastReceiver object.
	 * The "intervalMilliSeconds" the the alarm interval in milliseconds.
	 * @param serviceOrBroadcast A Service or a BroadcastReceiver object
	 * @param intervalMilliSeconds the alarm interval in milliseconds
	 */
	public static void setAlarm(Object serviceOrBroadcast, int intervalMilliSeconds){
		// The runtime class of the object is used, so a subclass instance gets its own alarm,
		// separate from its parent class.
		setAlarm(serviceOrBroadcast.getClass(), null, intervalMilliSeconds);
	}
	/**
	 * Set a periodical/repeatedly "alarm" regarding the given Service or BroadcastReceiver class object.
	 * An alarm can only be set on a service or a broadcastReceiver class.
	 * The "intervalMilliSeconds" the the alarm interval in milliseconds.
	 * @param serviceOrBroadcastClass A class object of a service or a BroadcastReceiver
	 * @param intervalMilliSeconds the alarm interval in milliseconds
	 */
	public static void setAlarm(Class<?> serviceOrBroadcastClass, int intervalMilliSeconds){
		setAlarm(serviceOrBroadcastClass, null, intervalMilliSeconds);
	}


	/**
	 * This method is the same as setAlarm(Object serviceOrBroadcast, int intervalMilliSeconds) except
	 * this method allows to give more extra data (in Intent object) for the servcie or broadcastReceiver.
	 * @param serviceOrBroadcast
	 * @param extrasIntent
	 * @param intervalMilliSeconds
	 */
	public static void setAlarm(Object serviceOrBroadcast, Intent extrasIntent, int intervalMilliSeconds){
		setAlarm(serviceOrBroadcast.getClass(), extrasIntent, intervalMilliSeconds);
	}

	/**
	 * This method is the same as setAlarm(Class<?> serviceOrBroadcastClass, int intervalMilliSeconds) except
	 * this method allows to give more extra data (in Intent object) for the servcie or broadcastReceiver.
	 * @param serviceOrBroadcastClass
	 * @param extrasIntent
	 * @param intervalMilliSeconds
	 */
	@SuppressWarnings("unchecked")
	public static void setAlarm(Class<?> serviceOrBroadcastClass, Intent extrasIntent, int intervalMilliSeconds){
		// Dispatch goes by class type; any class that is neither a Service nor a BroadcastReceiver
		// subclass throws ERROR_UNSUPPORTED_ALARM_OBJECT.
		if(Service.class.isAssignableFrom(serviceOrBroadcastClass))
			setAlarmService((Class<? extends Service>)serviceOrBroadcastClass, extrasIntent, intervalMilliSeconds);
		else if(BroadcastReceiver.class.isAssignableFrom(serviceOrBroadcastClass))
			setAlarmBroadcast((Class<? extends BroadcastReceiver>)serviceOrBroadcastClass, extrasIntent, intervalMilliSeconds);
		else
			throw new RuntimeException(ERROR_UNSUPPORTED_ALARM_OBJECT);
	}

	/**
	 * Cancel an periodical/repeatedly "alarm" regarding the given Service or BroadcastReceiver object.
	 * @param serviceOrBroadcast A Service or a BroadcastReceiver object
	 */
	public static void cancelAlarm(Object serviceOrBroadcast){
		cancelAlarm(serviceOrBroadcast.getClass());
	}
	/**
	 * Cancel a periodical/repeatedly "alarm" regarding the given Service or BroadcastReceiver class object.
	 * An alarm can only be set on a service or a broadcastReceiver class.
	 * @param serviceOrBroadcastClass A class object of a service or a BroadcastReceiver
	 */
	@SuppressWarnings("unchecked")
	public static void cancelAlarm(Class<?> serviceOrBroadcastClass){
		// Uses the same type test as setAlarm, so a cancel reaches the same kind of PendingIntent
		// that was scheduled.
		if(Service.class.isAssignableFrom(serviceOrBroadcastClass))
			cancelAlarmService((Class<? extends Service>)serviceOrBroadcastClass);
		else if(BroadcastReceiver.class.isAssignableFrom(serviceOrBroadcastClass))
			cancelAlarmBroadcast((Class<? extends BroadcastReceiver>)serviceOrBroadcastClass);
		else
			throw new RuntimeException(ERROR_UNSUPPORTED_ALARM_OBJECT);
	}

	/**
	 * @see setAlarmService
	 */
	public static void setAlarmService(Service service, int intervalMilliSeconds){
		setAlarmService(service.getClass(), null, intervalMilliSeconds);
	}

	/**
	 * Set a periodical/repeatedly "alarm" regarding the given Service class object.
	 * The "intervalMilliSeconds" the the alarm interval in milliseconds.
	 * @param serviceClass
	 * @param intervalMilliSeconds the alarm interval in milliseconds
	 */
	public static void setAlarmService(Class<? extends Service> serviceClass, int intervalMilliSeconds){
		setAlarmService(serviceClass, null, intervalMilliSeconds);
	}

	/**
	 * This method is the same as setAlarmService(Service service, int intervalMilliSeconds) except
	 * this method allows to give more extra data (in Intent object) for the servcie.
	 * @param service
	 * @param extrasIntent
	 * @param intervalMilliSeconds
	 */
	public static void setAlarmService(Service service, Intent extrasIntent, int intervalMilliSeconds){
		setAlarmService(service.getClass(), extrasIntent, intervalMilliSeconds);
	}

	/**
	 * This method is the same as setAlarmService(Class<? extends Service> serviceClass, int intervalMilliSeconds) except
	 * this method allows to give more extra data (in Intent object) for the servcie.
	 * @param serviceClass
	 * @param extrasIntent
	 * @param intervalMilliSeconds
	 */
	public static void setAlarmService(Class<? extends Service> serviceClass, Intent extrasIntent, int intervalMilliSeconds){
		AlarmManager am = (AlarmManager) DApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(DApplication.getAppContext(), serviceClass);
		if(extrasIntent != null) i.putExtras(extrasIntent);
		// The "_alarm" extra lets the started service tell an alarm start apart from other starts
		// of the same class.
		i.putExtra("_alarm", true);
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier matching PendingIntent, so a new
		// extrasIntent takes effect even when an alarm for this class already exists.
		PendingIntent pi = PendingIntent.getService(DApplication.getAppContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		// Cancelling first drops any earlier repeating alarm for this PendingIntent, so calling
		// setAlarm twice leaves one schedule with the newest interval.
		am.cancel(pi);
		// The first run comes one interval from now, not at once; for example 60000 fires about a
		// minute after the call and then about once a minute. Inexact timing lets the system batch
		// wakeups.
		am.setInexactRepeating(
				AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + intervalMilliSeconds,
				intervalMilliSeconds,
				pi);
	}
	/**
	 * @see cancelAlarmService
	 */
	public static void cancelAlarmService(Service service){
		cancelAlarmService(service.getClass());
	}

	public static void cancelAlarmService(Class<? extends Service> serviceClass){
		AlarmManager am = (AlarmManager) DApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(DApplication.getAppContext(), serviceClass);
		// Intent equality for PendingIntent matching ignores extras, so this bare intent with
		// request code 0 matches the one built in setAlarmService and cancels it.
		PendingIntent pi = PendingIntent.getService(DApplication.getAppContext(), 0, i, 0);

		am.cancel(pi);
	}

	/**
	 * @see setAlarmBroadcast
	 */
	public static void setAlarmBroadcast(BroadcastReceiver broadcastReceiver, int intervalMilliSeconds){
		setAlarmBroadcast(broadcastReceiver.getClass(), null, intervalMilliSeconds);
	}
	/**
	 * Set a periodical/repeatedly "alarm" regarding the given BroadcastReceiver class object.
	 * The "intervalMilliSeconds" the the alarm interval in milliseconds.
	 * @param broadcastReceiverClass
	 * @param intervalMilliSeconds
	 */
	public static void setAlarmBroadcast(Class<? extends BroadcastReceiver> broadcastReceiverClass, int intervalMilliSeconds){
		setAlarmBroadcast(broadcastReceiverClass, null, intervalMilliSeconds);
	}

	/**
	 * This method is the same as setAlarmBroadcast(BroadcastReceiver broadcastReceiver, int intervalMilliSeconds) except
	 * this method allows to give more extra data (in Intent object) for the broadcastReceiver.
	 * @param broadcastReceiver
	 * @param extrasIntent
	 * @param intervalMilliSeconds
	 */
	public static void setAlarmBroadcast(BroadcastReceiver broadcastReceiver, Intent extrasIntent, int intervalMilliSeconds){
		setAlarmBroadcast(broadcastReceiver.getClass(), extrasIntent, intervalMilliSeconds);
	}

	/**
	 * This method is the same as setAlarmBroadcast(Class<? extends BroadcastReceiver> broadcastReceiverClass, int intervalMilliSeconds) except
	 * this method allows to give more extra data (in Intent object) for the broadcastReceiver.
	 * @param broadcastReceiverClass
	 * @param extrasIntent
	 * @param intervalMilliSeconds
	 */
	public static void setAlarmBroadcast(Class<? extends BroadcastReceiver> broadcastReceiverClass, Intent extrasIntent, int intervalMilliSeconds){
		AlarmManager am = (AlarmManager) DApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(DApplication.getAppContext(), broadcastReceiverClass);
		if(extrasIntent != null) i.putExtras(extrasIntent);
		i.putExtra("_alarm", true);
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier matching PendingIntent, so a new
		// extrasIntent takes effect even when an alarm for this class already exists.
		PendingIntent pi = PendingIntent.getBroadcast(DApplication.getAppContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		// Cancelling first leaves a single repeating schedule per receiver class, with the newest
		// interval.
		am.cancel(pi);
		am.setInexactRepeating(
				AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + intervalMilliSeconds,
				intervalMilliSeconds,
				pi);
	}

	/**
	 * @see cancelAlarmBroadcast
	 * @param broadcastReceiver
	 */
	public static void cancelAlarmBroadcast(BroadcastReceiver broadcastReceiver){
		cancelAlarmBroadcast(broadcastReceiver.getClass());
	}

	public static void cancelAlarmBroadcast(Class<? extends BroadcastReceiver> broadcastReceiverClass){
		AlarmManager am = (AlarmManager) DApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(DApplication.getAppContext(), broadcastReceiverClass);
		// Matches the PendingIntent from setAlarmBroadcast because extras are not part of the
		// match; class and request code 0 are.
		PendingIntent pi = PendingIntent.getBroadcast(DApplication.getAppContext(), 0, i, 0);

		am.cancel(pi);
	}
}
