package d.android.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Posts status-bar notifications that reopen the caller's class when tapped, optionally carrying
 * one string extra. Each shorter overload fills in defaults and hands off to the seven-argument
 * version: an empty extra name, an id of 0 and an icon of 0. An id of 0 takes the next value of
 * the shared counter, so each such call gets a fresh id. An explicit id replaces any earlier
 * notification posted with that id.
 */
public class DNotification {
	/**
	 * Counter behind generated ids; it is incremented before use, so the first generated id is
	 * 8473.
	 */
	public static int id = 8472;
	
	public static void showNotification(Context context, String title, String content)
	{
		showNotification(context, title, content, "", "");
	}
	public static void showNotification(Context context, String title, String content, int notificationID)
	{
		showNotification(context, title, content, "", "", notificationID);
	}
	public static void showNotification(Context context, String title, String content, int notificationID, int iconID)
	{
		showNotification(context, title, content, "", "", notificationID, iconID);
	}
	public static void showNotification(Context context, String title, String content, String extraDataName, String extraDataVal)
	{
		showNotification(context, title, content, extraDataName, extraDataVal, 0);
	}
	public static void showNotification(Context context, String title, String content, String extraDataName, String extraDataVal, int notificationID)
	{
		showNotification(context, title, content, extraDataName, extraDataVal, notificationID, 0);
	}
	public static void showNotification(Context context, String title, String content, String extraDataName, String extraDataVal, int notificationID, int IconID)
	{
		int icon = IconID == 0 ? android.R.drawable.stat_notify_sync : IconID;
		
		if (notificationID == 0)
		{
			notificationID = ++id;
		}
		
		NotificationManager notMan = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, content, System.currentTimeMillis());
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent notificationIntent;
		// The intent targets the runtime class of context, so a tap reopens that same component.
		notificationIntent = new Intent(context.getApplicationContext(), context.getClass());
		// An empty name means no extra is attached; extraDataName must not be null, since equals
		// is called on it.
		if (! extraDataName.equals(""))
			notificationIntent.putExtra(extraDataName, extraDataVal);
		PendingIntent intent;
		
		// The request code is the notification's id, so each notification keeps its own extras.
		intent =PendingIntent.getActivity(context.getApplicationContext(),notificationID, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, content, intent);
		
		notMan.notify(notificationID, notification);
	}
}
