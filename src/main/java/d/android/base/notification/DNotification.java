/*
 * Posts status-bar notifications that open an activity when tapped, passing the title, an optional
 * custom extra and the notification id as intent extras. Every overload fills in defaults and
 * funnels into the seven-argument Class version: an empty intentKey adds no custom extra, id -1
 * draws a fresh id from the shared counter, and icon -1 selects the system sync icon. The extra
 * keys defined here are also used by DIntent, so both classes share one naming scheme.
 */
package d.android.base.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import d.android.base.activity.DApplication;

public class DNotification 
{
	/**
	 * Extra names shared with DIntent; the opened activity finds the notification id under the
	 * request-code key and the title under the result key.
	 */
	public static final String EXTRAS_REQUESTCODE_KEY = "_requestCode";
	public static final String EXTRAS_RESULT_KEY = "_result";
	public static final String EXTRAS_SUCCESS_KEY = "_success";

	// we use this id, when we need to show more
	// than one notification at a time
	public static int id = 1008472;
	
	/**
	 * Guards each counter increment in getNextId, so two concurrent calls cannot return the same
	 * generated id.
	 */
	private static final Object LOCK_ID = new Object();
	
	public static void showNotification(final Context notificationStartActivity,
										final String title, 
										final String text) {
		showNotification(notificationStartActivity, title, text, "", "");
	}
	
	
	public static void showNotification(final Context notificationStartActivity,
										final String title, 
										final String text,
										final int id) {
		showNotification(notificationStartActivity, title, text, "", "", id);
	}

	public static void showNotification(final Context notificationStartActivity,
										final String title, 
										final String text,
										final int id,
										final int icon) {
		showNotification(notificationStartActivity, title, text, "", "", id, icon);
	}
	
	public static void showNotification(final Context notificationStartActivity,
										final String title, 
										final String text,
										final String intentKey,
										final String intentValue) {
		showNotification(notificationStartActivity, title, text, intentKey, intentValue, -1);
	}
		
	public static void showNotification(final Context notificationStartActivity,
										final String title, 
										final String text,
										final String intentKey,
										final String intentValue,
										final int id) {
		showNotification(notificationStartActivity, title, text, intentKey, intentValue, id, -1);
	}
	
	
	public static void showNotification(final Context notificationStartActivity, 
										final String title, 
										final String text, 
										final String intentKey, 
										final String intentValue,
										final int id,
										final int icon) {
		// Im ContentView wird die jeweilige Activity angezeigt 
		if (notificationStartActivity == null) {
			// The cast selects the Class overload, since a bare null would match both the Context
			// and Class parameter types.
			showNotification((Class<?>)null, title, text, intentKey, intentValue, id, icon);
		} else {
			// The context's runtime class becomes the activity that the notification reopens.
			showNotification(notificationStartActivity.getClass(), title, text, intentKey, intentValue, id, icon);
		} // IF-ELSE							
	}
	
	public static void showNotification(final Class<?> activityClass, 
										final String title, 
										final String text) {
		showNotification(activityClass, title, text, "", "");
	}
	
	
	public static void showNotification(final Class<?> activityClass, 
										final String title, 
										final String text,
										final int id) {
		showNotification(activityClass, title, text, "", "", id);
	}

	
	public static void showNotification(final Class<?> activityClass, 
										final String title, 
										final String text,
										final int id,
										final int icon) {
		showNotification(activityClass, title, text, "", "", id, icon);
	}
	
	public static void showNotification(final Class<?> activityClass, 
										final String title, 
										final String text,
										final String intentKey,
										final String intentValue) {
		showNotification(activityClass, title, text, intentKey, intentValue, -1);
	}

	public static void showNotification(final Class<?> activityClass, 
										final String title, 
										final String text,
										final String intentKey,
										final String intentValue,
										final int id) {
		showNotification(activityClass, title, text, intentKey, intentValue, id, -1);
	}
	
	/**
	 * Any negative icon or id counts as absent, while 0 is taken as given; with id -1 and the
	 * counter still at its initial 1008472, the notification gets id 1008473.
	 */
	public static void showNotification(final Class<?> activityClass, 
										final String title, 
										final String text, 
										final String intentKey, 
										final String intentValue,
										final int id,
										final int icon) {
		// Standard-Android-Icon, wenn kein Icon angegeben ist
		final int iconInUse = (icon > -1) ? icon : android.R.drawable.stat_notify_sync;
		
		// we benutzen immer verschiedene ids, damit man in die einzelen activities springen kann
		final int notificationId = (id > -1) ? id : getNextId();  
	
		NotificationManager notMan = (NotificationManager) DApplication.getAppContext()
		   .getSystemService(Context.NOTIFICATION_SERVICE);
		
	    // Notification festlegen
	    Notification notification = new Notification(iconInUse, text, System.currentTimeMillis());
	    
	    // Notification is cancelled when the user clicks it.
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    
	    // Intent erstellen
	    Intent intent = new Intent(DApplication.getAppContext().getApplicationContext(), activityClass);
	    intent.putExtra(DNotification.EXTRAS_RESULT_KEY, title);
	    
	    // intentKey must be non-null, since equals is called on it; the empty string is the
	    // overloads' marker for no custom extra.
	    if (!intentKey.equals("")) {
	    	intent.putExtra(intentKey, intentValue);
	    }
	    
	    // The same id is also the PendingIntent request code, so notifications with different ids
	    // keep separate pending intents; with a shared code, FLAG_UPDATE_CURRENT would overwrite
	    // the earlier one's extras.
	    intent.putExtra(DNotification.EXTRAS_REQUESTCODE_KEY, notificationId);
	    
	    // Intent, wohin sich gewechselt werden soll
	    PendingIntent contentIntent = PendingIntent.getActivity(DApplication.getAppContext().getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    // Details der Notification festlegen
	    notification.setLatestEventInfo(DApplication.getAppContext(), title, text, contentIntent);
	   
	    // Notification versenden
	    notMan.notify(notificationId, notification);
	}

	// increments the shared id and returns the new value
	private static int getNextId() {
		// An explicit id passed by a caller bypasses this counter, so it can collide with a
		// generated id, and notify then replaces the notification shown under that id.
		synchronized (LOCK_ID) {
			DNotification.id++;
			return DNotification.id;
		}
	}
	
}
